/*
 * Shows employee absences in a SmartGWT grid and writes edits back through the DBConn RPC service.
 * setDates derives the date range from the mask id and a range string. fillGrid chooses which
 * employee ids to load, requests their rows and keeps only rows whose function code is in the code
 * map that fillFctList loaded. setupRights turns cookies and session ids into the emd, eod and
 * enablePlanning flags, which decide per row whether it is editable and whether the roll-over
 * button appears. A finished row edit goes through saveChanges to insertRecord or updateRecord.
 * Each successful write refreshes MonthlyPlanner or YearOVView, and inserts and updates also
 * reload this grid.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.MonthlyPlanner;
import com.dalvilor.smarttimeplus.client.views.YearOVView;
import com.dalvilor.smarttimeplus.client.widgets.forms.AppFormAbsCancel;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.EditCompleteEvent;
import com.smartgwt.client.widgets.grid.events.EditCompleteHandler;
import com.smartgwt.client.widgets.layout.HLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AbsenceListGrid extends ListGrid
{
	/**
	 * Both constructors set this to the new grid, so getInstance returns that grid itself and not
	 * a shared one.
	 */
	private AbsenceListGrid instance = null;
	/**
	 * Each RPC method replaces this with a fresh GWT.create proxy, so no call depends on an
	 * earlier one.
	 */
	private DBConnAsync rpc;
	/**
	 * Label map from the client session, keyed by text ids. Each label lookup falls back to
	 * built-in text when its key is missing, and the RPC failure handlers use the exception
	 * message as the key.
	 */
	private Map<String, String> UILang = null;
	/**
	 * Records currently shown. fillGrid replaces this array and addNewLine appends to it, so while
	 * unsavedAbsence is true the last element is the unsaved row.
	 */
	private ListGridRecord[] gridrows;
	private ListGridField dbid, maid, editName;
	private ListGridField start, end, fct, info ;
	/**
	 * Decides the date range in setDates, the id selection in fillGrid and which view is refreshed
	 * after a write. It stays null when the no-argument constructor is used.
	 */
	private String MASKID = null;
    /**
     * Range bounds as yyyyMMdd text, passed unchanged to getEditableAbsenceData.
     */
    public String startDate, endDate;
    /**
     * Maps each function code to its label, in the order the server returned them. fillGrid also
     * uses its keys as a filter.
     */
    private LinkedHashMap<String, String> listValues;
    /**
     * Set when addNewLine appends a row. Cleared by a successful insert or by the next successful
     * fillGrid. While it is true, addNewLine changes the last row instead of adding another.
     */
    public boolean unsavedAbsence = false;
    /**
     * Kept between addNewLine calls, so a call with null dates reuses the last parsed range.
     */
    private Date startdate, enddate;
    /**
     * Updated on every roll-over. The single shared button's click handler reads it when clicked,
     * so it acts on the row last hovered.
     */
    private ListGridRecord rollOverRecord;
    /**
     * Built on the first roll-over and reused for every row afterwards.
     */
    private HLayout rollOverCanvas;
    /**
     * Computed by setupRights. It gates per-row editing in fillGrid and the roll-over button when
     * neither emd nor eod is set. It also decides whether that button deletes the row or opens a
     * form.
     */
    private boolean enablePlanning = false;
    private boolean emd =  false;		//Edit My Data
    private boolean eod = false;		//Edit Other's data
    /**
     * Set by UpdateGrid(range, persid). fillGrid uses it only for mask MASK000003 and clears it
     * after a successful load.
     */
    private String showSingleUser = null;
	
	/**
	 * Since each constructor assigns instance, this returns the grid it is called on.
	 */
	public AbsenceListGrid getInstance()
	{
		if(instance == null)
		{
			instance = new AbsenceListGrid();
		}
		
		return instance;		
	}
	
	/**
	 * Builds a grid with setCanEdit false. It also carries the hidden maID column and the info
	 * column, adds no edit-complete handler and leaves MASKID null.
	 */
	public AbsenceListGrid()
	{
	    instance = this;
	    
	    // UILang must already be stored in ClientSession, because the get calls below dereference
	    // it.
	    UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		setEmptyMessage("");
		
		this.setSelectionType(SelectionStyle.SINGLE);
        this.setShowAllRecords(true);
        this.setShowRollOverCanvas(true);

        
        this.setCanEdit(false);  //deactivate editing of list grid records
        // With CLICK as the edit event, one click on an editable cell opens its editor.
        this.setEditEvent(ListGridEditEvent.CLICK);
        this.setModalEditing(true);

        
        // Hidden record-id column. saveChanges treats the value "xxx" here as the marker of a row
        // not yet in the database.
        dbid = new ListGridField("itemID");
        dbid.setHidden(true);
        
        // Hidden employee-id column. insertRecord sends this value, and the rights checks compare
        // it with authuserid.
        maid = new ListGridField("maID");
        maid.setHidden(true);
        
        String label = UILang.get("ID000091");
        if(label == null)label = "Mitarbeiter";
        
        editName = new ListGridField("name", label);
        editName.setWidth(140);
        editName.setShowHover(true);
        editName.setCanEdit(false);  //deactivate editing name per date
        
        label = UILang.get("ID000010");
        if(label == null)label = "Beginn";
        
        start = new ListGridField("startdate",label);
        start.setAlign(Alignment.CENTER);
        start.setWidth(100);
        start.setType(ListGridFieldType.DATE);
        start.setCanEdit(true);
        
        label = UILang.get("ID000011");
        if(label == null)label = "Ende";
        
        end = new ListGridField("enddate",label);
        end.setWidth(100);
        end.setAlign(Alignment.CENTER);
        end.setType(ListGridFieldType.DATE);
        end.setCanEdit(true);
                
        label = UILang.get("ID000084");
        if(label == null)label = "Funktionscode";
        
        fct = new ListGridField("fct",label);
        fct.setWidth(140);
        fct.setAlign(Alignment.LEFT);
        fct.setShowHover(true);
        fct.setCanEdit(true);
        
        label = UILang.get("ID000383");
        if(label == null)label = "Anmerkung";
        
        info = new ListGridField("info",label);
        info.setCanEdit(true);

        this.setSelectionType(SelectionStyle.SINGLE);
        this.setShowRecordComponentsByCell(true);
        this.setShowRecordComponents(true);

        this.setCanSort(true);
        this.setShowRollOverCanvas(true);

        this.setFields(new ListGridField[] {dbid, maid, editName, start, end, fct, info});
        // fillFctList only starts an asynchronous request, so the code list may still be empty
        // when the constructor returns. setupRights runs synchronously from cookies and session
        // values.
        fillFctList();
        setupRights();
    }
    
	
	/**
	 * Builds the editable grid that saves rows when an edit completes.
	 */
	public AbsenceListGrid(String maskid, String range)
    {
		// MASKID must be assigned before setDates, which branches on it.
		MASKID = maskid;
		setDates(range);
		instance = this;
		
		/* Get UI labels */
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		setEmptyMessage("");
		
		this.setSelectionType(SelectionStyle.SINGLE);
        this.setShowAllRecords(true);
        this.setShowRollOverCanvas(true);

        
        // Editing is enabled grid-wide. fillGrid then sets _canEdit on individual records to
        // narrow it per row.
        this.setCanEdit(true);  //records marked _canEdit false stay read-only
        this.setEditEvent(ListGridEditEvent.CLICK);
        this.setModalEditing(true);
        //a finished row edit is saved
        this.addEditCompleteHandler(new EditCompleteHandler() {
            public void onEditComplete(EditCompleteEvent event) {
                // The row's record, with its edited values, goes to saveChanges, which decides
                // between insert, update or nothing.
                saveChanges(getRecord(event.getRowNum()));
            }
        });

        
        dbid = new ListGridField("itemID");
        dbid.setHidden(true);
        
        String label = UILang.get("ID000091");
        if(label == null)label = "Mitarbeiter";
        
        editName = new ListGridField("name", label);
        editName.setShowHover(true);
        editName.setCanEdit(false);  //deactivate editing name per date
        editName.setWidth(200);
               
        label = UILang.get("ID000010");
        if(label == null)label = "Beginn";
        
        start = new ListGridField("startdate",label);
        start.setAlign(Alignment.CENTER);
        start.setWidth(105);
        start.setType(ListGridFieldType.DATE);
        start.setCanEdit(true);
               
        label = UILang.get("ID000011");
        if(label == null)label = "Ende";
        
        end = new ListGridField("enddate",label);
        end.setWidth(105);
        end.setAlign(Alignment.CENTER);
        end.setType(ListGridFieldType.DATE);
        end.setCanEdit(true);
                
        label = UILang.get("ID000084");
        if(label == null)label = "Funktionscode";
        
        fct = new ListGridField("fct",label);
        fct.setAlign(Alignment.LEFT);
        fct.setShowHover(true);
        fct.setCanEdit(true);
        
        label = UILang.get("ID000383");
        if(label == null)label = "Anmerkung";
        
        info = new ListGridField("info",label);
        info.setCanEdit(true);

        this.setSelectionType(SelectionStyle.SINGLE);
        this.setShowRecordComponentsByCell(true);
        this.setShowRecordComponents(true);

        this.setShowRollOverCanvas(true);


        // maID and info are not columns here, yet records still carry a maID attribute set by
        // fillGrid and addNewLine, and insertRecord reads it from there.
        this.setFields(new ListGridField[] {dbid, editName, start, end, fct});
        // setupRights must run in the constructor, because fillGrid and getRollOverCanvas read its
        // flags without recomputing them.
        fillFctList();
        setupRights();
    }
	
    
    /**
     * After edit finished we can save values here.
     *
     * @param lgr
     */
    private void saveChanges(Record lgr)
    {
        lgr.getAttribute("itemID");
         
        // A row is written only when fct is non-empty. A row with a null or empty code stays in
        // the grid unsaved. For example, itemID "xxx" with fct "4" goes to insertRecord, while
        // itemID "57" with fct "4" goes to updateRecord.
        if(lgr.getAttribute("fct") == null)
        {
            //do nothing just leave the new row out of the data
        }
        //check fct code has a value
        else if(!lgr.getAttribute("fct").isEmpty())
        {
            //check if this is a new absence - a new absence has record id "xxx"
            if(lgr.getAttribute("itemID").equals("xxx"))
            {
                insertRecord(lgr);
            }
            else
            {
                updateRecord(lgr);
            }
        }
    }
    
    
    /**
     * Save a new absence record in the database.
     *
     * @param lgr
     */
    private void insertRecord(Record lgr)
    {
    	/* Start loading window */
    	final LoadingWindow lw = LoadingWindow.getInstance();
        // The loading window is shown before the request, and each callback below hides it again.
        lw.ShowWindow();
        
        rpc = (DBConnAsync) GWT.create(DBConn.class);

        //define the format of the date
        DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");

        //get the needed values for insert from the record
        String fromdate = dtf.format(lgr.getAttributeAsDate("startdate")).toString(); 
        // Dates are sent as text in four-digit year, two-digit month, two-digit day form. Both
        // date attributes are set on every row that fillGrid or addNewLine creates.
        String todate = dtf.format(lgr.getAttributeAsDate("enddate")).toString();
        String fct = (String) lgr.getAttribute("fct");
        // Only the employee id, the two dates and the code are sent. The info note is not part of
        // the insert.
        String persid = lgr.getAttribute("maID");
        
        //check again if all necessary values are set.
        if(!fct.isEmpty())
        {
        	AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>()
        	{
	            @Override
				public void onFailure(Throwable e)
	            {
	                GWT.log(e.getMessage());	                
	                lw.hide();
	                
	                // The exception message is used as a UILang key. If no entry matches,
	                // thrownError is null.
	                String thrownError = UILang.get(e.getMessage());
	            		                
	                SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
	            }
	
	            @Override
				public void onSuccess(Boolean result)
	            {
	            	// Mask MASK000003 regenerates MonthlyPlanner for its current date. Any other
	            	// mask updates YearOVView.
	            	if(MASKID.equals("MASK000003"))
	            	{	            		
	            		MonthlyPlanner mpl = MonthlyPlanner.getInstance();
	            		mpl.generateData(mpl.date);
	            	}
	            	else
	            	{
	            		YearOVView yov = YearOVView.getInstance();
	            		yov.UpdateView();
	            	}
	            	
	                // The reload that follows replaces the appended "xxx" row with the server's
	                // rows. fillGrid's success handler clears this flag again.
	                unsavedAbsence = false;	    
	                fillGrid();
	                lw.hide();
	            }
        	};
           
        	// The insert needs no record id; the server assigns it, and the id becomes visible
        	// after fillGrid reloads.
        	rpc.insertAbsence(persid, fromdate, todate, fct, callback);
        }
    }
    
    
    /**
     * Update an existing absence record.
     *
     * @param lgr
     */
    private void updateRecord(Record lgr)
    {
    	/* Start loading window */
    	final LoadingWindow lw = LoadingWindow.getInstance();
        lw.ShowWindow();
        
        rpc = (DBConnAsync) GWT.create(DBConn.class);

        //define date format
        DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");

        //get values from record
        String fromdate = dtf.format(lgr.getAttributeAsDate("startdate")).toString();
        String todate = dtf.format(lgr.getAttributeAsDate("enddate")).toString();
        String fct = (String) lgr.getAttribute("fct");
        // For existing rows, itemID holds the server record number that updateAbsence addresses.
        String recnum = (String) lgr.getAttribute("itemID");
        
        //check again if all necessary values are set.
        if(!fct.isEmpty())
        {
        	AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>()
        	{
	            @Override
				public void onFailure(Throwable e)
	            {
	                GWT.log(e.getMessage());
	                
	                lw.hide();
	                
	                String thrownError = UILang.get(e.getMessage());
            		                
	                SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
	            }
	
	            @Override
				public void onSuccess(Boolean result)
	            {	            		
            		if(MASKID.equals("MASK000003"))
		            {	            		
	            		MonthlyPlanner mpl = MonthlyPlanner.getInstance();
	            		mpl.generateData(mpl.date);
	            	}
		            else
		            {
		            	YearOVView yov = YearOVView.getInstance();
	            		yov.UpdateView();
		            }    

	                // unsavedAbsence is not touched here; the reload's success handler resets it.
	                fillGrid();
	                lw.hide();
	            }
	        };
        	
        	rpc.updateAbsence(recnum, fromdate, todate, fct, callback);
        }
    }
    
    
    /**
     * Remove an existing absence record.
     *
     * @param recnum record number to delete
     */
    private void deleteRecord(String recnum)
    {
    	/* Start loading window */
    	final LoadingWindow lw = LoadingWindow.getInstance();
        lw.ShowWindow();
        
        rpc = (DBConnAsync) GWT.create(DBConn.class);
        
        // An empty record number makes no server call.
        if(!recnum.isEmpty())
        {
        	AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>()
        	{
	            @Override
				public void onFailure(Throwable e)
	            {
	                GWT.log(e.getMessage());
	                
	                lw.hide();
	                
	                String thrownError = UILang.get(e.getMessage());
            		                
	                SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
	            }
	
	            // This grid is not reloaded here, because the roll-over handler has already
	            // removed the row locally with removeData.
	            @Override
				public void onSuccess(Boolean result)
	            {	            		
            		if(MASKID.equals("MASK000003"))
		            {	            		
	            		MonthlyPlanner mpl = MonthlyPlanner.getInstance();
	            		mpl.generateData(mpl.date);
	            	}
		            else
		            {
		            	YearOVView yov = YearOVView.getInstance();
	            		yov.UpdateView();
		            }   
	                
	                lw.hide();
	            }
	        };
        	
        	rpc.deleteAbsence(recnum, callback);
        }
    }
	
    
    /**
     * Set the date range for this Grid from the date string of the parent window.
     */
    private void setDates(String range)
    {
    	// For mask MASK000002, the range is a year YYYY and becomes YYYY0101 to YYYY1231.
    	// Otherwise the range is YYYYMMDD, and the start becomes YYYYMM01 with the end left as
    	// given. That branch needs at least six characters.
    	if(MASKID.equals("MASK000002"))
    	{
    		startDate = range + "0101";
    		endDate = range + "1231";
    	}
    	else
    	{
    		startDate = range.substring(0, 6) + "01";
    		endDate = range;
    	}
    }

    
    
	/**
	 * Update this panel into window to the given range supplied by the ParentWindow.
	 * 
	 * @param range
	 */
	public void UpdateGrid(String range)
	{
		// The dates must be set before fillGrid reads startDate and endDate.
		setDates(range);
		fillGrid();
	}
	
	
	/**
	 * Update this panel into window to the given range and single employee supplied by the ParentWindow.
	 * 
	 * @param range
	 * @param persid
	 */
	public void UpdateGrid(String range, String persid)
	{
		setDates(range);
		// The single id applies only to this one load, because fillGrid clears it after success.
		showSingleUser = persid;
		fillGrid();
	}
	
	
	
	/**
	 * Fill the Grid with Absence data.
	 * For the right level of detail it depends on the calling Panel. The dataset comes from the given start over to end date.
	 */
	private void fillGrid()
	{
		/* Start loading window */
    	final LoadingWindow lw = LoadingWindow.getInstance();
        lw.ShowWindow();
        
        rpc = (DBConnAsync) GWT.create(DBConn.class);
        // Employee ids sent with the request. Mask MASK000003 may send many ids; other masks send
        // one.
        ArrayList<String> idsToShow = new ArrayList<String>();
        
    	//--- Check which employee Ids to show ---//
    	if(MASKID.equals("MASK000003"))
    	{
    		// Without a single employee, the ids come from the authenticated user's mask settings.
    		// The entry for MASKID must exist, because el is dereferenced without a check.
    		if(showSingleUser == null || showSingleUser.isEmpty())
    		{
    			//try to get the user data
            	User authuser = (User) ClientSession.getObject("authuser");
            	
            	//try to get the user's mask settings
            	Map<String, EmployeeList> masksettings = authuser.getMaskSettings();
            	
            	//get the EmployeeList for the given mask id
            	EmployeeList el = masksettings.get(MASKID);
            	
            	if(el.isEmptyList())
            	{
            		// The fallback list is '#'-separated entries of the form part~id. Sorting
            		// orders them by the whole entry, so the part before '~' is compared first.
            		// Example: "b~7#a~12" sorts to "a~12", "b~7" and yields ids 12 then 7. Empty
            		// entries are skipped, and each remaining entry needs a '~'.
            		String[]ids = authuser.getFilteredIdstoshow().split("#");
            		Arrays.sort(ids);
            		
            		for(String set : ids)
            		{
            			if (set.isEmpty()) continue;
            			String[]ma = set.split("~");
            			idsToShow.add(ma[1]);
            		}
            	}
            	else
            	{
            		Map<String, String> filteredemployees;
	
	            	//if the list is filtered find the ids to show else show everyone
	            	if(el.isFiltered())
	            	{
	            		// Keys are employee ids, and only the keys are sent.
	            		filteredemployees = el.getFilteredEmployees();
	            	}
	            	else
	            	{
	            		filteredemployees = el.getEmployees();
	            	}
	
	            	for(Map.Entry<String, String> entry : filteredemployees.entrySet())
	            	{
	            		idsToShow.add(entry.getKey());
	            	}
            	}
    		}
    		else
    		{
    			idsToShow.add(showSingleUser);
    		}
        }
    	else
    	{
    		// Outside the planner mask, only one employee is loaded: the selected current user, or
    		// the authenticated user when none is selected.
    		String ncusid = (String) ClientSession.getObject("currentuserid");
        	
        	if(ncusid == null || ncusid.isEmpty())
        	{
        		ncusid = (String) ClientSession.getObject("authuserid");
        	}
        	
    		idsToShow.add(ncusid);
    	}
    	//----------------------------------------//
    	
    	AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>()
    	{
            @Override
			public void onFailure(Throwable e)
            {
                lw.hide();
                String thrownError = UILang.get(e.getMessage());
        		                
                SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
            }

            @Override
			public void onSuccess(String[][] result)
            {
            	// Sized for every returned row. The filtered tail is cut off later with
            	// Arrays.copyOf.
            	gridrows = new ListGridRecord[result.length];
                
                int count = 0;

                // A row is kept only if its code (index 3) is already in listValues. fillFctList's
                // response must therefore arrive first, or every row is dropped.
                for (String[] rowdata : result)
                {
                    //create grid list only with items which are selectable if there are any
                    if(listValues.containsKey(rowdata[3]))
                    {
                        //change given dates into usable format
                        DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
                        Date start =  dtf.parse(rowdata[4]);
                        Date end = dtf.parse(rowdata[5]);

                        //set each record
                        ListGridRecord record = new ListGridRecord();
                        // Row layout: 0 record id, 1 employee id, 2 name, 3 function code, 4 start
                        // and 5 end as yyyyMMdd.
                        record.setAttribute("itemID", rowdata[0]);
                        record.setAttribute("maID", rowdata[1]);
                        record.setAttribute("name", rowdata[2]);
                        record.setAttribute("startdate", start);
                        record.setAttribute("enddate", end);
                        record.setAttribute("fct", rowdata[3]);
                        
                        // With emd, other employees' rows are read-only unless eod is also set.
                        // With eod only, the user's own rows are read-only and other rows are
                        // editable with enablePlanning. With neither, rows are editable with
                        // enablePlanning. Rows with no _canEdit attribute follow the grid-wide
                        // setting.
                        if(emd)
                        {
                        	String ncusid = (String) ClientSession.getObject("authuserid");
                        	
                        	if(!rowdata[1].equals(ncusid) && !eod)
                            {
                         		record.setAttribute("_canEdit", false);
                            }
                        }
                        else if(eod)
                        {
                        	String ncusid = (String) ClientSession.getObject("authuserid");
                        	
                        	if(rowdata[1].equals(ncusid))
                            {
                         		record.setAttribute("_canEdit", false);
                            }
                        	else
                        	{
                        		if(enablePlanning)
                            	{
                            		record.setAttribute("_canEdit", true);
                            	}
                        	}
                        }
                        else
                        {
                        	if(enablePlanning)
                        	{
                        		record.setAttribute("_canEdit", true);
                        	}
                        }

                        gridrows[count] = record;
                        count++;
                    }
                }

                //set the data...and redraw; a new line not yet saved is gone with the reload
                gridrows = Arrays.copyOf(gridrows, count);
                unsavedAbsence = false;
                setData(gridrows);
                redraw();
                lw.hide();
                
                // This is cleared only on success, so after a failed load the next fillGrid still
                // shows the single employee.
                showSingleUser = null;
            }
        };
    	
    	// The window shown at the start stays up until one of the callbacks hides it.
    	rpc.getEditableAbsenceData(idsToShow, startDate, endDate, callback);
	}
	
	
	/**
     * Fill the functioncode column with the available function codes.
     */
    private void fillFctList()
    {
    	/* Start loading window */
    	final LoadingWindow lw = LoadingWindow.getInstance();
        lw.ShowWindow();
        
        rpc = (DBConnAsync) GWT.create(DBConn.class);
        
        // A new map is made on each call, so the codes are replaced rather than merged. fillGrid
        // sees an empty map until the response arrives.
        listValues = new LinkedHashMap<String, String>();
        
        //function code type to request
        int type = 3;

        AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>()
        {
            @Override
			public void onFailure(Throwable e)
            {
            	GWT.log(e.getMessage());
            	
            	lw.hide();
            	
            	String thrownError = UILang.get(e.getMessage());
        		                
                SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
            }

            @Override
			public void onSuccess(ArrayList<String[]> result)
            {
                // row[0] is the code and row[1] its label. A repeated code keeps its first
                // position and takes the last label.
                for(String[] row : result)
                {
                    listValues.put(row[0], row[1]);
                }
                
                // The field now shows labels instead of raw codes and sorts by those labels.
                fct.setValueMap(listValues);
                fct.setSortByDisplayField(true);
                
                lw.hide();
            }
        };
            
        // The type value 3 is passed to the server unchanged.
        rpc.getFctCodes(type, callback);
    }
	

    /**
     * Insert a new line into the grid if no other new row already exists.
     * If an other new line exists only update the person, function code and dates of that row.
     *
     * @param dates, fct, maid, maname
     */
    public void addNewLine(String[] dates, int fct, String maid, String maname)
    {
    	// With null dates, startdate and enddate keep the values from the previous call, and they
    	// stay null if no call has set them yet.
    	if(dates != null)
	    {
			//Convert needed data
			DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
			startdate = dtf.parse(dates[0]);
			enddate = dtf.parse(dates[1]);
	    }

        // gridrows must already be set by a finished fillGrid, because its length is read below.
        if (!unsavedAbsence)
        {
            //insert new line
            ListGridRecord newlgr = new ListGridRecord();

            // A code above zero is stored as text, so 4 becomes "4". With 0 the row starts without
            // a code, and saveChanges ignores it until a code is chosen.
            if(fct > 0)
            {
                newlgr.setAttribute("itemID", "xxx");
                newlgr.setAttribute("name", maname);
                newlgr.setAttribute("maID", maid);
                newlgr.setAttribute("fct", String.valueOf(fct));
                newlgr.setAttribute("startdate", startdate);
                newlgr.setAttribute("enddate", enddate);

                //add new line at the bottom.
                int length = gridrows.length;

                //create new array with one more row
                ListGridRecord[] newgridrows = new ListGridRecord[length+1];
                // Existing records are copied as references, so they stay the same objects in the
                // new array.
                int count = 0;

                //fill old data into new array.
                for (ListGridRecord lgr : gridrows)
                {
                    newgridrows[count]=lgr;
                    count++;
                }

                //add new row
                newgridrows[length]=newlgr;

                //set new grid
                gridrows=newgridrows;

            }
            else
            {
                newlgr.setAttribute("itemID", "xxx");
                newlgr.setAttribute("startdate", startdate);
                newlgr.setAttribute("enddate", enddate);
                newlgr.setAttribute("name", maname);
                newlgr.setAttribute("maID", maid);

                //add new line at the bottom.
                int length = gridrows.length;

                //create new array with one more row
                ListGridRecord[] newgridrows = new ListGridRecord[length+1];
                int count = 0;

                //fill old data into new array.
                for (ListGridRecord lgr : gridrows)
                {
                    newgridrows[count]=lgr;
                    count++;
                }

                //add new row
                newgridrows[length]=newlgr;

                //set new grid
                gridrows=newgridrows;

            }

            //insert data in grid and start editing.
            setData(gridrows);
            // setData replaces the grid's content with the extended array, and redraw makes the
            // new row visible before editing starts.
            redraw();
            // The new row is last: with 3 rows before, it is index 3.
            startEditing(gridrows.length-1);

            //flag unsaved absence as true
            unsavedAbsence = true;
        }
        else
        {
            //replace person name in the last record
            ListGridRecord lgr = gridrows[gridrows.length-1];
            // The last row is the unsaved one, because addNewLine appends at the end and a reload
            // clears the flag.
            lgr.setAttribute("name", maname);
            lgr.setAttribute("maID", maid);

            // A code of 0 or less keeps the code already on the row.
            if(fct > 0)
            {
                lgr.setAttribute("fct", String.valueOf(fct));
            }

            lgr.setAttribute("startdate", startdate);
            lgr.setAttribute("enddate", enddate);

            //put the replaced record back into gridrows
            gridrows[gridrows.length-1] = lgr;

            //redraw grid to show hidden changes
            redraw();
            // Editing restarts so the user continues in the updated row.
            startEditing(gridrows.length-1);
        }
    }
    
    /**
     * Starts editing the row in its first editable cell.
     */
    private native void startEditing(int rowNum) /*-{
        this.@com.smartgwt.client.widgets.BaseWidget::getOrCreateJsObj()().startEditing(rowNum);
    }-*/;
    
    /**
     * Returns the shared button for permitted rows and null otherwise, which shows no canvas. With
     * emd, the button shows on the user's own rows, and on others only if eod is set. With eod
     * only, it shows on other employees' rows only. With neither, it shows on every row when
     * enablePlanning is true. Rows are compared with authuserid, not currentuserid.
     */
    @Override
    protected Canvas getRollOverCanvas(Integer rowNum, Integer colNum)
    {
        rollOverRecord = getRecord(rowNum);
        
        if (rollOverCanvas == null)
        {
            rollOverCanvas = new HLayout();
            rollOverCanvas.setSnapTo("TR");
            rollOverCanvas.setWidth(25);
            rollOverCanvas.setHeight(22);
            
            ImgButton editImg = new ImgButton();
            editImg.setShowDown(false);
            editImg.setShowRollOver(false);
            editImg.setLayoutAlign(Alignment.CENTER);
            editImg.setAlign(Alignment.CENTER);
            editImg.setValign(VerticalAlignment.CENTER);
            // The image path is built from SmartTimePlus.layoutImgPath.
            editImg.setSrc(SmartTimePlus.getInstance().layoutImgPath + "no.png");
            editImg.setHeight(18);
            editImg.setWidth(18);
            
            editImg.addClickHandler(new ClickHandler()
            {
                @Override
                public void onClick(ClickEvent event)
                {
                	// This is read when the button is clicked, not when the canvas was built.
                	final String recnum = rollOverRecord.getAttribute("itemID");

                	//Wenn planned -> es darf nur bearbeitet werden, was auch berechtigt ist.
                	if(enablePlanning)
                    {
	                    // With planning rights, the click deletes after confirmation. Without
	                    // them, it opens a form instead.
	                    String lbl = UILang.get("MSG018");
	                    if(lbl == null)lbl = "Soll dieser Datensatz wirklich gelöscht werden?";
	                    
	                	SC.ask(lbl, new BooleanCallback()
	                    {							
							@Override
							public void execute(Boolean retval)
							{
								//delete only when the user confirmed
								if(Boolean.TRUE.equals(retval))
								{
	                                // The row is removed locally first. deleteRecord then deletes
	                                // it on the server and refreshes the planner or year view, but
	                                // not this grid.
	                                removeData(rollOverRecord);
	                                deleteRecord(recnum);
								}
							}
						});
                    }
                    else
                    {
                    	String maid, date;
                    	
                    	/* Employee of the selected absence */
                    	maid = rollOverRecord.getAttribute("maID");
                    	
                    	/* Start date of the selected absence */
                    	DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
                		// The start date is passed to the form as yyyyMMdd text.
                		date = dtf.format(rollOverRecord.getAttributeAsDate("startdate"));
                		
                		//Create Window and Form
                    	AppFormAbsCancel afac = new AppFormAbsCancel();
                    	// The form is preset with the employee, start date and record id of the
                    	// hovered row.
                    	afac.setSpecificAbsence(maid, date, recnum);
                    	
                    	Window winModal = new Window();  
                        winModal.setIsModal(true);  
                        
                        /* Set the title for the new Window */
                        String label = UILang.get("ID000754");
                        if(label == null)label = "Abwesenheits-/Korrekturantrag";
                        
                        winModal.setTitle(label);
                        
                        afac.setBackgroundColor("#4b4b4b");   
                        winModal.addItem(afac);  
                        
                        winModal.setWidth(560);  
                        winModal.setHeight(400);  
                        winModal.setBackgroundColor("#4b4b4b");  
                        winModal.setBodyColor("#4b4b4b");
                        winModal.setCanDragReposition(true);  
                        winModal.setCanDragResize(true);
                        // The window is modal and created anew on each click.
                        winModal.centerInPage();
                        winModal.show();
                    }                    
                }
            });
            
            rollOverCanvas.addMember(editImg);
        }
       
        String selectedma = rollOverRecord.getAttribute("maID");
        String maid = (String) ClientSession.getObject("authuserid");
        
        if(emd)
        {
        	selectedma = rollOverRecord.getAttribute("maID");
        	maid = (String) ClientSession.getObject("authuserid");
            if(selectedma.equals(maid))
            {
            	return rollOverCanvas;
            }
            else
            {
            	if(eod)
            	{
            		return rollOverCanvas;
            	}
            	else
            	{
            		return null;
            	}
            }
        }
        else if(eod)
        {
        	if(selectedma.equals(maid))
            {
        		return null;
            }
        	else
        	{
        		return rollOverCanvas;
        	}
        }
        else
        {
	        //Falls keine Bearbeitungsrechte gegeben sind...
	            //Planning Berechtigung wird ausgewertet...
	        if(enablePlanning)
	    	{
	    		return rollOverCanvas;	
	    	}
	    	else
	    	{
	    		return null;
	    	}    	
        }
    }

    /**
     * Reads rights cookies and session ids once per grid. It sets enablePlanning from emd when the
     * shown user is the authenticated one, and from eod otherwise. Group "5" always enables
     * planning.
     */
    private void setupRights()
    {
    	String maid = (String) ClientSession.getObject("authuserid");
    	
        // When the cookie is missing, the default group "100" applies, which never matches the "5"
        // check below.
        String sgroup = Cookies.getCookie("sgroup");
    	    
    	//default group if the cookie is missing
    	if(sgroup == null)
    	{
    		sgroup = "100";
    	}
    	
    	// The shown user is the selected current user, or the authenticated user when none is
    	// selected. It must end up non-null for the equals call below.
    	String ncusid = (String) ClientSession.getObject("currentuserid");
    	
    	if(ncusid == null || ncusid.isEmpty())
    	{
    		ncusid = (String) ClientSession.getObject("authuserid");
    	}
    	
    	// Only the exact value "1" enables the right. A missing or other value leaves it false.
    	if("1".equals(Cookies.getCookie("emd"))) //Edit My Data
    	{
    		emd = true;
    	}
    	
    	if("1".equals(Cookies.getCookie("eod"))) //Edit Other's data
    	{
    		eod = true;
    	}
    	
    	// Example: authuserid "A", currentuserid "B" and eod "1" give enablePlanning true. With
    	// emd "1" alone, it stays false.
    	if(ncusid.equals(maid))
        {
    		if(emd)
        	{    			
        		enablePlanning = true;
        	}
        	else
        	{
        		enablePlanning = false;
        	}
        }
    	else
    	{
    		if(eod)
    		{
    			enablePlanning = true;
    		}
    		else
    		{
    			enablePlanning = false;
    		}
    	}
    	
    	// This overrides both branches above, so group "5" plans even without emd or eod.
    	if(sgroup.equals("5"))
    	{
    		enablePlanning = true;
    	}
    }
}
