/*
 * Renders one person's current status for today as an HTML table inside a styled canvas.
 * setNewStatus asks the DBConn service for the status data of one id on the current date. The
 * callback builds the table from the first row of the returned calculated data together with the
 * person's status code, last booking and optional function name. The constructor sets the canvas
 * and table style names once, each with the active layout name as its suffix.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.UserStatus;
import com.smartgwt.client.widgets.Canvas;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class StatusCanvas extends Canvas {

	private Map<String, String> UILang = null;
	private String toolstripBlind, table;

	public StatusCanvas() {
		setWidth100();
		setMargin(10);
		// Each style name is a fixed prefix followed by the layout name, so every layout needs
		// matching CSS classes.
		toolstripBlind = "toolstripBlind_" + SmartTimePlus.getInstance().usedlayout;
		table = "table_" + SmartTimePlus.getInstance().usedlayout;
		setStyleName(toolstripBlind);
	}

	/**
	 * Replaces the canvas contents with the status of the given person, or of the logged-in user
	 * when persid is empty. The language map is read again on each call, and persid must not be
	 * null because isEmpty is called on it.
	 */
	public void setNewStatus(String persid) {

		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);

		AsyncCallback<ArrayList<UserStatus>> callback = new AsyncCallback<ArrayList<UserStatus>>() {

			public void onFailure(Throwable e) {
				// On failure the previous contents are replaced by the error message.
				String thrownError = UILang.get(e.getMessage());
				// Falls back to the raw message; String.valueOf turns a null message into the text
				// null rather than failing.
				if (thrownError == null)
					thrownError = String.valueOf(e.getMessage());
				setContents("<p>" + SafeHtmlUtils.htmlEscape(thrownError) + "</p>");
				return;
			}

			@Override
			public void onSuccess(ArrayList<UserStatus> result) {

				// Each pass replaces the whole contents, so if several results arrive only the
				// last is shown; below, a single id is requested.
				for (UserStatus user : result) {
					Tools tool = new Tools();
					ArrayList<String[]> row = user.getcalculatedData();

					// Only the first calculated row is read, at indices 0, 2, 6, 7 and 8, so it
					// must hold at least nine elements.
					String date = tool.convertToOutput(row.get(0)[0]);
					String normtime = tool.convertToTime(row.get(0)[2]);
					String regtime = tool.convertToTime(row.get(0)[6]);
					String dbal = tool.convertToTime(row.get(0)[7]);
					String bal = tool.convertToTime(row.get(0)[8]);

					// The last booking, the function name and the converted end value are
					// HTML-escaped before they are placed in the markup.
					String lastbooking = SafeHtmlUtils.htmlEscape(user.getLastBooking());
					String mcname = SafeHtmlUtils.htmlEscape(user.getFctName());
					// A function name goes in parentheses after the status, with its end added
					// when one is set. Name X with no end gives " (X)"; with end E and the label
					// key missing it gives " (X - Bis :E)".
					if (!mcname.isEmpty()) {

						String label = UILang.get("ID000319");
						if (label == null)
							label = "Bis";

						mcname = " (" + mcname;
						String to = user.getFctTo();

						if (!to.isEmpty()) {
							mcname += " - " + label + " :" + SafeHtmlUtils.htmlEscape(tool.convertToOutput(to));
						}
						mcname += ")";
					}

					String labelLClock = UILang.get("ID000740");
					if (labelLClock == null)
						labelLClock = "Letzte Buchung";

					String labelNorm = UILang.get("ID000012");
					if (labelNorm == null)
						labelNorm = "Sollzeit";

					String labelReg = UILang.get("ID000013");
					if (labelReg == null)
						labelReg = "Istzeit";

					String labelDBal = UILang.get("ID000805");
					if (labelDBal == null)
						labelDBal = "Tagessaldo";

					String labelBal = UILang.get("ID000806");
					if (labelBal == null)
						labelBal = "Gesamtsaldo";

					String statuslabel = "";
					// Status codes 0 to 4 have labels; any other code leaves statuslabel empty.
					switch (user.getIntStatus()) {
					case 0:
						statuslabel = UILang.get("ID000352");
						if (statuslabel == null)
							statuslabel = "Abwesend";
						break;
					case 1:
						statuslabel = UILang.get("ID000349");
						if (statuslabel == null)
							statuslabel = "Anwesend";
						break;
					case 2:
						statuslabel = UILang.get("ID000350");
						if (statuslabel == null)
							statuslabel = "Abwesend mit Fehlgrund";
						break;
					case 3:
						statuslabel = UILang.get("ID000351");
						if (statuslabel == null)
							statuslabel = "Abwesend (Haus verlassen)";
						break;
					case 4:
						statuslabel = UILang.get("ID000736");
						if (statuslabel == null)
							statuslabel = "Keine Pflichtanwesenheit";
						break;
					}

					String label = UILang.get("ID000398");
					if (label == null)
						label = "Aktueller Status";

					String output = "<h2 class=\"dbLabel\">" + label + "</h2>";
					output += "<table class=\"" + table + "\" border=\"0\">";
					output += "<tr><td colspan=\"2\" style=\"font-weight:bold;\">" + date + " - " + statuslabel + mcname
							+ "</td></tr><br>";
					// The last booking row and the spacer row after it are added only when a last
					// booking exists.
					if(!lastbooking.isEmpty()){
						output += "<tr><td>" + labelLClock + ":</td><td>" + lastbooking + "</td></tr>"
						+ "<tr><td></td></tr>";
					}
					
					output += "<tr><td>" + labelNorm + ":</td><td>" + normtime + "</td></tr>"
							+ "<tr><td>" + labelReg + ":</td><td>" + regtime + "</td></tr>"
							+ "<tr><td>" + labelDBal + ":</td><td>" + dbal + "</td></tr>" + "<tr><td><h3>" + labelBal
							+ ":</h3></td><td><p><h3>" + bal + "</h3></p></td></tr>";
					output += "</table>";

					setContents(output);
				}
			}
		};

		ArrayList<String> idsToShow = new ArrayList<String>();
		// An empty persid selects the logged-in user's id from the session.
		if (persid.isEmpty()) {
			idsToShow.add(((String) ClientSession.getObject("authuserid")));
		} else {
			idsToShow.add(persid);
		}
		// Today's date is sent as a four-digit year, a two-digit month and a two-digit day with no
		// separators.
		DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
		Date myDate = new Date();
		String date = dtf.format(myDate).toString();

		rpc.generateStatusData(idsToShow, date, "", "", callback);
	}
}
