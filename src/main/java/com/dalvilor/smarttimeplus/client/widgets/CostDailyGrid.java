/*
 * Shows cost-allocation time entries as a grid grouped by cost centre, with summaries per group
 * and for the whole grid and a delete button on each row. The entries are either the current
 * user's entries for one date or those of a given id list. initInterface builds the columns and
 * loads UILang, which the summary functions, callbacks and delete button all read, so every
 * constructor runs it before filling. fillDCGrid and fillMonthlyDCGrid fetch DailyCostDataset rows
 * over RPC, convert each with createRecord and replace the grid data. A delete goes through
 * deleteEntry and then reloads the month or the day, depending on whether monthIds has been set.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.forms.CostTimeForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.DailyCostDataset;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.GroupStartOpen;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.SummaryFunction;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CostDailyGrid extends ListGrid {
	private DBConnAsync rpc;

	private Map<String, String> UILang = null;

	/**
	 * Set by every constructor, so getInstance returns the most recently built grid, or null
	 * before any is built.
	 */
	private static CostDailyGrid instance =null;
	private ListGridField dbid;
	private ListGridField dateField;
	private ListGridField nameField;
	private ListGridField costField;
	private ListGridField projField;
	private ListGridField workField;	
	private ListGridField time;
	private ListGridField delField;
	/**
	 * Non-null once fillMonthlyDCGrid has run; from then on deleteEntry reloads with these ids and
	 * this month instead of a single day.
	 */
	private ArrayList<String> monthIds = null;
	private String month;

	public static CostDailyGrid getInstance(){
		return instance;
	}

	public void initInterface(){
		// Translation map from the client session; every label below falls back to a German
		// default when its key is missing.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

    	dbid = new ListGridField("itemID");    	
  
        String label = UILang.get("ID000271");
        if (label == null){label = "Datum"; }
        dateField = new ListGridField("date", label);
        dateField.setShowHover(true);

        label = UILang.get("ID000002");
        if (label == null){label = "Mitarbeiter";}
        nameField = new ListGridField("maname", label);
        nameField.setShowHover(true);
        nameField.setShowGroupSummary(true);
        // Summary under the employee column, which counts distinct maname values among the given
        // records; names A, B, A give "2 Mitarbeiter" with the fallback label.
        nameField.setSummaryFunction(new SummaryFunction(){
        	public Object getSummaryValue(Record[] records, ListGridField field) {
        		Set<String>uniqueMA = new HashSet<String>();
        		for(int i = 0; i < records.length; i++) {
        			String name = records[i].getAttribute("maname");
        			if (!uniqueMA.contains(name)){
        				uniqueMA.add(name);
        			}
        		}
        		String label = UILang.get("MPP000");
        		if (label == null){label = "Mitarbeiter";}
        		return uniqueMA.size() + " " + label;
        	}
        });
        
        label = UILang.get("ID000139");
        if (label == null){label = "Kostenstelle";}
        costField = new ListGridField("cost", label);
        costField.setShowGroupSummary(true);
        // Same distinct count for cost centres; because the grid is grouped by this field, each
        // group summary shows 1 and the grid summary shows the number of cost centres.
        costField.setSummaryFunction(new SummaryFunction(){
        	public Object getSummaryValue(Record[] records, ListGridField field) {
        		Set<String>uniqueCost = new HashSet<String>();
        		for(int i = 0; i < records.length; i++) {
        			String name = records[i].getAttribute("cost");
        			if (!uniqueCost.contains(name)){
        				uniqueCost.add(name);
        			}
        		}
        		String label = UILang.get("BMP004");
        		if (label == null){label = "Kostenstellen";}        		
        		return uniqueCost.size() + " " + label;
        	}
        });

        label = UILang.get("ID000747");
        if (label == null){label = "Projekt";}
        projField = new ListGridField("proj", label);
        projField.setShowGroupSummary(true);
        // Counts distinct project names the same way; the plural label reuses the column's key
        // ID000747, with "Projekte" only as the fallback.
        projField.setSummaryFunction(new SummaryFunction(){
        	public Object getSummaryValue(Record[] records, ListGridField field) {
        		Set<String>uniqueCost = new HashSet<String>();
        		for(int i = 0; i < records.length; i++) {
        			String name = records[i].getAttribute("proj");
        			if (!uniqueCost.contains(name)){
        				uniqueCost.add(name);
        			}
        		}
        		String label = UILang.get("ID000747");
        		if (label == null){label = "Projekte";}        		
        		return uniqueCost.size() + " " + label;
        	}
        });

        label = UILang.get("ID000138");
        if (label == null){label = "Arbeitsgang";}
        workField = new ListGridField("work", label);
        workField.setShowGroupSummary(true);
        workField.setSummaryFunction(new SummaryFunction(){
        	public Object getSummaryValue(Record[] records, ListGridField field) {
        		Set<String>uniqueCost = new HashSet<String>();
        		for(int i = 0; i < records.length; i++) {
        			String name = records[i].getAttribute("work");
        			if (!uniqueCost.contains(name)){
        				uniqueCost.add(name);
        			}
        		}
        		String label = UILang.get("BMP003");
        		if (label == null){label = "Arbeitsgaenge";}        		
        		return uniqueCost.size() + " " + label;
        	}
        });

        label = UILang.get("ID000081");
        if (label == null){label = "Zeit";}
        time = new ListGridField("time", label);
        time.setCanEdit(false);
        time.setShowGroupSummary(true);
        // Adds up "hours:minutes" strings; each time must split into two integer parts, or
        // parseInt throws. Minutes carry into hours once per record, which keeps the sum below 60
        // while each record's own minutes are below 60: "07:45" plus "01:30" gives 8 h 75 min,
        // carried to 9 h 15 min, shown as "09:15".
        time.setSummaryFunction(new SummaryFunction(){
        	public Object getSummaryValue(Record[] records, ListGridField field) {
        		int hours = 0;
        		int minutes = 0;
        		for(int i = 0; i < records.length; i++) {
        			String time = records[i].getAttribute("time");
        			String[] timesplit = time.split(":");
        			hours += Integer.parseInt(timesplit[0]);
        			minutes += Integer.parseInt(timesplit[1]);
        			if (minutes > 59){
        				hours++;
        				minutes -= 60;
        			}
        		}  		
        		// Padding only adds a leading zero to single digits; 125 hours stay "125".
        		String strhours = String.valueOf(hours);
        		if (strhours.length() < 2){
        			strhours = "0"+strhours;
        		}  		
        		String strminutes = String.valueOf(minutes);
        		if (strminutes.length() < 2){
        			strminutes = "0"+strminutes;
        		}  		
        		return strhours + ":" + strminutes;
        	}
        });
                      
        // Column with an empty title that holds the per-row delete button made by
        // createRecordComponent; it is left out of the grid summary and of printing.
        delField = new ListGridField("delfield", " ");
        delField.setAlign(Alignment.CENTER);
        delField.setWidth(55);
        delField.setShowGridSummary(false);
        delField.setShouldPrint(false);

        setCanDragRecordsOut(true);
        setHoverWidth(200);
        setHoverHeight(20); 
        // SIMPLE selection toggles a row on each click without clearing the other selected rows.
        setSelectionType(SelectionStyle.SIMPLE);
        // Rows are grouped by cost centre with every group open, so the group summaries above
        // appear once per cost centre.
        setGroupByField("cost");
		setGroupStartOpen(GroupStartOpen.ALL);  
		setShowGridSummary(true);		
		setShowGroupSummary(true);
        // Record components are created per cell, which is why createRecordComponent receives a
        // column number.
        setShowRecordComponentsByCell(true);
        setShowRecordComponents(true); 
        // itemID is not among the shown columns; its value lives only on the records, for
        // deleteEntry.
        setFields(new ListGridField[] {dateField, nameField, costField, projField, workField, time, delField});
	}

	/**
	 * Today's date formatted as yyyyMMdd, the form fillDCGrid sends to the server.
	 */
	public CostDailyGrid() {
		instance = this;
		initInterface();
    	Date datum = new Date(System.currentTimeMillis());
    	DateTimeFormat dbdate = DateTimeFormat.getFormat("yyyyMMdd");
 	    String date = dbdate.format(datum);
    	fillDCGrid(date);
	}

	/**
	 * Month view: shows the given ids for the given period and remembers both, so later deletes
	 * reload the same selection.
	 */
	public CostDailyGrid(ArrayList<String> idsToShow, String date) {
		instance = this;
		initInterface();
		fillMonthlyDCGrid(idsToShow, date);
	}

	/**
	 * Binds the DataSource before loading the day; the rows themselves are still set from the RPC
	 * result.
	 */
	public CostDailyGrid(DataSource dailyCostDS, Date datum) {
		instance = this;
		initInterface();
		setDataSource(dailyCostDS);
    	DateTimeFormat dbdate = DateTimeFormat.getFormat("yyyyMMdd");
 	    String date = dbdate.format(datum);
    	fillDCGrid(date);
	}
	
	/**
	 * Loads one day for one user: the session's currentuserid, or authuserid when that is null or
	 * empty. The loading window is shown first and hidden in both callbacks; on failure the
	 * translated message goes to SmartTimePlus's error button.
	 */
	public void fillDCGrid(final String date){
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		ArrayList<DailyCostDataset> daily_cost = new ArrayList<DailyCostDataset>();
		
		ArrayList<String> idsToShow = new ArrayList<String>();
		String ncusid = (String) ClientSession.getObject("currentuserid");
		if (ncusid == null || ncusid.isEmpty()){
			ncusid = (String) ClientSession.getObject("authuserid");
		}
		idsToShow.add(ncusid);
		
		final AsyncCallback<ArrayList<DailyCostDataset>>callback = new AsyncCallback<ArrayList<DailyCostDataset>>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
				lw.hide();
			}
			public void onSuccess(ArrayList<DailyCostDataset> result) {
				int i = 0;
				// Array sized to the result so each dataset becomes one row in server order;
				// setData replaces any previous rows.
				ListGridRecord[] row = new ListGridRecord[result.size()];
				for (DailyCostDataset dcds:result) {
					row[i] = createRecord(dcds);
					i++;
				}
				setData(row);
				redraw();
				lw.hide();
			}
		};
		rpc.getCostData(idsToShow, date, callback);
	}

	/**
	 * Same loading as fillDCGrid but with ids chosen by the caller; monthIds and month are stored
	 * first, and that routes later deletes to a month reload.
	 */
	public void fillMonthlyDCGrid(ArrayList<String> idsToShow, final String date){
		monthIds = idsToShow;
		month = date;
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		List<Integer> rowstoselect = new ArrayList<Integer>();
		
		String ncusid = (String) ClientSession.getObject("currentuserid");
		if (ncusid == null || ncusid.isEmpty()){
			ncusid = (String) ClientSession.getObject("authuserid");
		}
		
		final AsyncCallback<ArrayList<DailyCostDataset>>callback = new AsyncCallback<ArrayList<DailyCostDataset>>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
				lw.hide();
			}
			public void onSuccess(ArrayList<DailyCostDataset> result) {
					int i = 0;
					ListGridRecord[] row = new ListGridRecord[result.size()];
					for (DailyCostDataset dcds:result) {
						row[i] = createRecord(dcds);
						i++;
					}
					setData(row);
					
					for (int selected:rowstoselect){
						selectRecord(selected);
					}
					
					redraw();
					lw.hide();
				}
		};
			rpc.getCostData(idsToShow, date, callback);
		}
	
	/**
	 * Refills for another day with a new RPC round trip; the old rows stay until the callback
	 * replaces them.
	 */
	public void UpdateGrid(String date){
		fillDCGrid(date);
	}
	
	/**
	 * Refills with a new id list and period, and these replace the stored monthIds and month.
	 */
	public void UpdateMonthlyGrid(ArrayList<String> idsToShow, String date){
		fillMonthlyDCGrid(idsToShow, date);
	}
	
	/**
	 * Copies one dataset into a record whose attribute names match the column names; itemID
	 * carries the record number that deleteEntry parses.
	 */
	public ListGridRecord createRecord(DailyCostDataset dcds) {
		ListGridRecord record = new ListGridRecord();
		record.setAttribute("itemID", dcds.getRecnum());
		record.setAttribute("date", dcds.getDate());
		record.setAttribute("maname", dcds.getMAName());
		record.setAttribute("cost", dcds.getCostName());
		record.setAttribute("proj", dcds.getProjName());
		record.setAttribute("work", dcds.getWorkName());
		record.setAttribute("time", dcds.getTime());
		return record;
	}

    @Override
    protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum){
		String fieldName = this.getFieldName(colNum);
		String id = record.getAttribute("itemID");
		if (fieldName.equals("delfield") && id != null) {
			IButton button = new IButton();
			button.setHeight(26);
			button.setWidth(26);
			String label = UILang.get("BBDELETE");
			if (label == null){label = "Löschen";}
			button.setTooltip(label);
			button.setBaseStyle("toolStripButton");
			button.setAlign(Alignment.CENTER);
			button.setIcon(SmartTimePlus.getInstance().layoutImgPath+"no.png");
			button.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					deleteEntry(record.getAttribute("itemID"), record.getAttribute("date"));
				}
			});
			return button;
		} else {
			return null;
		}
	}
    
 	/**
 	 * Deletes one entry by record number; rec_num must be an integer string, or parseInt throws.
 	 * The server receives the grid's date text, while the reload uses the same date converted by
 	 * Tools.convertToOutputDB.
 	 */
 	private void deleteEntry(String rec_num, String date){
 		Tools tool = new Tools();
 		final String dbdate = tool.convertToOutputDB(date);
  		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
 		rpc = (DBConnAsync) GWT.create(DBConn.class);
 		int recnum = Integer.parseInt(rec_num);
		final AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			public void onFailure(Throwable e) {
				lw.hide();
				String thrownError = UILang.get(e.getMessage());
				// Falls back to the raw exception message when the map has no translation for it.
				if (thrownError == null) thrownError = e.getMessage();
				SC.say(thrownError);
			}
			// After a successful delete a month list reloads its month; a day's grid reloads the
			// same day, and CostTimeForm recomputes that day's remaining time.
			public void onSuccess(Boolean result) {
				// the month list of the time allocation view is loaded again as a month
				if (monthIds != null) {
					UpdateMonthlyGrid(monthIds, month);
					lw.hide();
					return;
				}
				UpdateGrid(dbdate);
				CostTimeForm ctf = CostTimeForm.getInstance();
				ctf.putRemainingTime(dbdate);				
				lw.hide();
			}
		};
		rpc.deleteCostEntry(recnum, date, callback);
 	}
}
