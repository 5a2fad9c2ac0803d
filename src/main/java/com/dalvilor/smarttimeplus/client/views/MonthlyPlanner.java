/*
 * Shows a month planner: a grid with one row per filtered employee and one column per day of the
 * month, under a toolbar with previous and next buttons, a month menu, print and a legend. The
 * field date holds the shown month as yyyyMMdd, with the day set to the month's length, and each
 * navigation handler rewrites it and calls generateData. generateData rebuilds the columns, then
 * makes two chained server calls. The first fills names, cost and department into the rows, and
 * the second colours and fills the day cells. markFreeDays runs before the day data is applied, so
 * the data colours are painted after the holiday and day-of-week colours.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.LegendFunctioncodes;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.PortalLayout;
import com.smartgwt.client.widgets.layout.Portlet;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuButton;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ItemClickEvent;
import com.smartgwt.client.widgets.menu.events.ItemClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * A single shared view reached through getInstance, whose view is built by CreateView before any
 * other method runs.
 */
public class MonthlyPlanner extends Canvas {
	public VLayout mplannerLayout = new VLayout();
	private Map<String,String> UILang=null; 
	private DBConnAsync rpc;
	/**
	 * Column 0 of the grid holds the name, and column n holds day n of the month, so a day number
	 * can be used directly as a column index.
	 */
	NCListGrid monthlyPlannerGrid = new NCListGrid();
	private  Image loader;
	MenuButton ptrMenuButton = null;
	/**
	 * The German month names are the fallback labels, and CreateView overwrites them in place with
	 * any translation found under the matching key in monthids.
	 */
	String[] months = { "Januar", "Februar", "März", "April",
			"Mai", "Juni", "Juli", "August", "September",
			"Oktober", "November", "Dezember" };
	String[] monthids = { "ID000017", "ID000018", "ID000019", "ID000020",
			"ID000021", "ID000022", "ID000023", "ID000024", "ID000025",
			"ID000026", "ID000027", "ID000028" };
	
	/**
	 * One record per shown person, in the same order as the id list built in generateData, so a
	 * person's position in that list is the row index.
	 */
	public ListGridRecord[] gridrows;
	String[][] persons;
	/**
	 * The shown month as yyyyMMdd, where the day part is the number of days in that month; an
	 * empty value means no month has been chosen yet.
	 */
	public String date=new String();
	private static MonthlyPlanner instance = null;
	
	/**
	 * Creates a new view only when none is stored; CreateView also stores its own object here.
	 */
	public static MonthlyPlanner getInstance() {
		if (instance == null) {
			instance = new MonthlyPlanner();
		}
		return instance;
	}
	
	/**
	 * The planner has no employee picker of its own, so the shared one is returned.
	 */
	public EmployeeDropdownWithFilter getEDWF() {
		return EmployeeDropdownWithFilter.getInstance();
	}
	
	public void CreateView() {
	instance = this;
	
	// UILang must be in the client session before this runs, because the month labels, the title
	// and the column header are all looked up in it without a null check on the map.
	UILang=(Map<String, String>) ClientSession.getObject("UILang");
	
	final PortalLayout portalLayout = new PortalLayout();	
	final Portlet portlet1 = new Portlet();
	final ToolStrip topBar=new ToolStrip();
	final Menu menu = new Menu();

	// The month is only set on the first build. For a 30-day month, the current yyyyMM gets 30
	// appended, so generateData draws 30 day columns.
	if( date.equals("") ){
		// set last day of actual month
		DateTimeFormat dtf=DateTimeFormat.getFormat("yyyyMM");
		Date myDate = new Date();
		date = dtf.format(myDate).toString();
		Tools tool=new Tools();
		int noDays = tool.getDaysofMonth(Integer.parseInt(date.substring(4,6)),Integer.parseInt(date.substring(0,4)) ); 
		date += Integer.toString(noDays);
	}

	monthlyPlannerGrid.setShowRollOver(false);
    menu.setShowShadow(true);  
    menu.setShadowDepth(10);  
    
    // do not show empty message "No records to display."
    monthlyPlannerGrid.setEmptyMessage("");  
    
	 
    menu.setFields(new ListGridField[] {new ListGridField("title")});  
	// The menu items get the same strings that are now in months, so the click handler can find a
	// clicked title in that array.
	for (int i = 0; i < months.length; i++) {
    	String label=UILang.get(monthids[i]);
    	if(label != null) months[i]=label;
    	 
        menu.addItem(new MenuItem(months[i]));
	}
      
    final MenuButton menuButton = new MenuButton("", menu);  
    menuButton.setAlign(Alignment.CENTER);	
    ptrMenuButton=menuButton;
    // ***********************************************************
    // ****************** define menu-actions ********************
    // ***********************************************************

	menu.addItemClickHandler(new ItemClickHandler() {  
    	public void onItemClick(ItemClickEvent event) {  
            MenuItem clicked = event.getItem();   
            menuButton.setTitle(clicked.getTitle());
            // indexOf gives a zero-based position, and the increment turns it into a month number
            // padded to two digits, so "März" at index 2 becomes "03".
            int y = Arrays.asList(months).indexOf(clicked.getTitle());
            String newdate="";
            if(++y<10) newdate="0";
            newdate +=  Integer.toString(y);
            OnSelectMonth(newdate);
    	}
    });  
            
    // ****************  Menu-Buttons ***********************************
    
	topBar.setWidth100();
    topBar.addFill();  
    topBar.setAlign(Alignment.LEFT);
    topBar.setStyleName("gradient"); 
    
    ToolStripButton prevButton = new ToolStripButton();
    prevButton.setPrompt("Previous month"); 
    prevButton.setIcon("stp/arrow_left.png"); 
    prevButton.addClickHandler(new ClickHandler() { 
        public void onClick(ClickEvent event) {
        	OnPrevButton();
        } 
    });
    ToolStripButton nextButton = new ToolStripButton();
    nextButton.setPrompt("Next month"); 
    nextButton.setIcon("stp/arrow_right.png"); 
    nextButton.addClickHandler(new ClickHandler() {  
        public void onClick(ClickEvent event) {  
        	OnNextButton();
        }  
    });
    
    
    ToolStripButton printButton = new ToolStripButton();
    printButton.setPrompt("Print"); 
    printButton.setIcon("stp/printer.png"); 
    printButton.addClickHandler(new ClickHandler() {  
        public void onClick(ClickEvent event) {  
        	
        	Canvas.showPrintPreview(portlet1);
        	
        }  
    });
    
    ToolStripButton legendButton = new ToolStripButton();
    legendButton.setPrompt("Legende"); 
    legendButton.setTitle("Legende");
    legendButton.setIcon("stp/legend.png"); 
    legendButton.addClickHandler(new ClickHandler() {  
        public void onClick(ClickEvent event) {  
        	LegendFunctioncodes legendwindow = new LegendFunctioncodes();  
    		portalLayout.addChild(legendwindow);
    		
    		legendwindow.show();
        } 
    });
    // Legende Button
    topBar.addMember(legendButton);
    
    topBar.addMember( printButton);
    
    // setMembers fixes the final order of the toolbar: the arrows around the month menu, then a
    // spacer before the legend and print buttons.
    topBar.setMembers(prevButton, menuButton, nextButton, new LayoutSpacer(), legendButton, printButton);
    
    // **************** Portal ***********************************
	mplannerLayout.addMember(topBar);
	portalLayout.setShowColumnMenus(false);
	portalLayout.setNumColumns(1);

	portalLayout.setTop(120);
	portalLayout.setLeft(250);



	// **************** Portlet of the portal ******************

	// create Title
	String label=UILang.get("MPW005");
	// Falls back to the German title when no translation exists.
	if( label != null) ; else label="Monatsplaner";
	portlet1.setTitle(label);
	portlet1.setWidth100();

	// set parameters for the grid
	monthlyPlannerGrid.setWidth100();
	monthlyPlannerGrid.setHeight100();
	monthlyPlannerGrid.setShowAllRecords(true);
	monthlyPlannerGrid.setCanSort(false);
	monthlyPlannerGrid.setShowHeaderContextMenu(false);
	monthlyPlannerGrid.setShowHeaderMenuButton(false);

	// set Baseim style to draw borders as defined
	// in style myBoxedGridCell
	monthlyPlannerGrid.setBaseStyle("myBoxedGridCell");

	// Add grid to the portlet
	portlet1.addItem(monthlyPlannerGrid);

	// The grid sits in a single-column portal, and the print button previews only this portlet.
	portalLayout.addPortlet(portlet1, 0, 0);
	mplannerLayout.addMember(portalLayout);
	 
	 /*
	  *  ************   General Initializations *********************************
	  */
	generateData(date);
	 
	};

	/*
	 * Button a little bit in the past
	 */
	void OnPrevButton() {
		// The day is set to 01 and then prevday is applied; the day part of that result decides
		// how many day columns generateData draws.
		date=date.substring(0, 6);
		date+="01";
		Tools tool = new Tools();
		date = tool.prevday(date);
		generateData(date);
	}


	/*
	 *  Button a little bit in the future
	 */
	void OnNextButton() {
		// Only the month part of nextday's result is kept, and the day is then replaced by that
		// month's length, so date again ends on the last day.
		date=date.substring(0, 6);
		date+="31";
		Tools tool = new Tools();
		date = tool.nextday(date);
		date=date.substring(0, 6);
		int noDays = tool.getDaysofMonth(Integer.parseInt(date.substring(4,6)),Integer.parseInt(date.substring(0,4)) ); 
		date += Integer.toString(noDays);
		generateData(date);
	}
	

	/*
	 *  set a new date based on the selection of the button menu
	 */
	void OnSelectMonth(String newdate) {
		Tools tool = new Tools();
		// newdate arrives as a two-digit month such as "03". The year stays the same, and year
		// plus month plus day count form the new date.
		int noDays = tool.getDaysofMonth(Integer.parseInt(newdate),Integer.parseInt(date.substring(0,4)) );
		newdate += Integer.toString(noDays);
		date = date.substring(0, 4) + newdate;
		generateData(date);
	}
	
	
	/**
	 * pDate must be yyyyMMdd, with the day part giving the number of day columns and the month
	 * part choosing the menu title. The loading window stays open until one of the callbacks hides
	 * it.
	 */
	public void generateData(String pDate) {
		
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.show();
		final String localdate = pDate;
	    // Adds one column for the name. For a day part of 30, cols is 31, which gives 33 fields:
	    // col0, col1 to col30, then cost at index 31 and department at index 32.
	    int cols = 1 + Integer.parseInt(pDate.substring(6, 8));

	    // ****************  Initializations of the Grid **********************************
		ListGridField[] fieldarray = new ListGridField[cols+2];

		// *************** Define name and width of the first field ***********************
		
		
		// **************** Field 0 - Mitarbeitername ************************************
		String label=UILang.get("ID000091");
		if( label != null) ; else label="Name";
		fieldarray[0] = new ListGridField("col0", label);
		fieldarray[0].setWidth(150);
		fieldarray[0].setAlign(Alignment.CENTER);
		
		// *************** Define equality of remaining fields ***********************
		for (int i = 1; i < cols; ++i) {
			fieldarray[i] = new ListGridField("col" + Integer.toString(i), Integer.toString(i));
			fieldarray[i].setAlign(Alignment.CENTER);
		}
		fieldarray[cols+1] = new ListGridField("department", "dep");
		fieldarray[cols] = new ListGridField("cost", "cost");
		monthlyPlannerGrid.setFields(fieldarray);
		// Cost and department are stored on each record but kept out of view.
		monthlyPlannerGrid.hideField("department");
		monthlyPlannerGrid.hideField("cost");
		ptrMenuButton.setTitle(months[Integer.parseInt(pDate.substring(4,6))-1]);

		///-------------------------------------------------------------------------
		// Monatsplanerdaten aufbereiten
		///-------------------------------------------------------------------------
		
		
		// identify mitarbeiter
		if( gridrows != null )
			for(int i=0; i< gridrows.length; i++)
				monthlyPlannerGrid.removeData(gridrows[i]);

		// *************** Add Mitarbeiter ***************************************
		rpc = (DBConnAsync)GWT.create(DBConn.class);
		monthlyPlannerGrid.redraw();
		// read filtered person ids from user object and put them into a list
		final ArrayList<String> idsToShow = new ArrayList<String>();
		
		// Filtereinstellungen aus dem User-Objekt lesen
		User authuser = (User) ClientSession.getObject("authuser");
		// The filter string holds entries joined by "#", and the part after the first "~" of each
		// entry is a person id. Sorting the entries sets the row order, and empty pieces from
		// leading or doubled separators are skipped.
		String[] ids = authuser.getFilteredIdstoshow().split("#");
		Arrays.sort(ids);
			
        for(String set : ids) {
        	if(set.isEmpty()) continue;
        	String[] ma = set.split("~");
        	idsToShow.add(ma[1]);
        }
    	
        // get person names and public organisation details
        gridrows = new ListGridRecord[idsToShow.size()];
        // Empty records are made up front so the name callback can fill them at the row index of
        // each id.
        for(int i = 0 ; i < idsToShow.size(); i++) {
        	ListGridRecord record = new ListGridRecord();
        	gridrows[i] = record;
        }
    	
		AsyncCallback<String[][]> getnames = new AsyncCallback<String[][] >() {
			public void onFailure(Throwable e) {
                lw.hide();
                // The exception message is tried as a translation key, and the raw message is
                // shown if no translation exists.
                String  thrownError  =  UILang.get( e.getMessage());
                if (thrownError == null) thrownError = e.getMessage();
                SC.say(thrownError);
			}
			public void onSuccess(String result[][]) {
		    	int row;
				// Each result row is read as id, name, cost and department at indexes 0 to 3, and
				// the row is placed by the id's position in idsToShow.
				for (String[] rowdata : result) {
					String name   =rowdata[1];
					String persid =rowdata[0];
					String department =rowdata[3];
					String cost =rowdata[2];
					row = idsToShow.indexOf(persid);
					gridrows[row].setAttribute("col0", name);
					gridrows[row].setAttribute("department", department);
					gridrows[row].setAttribute("cost", cost);
				}
				
				// get persons time card data
				AsyncCallback<String[][] > getdata = new AsyncCallback<String[][] >() {
					// When the day data fails, the free days are still marked and the rows are
					// shown with names only.
					public void onFailure(Throwable e) {
		                lw.hide();
		                GWT.log(e.getMessage());
						markFreeDays(localdate);
		            	monthlyPlannerGrid.setData( gridrows);
		            	monthlyPlannerGrid.redraw();
					}
					public void onSuccess(String result[][]) {
						markFreeDays(localdate);
                    	int col;
                    	String date;
                    	int row;
	            		// Each entry is read as person id, yyyyMMdd date, cell text and a colour
	            		// number at indexes 0 to 3. Index 5 being empty selects a plain
	            		// background, otherwise a striped one. A colour is applied only when index
	            		// 3 is not empty.
	            		for (String[] rowdata : result) {
	            			date=rowdata[1];
	            			String persid=rowdata[0];
	            			col=Integer.parseInt(date.substring(6, 8));
	    					row = idsToShow.indexOf(persid);
	    					if( !rowdata[3].equals("") )
	    						if( rowdata[5].equals("") )
	    							monthlyPlannerGrid.setBackGroundColor(row,col,Long.valueOf(Long.parseLong(rowdata[3])));
	    						else
	    							monthlyPlannerGrid.setStripedBackGroundColor(row,col,Long.parseLong(rowdata[3]));
	    					gridrows[row].setAttribute("col"+Integer.toString(col), rowdata[2]);
	    			}
	            	monthlyPlannerGrid.setData(gridrows);
	            	monthlyPlannerGrid.redraw();
	            	lw.hide();				
	            }
	    	} ;
	    	rpc.getPlannerData(localdate, idsToShow, 0, getdata);
		}
    } ;
    rpc.getPlannerNames(authuser.getMAID(), idsToShow, getnames);

	}

	/**
	 * Colours whole columns: holidays in the shown month first, then each day for which getDoW
	 * returns true. A day that falls in both ends with the second colour, because it is painted
	 * later.
	 */
	private void markFreeDays(String pDate){
		
    	Tools tool=new Tools();
    	
        // Mark the table with a colour
        // get holidays of year and color background of grid
    	String localdate=pDate;
    	// getHolidayDates returns the holiday dates for the whole year, built from the
    	// application's holiday settings, and only those whose yyyyMM matches the shown month are
    	// used.
    	ArrayList<String> holidays=tool.getHolidayDates(Integer.parseInt(localdate.substring(0, 4)),SmartTimePlus.getInstance().myholidays);
		int col;
		for(int i = 0; i < holidays.size(); i++) {
            String date = holidays.get(i);
			if (date.substring(0,6).equals(localdate.substring(0,6))){
				col = Integer.parseInt(date.substring(6,8));
			    // Colours the cell in every row for that day, so gridrows must already hold the
			    // records for the shown month.
			    for (int j=0;j<gridrows.length;j++){
		        	monthlyPlannerGrid.setBackGroundColor(j, col,"959db2");
		        }
			}	
        }
		
        // identify the business days and the weekend days
        int cntDays = tool.getDaysofMonth(Integer.parseInt(localdate.substring(4, 6)), Integer.parseInt(localdate.substring(0,4)));
        for(int i=0;i<cntDays;i++){
        	// The day is zero-padded so that each built date is a full eight-character yyyyMMdd
        	// string.
        	String day=Integer.toString(i+1);
        	if(i+1<10) 
        		day="0"+day;
        	String date=localdate.substring(0, 6)+day;
        	if (tool.getDoW(date)){
        		col = Integer.parseInt(date.substring(6,8));
			    for (int j=0;j<gridrows.length;j++){
		        	monthlyPlannerGrid.setBackGroundColor(j, col,"656d92");
		        }
        	}
        }
	}
}
