/*
 * Shows one person's status for the current day in a full-size section stack with a single
 * non-collapsible section, which holds a headerless two-column grid of name/value rows.
 * setNewStatus asks the server for that person's status data for today's date and, when the
 * callback runs, replaces the grid's rows. The first row pairs the date with the status label and
 * function name; unless justFCT is set, it is followed by last booking, cost/work/project, and
 * four time rows. Labels come from the UILang map in ClientSession, with German fallback texts for
 * missing keys.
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

public class StatusListGrid extends SectionStack {

	private DBConnAsync rpc;
	private Map<String, String> UILang = null;
	private ListGrid statgrid;
	/**
	 * When true, setNewStatus fills only the first entry of its seven-slot record array and leaves
	 * the other six null.
	 */
	public boolean justFCT = false;

	public StatusListGrid() {
		// The constructor reads labels right away, so a UILang map must already be in
		// ClientSession; setNewStatus reads it again so it picks up a map replaced later.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		setWidth100();
		setHeight100();


		statgrid = new ListGrid(){
			// Hovering a cell shows the record's "advalue" attribute in a 200-pixel-wide viewer;
			// only the three-argument createRecord sets that attribute.
			protected Canvas getCellHoverComponent(Record record, Integer rowNum, Integer colNum) {
				DetailViewer detailViewer = new DetailViewer();

				detailViewer.setWidth(200);
				detailViewer.setContents(record.getAttributeAsString("advalue"));
				
				return detailViewer;
			}
		};
		statgrid.setShowHeader(false);
		statgrid.setWidth100();
		statgrid.setHeight100();
		statgrid.setEmptyMessage("");
		statgrid.setShowRecordComponents(true);
		ListGridField itemNameField = new ListGridField("name", "Name");
		itemNameField.setWidth("40%");
		ListGridField valField = new ListGridField("value", "Wert");
		ListGridField advalue = new ListGridField("advalue", "");
		// Only the name and value columns are shown, so "advalue" is visible only through the
		// hover component.
		statgrid.setFields(itemNameField,valField);

		statgrid.draw();

		String label = UILang.get("ID000398");
		if (label==null){
			label = "Aktueller Status";
		}

		SectionStackSection section = new SectionStackSection(label);
		section.setCanCollapse(false);
		section.setExpanded(true);
		section.setItems(statgrid);
		setSections(section);
		draw();

	}

	public void setJustFCT(boolean bval){
		justFCT = bval;
	}

	/**
	 * Loads and shows the status of persid, or of the logged-in user ("authuserid") when persid is
	 * empty; the grid changes only once the asynchronous callback runs.
	 */
	public void setNewStatus(String persid){
		
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		// RPC
		DBConnAsync rpc = (DBConnAsync)GWT.create(DBConn.class);

		AsyncCallback<ArrayList<UserStatus>> callback = new AsyncCallback<ArrayList<UserStatus>>() {
			public void onFailure(Throwable e) {
				// On a failed call the grid is emptied, so no earlier person's data stays visible.
				statgrid.setData(new ListGridRecord[0]);
				statgrid.redraw();
			}
			@Override
			public void onSuccess(ArrayList<UserStatus> result) {
				
				// Each result builds a fresh record array and replaces the grid data, so with
				// several results only the last one stays shown.
				for (UserStatus user : result){
					Tools tool = new Tools();
					// Only the first row of the calculated data is read; it needs at least nine
					// entries, and columns 0, 2, 6, 7 and 8 become the date and the times labelled
					// below as target, actual, daily balance and overall balance.
					ArrayList<String[]> row = user.getcalculatedData();
					String date = tool.convertToOutput(row.get(0)[0]);
					String normtime = tool.convertToTime(row.get(0)[2]);
					String regtime = tool.convertToTime(row.get(0)[6]);
					String dbal  = tool.convertToTime(row.get(0)[7]);
					String bal  = tool.convertToTime(row.get(0)[8]);
	
					String lastbooking = user.getLastBooking();
					String mcname = user.getFctName();
					String cost = user.getLastCostName();
					String work = user.getLastWorkName();
					String project = user.getLastProjectName();
	
					// The end date is added only when both the function name and getFctTo are
					// non-empty; name "X" with a date gives "X Bis: " plus the formatted date.
					if (!mcname.isEmpty()){
						String label = UILang.get("ID000319");
						if(label==null){label="Bis";}
						String to = user.getFctTo();
						if (!to.isEmpty()){
							mcname = mcname+" "+label+": "+tool.convertToOutput(to);
						}
					}
	
					String labelLClock = UILang.get("ID000740");
					if(labelLClock==null){labelLClock="Letzte Buchung";}
					String labelNorm = UILang.get("ID000012");
					if(labelNorm==null){labelNorm="Sollzeit";}
					String labelReg = UILang.get("ID000013");
					if(labelReg==null){labelReg="Istzeit";}
					String labelDBal = UILang.get("ID000805");
					if(labelDBal==null){labelDBal="Tagessaldo";}
					String labelBal = UILang.get("ID000806");
					if(labelBal==null){labelBal="Gesamtsaldo";}
	
					String statuslabel = "";
					// Codes 0 to 4 each select a label; any other code leaves statuslabel empty.
					switch(user.getIntStatus()){
					case 0: statuslabel = UILang.get("ID000352");if(statuslabel==null){statuslabel="Abwesend";}	
					break;
					case 1: statuslabel = UILang.get("ID000349");if(statuslabel==null){statuslabel="Anwesend";}
					break;
					case 2: statuslabel = UILang.get("ID000350");if(statuslabel==null){statuslabel="Abwesend mit Fehlgrund";}
					break;
					case 3: statuslabel = UILang.get("ID000351");if(statuslabel==null){statuslabel="Abwesend (Haus verlassen)";}
					break;
					case 4: statuslabel = UILang.get("ID000736");if(statuslabel==null){statuslabel="Keine Pflichtanwesenheit";}
					default:break;
					}
	
					ListGridRecord[] entry = new ListGridRecord[7];
					// The status label is joined with an HTML line break, and only the function
					// name is escaped.
					entry[0]=createRecord(date,statuslabel+"<br>"+SafeHtmlUtils.htmlEscape(mcname));
					if(!justFCT){
						entry[1]=createRecord(labelLClock,lastbooking);
						// String.valueOf turns a null name into the text "null" before escaping,
						// so each of the three lines always has content.
						entry[2]=createRecord("",SafeHtmlUtils.htmlEscape(String.valueOf(cost))+"<br>"+SafeHtmlUtils.htmlEscape(String.valueOf(work))+"<br>"+SafeHtmlUtils.htmlEscape(String.valueOf(project)));
						entry[3]=createRecord(labelReg,regtime);
						entry[4]=createRecord(labelNorm,normtime);
						entry[5]=createRecord(labelDBal,dbal);
						entry[6]=createRecord(labelBal,bal);
					}
					
					statgrid.setData(entry);
					statgrid.redraw();
				}
			}
		};
		
		
		ArrayList<String> idsToShow = new ArrayList<String>();
		// Only one id is ever sent to the server.
		if (persid.isEmpty()){
			idsToShow.add((String) ClientSession.getObject("authuserid"));
		} else
			idsToShow.add(persid);

		// The date is taken from the client clock as yyyyMMdd.
		DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
		Date myDate = new Date();
		String date = dtf.format(myDate).toString();
		
		rpc.generateStatusData(idsToShow,date,"","",callback);
	}

	/**
	 * The attribute names match the grid's field names, so name lands in the left column and value
	 * in the right one.
	 */
	public ListGridRecord createRecord(String name,String value){
		ListGridRecord record = new ListGridRecord();
		record.setAttribute("name", name);
		record.setAttribute("value", value);
		
		return record;
	}
	
	public ListGridRecord createRecord(String name,String value,String advalue){
		ListGridRecord record = new ListGridRecord();
		record.setAttribute("name", name);
		record.setAttribute("value", value);
		record.setAttribute("advalue", advalue);
		
		return record;
	}
}
