/*
 * Shows a monthly report grid for the logged-in user: the report's column layout is fetched once
 * from the server, then each month's rows are fetched and painted into an NCListGrid, with free
 * days and holidays colored. CreateView builds the toolbar and grid and requests the report
 * definition; its callback fills the parallel arrays fields, dbfield and dbfieldid through
 * setAdditionalComponentFields and getFieldByID, then calls UpdateGrid for today. UpdateGrid loads
 * the free-day and holiday list, and its callback calls generateData, which requests the month's
 * rows using the dbfield column names and converts each cell through convertDataByID. The
 * previous, next and month-menu handlers each derive a new yyyyMM01 date from the shared date
 * field and go back through UpdateGrid, so CreateView must have run and UpdateGrid must have set
 * date before they are used.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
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
import java.util.List;
import java.util.Map;

/**
 * A single shared instance is kept in instance; getInstance and CreateView both write it, so the
 * view most recently built by CreateView is the one getInstance returns.
 */
public class ReportView extends Canvas {
    /**
     * Created in CreateView and created again in generateData; every server call in this class
     * goes through it, so CreateView must run before UpdateGrid.
     */
    private DBConnAsync rpc;

    /**
     * Creates the view lazily on first call but does not build its contents; CreateView still has
     * to be called to add the toolbar, grid and data.
     */
    public static ReportView getInstance() {
		if (instance == null) {
			instance = new ReportView();			
		}
		
		return instance;
	}
        /**
         * Localization map taken from the session, keyed by text ids such as those in monthids;
         * every onFailure handler also uses it to translate the exception message.
         */
        private Map<String, String>UILang = null;

	private static ReportView instance=null;

	/**
	 * Records currently shown, one slot per server row; slots for skipped rows stay null at the
	 * end, which is why the removal loop in generateData checks for null.
	 */
	public ListGridRecord[] gridrows;
	/**
	 * Number of filled slots in gridrows; it is also the row index used when coloring free days
	 * and holidays, and zero means there is nothing to remove.
	 */
	public int rows=0;
        public SmartTimePlus parent;
        /**
         * Dates from getAllFreeDays whose type is not H; cleared and refilled on every UpdateGrid
         * before generateData runs.
         */
        private List<String> freedays = new ArrayList<String>();
        /**
         * Dates whose type is H; a date in both lists ends with the holiday color because that
         * color is applied second.
         */
        private List<String> holidays = new ArrayList<String>();
        
        public VLayout reportLayout = new VLayout();
        /**
         * Current month as yyyyMM followed by that month's day count, as set by UpdateGrid, e.g.
         * 20240229; it is also the date sent to getReportDataExt. It stays empty until the first
         * UpdateGrid, so the navigation handlers need that call to have happened.
         */
        public String date ="";
        public NCListGrid reportGrid = new NCListGrid();

        /**
         * Month menu button; UpdateGrid writes the month title into it, so CreateView must have
         * set it first.
         */
        MenuButton ptrMenuButton = null;
            
        /**
         * Month labels, overwritten in place by their localized text in CreateView; index plus one
         * is the month number, and the menu click handler looks titles up here, so these must
         * match the menu item titles.
         */
        String[] months = {"Januar", "Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember"};
        /**
         * Localization ids at the same twelve positions as months.
         */
        String[] monthids = {"ID000017", "ID000018", "ID000019","ID000020", "ID000021", "ID000022","ID000023", "ID000024", "ID000025","ID000026", "ID000027", "ID000028"};
        
        /**
         * Grid columns in display order; entry k is the field named col followed by k.
         */
        ListGridField[] fields = null;
        /**
         * Server column names at the same positions as fields, produced by getFieldByID and passed
         * to getReportDataExt.
         */
        String[] dbfield = null;
        /**
         * Numeric report ids as strings at the same positions as fields; generateData uses them to
         * pick the conversion for each cell.
         */
        String[] dbfieldid = null;

        /**
         * Appends one column by copying the three parallel arrays into arrays one entry longer and
         * adding the new entries at the end, so all three keep the same length and order. A null
         * fields counts as length zero, and in that case dbfield and dbfieldid are not read.
         */
        public void setAdditionalComponentFields(ListGridField newfield, String newfieldno) {
            int i=0;
            int oldlength = 0;
            if (fields!=null) {
                oldlength = fields.length;
            }
            String[] newFieldIds = new String [oldlength+1];
            String[] newDbFields = new String [oldlength+1];
            ListGridField[] newFields = new ListGridField[oldlength+1];

            for(i=0;i<oldlength;i++) {
                newFields[i] = fields[i];
                newDbFields[i] = dbfield[i];
                newFieldIds[i] = dbfieldid[i];
            }
            
            newFields[oldlength] = newfield;
            newFieldIds[oldlength] = newfieldno;
            // The server column name is resolved from the id here; an id unknown to getFieldByID
            // stores an empty string, and a non-numeric id makes parseInt throw.
            newDbFields[oldlength] = getFieldByID(newfieldno);
            dbfield=newDbFields;
            dbfieldid=newFieldIds;
            fields = newFields;
        }
        
    /**
     * Builds the toolbar, grid and layout, then asks the server for the column definition of
     * report reportno; the grid's columns and the first month's data only appear once that
     * asynchronous call returns.
     */
    public void CreateView(SmartTimePlus parent, int reportno) {
        UILang = (Map<String, String>) ClientSession.getObject("UILang");
        // Replaces any instance created by getInstance, so later getInstance calls return this
        // view.
        instance = this;
        this.parent=parent;
        final ToolStrip topBar = new ToolStrip();
       
        Menu menu = new Menu();
        reportGrid.setShowRollOver(false);
        menu.setShowShadow(true);
        menu.setShadowDepth(10);
        reportGrid.setEmptyMessage(""); 

        // Menu rows show the title field, which each MenuItem fills from the label passed to it.
        menu.setFields(new ListGridField("title")); 
        int i;
        String dsp;
        // Each month label is replaced by its localized text when UILang has one, before it is
        // added as an item, so the menu titles and the months array stay identical for the later
        // indexOf lookup.
        for(i=0;i<months.length;i++) {
            dsp = UILang.get(monthids[i]);
            if (dsp!=null) {
                months[i]=dsp;
            }
            menu.addItem(new MenuItem(months[i]));
        }
        
        final MenuButton menuButton = new MenuButton("", menu); 
        menuButton.setAlign(Alignment.CENTER);
        ptrMenuButton = menuButton;
        menu.addItemClickHandler(new ItemClickHandler() {

            public void onItemClick(ItemClickEvent event) {
                MenuItem clicked = event.getItem();
                menuButton.setTitle(clicked.getTitle());
                
                // Maps the clicked title back to its month by position in months: the third label
                // gives index 2, y becomes 3 and newdate becomes 03. If two labels were equal,
                // indexOf would return the first.
                int y = Arrays.asList(months).indexOf(clicked.getTitle());
                String newdate = "";
                y++;
                // Pads one-digit months so OnSelectMonth always receives two characters.
                if (y<10) newdate="0";
                newdate += Integer.toString(y);
                OnSelectMonth(newdate);
            }  
        });
        
        topBar.setWidth100();
        topBar.addFill();
        topBar.setAlign(Alignment.LEFT);
        // The toolbar style name depends on the application's current layout.
        topBar.setStyleName("scbbackcolor_"+SmartTimePlus.getInstance().usedlayout);

        dsp = UILang.get("ID000058");
        // Each prompt falls back to German text when UILang has no entry for its id.
        if (dsp==null) dsp="Vorheriger Monat";
        ToolStripButton toolStripButton = new ToolStripButton();
        toolStripButton.setPrompt(dsp);
        toolStripButton.setIcon(SmartTimePlus.getInstance().layoutImgPath+"arrow_left.png");
        toolStripButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                OnPrevButton();
            }
        });
        
        dsp = UILang.get("ID000059");
        if (dsp==null) dsp="Nächster Monat";
        ToolStripButton toolStripButton2 = new ToolStripButton();
        toolStripButton2.setPrompt(dsp);
        toolStripButton2.setIcon(SmartTimePlus.getInstance().layoutImgPath+"arrow_right.png");
        toolStripButton2.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                OnNextButton();
            }
        });

        ToolStripButton toolStripButton5 = new ToolStripButton();
        toolStripButton5.setPrompt("Print");
        toolStripButton5.setIcon(SmartTimePlus.getInstance().layoutImgPath+"printer.png");
        toolStripButton5.addClickHandler(new ClickHandler() {
                public void onClick(ClickEvent event) {
                    // Previews only the grid, not the toolbar.
                    Canvas.showPrintPreview(reportGrid);
                }
          });
        topBar.addMember(toolStripButton5);
        // setMembers sets the final order: previous, month menu, next, then a spacer that takes
        // the free width and pushes the print button to the right edge.
        topBar.setMembers(toolStripButton, menuButton, toolStripButton2, new LayoutSpacer(), toolStripButton5);        
        
        reportLayout.addMember(topBar);
        
        reportGrid.setWidth100();
        reportGrid.setHeight100();
        reportGrid.setShowAllRecords(true);
        reportGrid.setCanSort(false);
        reportGrid.setShowHeaderContextMenu(false);
        reportGrid.setShowHeaderMenuButton(false);
        
        // Clears the column arrays so the definition callback starts from zero columns and
        // numbering starts at col0.
        fields = null;
        dbfield = null;
        dbfieldid = null;
        rpc = (DBConnAsync) GWT.create(DBConn.class);

        AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
            int i;
            // The exception message is looked up as a UILang key and the result is passed to the
            // application's error display.
            public void onFailure(Throwable caught) {
                String dsp = caught.getMessage();
                dsp = UILang.get(dsp);
                SmartTimePlus stp = SmartTimePlus.getInstance();
                stp.ShowErrorButton(dsp);
            }

            @Override
            public void onSuccess(String[][] result) {
                // Only the first row of the result is read; it holds all column definitions in one
                // flat array.
                String[] row = result[0];

                int colcounter = 0;
                // each column definition occupies four entries: id at i, title at i+3
                for(i=0; i< (40*3);i=i+4) {
                    // Thirty slots are read (i = 0, 4, ..., 116), so row needs at least 120
                    // entries. An empty id marks an unused slot and is skipped, so col numbers
                    // stay consecutive; for example, used slots at 0 and 8 become col0 and col1.
                    if (!row[i].isEmpty()) {
                        ListGridField colField = new ListGridField("col"+Integer.toString(colcounter),row[i+3]);
                        colField.setAlign(Alignment.CENTER);
                        // The id at row[i] decides both the server column name and the later cell
                        // conversion for this column.
                        setAdditionalComponentFields(colField, row[i]);
                        colcounter++;
                    }
                }

                // Columns are set once all definitions are collected, so the grid receives the
                // full array at once.
                reportGrid.setFields(fields);
                reportGrid.setShowRecordComponents(true);
                reportGrid.setShowRecordComponentsByCell(true);
                // Today as yyyyMMdd, e.g. 20240515, so the view opens on the current month.
                DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
                Date myDate = new Date();
                String currentdate = dtf.format(myDate).toString();
                UpdateGrid(currentdate);
            }
        };
        // The callback runs after this method returns, by which time the layout below is attached.
        rpc.getReportDefinition(Integer.toString(reportno), callback);
        
        reportLayout.setWidth100();
        reportLayout.setHeight100();
        reportLayout.addMember(reportGrid);
        reportLayout.setMargin(10);
        addChild(reportLayout);
    }
    
    /**
     * Moves to the previous month: the day is set to 01, Tools.prevday steps one day back into the
     * preceding month, and the day is reset to 01 before reloading. Example, with prevday
     * returning the prior calendar day: 20240331 becomes 20240301, then 20240229, then 20240201.
     */
    void OnPrevButton() {
        date = date.substring(0, 6);
        date+= "01";
        Tools tool = new Tools();
        date = tool.prevday(date);
        date = date.substring(0, 6);
        date+= "01";
        UpdateGrid(date);
    }
    
    /**
     * Moves to the next month by setting the day to 31, stepping one day ahead with Tools.nextday
     * and resetting the day to 01. Example, with nextday returning the following calendar day:
     * 20240131 becomes 20240201.
     */
    void OnNextButton() {
        date = date.substring(0, 6);
        date+= "31";
        Tools tool = new Tools();
        date = tool.nextday(date);
        date = date.substring(0, 6);
        date+= "01";
        UpdateGrid(date);
    }
    
    /**
     * Loads the chosen month within the year already held in date; newdate arrives as two-digit
     * MM. Example: date 20240229 and newdate 07 give 20240701.
     */
    void OnSelectMonth(String newdate) {
        Tools tool = new Tools();
        tool.getDaysofMonth(Integer.parseInt(newdate), Integer.parseInt(date.substring(0, 4)));
        newdate+= "01";
        UpdateGrid(date.substring(0, 4)+newdate);
    }
    
    /**
     * Takes a yyyyMMdd date, stores the month with its last day in date, retitles the month
     * button, then fetches the free days and holidays; generateData requests the report rows only
     * after that call succeeds. Either callback hides the loading window shown here.
     */
    public void UpdateGrid(String date) {
        final LoadingWindow lw =  LoadingWindow.getInstance();
        lw.ShowWindow();
        
        // The logged-in user's id is read before the asynchronous call so the success callback can
        // hand it to generateData.
        final String maid = (String)ClientSession.getObject("authuserid");
        Tools tool = new Tools();
        // Month and year come from positions 4 to 6 and 0 to 4, e.g. 20240215 gives month 2 and
        // year 2024; the day part of the argument is not used.
        int days = tool.getDaysofMonth(Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(0, 4)));
        this.date = date.substring(0, 6);
        // date becomes yyyyMM plus the day count, e.g. 202402 and 29 give 20240229, the date later
        // sent to getReportDataExt.
        this.date += Integer.toString(days);
        // Month 02 selects months[1]; a month outside 01 to 12 throws here.
        ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6))-1]);

        AsyncCallback<String[][]> getfree_dps = new AsyncCallback<String[][]>() {
            public void onFailure(Throwable caught) {
                lw.hide();
                String dsp = caught.getMessage();
                dsp = UILang.get(dsp);
                SmartTimePlus stp = SmartTimePlus.getInstance();
                stp.ShowErrorButton(dsp);
            }

            @Override
            public void onSuccess(String[][] result) {
                lw.hide();
                // Both lists are rebuilt from scratch on every load; each row holds a date at
                // index 0 and a type at index 1, where H marks a holiday and any other type a free
                // day.
                freedays.clear();
                holidays.clear();
                for (String[] row : result) {
                    if (row[1].equals("H")) {
                        holidays.add(row[0]);
                    } else {
                        freedays.add(row[0]);
                    }
                }            
                // Runs only on success, so a failed free-day load leaves the grid showing the
                // earlier data.
                generateData(maid);                    
            }
        };   
        rpc.getAllFreeDays(getfree_dps);
    }
    
    /**
     * Requests the report rows for the user and the month in date, then replaces the grid content
     * with one record per row, converting each cell by its column id and coloring free days and
     * holidays. It needs fields, dbfield and dbfieldid from the definition callback and freedays
     * and holidays from UpdateGrid.
     */
    private void generateData(String maid) {
        final LoadingWindow lw =  LoadingWindow.getInstance();
        lw.ShowWindow();
        rpc = (DBConnAsync) GWT.create(DBConn.class);
        
        // Alignment
        for (int i=0; i<fields.length;i++) {
            // Switches every column to left alignment, overriding the centering set when the
            // columns were created; this relies on the columns being named col0 to col(n-1).
            reportGrid.getField("col"+Integer.toString(i)).setAlign(Alignment.LEFT);
        }
        
        AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
            public void onFailure(Throwable caught) {
                lw.hide();
                String dsp = caught.getMessage();
                dsp = UILang.get(dsp);
                SmartTimePlus stp = SmartTimePlus.getInstance();
                stp.ShowErrorButton(dsp);
            }

            @Override
            public void onSuccess(String[][] result) {
                String cellData;
                // Removes the records shown before; gridrows may hold nulls at its end for skipped
                // rows, hence the null check.
                if (rows!=0) {
                    for (int i=0;i<gridrows.length;i++) {
                        if (gridrows[i]!=null) {
                            reportGrid.removeData(gridrows[i]);
                        }
                    }
                }
                rows=0;
                // Sized for every server row even though some may be skipped, so only the first
                // rows slots get filled.
                gridrows = new ListGridRecord[result.length];
                int colcounter = 0;
                
                for (String[] row : result) {
                    colcounter = 0;
                    // Rows whose first entry equals this marker value are skipped and take neither
                    // a record slot nor a row index.
                    if (!row[0].equals("-60039")) {
                        // row[1] is the date compared with the free-day and holiday lists;
                        // coloring uses rows, the index this record will get, not its position in
                        // result.
                        if (freedays.contains(row[1])) {
                            for (int col=0; col<fields.length;col++) {
                                reportGrid.setBackGroundColor(rows, col, "656d92");
                            }
                        }
                        // Applied after the free-day color, so a date found in both lists keeps
                        // this color.
                        if (holidays.contains(row[1])) {
                            for (int col=0; col<fields.length;col++) {
                                reportGrid.setBackGroundColor(rows, col, "959db2");
                            }
                        }                        
                        ListGridRecord record = new ListGridRecord();
                        for (String cell: row) {
                            cellData = cell;
                            // Entries 0 and 1 are not shown; entry k from 2 onward goes to column
                            // k-2, converted by that column's id. Example: with ids 10 and 6,
                            // entry 2 is converted as a date into col0 and entry 3 as a time into
                            // col1. Each row may have at most fields.length+2 entries.
                            if (colcounter>1) {
                                cellData = convertDataByID(cellData,dbfieldid[colcounter-2]);
                                record.setAttribute("col"+Integer.toString(colcounter-2), cellData );
                            }
                            colcounter++;
                        }
                        gridrows[rows] = record;
                        rows++;
                    }
                }
                // setData swaps in the whole record set at once.
                reportGrid.setData(gridrows);
                reportGrid.redraw();
                lw.hide();
            }
        };      
        
        // dbfield tells the server which columns to return, in the same order as the grid columns;
        // date is the month's last day as set by UpdateGrid.
        rpc.getReportDataExt(maid, date, dbfield, callback);
    }

    /**
     * Formats one cell by its column id: ids 6 to 9 and the ranges 21-40, 112-131 and 801-859 go
     * through Tools.convertToTime, id 10 through Tools.convertToOutput, and every other id,
     * including the ranges 41-80, 132-151 and 901-959, returns the data unchanged. A non-numeric
     * id makes parseInt throw.
     */
    private String convertDataByID(String data,String id) {
        String retval = "";
        Tools tool = new Tools();
        int nID = Integer.parseInt(id);
        switch(nID) {
            case 6: case 7: case 8: case 9:
                retval = tool.convertToTime(data);
                break;
            case 10:
                retval = tool.convertToOutput(data);  // Date
                break;
            default:
                // These ranges are the time columns named by getFieldByID: time1-time20,
                // time21-time40 and time41-time99.
                if ((nID>=801 && nID<=859) || (nID>=112 && nID<=131) || (nID>=21 && nID<=40)) {
                    retval = tool.convertToTime(data);
                    break;
                }
                // The counter ranges come back unchanged, the same result as the default below.
                if ((nID>=901 && nID<=959) || (nID>=132 && nID<=151) || (nID>=41 && nID<=80)) {
                    retval = data;
                    break;
                }
                
                retval = data;
                break;
        }
        return retval;
    }
     
     /**
      * Maps a numeric column id to the server column name sent in dbfield; any id not listed
      * returns an empty string, and a non-numeric id makes parseInt throw. The table is grouped in
      * runs where consecutive ids map to consecutively numbered names.
      */
     private String getFieldByID(String id) {
        String field="";
        switch(Integer.parseInt(id)) {
                // Arbeitszeit, Gleitzeit und Disbalance
                case 6: field="ist";  
                    break;
                case 7: field="soll";
                    break;
                case 8: field="dsaldo";
                    break;
                case 9: field="saldo";
                    break;
                case 10: field="datum";
                    break;
                // Id 14 lies outside every convertDataByID range, so its cells are shown as
                // received.
                case 14: field="mc";
                    break;
                // Ids 21-40 give time1-time20 (id minus 20); their cells are converted with
                // convertToTime.
                case 21: field="time1";
                    break;
                case 22: field="time2";
                    break;
                case 23: field="time3";
                    break;
                case 24: field="time4";
                    break;
                case 25: field="time5";
                    break;
                case 26: field="time6";
                    break;
                case 27: field="time7";
                    break;
                case 28: field="time8";
                    break;
                case 29: field="time9";
                    break;
                case 30: field="time10";
                    break;
                case 31: field="time11";
                    break;
                case 32: field="time12";
                    break;
                case 33: field="time13";
                    break;
                case 34: field="time14";
                    break;
                case 35: field="time15";
                    break;
                case 36: field="time16";
                    break;
                case 37: field="time17";
                    break;
                case 38: field="time18";
                    break;
                case 39: field="time19";
                    break;
                case 40: field="time20";
                    break;

                // Ids 61-80 give count1-count20 (id minus 60), which convertDataByID returns
                // unchanged. Ids 41-60 have no entry and map to an empty string.
                case 61: field="count1";
                    break;
                case 62: field="count2";
                    break;
                case 63: field="count3";
                    break;
                case 64: field="count4";
                    break;
                case 65: field="count5";
                    break;
                case 66: field="count6";
                    break;
                case 67: field="count7";
                    break;
                case 68: field="count8";
                    break;
                case 69: field="count9";
                    break;
                case 70: field="count10";
                    break;
                case 71: field="count11";
                    break;
                case 72: field="count12";
                    break;
                case 73: field="count13";
                    break;
                case 74: field="count14";
                    break;
                case 75: field="count15";
                    break;
                case 76: field="count16";
                    break;
                case 77: field="count17";
                    break;
                case 78: field="count18";
                    break;
                case 79: field="count19";
                    break;
                case 80: field="count20";
                    break;
                
                // Ids 112-131 continue the time names with time21-time40 (id minus 91), again
                // converted as times.
                case 112: field="time21";
                    break;
                case 113: field="time22";
                    break;
                case 114: field="time23";
                    break;
                case 115: field="time24";
                    break;
                case 116: field="time25";
                    break;
                case 117: field="time26";
                    break;
                case 118: field="time27";
                    break;
                case 119: field="time28";
                    break;
                case 120: field="time29";
                    break;
                case 121: field="time30";
                    break;
                case 122: field="time31";
                    break;
                case 123: field="time32";
                    break;
                case 124: field="time33";
                    break;
                case 125: field="time34";
                    break;
                case 126: field="time35";
                    break;
                case 127: field="time36";
                    break;
                case 128: field="time37";
                    break;
                case 129: field="time38";
                    break;
                case 130: field="time39";
                    break;
                case 131: field="time40";
                    break;

                // Ids 132-151 continue the counters with count21-count40 (id minus 111), shown
                // unchanged.
                case 132: field="count21";
                    break;
                case 133: field="count22";
                    break;
                case 134: field="count23";
                    break;
                case 135: field="count24";
                    break;
                case 136: field="count25";
                    break;
                case 137: field="count26";
                    break;
                case 138: field="count27";
                    break;
                case 139: field="count28";
                    break;
                case 140: field="count29";
                    break;
                case 141: field="count30";
                    break;
                case 142: field="count31";
                    break;
                case 143: field="count32";
                    break;
                case 144: field="count33";
                    break;
                case 145: field="count34";
                    break;
                case 146: field="count35";
                    break;
                case 147: field="count36";
                    break;
                case 148: field="count37";
                    break;
                case 149: field="count38";
                    break;
                case 150: field="count39";
                    break;
                case 151: field="count40";
                    break;

                    // Hardware
                case 173: field="hard5";
                    break;
                       
                // Zeitsortenfelder
                case 801: field = "time41";
                    break;
                case 802: field = "time42";
                    break;
                case 803: field = "time43";
                    break;
                case 804: field = "time44";
                    break;
                case 805: field = "time45";
                    break;
                case 806: field = "time46";
                    break;
                case 807: field = "time47";
                    break;
                case 808: field = "time48";
                    break;
                case 809: field = "time49";
                    break;
                case 810: field = "time50";
                    break;
                case 811: field = "time51";
                    break;
                case 812: field = "time52";
                    break;
                case 813: field = "time53";
                    break;
                case 814: field = "time54";
                    break;
                case 815: field = "time55";
                    break;
                case 816: field = "time56";
                    break;
                case 817: field = "time57";
                    break;
                case 818: field = "time58";
                    break;
                case 819: field = "time59";
                    break;
                case 820: field = "time60";
                    break;
                case 821: field = "time61";
                    break;
                case 822: field = "time62";
                    break;
                case 823: field = "time63";
                    break;
                case 824: field = "time64";
                    break;
                case 825: field = "time65";
                    break;
                case 826: field = "time66";
                    break;
                case 827: field = "time67";
                    break;
                case 828: field = "time68";
                    break;
                case 829: field = "time69";
                    break;
                case 830: field = "time70";
                    break;
                case 831: field = "time71";
                    break;
                case 832: field = "time72";
                    break;
                case 833: field = "time73";
                    break;
                case 834: field = "time74";
                    break;
                case 835: field = "time75";
                    break;
                case 836: field = "time76";
                    break;
                case 837: field = "time77";
                    break;
                case 838: field = "time78";
                    break;
                case 839: field = "time79";
                    break;
                case 840: field = "time80";
                    break;
                case 841: field = "time81";
                    break;
                case 842: field = "time82";
                    break;
                case 843: field = "time83";
                    break;
                case 844: field = "time84";
                    break;
                case 845: field = "time85";
                    break;
                case 846: field = "time86";
                    break;
                case 847: field = "time87";
                    break;
                case 848: field = "time88";
                    break;
                case 849: field = "time89";
                    break;
                case 850: field = "time90";
                    break;
                case 851: field = "time91";
                    break;
                case 852: field = "time92";
                    break;
                case 853: field = "time93";
                    break;
                case 854: field = "time94";
                    break;
                case 855: field = "time95";
                    break;
                case 856: field = "time96";
                    break;
                case 857: field = "time97";
                    break;
                case 858: field = "time98";
                    break;
                case 859: field = "time99";
                    break;
                    
                // Zählerfelder
                case 901: field="count41";
                    break;
                case 902: field="count42";
                    break;
                case 903: field="count43";
                    break;
                case 904: field="count44";
                    break;
                case 905: field="count45";
                    break;
                case 906: field="count46";
                    break;
                case 907: field="count47";
                    break;
                case 908: field="count48";
                    break;
                case 909: field="count49";
                    break;
                case 910: field="count50";
                    break;
                case 911: field="count51";
                    break;
                case 912: field="count52";
                    break;
                case 913: field="count53";
                    break;
                case 914: field="count54";
                    break;
                case 915: field="count55";
                    break;
                case 916: field="count56";
                    break;
                case 917: field="count57";
                    break;
                case 918: field="count58";
                    break;
                case 919: field="count59";
                    break;
                case 920: field="count60";
                    break;
                case 921: field="count61";
                    break;
                case 922: field="count62";
                    break;
                case 923: field="count63";
                    break;
                case 924: field="count64";
                    break;
                case 925: field="count65";
                    break;
                case 926: field="count66";
                    break;
                case 927: field="count67";
                    break;
                case 928: field="count68";
                    break;
                case 929: field="count69";
                    break;
                case 930: field="count70";
                    break;
                case 931: field="count71";
                    break;
                case 932: field="count72";
                    break;
                case 933: field="count73";
                    break;
                case 934: field="count74";
                    break;
                case 935: field="count75";
                    break;
                case 936: field="count76";
                    break;
                case 937: field="count77";
                    break;
                case 938: field="count78";
                    break;
                case 939: field="count79";
                    break;
                case 940: field="count80";
                    break;
                case 941: field="count81";
                    break;
                case 942: field="count82";
                    break;
                case 943: field="count83";
                    break;
                case 944: field="count84";
                    break;
                case 945: field="count85";
                    break;
                case 946: field="count86";
                    break;
                case 947: field="count87";
                    break;
                case 948: field="count88";
                    break;
                case 949: field="count89";
                    break;
                case 950: field="count90";
                    break;
                case 951: field="count91";
                    break;
                case 952: field="count92";
                    break;
                case 953: field="count93";
                    break;
                case 954: field="count94";
                    break;
                case 955: field="count95";
                    break;
                case 956: field="count96";
                    break;
                case 957: field="count97";
                    break;
                case 958: field="count98";
                    break;
                case 959: field="count99";
                    break;
                }
            // An empty result for an unlisted id is stored in dbfield as it is.
            return field;
    }    
}
