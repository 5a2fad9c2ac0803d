/*
 * Shows a short status summary for one person in a single fixed section that holds a headerless
 * name and value grid. setNewStatus fetches today's status data from the DBConn service and fills
 * the grid with one record. That record's name is the date, and its value is the status label
 * plus, depending on showrights, the function name and its end. setRights has to be called first,
 * because showrights decides what the record holds. Hovering over a cell shows the record's
 * advalue attribute in a detail viewer.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.UserStatus;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Autofit;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.viewer.DetailViewer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class StatusHover extends SectionStack {

	private DBConnAsync rpc;
	private Map<String, String> UILang = null;
	private ListGrid statgrid;
	private boolean dprot, nodprot;
	/**
	 * Sets the record content in setNewStatus: 2 shows the status and function name, 3 also adds
	 * the function end, and any other value adds no record.
	 */
	int showrights = 0;

	public StatusHover() {

		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		setWidth100();
		setHeight100();
		setOverflow(Overflow.HIDDEN);

		
		statgrid = new ListGrid() {
			
			// Builds the cell hover from advalue; records made with the two-argument createRecord
			// carry no advalue.
			protected Canvas getCellHoverComponent(Record record, Integer rowNum, Integer colNum) {
				DetailViewer detailViewer = new DetailViewer();
				detailViewer.setWidth(200);
				detailViewer.setContents(record.getAttributeAsString("advalue"));

				return detailViewer;
				
			}
		};

		statgrid.setShowHeader(false);
		statgrid.setWidth100();
		statgrid.setOverflow(Overflow.HIDDEN);
		// Autofit in both directions sizes the grid to its rows and columns, while overflow stays
		// hidden.
		statgrid.setAutoFitData(Autofit.BOTH);
		statgrid.setEmptyMessage("");
		statgrid.setShowRecordComponents(true);
		
		ListGridField itemNameField = new ListGridField("name", "Name");
		itemNameField.setWidth("40%");

		ListGridField valField = new ListGridField("value", "Wert");
		ListGridField advField = new ListGridField("advalue", "");

		// Only the name and value columns are shown; advalue is read by the hover, not shown as a
		// column.
		statgrid.setFields(new ListGridField[] { itemNameField, valField });
		
		statgrid.draw();

		String label = UILang.get("ID000398");
		if (label == null)
			label = "Aktueller Status";
		
		final SectionStackSection section = new SectionStackSection(label);
		// The section cannot be collapsed and starts expanded, so the grid stays visible in the
		// stack.
		section.setCanCollapse(false);
		section.setExpanded(true);
		section.setItems(statgrid);

		setSections(section);

		draw();
	}

	/**
	 * Stores the rights; showrights takes effect on the next status result that setNewStatus
	 * receives.
	 */
	public void setRights(boolean dprot, boolean nodprot, int showrights) {
		this.dprot = dprot;
		this.nodprot = nodprot;
		this.showrights = showrights;
	}
	
	/**
	 * Replaces the grid rows with the status of the given person, or of the logged-in user when
	 * persid is empty; persid must not be null.
	 */
	public void setNewStatus(String persid) {

		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);

		AsyncCallback<ArrayList<UserStatus>> callback = new AsyncCallback<ArrayList<UserStatus>>() {

			public void onFailure(Throwable e) {
				// On failure the previous rows are cleared.
				statgrid.setData(new ListGridRecord[0]);
				statgrid.redraw();
				return;
			}

			@Override
			public void onSuccess(ArrayList<UserStatus> result) {

				for (UserStatus user : result) {
					Tools tool = new Tools();
					ArrayList<String[]> row = user.getcalculatedData();

					// From the calculated data only the date, at index 0 of the first row, is
					// used.
					String date = tool.convertToOutput(row.get(0)[0]);
					String mcname = SafeHtmlUtils.htmlEscape(user.getFctName());
					String mcto = "";
					
					// The end text is built only when both the function name and its end are
					// non-empty: end E gives " Bis: E" when the label key is missing.
					if (!mcname.isEmpty()) {

						String label = UILang.get("ID000319");
						if (label == null)
							label = "Bis";

						
						String to = user.getFctTo();

						if (!to.isEmpty()) {
							mcto = " " + label + ": " + SafeHtmlUtils.htmlEscape(tool.convertToOutput(to));
						}
					}

					String labelLClock = UILang.get("ID000740");
					if (labelLClock == null)
						labelLClock = "Letzte Buchung";

					String statuslabel = "";
					// Codes 0 to 4 map to labels; any other code leaves the label empty.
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

					// Seven slots are allocated but only slot 0 is filled, and only when
					// showrights is 2 or 3; otherwise every slot stays null.
					ListGridRecord entry[] = new ListGridRecord[7];
					
					switch(showrights){
					case 2:
						entry[0] = createRecord(date, statuslabel + "<br>" + mcname);
						break;
					case 3:
						entry[0] = createRecord(date, statuslabel + "<br>" + mcname + mcto);
						break;
					}
					
					// Each result replaces the grid data, so the last one wins; below, a single id
					// is requested.
					statgrid.setData(entry);
					statgrid.redraw();
				}
			}
		};

		ArrayList<String> idsToShow = new ArrayList<String>();
		if (persid.isEmpty()) {
			idsToShow.add(((String) ClientSession.getObject("authuserid")));
		} else {
			idsToShow.add(persid);
		}
		// Today's date is sent as year, month and day digits with no separators.
		DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
		Date myDate = new Date();
		String date = dtf.format(myDate).toString();

		rpc.generateStatusData(idsToShow, date, "", "", callback);
	}

	/**
	 * Builds a record without advalue, the attribute the cell hover reads.
	 */
	public ListGridRecord createRecord(String name, String value) {
		ListGridRecord record = new ListGridRecord();

		record.setAttribute("name", name);
		
		record.setAttribute("value", value);
		
		return record;
	}

	/**
	 * Same as the two-argument form, plus advalue, the text shown when hovering over a cell of
	 * this record.
	 */
	public ListGridRecord createRecord(String name, String value, String advalue) {
		ListGridRecord record = new ListGridRecord();

		record.setAttribute("name", name);
		
		record.setAttribute("value", value);

		record.setAttribute("advalue", advalue);
		
		return record;
	}
}
