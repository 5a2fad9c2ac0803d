/*
 * Shows one day's bookings as clock-in/clock-out pairs in two columns and lets a click pass a
 * booking to AddFormBooking. The constructor builds the grid, registers the click handler and
 * starts loading. getCalcData chains getMonthlyData, which supplies a start and end day, into
 * getMonthlyBookings. If that fails, it retries with getMonthlyBookingsFailSafe using only the
 * start day. A successful bookings call runs generateUserOutput, which pairs consecutive bookings
 * into rows, and then hides the loading window.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.forms.AddFormBooking;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellClickEvent;
import com.smartgwt.client.widgets.grid.events.CellClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DailyBookingsGrid extends ListGrid {

	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	/**
	 * Booking rows: column 1 is the time, 2 a short code, 3 the record number, 4 the function id;
	 * 0 and 3 form the record link.
	 */
	private String[][] bookings;
	/**
	 * Result of getMonthlyData; only row 0, columns 5 and 6, are read as start and end day.
	 */
	private String[][] calculatedData;
	/**
	 * Rebuilt from the bookings on every output, one book[0]#book[3] entry per booking.
	 */
	private List<String> recordLinks = new ArrayList<String>();
	public String date = "";
	public ListGridRecord[] gridrows;
	public int rows = 0;
	private static DailyBookingsGrid instance;
	
	/**
	 * Returns the most recently constructed grid, or null before any grid is built.
	 */
	public static DailyBookingsGrid getInstance() {
	    return instance;
	}
	

	public DailyBookingsGrid(String date) {
		instance = this;

		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		this.date = date;
		setHeight(380);
		setWidth(250);
		setEmptyMessage("");
		setMargin(6);
		setSelectionType(SelectionStyle.SINGLE);
	      
	    String label = UILang.get("ID000444"); //Kommen
	    if (label == null) label = "Kommen";
		ListGridField bocol1Field = new ListGridField("col1", label);
		bocol1Field.setWidth("50%");
		bocol1Field.setAlign(Alignment.CENTER);
		
		label = UILang.get("ID000445"); //Gehen
		if (label == null) label = "Gehen";
		ListGridField bocol2Field = new ListGridField("col2", label);
		bocol2Field.setAlign(Alignment.CENTER);
  
	    setFields(bocol1Field, bocol2Field);
		setShowAllRecords(true);
		setCanSort(false);
		setShowHeaderContextMenu(false);
		setShowHeaderMenuButton(false);
		CellSelection.setCanSelectCells(this, true);
		addCellClickHandler(new CellClickHandler() {      
		      public void onCellClick(CellClickEvent event) {
		    	  Record rec = event.getRecord();
		    	  int col = event.getColNum();
		    	  String colname = getFieldName(col);
		    	  String value = rec.getAttribute(colname);
		    	  String fctstr = rec.getAttribute("fctids");
		    	  // fctids is "first#second". An odd last row stores "x#", which split turns into
		    	  // one element, so clicking its second column yields "0".
		    	  String[] fcttest = fctstr.split("#");
		    	  String fct = "";
		    	  if (col < fcttest.length) {
		    		  fct = fcttest[col];
		    	  } else {
		    		  fct = "0";
		    	  }
		    	  
		    	  AddFormBooking afb = AddFormBooking.getInstance();
		    	  afb.setBooking(value);
		    	  afb.setFCT(fct);
		    } }); 
		// Loading starts before draw; the rows arrive later through the callbacks.
		UpdateGridData(date);
		draw();
	}

	public static ListGridRecord createRecord(String recnum1, String recnum2, String col1, String col2, String fct1, String fct2) {
	      ListGridRecord record = new ListGridRecord();
	      // Record numbers and function ids are stored joined by "#", matching the split in the
	      // click handler.
	      record.setAttribute("recnums", recnum1 + "#" + recnum2);
		  record.setAttribute("fctids", fct1 + "#" + fct2);
	      record.setAttribute("col1", col1);
	      record.setAttribute("col2", col2);
	      return record;
		    }
	
	public void setDate(String date) {
		this.date = date;
	}
	  /**
	   * Uses the date field; if it is empty it is replaced by today and kept, because the
	   * assignment below writes the field.
	   */
	  public void UpdateGridData() {
		  if (date.equals("")) {
		      DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
		      Date myDate = new Date();
		      date = dtf.format(myDate).toString();
		  }
		  String ncusid = (String) ClientSession.getObject("currentuserid");
		  if ((ncusid == null) || (ncusid.isEmpty()))
			  ncusid = (String) ClientSession.getObject("authuserid");
		  getCalcData(ncusid, date);
	  }
	  
	  /**
	   * The parameter shadows the field here, so a date filled in for an empty argument is not
	   * stored.
	   */
	  public void UpdateGridData(String date) {
		  if (date.equals("")) {
		      DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
		      Date myDate = new Date();
		      date = dtf.format(myDate).toString();
		  }
		  String ncusid = (String) ClientSession.getObject("currentuserid");
		  if ((ncusid == null) || (ncusid.isEmpty()))
			  ncusid = (String) ClientSession.getObject("authuserid");
		  getCalcData(ncusid, date);
	  }
	  
	  public void getCalcData(String maid, final String date) {
		    final LoadingWindow lw = LoadingWindow.getInstance();
		    lw.ShowWindow();
		    String sqlquery ="";

		    rpc = (DBConnAsync) GWT.create(DBConn.class);

		    // Loads the monthly data first, then the bookings of the given day range
		    AsyncCallback<String[][]> getaccounts = new AsyncCallback<String[][]>() {
		      public void onFailure(Throwable e) { 
		    	  lw.hide();  
		            GWT.log(e.getMessage()); 
                    String thrownError = UILang.get(e.getMessage());
                    SmartTimePlus stp = SmartTimePlus.getInstance();
                    stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());    
		           } 

		      @Override
		      public void onSuccess(String[][] result) 
		           {
		           calculatedData = result;
		           // Column 5 is parsed as a double and truncated, e.g. "3.0" gives 3; column 6
		           // must be a plain integer string.
		           final int startDay = (int) Double.parseDouble(calculatedData[0][5]);
		           final int endDay = Integer.parseInt(calculatedData[0][6]);

		           AsyncCallback<String[][]> callbook = new AsyncCallback<String[][]>() {
		      		      public void onFailure(Throwable e) {
		           		  // If the ranged call fails, the fail-safe variant is tried with only the
		           		  // start day; its own failure clears the grid, resets rows and shows the
		           		  // error.
		           		  AsyncCallback<String[][]> callbook = new AsyncCallback<String[][]>() {
		      		      public void onFailure(Throwable e) { 
		      		    	  lw.hide();
		      		    	  setData(new ListGridRecord[0]);
		      		    	  rows = 0;
		      		    	  GWT.log(e.getMessage());
		      		    	  String thrownError = UILang.get(e.getMessage());
		      		    	  SmartTimePlus.getInstance().ShowErrorButton(thrownError != null ? thrownError : e.getMessage());
		      		           } 

		      		      @Override
		      		      public void onSuccess(String[][] result) 
		      		           {
		      		    	  bookings = result;
		      		    	  generateUserOutput();
		      		    	  lw.hide();
		      		       }
		      		      };

		      		    rpc.getMonthlyBookingsFailSafe(maid, startDay, date, callbook);
		      		       	
			      		   } 

		      		      @Override
		      		      public void onSuccess(String[][] result) 
		      		           {
		      		    	  bookings = result;
		      		    	  generateUserOutput();
		      		    	  lw.hide();
		      		       }
		      		     };
		      	       	rpc.getMonthlyBookings(maid, startDay, endDay, date, callbook);
		           }
		      
		     };

		     rpc.getMonthlyData(maid, date, getaccounts);
		  }
	  
	  public void generateUserOutput() {
		  UILang = (Map<String, String>) ClientSession.getObject("UILang");
		  // Records from the previous output are removed one by one before the new array is set.
		  if (rows != 0) {
			  for (int i = 0; i < gridrows.length; i++) {
				  if (gridrows[i] != null) {
					  removeData(gridrows[i]);
				  }
			  } 
		  }
		  rows = 0;
		  // One row per pair, rounded up: 5 bookings give 3 rows, the last holding only a
		  // clock-in.
		  int cntbookinglines = bookings.length / 2;
		  if ((bookings.length % 2) > 0)
			  cntbookinglines++;
		  gridrows = new ListGridRecord[cntbookinglines];
		  
		  Tools tool = new Tools();
		  String clockin = "";
		  String clockout = "";
		  String recnumin = "";
		  String recnumout = "";
		  String fctin = "";
		  String fctout = "";
		  
		  int bookcounter = 0;
		  recordLinks.clear();
		  for (String[] book : bookings) {
			  String recordlink = book[0] + "#" + book[3];
			  recordLinks.add(recordlink);
			  String mcshort = book[2];
			  if (mcshort == null) {
				  mcshort = "";
			  }
			  // A null or "0" short code shows nothing; any other code is appended after a space,
			  // e.g. "K" gives "08:00 K".
			  if (mcshort.equals("0")) {
				  mcshort = "";
			  }
			  if (!mcshort.equals("")) {
				  mcshort = " " + mcshort;
			  }
			  if (bookcounter == 0) {
				  clockin = tool.convertToTime(book[1]) + mcshort;
				  recnumin = book[3];
				  fctin = book[4];
			  } else {
				  clockout = tool.convertToTime(book[1]) + mcshort;
				  recnumout = book[3];
				  fctout = book[4];
			  }
			  // After the second booking of a pair, one row is written and the counter restarts,
			  // so bookings alternate between in and out.
			  if (++bookcounter == 2) {
				  ListGridRecord rec = createRecord(recnumin, recnumout, clockin, clockout, fctin, fctout);
				  gridrows[rows] = rec;
				  rows++;
				  bookcounter = 0;
			  }
		  }
		  // An odd booking left over becomes a row with empty clock-out, record number and
		  // function id.
		  if (bookcounter == 1) {
			  gridrows[rows] = createRecord(recnumin, "", clockin, "", fctin, "");
			  rows++;
		  }
		  
	      getField("col1").setAlign(Alignment.RIGHT);
	      getField("col2").setAlign(Alignment.RIGHT);
	      setData(gridrows);		           
		  redraw();
	  }
	  
}
