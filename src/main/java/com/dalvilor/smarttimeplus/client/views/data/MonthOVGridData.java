/*
 * Fills the month overview grid with one row per day for a chosen employee and month.
 * UpdateGridData fixes the date (today if unset) and the employee, then getCalcData chains
 * asynchronous calls in a fixed order. The order is free days, monthly day data, bookings (with a
 * fail-safe retry) and change messages, and each result is kept in a field. generateUserOutput
 * runs only after the messages call returns or fails, so it can rely on all those fields being
 * filled. It fits bookings into each day's time window, colours cells, replaces the grid records
 * and installs a click handler that opens the clicked day.
 */
package com.dalvilor.smarttimeplus.client.views.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.views.MonthOVView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MonthOVGridData {

    /**
     * Key of this view's entry in the user's mask settings; it selects which employee list
     * getDefaultUser consults.
     */
    static final String MASKID = "MASK000001";

    private DBConnAsync rpc;
    public NCListGrid parentgrid;
    public MonthOVView pParent;

    /**
     * Each booking row is read as [0] = date string and [1] = minute of that day; rows are walked
     * in the order the server returns them.
     */
    private String[][] bookings;
    /**
     * One row per day from getAllMonthlyData: [0] date key, [1] shown text also matched against
     * free days, [2]–[5] times, [6] and [9] display values, [7] day end and [10] day start in
     * minutes.
     */
    private String[][] calculatedData;

    /**
     * Filled by getAllFreeDays: rows flagged "H" go to holidays and every other row goes to
     * freedays, and both are matched against calculatedData column 1.
     */
    private List<String> freedays=new ArrayList<>();
    private List<String> holidays=new ArrayList<>();
    /**
     * Parallel lists: comments.get(k) is the merged message text for the date commentsdate.get(k).
     */
    private List<String> comments=new ArrayList<>();
    private List<String> commentsdate=new ArrayList<>();

    private Map<String, String> UILang = (Map<String, String>) ClientSession
            .getObject("UILang");

    /**
     * Month to show as yyyyMMdd; left empty, UpdateGridData sets it to today.
     */
    public String date = "";
    /**
     * Records currently in the grid and their count; generateUserOutput removes them before adding
     * new ones.
     */
    public ListGridRecord[] gridrows;
    public int rows = 0;
    /**
     * Kept so the previous click handler can be removed before a new one is added on each refresh.
     */
    private HandlerRegistration recordClickReg;

    /**
     * Builds one grid record whose attribute names col1..col13 and col_msg must match the fields
     * of the grid it is added to.
     */
    public static ListGridRecord createRecord(String col1, String col2,
            String col3, String col4, String col5, String col6, String col7,
            String col8, String col9, String col10, String col11, String col12, String col13,String comment) {
        ListGridRecord record = new ListGridRecord();
        record.setAttribute("col1", col1);
        record.setAttribute("col2", col2);
        record.setAttribute("col3", col3);
        record.setAttribute("col4", col4);
        record.setAttribute("col5", col5);
        record.setAttribute("col6", col6);
        record.setAttribute("col7", col7);
        record.setAttribute("col8", col8);
        record.setAttribute("col9", col9);
        record.setAttribute("col10", col10);
        record.setAttribute("col11", col11);
        record.setAttribute("col12", col12);
        record.setAttribute("col13", col13);
        record.setAttribute("col_msg", comment);
        return record;
    }

    /**
     * Chooses whose data to load: starts from "currentuserid", falls back to "authuserid" when
     * that is null or empty, then checks the choice against the employees this mask allows.
     */
    private String getDefaultUser() {
        Map<String, EmployeeList> masksettings = ((User) ClientSession
                .getObject("authuser")).getMaskSettings();
        EmployeeList el = masksettings.get(MASKID);
        String ncusid = (String) ClientSession.getObject("currentuserid");
        ArrayList<String> idsToShow = new ArrayList<>();
        if (ncusid == null || ncusid.isEmpty()) {
            ncusid = (String) ClientSession.getObject("authuserid");
        }

        Map<String, String> employees = null;
        if (el.isEmptyList()) {

            String ids = ((User) ClientSession.getObject("authuser"))
                    .getFilteredIdstoshow();
            // The filtered id string is a "#"-separated list of "x~id" entries; the part after the
            // first "~" is taken as the employee id, and empty entries from leading or doubled "#"
            // are skipped.
            String[] mask = ids.split("#");
            Arrays.sort(mask);
            for (String set : mask) {
                if (set.isEmpty()) continue;
                String[] ma = set.split("~");
                idsToShow.add(ma[1]);
            }
        } else {
            if (el.isFiltered()) {
                employees = el.getFilteredEmployees();
            } else {
                employees = el.getEmployees();
            }
            // If the chosen id is not in the allowed map, the map's first key in its iteration
            // order is used instead.
            if (!employees.containsKey(ncusid)) {
                ncusid = employees.entrySet().iterator().next().getKey();
            }
        }
        String currentuser = (String) ClientSession.getObject("currentuserid");
        // Final check: with a map, the current user is kept if listed, else the logged-in user if
        // listed, else the fallback key stays; with the id list, anyone not listed (including a
        // null current user) is replaced by the logged-in user.
        if (employees != null) {
            if (employees.containsKey(currentuser)) {
            } else if (employees.containsKey(ClientSession.getObject("authuserid"))) {
                ncusid = (String) ClientSession.getObject("authuserid");
            }
        } else {

            if (idsToShow.contains(currentuser)) {
            } else {
                ncusid = (String) ClientSession.getObject("authuserid");
            }
        }
        return ncusid;
    }

    /**
     * Entry point for a refresh; it stores the view and its grid, which the callbacks and the
     * click handler later use.
     */
    public void UpdateGridData(MonthOVView pParent) {
        this.parentgrid = pParent.monthOVGrid;
        this.pParent = pParent;

        if (date.equals("")) {
            DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
            Date myDate = new Date();
            date = dtf.format(myDate).toString();
        }

        String ncusid = this.getDefaultUser();
        getCalcData(ncusid, this.date);
    }

    /**
     * Each call is made from inside the previous call's success callback, so the four requests
     * never overlap and later callbacks see the fields set by earlier ones.
     */
    public void getCalcData(final String maid, final String date) {

        this.rpc = (DBConnAsync) GWT.create(DBConn.class);

        final AsyncCallback<String[][]> callback_msg = new AsyncCallback<String[][]>() {

            @Override
            public void onSuccess(String[][] result) {
                comments.clear();
                commentsdate.clear();
                    String cmtdate="";
                    String mycomment="";

                // Consecutive rows with the same date are merged, e.g. [d1,"A","x"], [d1,"","y"],
                // [d2,"B","z"] gives "A:x\ny" for d1 and "B:z" for d2. A date that reappears
                // later, not adjacent, gets a second entry.
                for (String[] row : result) {
                    if(!row[0].equals(cmtdate)){
                        if(!mycomment.isEmpty()){
                            comments.add(mycomment);
                            commentsdate.add(cmtdate);
                        }
                        cmtdate=row[0];
                        mycomment="";
                        if(!row[1].isEmpty()){
                            mycomment+=row[1]+":";
                        }
                        mycomment+=row[2];
                    }else{
                        if(!mycomment.isEmpty()){
                            mycomment+="\n";
                        }
                        if(!row[1].isEmpty()){
                            mycomment+=row[1]+":";
                        }
                        mycomment+=row[2];
                    }
                }
                // Flushes the last group, which the loop only stores when a new date begins.
                if(!mycomment.isEmpty()){
                    commentsdate.add(cmtdate);
                    comments.add(mycomment);
                }
                generateUserOutput();
            }

            @Override
            public void onFailure(Throwable e) {
                comments.clear();
                commentsdate.clear();
                generateUserOutput();
            }
        };



        // First step of the chain; it fills the free-day lists and then requests the month's day
        // rows.
        AsyncCallback<String[][]> getfree_dps = new AsyncCallback<String[][]>() {

            public void onSuccess(String[][] result) {
                freedays.clear();
                holidays.clear();

                for (String[] row : result) {
                    if(row[1].equals("H")){
                        holidays.add(row[0]);
                    } else{
                        freedays.add(row[0]);
                    }
                }

            AsyncCallback<String[][]> callmonth = new AsyncCallback<String[][]>() {

                @Override
                public void onSuccess(String[][] result) {
                    calculatedData = result;

                    int endDay=0;
                    int startDay=0;
                    // The window sent to the booking query runs from the first day's start to the
                    // last day's end, but the start is read only when that end is at most 1440
                    // minutes; otherwise startDay stays 0.
                    if(calculatedData.length > 0) {
                        endDay =  Integer.parseInt(calculatedData[calculatedData.length - 1][7]);
                        if (endDay <= 1440) {
                            String sDayStart = calculatedData[0][10];
                            startDay = Integer.parseInt(sDayStart);
                        }
                    }

                    AsyncCallback<String[][]> callbook = new AsyncCallback<String[][]>() {

                        @Override
                        public void onSuccess(String[][] result) {
                            bookings = result;
                            // Messages are requested only after bookings arrive, and their
                            // callback is the only place generateUserOutput is called from.
                            rpc.getAllChgMsg(maid, date, callback_msg);
                        }

                        @Override
                        public void onFailure(Throwable e) {

                            // fall back to the fail-safe booking query
                            AsyncCallback<String[][]> callbook = new AsyncCallback<String[][]>() {

                                public void onSuccess(String[][] result) {
                                    bookings = result;
                                    rpc.getAllChgMsg(maid, date, callback_msg);
                                }

                                public void onFailure(Throwable caught) {
                                    // clear the grid rows
                                    for (int i = 0; i < rows; i++) {
                                        parentgrid.removeData(gridrows[i]);
                                    }
                                }
                            };
                            rpc.getAllMonthlyBookingsFailSafe(maid, date,
                                    callbook);
                        }
                    };
                    // Besides the day window, the number of day rows is passed along with the
                    // employee and date.
                    rpc.getAllMonthlyBookings(maid, startDay, endDay, date,calculatedData.length,
                            callbook);
                }




                // If the day data cannot be loaded, nothing further is requested and the grid
                // keeps its previous content.
                @Override
                public void onFailure(Throwable caught) {
                }
            };
            rpc.getAllMonthlyData(maid, date, callmonth);
            }

            // A failed free-day request counts as an empty list, so the chain still continues.
            public void onFailure(Throwable caught) {
                onSuccess(new String[0][]);
            }
        };
        rpc.getAllFreeDays(getfree_dps);

    }

    /**
     * Rebuilds the grid from calculatedData, bookings, the free-day lists and the comments. It
     * must run only after getCalcData's chain has filled all of them.
     */
    public void generateUserOutput() {
        if (rows != 0) {
            for (int i = 0; i < gridrows.length; i++) {
                parentgrid.removeData(gridrows[i]);
            }
        }
        rows = 0;
        // Sized for every day row; skipped rows leave unused slots, which are trimmed off after
        // the loop.
        this.gridrows = new ListGridRecord[calculatedData.length];
        Tools tool = new Tools();
        List<String[]> dayBookings = new ArrayList<String[]>();
        int dayStart;
        int dayEnd;
        String prevday;
        String nextday;
        String clockin;
        String clockout;
        int cntrow=0;
        String[] tmprow;
        for (String[] row : calculatedData) {
            // Rows whose column 5 holds this value get no grid row, but cntrow still advances so
            // the look-ahead below stays aligned with calculatedData.
            if (row[5].equals("-60039")) {
                ; // do nothing - leave row empty
            } else {
                dayEnd = Integer.parseInt(row[7]);
                dayStart = (int) Double.parseDouble(row[10]);
                String date = row[0];
                prevday = tool.prevday(date);
                nextday = tool.nextday(date);
                clockin = "";
                clockout = "";
                // An end of 0 borrows the next data row's start plus 1440, e.g. next start 300
                // gives dayEnd 1740, so the window runs until minute 300 of the following day.
                if (dayEnd == 0 && cntrow+1 < calculatedData.length){
                    tmprow=calculatedData[cntrow+1];
                    dayEnd=(int)Double.parseDouble(tmprow[10])+1440;
                }
                // Still 0 on the last row: the day ends at 1440, or at dayStart + 1440 when the
                // day starts before midnight (e.g. start -120 gives end 1320).
                if(dayEnd == 0){
                    if(dayStart < 0) {
                        dayEnd = dayEnd + dayStart + 1440;
                    }else{
                        dayEnd = dayEnd + 1440;
                    }
                }
                int bookcounter=0;
                boolean zoomed = MonthOVView.getInstance().zoomedState;
                clockout="";
                clockin="";

                // A booking belongs to this row if it is on the previous day after dayStart + 1440
                // (possible only when dayStart is negative), on this date strictly between start
                // and end, or on the next day with minute + 1440 below dayEnd.
                for(String[] book : bookings)
                    // check against prevday and nextday
                    if ((book[0].equals(prevday)
                                && Integer.parseInt(book[1]) > dayStart + 1440)
                            || (book[0].equals(date)
                                    && Integer.parseInt(book[1]) > dayStart
                                    && Integer.parseInt(book[1]) < dayEnd)
                            || (dayEnd > 0 && book[0].equals(nextday) && Integer
                                    .parseInt(book[1]) + 1440 < dayEnd)) {
                        if (zoomed) {
                            // Time Position zoomed?
                            if (bookcounter % 2 == 0) {
                                // add an even position booking to clockin
                                clockin += tool.convertToTime(book[1]) + "<br>";
                            } else if (bookcounter % 2 == 1) {
                                // add an odd position booking to clockout
                                clockout += tool.convertToTime(book[1])
                                        + "<br>";
                            }
                        } else {
                            // Unzoomed, the first match is shown as clock-in and each odd-position
                            // match as clock-out. A later even-position match blanks clock-out, so
                            // 3 matches show only the first time and 4 matches show the first and
                            // the fourth.
                            if (bookcounter == 0) {
                                clockin = tool.convertToTime(book[1]);
                            } else if (bookcounter % 2 == 1) {
                                clockout = tool.convertToTime(book[1]);
                            } else {
                                clockout = "";
                            }
                        }
                        bookcounter++;
                    }
                if(row[6].equals("0")){
                    row[6]="";
                }
                if(!row[9].equals("")){
                    // A non-empty column 9 is parsed as a number that colours cell 9 of this grid
                    // row, then blanked so the number itself is not displayed.
                    parentgrid.setBackGroundColor(rows, 9,Long.valueOf(Long.parseLong(row[9])));
                    row[9]="";
                }
                // Colours cells 0–11 of the row except cell 9, so a colour set above for that cell
                // is not overwritten.
                if(freedays.contains(row[1])){
                    for(int c=0;c<12;c++){
                        if(c!=9){
                           parentgrid.setBackGroundColor(rows, c, "D7E1E7");
                        }
                    }
                }
                // Applied after the free-day colouring, so a day in both lists gets its cells set
                // a second time with this colour.
                if(holidays.contains(row[1])){
                    for(int c=0;c<12;c++){
                        if(c!=9){
                           parentgrid.setBackGroundColor(rows, c, "CBD5DA");
                        }
                    }
                }
                // Comments are looked up by column 0, while free days use column 1; indexOf
                // returns the first entry for a date.
                int commentindex=commentsdate.indexOf(row[0]);
                String comment="";
                if(commentindex>=0){
                    comment=comments.get(commentindex);
                }

                String regtime = tool.convertToTime(row[2]);
                // Column 9 of the data goes to col10 and column 6 to col9 here, and col11 to col13
                // stay empty.
                this.gridrows[rows] = createRecord(
                        tool.convertToOutput(row[0]), row[1], clockin,
                        clockout, regtime, tool.convertToTime(row[3]),
                        tool.convertToTime(row[4]), tool.convertToTime(row[5]),
                        row[9], row[6], "", "", "",comment);
                rows++;
            }
            cntrow++;
        }
        // Trims the unused slots so that rows equals gridrows.length for the next removal pass.
        this.gridrows = Arrays.copyOf(this.gridrows, rows);
        parentgrid.setWrapCells(true);
        parentgrid.setLayoutAlign(VerticalAlignment.TOP);
        parentgrid.setFixedRecordHeights(false);
        parentgrid.addStyleName("topalign");
        parentgrid.getField("col1").setAlign(Alignment.LEFT);
        parentgrid.getField("col2").setAlign(Alignment.LEFT);
        parentgrid.getField("col3").setAlign(Alignment.RIGHT);
        parentgrid.getField("col4").setAlign(Alignment.RIGHT);
        parentgrid.getField("col5").setAlign(Alignment.RIGHT);
        parentgrid.getField("col6").setAlign(Alignment.RIGHT);
        parentgrid.getField("col7").setAlign(Alignment.RIGHT);
        parentgrid.getField("col8").setAlign(Alignment.RIGHT);
        parentgrid.getField("col10").setAlign(Alignment.LEFT);
        this.parentgrid.setData(this.gridrows);
        this.parentgrid.redraw();

        // Without removing the old handler, every refresh would add another one and a click would
        // reload the sub-windows several times.
        if (recordClickReg != null) {
            recordClickReg.removeHandler();
        }
        recordClickReg = parentgrid.addRecordClickHandler(new RecordClickHandler() {
    public void onRecordClick(RecordClickEvent event) {
        ListGridRecord[] sel = parentgrid.getSelectedRecords();
        String newdate=sel[0].getAttributeAsString("col1");
        // Reorders the displayed date text, taking characters 6–9 as year, 3–4 as month and 0–1 as
        // day, into the yyyyMMdd form the view expects.
        newdate=newdate.substring(6,10)+newdate.substring(3,5)+newdate.substring(0,2);
        pParent.UpdateSubWindows(newdate);
    }
});

    }
}
