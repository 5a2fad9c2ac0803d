/*
 * Shows a project time report in a grouped grid with per-column summary rows and fills it from the
 * server. The constructor registers the grid as the shared instance, builds the columns through
 * initInterface, then calls fillGrid. fillGrid gathers the user's ids and the
 * ProjectReportFilterForm filters, maps the selected grouping to server column names, and sends
 * one asynchronous request. The success callback turns each ReportDataSet into a row through
 * createRecord, which blanks the columns that are not in the selected grouping. createRecord reads
 * the filter form's grouping again when the response arrives, not when the request was sent.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.widgets.forms.ProjectReportFilterForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.ReportDataSet;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.SummaryFunction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Project report grid. The static instance is the most recently constructed grid, and getInstance
 * returns null before any is built.
 */
public class ProjectReportGrid extends ListGrid {

	/**
	 * Replaced by a fresh proxy from GWT.create on every fillGrid call.
	 */
	private DBConnAsync rpc;
	/**
	 * Read later by the summary functions and by the failure callback, so it must stay set after
	 * initInterface.
	 */
	private Map<String, String> UILang = null;
	private ListGridField dbid;
	private ListGridField dateField;
	private ListGridField nameField;
	private ListGridField costField;
	private ListGridField projfield;
	private ListGridField workfield;
	private ListGridField time;
	
    private static ProjectReportGrid instance = null;

	/**
	 * Data is requested immediately. This needs UILang and authuser in the session and an existing
	 * ProjectReportFilterForm instance.
	 */
	public ProjectReportGrid() {
		// Assigned before the columns are built and data is requested, so getInstance returns this
		// grid while its first load is still running.
		instance = this;
		initInterface();
		fillGrid();
	}
	
	public static ProjectReportGrid getInstance() {
		return instance;
	}
	
	public void initInterface() {
		// The session must hold this map, or the first get below throws.
		UILang = (Map<String, String>)ClientSession.getObject("UILang");
		
		dbid = new ListGridField("itemID");

		// Each column label is looked up in UILang and falls back to a fixed German text when the
		// lookup returns null.
		String label = UILang.get("ID000271");
	    if(label == null)
	    	label = "Datum";		
		dateField = new ListGridField("date", label);
		dateField.setShowHover(true);
		
		label = UILang.get("ID000002");
	    if(label == null)
	    	label = "Mitarbeiter";		
		nameField = new ListGridField("maname", label);
		nameField.setShowHover(true);
		// With setShowGridSummary enabled below, this function also fills the grid-wide summary
		// row, not just the group rows.
		nameField.setShowGroupSummary(true);
		nameField.setSummaryFunction(new SummaryFunction() {
			public Object getSummaryValue(Record[] records, ListGridField field) {
				// The employee name is counted without an empty check. When the employee column is
				// blanked, all rows count as one, giving "1 <label>".
				Set<String> uniqueMA = new HashSet<String>();
				for (int i = 0; i < records.length; i++) {
					String name = records[i].getAttribute("maname");
					if (!uniqueMA.contains(name)) {
						uniqueMA.add(name);
					}
				}
		    	String label = UILang.get("MPP000");
				if(label == null)
					label = "Mitarbeiter";
				// For names "A", "B", "A" the set holds 2 entries, giving "2 <label>".
				return uniqueMA.size() + " " + label;
			}
		});
		label = UILang.get("ID000139");
		if(label == null)
	    	label = "Kostenstelle";		
		costField = new ListGridField("cost", label);
		costField.setShowGroupSummary(true);
		costField.setSummaryFunction(new SummaryFunction() {
			public Object getSummaryValue(Record[] records, ListGridField field) {
				Set<String> uniqueCost = new HashSet<String>();
				for (int i = 0; i < records.length; i++) {
					// Empty values are skipped, so for "", "K1", "K1" the count is 1.
					if (!records[i].getAttribute("cost").isEmpty()) {
						String name = records[i].getAttribute("cost");
						if (!uniqueCost.contains(name)) {
							uniqueCost.add(name);
						}
					}
				}
		    	String label = UILang.get("BMP004");
				if(label == null)
					label = "Kostenstellen";
				return uniqueCost.size() + " " + label;
			}
		});
		label = UILang.get("");
		if(label == null)
	    	label = "Projekt";		
		projfield = new ListGridField("project", label);
		projfield.setShowGroupSummary(true);
		projfield.setSummaryFunction(new SummaryFunction() {
			public Object getSummaryValue(Record[] records, ListGridField field) {
				Set<String> uniqueCost = new HashSet<String>();
				for (int i = 0; i < records.length; i++) {
					// As with cost, empty projects are skipped, so a blanked project column counts
					// 0.
					if (!records[i].getAttribute("project").isEmpty()) {
						String name = records[i].getAttribute("project");
						if (!uniqueCost.contains(name)) {
							uniqueCost.add(name);
						}
					}
				}
		    	String label = UILang.get("");
				if(label == null)
					label = "Projekte";
				return uniqueCost.size() + " " + label;
			}
		});	
		label = UILang.get("");
		if(label == null)
	    	label = "Arbeitsgang";		
		workfield = new ListGridField("work", label);
		workfield.setShowGroupSummary(true);
		workfield.setSummaryFunction(new SummaryFunction() {
			public Object getSummaryValue(Record[] records, ListGridField field) {
				Set<String> uniqueCost = new HashSet<String>();
				for (int i = 0; i < records.length; i++) {
					// Empty work values are skipped the same way.
					if (!records[i].getAttribute("work").isEmpty()) {
						String name = records[i].getAttribute("work");
						if (!uniqueCost.contains(name)) {
							uniqueCost.add(name);
						}
					}
				}
		    	String label = UILang.get("");
				if(label == null)
					label = "Arbeitsgänge";
				return uniqueCost.size() + " " + label;
			}
		});		
		label = UILang.get("");
		if(label == null)
	    	label = "Zeit";		
		time = new ListGridField("time", label);
		// Time is only summed, never edited in the grid.
		time.setCanEdit(false);
		time.setShowGroupSummary(true);
		time.setSummaryFunction(new SummaryFunction() {
			public Object getSummaryValue(Record[] records, ListGridField field) {
				// Sums "H:MM" values. Carrying once per record keeps minutes in 0..59, as long as
				// each input has fewer than 60 minutes. For example, "01:45" + "02:30" gives 3
				// hours and 75 minutes, which becomes "04:15". Hours are not capped, so 100 or
				// more prints three digits. A value without ":" throws.
				int hours = 0;
				int minutes = 0;
				for (int i = 0; i < records.length; i++) {
					String time = records[i].getAttribute("time");
					String[] timesplit = time.split(":");
					hours += Integer.parseInt((timesplit[0]));
					minutes += Integer.parseInt((timesplit[1]));
					if (minutes > 59) {
						hours++;
						minutes -= 60;
					}
				}
				// Each part is padded to two digits, so 5 hours and 7 minutes print as "05:07".
				String strhours = String.valueOf(hours);
				if(strhours.length()<2)
					strhours = "0" + strhours;
				String strminutes = String.valueOf(minutes);
				if(strminutes.length()<2)
					strminutes = "0" + strminutes;
				return strhours + ":" + strminutes;
			}
		});
		this.setCanDragRecordsOut(true);
		this.setHoverWidth(200);
		this.setHoverHeight(20);
		// Every group opens when grouping is applied, so the rows and their summaries are visible
		// at once.
		this.setGroupStartOpen(GroupStartOpen.ALL);
		this.setShowGridSummary(true);
		this.setShowGroupSummary(true);
		this.setShowRecordComponentsByCell(true);
		this.setShowRecordComponents(true);
		this.setFields(dateField, nameField, costField, projfield, workfield, time);
	}
	
	public void fillGrid() {
		// The loading window is hidden again in both callback branches.
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.show();
		// The loading window stays visible from here until one of the callbacks hides it.
		rpc = (DBConnAsync)GWT.create(DBConn.class);
		ArrayList<String> idsToShow = new ArrayList<String>();

		// The session must hold the authenticated user, or the split below throws.
		User authuser = (User)ClientSession.getObject("authuser");
		// Entries are "#"-separated and each one needs a "~". Sorting uses the whole entry, and
		// the part after the first "~" is sent.
		String[] ids = authuser.getFilteredIdstoshow().split("#");
		Arrays.sort(ids);
		for(String entry: ids) {
			// A leading "#" gives an empty first entry. For "#b~2#a~1", sorting gives "", "a~1",
			// "b~2", and the ids sent are "1" and "2".
			if(entry.isEmpty())
				continue;
			String[] parts = entry.split("~");		
			idsToShow.add(parts[1]);
		}
		ProjectReportFilterForm pff = ProjectReportFilterForm.getInstance();
		// The dates are passed on as they are and, unlike the three filters below, get no default.
		String datestart= pff.getStartDate();
		String dateend = pff.getEndDate();
		String cost = pff.getCost();
		// A missing filter is sent as "0".
		if(cost == null) {
			cost = "0";
		}
		String proj = pff.getProject();
		if(proj == null) {
			proj = "0";
		}
		String work = pff.getWork();
		if(work == null) {
			work = "0";
		}
		String group = pff.getGroup();
		// Stays empty when no grouping is chosen, and it is sent that way.
		String groupby = "";
		if(group!=null && !group.isEmpty()) {
			// Group indices 0-4 map to server column names, so for example "1,3" becomes
			// "cardnr,project".
			String[] selecteditems = group.split(",");		
			for(int i = 0; i < selecteditems.length;i++) {
				// A non-numeric index throws NumberFormatException here, before any request is
				// sent.
				int item = Integer.parseInt(selecteditems[i]);
				if(!groupby.isEmpty())
					groupby = groupby + ",";
				switch(item) {
				case 0:
					groupby+= "datum";
					break;
				case 1:
					groupby+= "cardnr";
					break;
				case 2:
					groupby+= "cost";
					break;
				case 3:
					groupby+= "project";
					break;
				case 4:
					groupby+= "work";
					break;
				default:
					break;
				}				
			}			
		}
		
		AsyncCallback<ArrayList<ReportDataSet>> callback = new AsyncCallback<ArrayList<ReportDataSet>>() {
	        public void onFailure(Throwable e) {
	        	GWT.log(e.getMessage());
	        	// The exception message is first used as a UILang key, so a server error code can
	        	// show as translated text. Otherwise the raw message is shown, or toString when
	        	// the message is null.
	        	String thrownError = UILang.get(e.getMessage());
	        	if(thrownError == null)
	        		thrownError = e.getMessage() != null ? e.getMessage() : e.toString();
		        SC.say(thrownError);
		        lw.hide();
	        }

	        public void onSuccess(ArrayList<ReportDataSet> result) {
				int i = 0;
				// The array is sized to the result, so an empty result clears the grid.
				ListGridRecord[] row = new ListGridRecord[result.size()];
				for(ReportDataSet rds:result) {
					// createRecord reads the current grouping from the filter form at this point,
					// so a grouping change made while the request runs affects how columns are
					// blanked.
					row[i] = createRecord(rds);
					i+=1;
				}
			    // Replaces every existing row rather than appending to them.
			    setData(row);
		    	redraw();
		    	lw.hide();
	        }
		};
		// The call returns at once and fillGrid ends before any data arrives. The rows appear only
		// in the callback.
		rpc.getProjReportData(idsToShow, datestart, dateend, cost, proj, work, groupby, callback);
	}

	public void UpdateGrid() {
		// Reruns the whole request with the current filters, replacing all rows.
		fillGrid();
	}
	
	/**
	 * Columns outside the grouping are set to "", which makes the cost, project and work summaries
	 * count 0 for them.
	 */
	public ListGridRecord createRecord(ReportDataSet rds) {
		ListGridRecord record = new ListGridRecord();
		
		ProjectReportFilterForm pff = ProjectReportFilterForm.getInstance();
		String group = pff.getGroup();
		// The trailing comma lets contains("n,") match the last index too, so group "0,3" fills
		// only date and project. With no group set, all columns are filled.
		String groupby = "";
		if(group!=null && !group.isEmpty()) {
			groupby = group + ",";
		} else {
			groupby = "0,1,2,3,4,";
		}
		
		// The record id and the time are always set, whatever the grouping.
		record.setAttribute("itemID", rds.getRecnum());		
		if(groupby.contains("0,")) 
			record.setAttribute("date", rds.getDate());
		else
			record.setAttribute("date", "");
		if(groupby.contains("1,")) 
			record.setAttribute("maname", rds.getMAName());
		else
			record.setAttribute("maname", "");
		if(groupby.contains("2,")) 
			record.setAttribute("cost", rds.getCostName());
		else
			record.setAttribute("cost", "");
		if(groupby.contains("3,")) 
			record.setAttribute("project", rds.getProjName());
		else
			record.setAttribute("project", "");
		if(groupby.contains("4,")) 
			record.setAttribute("work", rds.getWorkName());
		else
			record.setAttribute("work", "");
		// The time summary parses this value as "H:MM", so it must contain a colon.
		record.setAttribute("time", rds.getTime());

		return record;
	}
}
