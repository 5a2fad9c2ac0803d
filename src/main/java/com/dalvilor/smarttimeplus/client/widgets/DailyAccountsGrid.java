/*
 * Shows one user's daily account totals and corrections in a three-column grid (name, sum,
 * correction). Both constructors build the columns, pick a date (today, or the converted given
 * date), choose the user and call getCalcData. getCalcData makes two chained server calls. The
 * first fetches account names and builds the column list for the second call. The second callback
 * stores the values and calls generateUserOutput, which turns them into grid rows and hides the
 * loading window. A static instance field lets other widgets reach the most recently built grid.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.forms.AccountCorrectionForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellClickEvent;
import com.smartgwt.client.widgets.grid.events.CellClickHandler;

import java.util.Date;
import java.util.Map;

public class DailyAccountsGrid extends ListGrid {

	private DBConnAsync rpc;
	/**
	 * Result of the data call; only row 0 is read. It holds value/correction pairs: the balance
	 * pair first, then one pair per entry of accountnames, in the same order.
	 */
	private String[][] accountrecords;
	/**
	 * Rows from getDailyAccountNames: index 0 is the account number, 1 the display name, 2 the
	 * type, where "T" marks a time account.
	 */
	private String[][] accountnames;
	/**
	 * Both constructors overwrite this, so getInstance returns the grid built last, or builds one
	 * for today if none exists yet.
	 */
	private static DailyAccountsGrid instance = null;
	private Tools tool = new Tools();
	private LoadingWindow lw;
	public String date = "";
	/**
	 * gridrows holds the records of the last output and rows their count; generateUserOutput
	 * resets both.
	 */
	public ListGridRecord[] gridrows;
	public int rows = 0;
	/**
	 * Read from the session when the grid is created; generateUserOutput reads it again before
	 * labelling rows.
	 */
	private Map<String, String> UILang = (Map<String, String>) ClientSession.getObject("UILang");

	public static DailyAccountsGrid getInstance() {
		if (instance == null) {
			instance = new DailyAccountsGrid();
		}
		return instance;
	}
	
	public DailyAccountsGrid() {
		instance = this;
	    String label = UILang.get("ID000244"); //Bezeichner
	    if (label == null) label = "Bezeichner";
		ListGridField dailyaccol1 = new ListGridField("name", label);
		dailyaccol1.setAlign(Alignment.CENTER);
		dailyaccol1.setWidth(155);
		
		label = UILang.get("ID000037"); //Summe
	    if (label == null) label = "Summe";
		ListGridField dailyaccol2 = new ListGridField("sum", label);
		dailyaccol2.setAlign(Alignment.CENTER);
		
		label = UILang.get("ID000088"); //Korrektur
	    if (label == null) label = "Korrektur";
		ListGridField dailyaccol3 = new ListGridField("corr", label);
		dailyaccol3.setAlign(Alignment.CENTER);
	      
		setWidth(300);
		setHeight(450);
		setSelectionType(SelectionStyle.SINGLE);
		setShowRecordComponentsByCell(true);
		setShowRecordComponents(true);  
		setFields(dailyaccol1, dailyaccol2, dailyaccol3);
		draw();
		
	    DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
	    Date myDate = new Date();
	    date = dtf.format(myDate).toString();
	    
		// The user shown is currentuserid from the session, falling back to authuserid when that
		// is null or empty; UpdateGridData and the dated constructor use the same rule.
		String ncusid = (String) ClientSession.getObject("currentuserid");
		if ((ncusid == null) || (ncusid.isEmpty()))
			ncusid = (String) ClientSession.getObject("authuserid");
		getCalcData(ncusid, date);
	  }

	public DailyAccountsGrid(String currdate) {
		instance = this;
	    String label = UILang.get("ID000244"); //Bezeichner
	    if (label == null) label = "Bezeichner";
		  ListGridField dailyaccol1 = new ListGridField("name", label);
	      dailyaccol1.setAlign(Alignment.CENTER);
	      dailyaccol1.setWidth(155);
	      
	      label = UILang.get("ID000037"); //Summe
	      if (label == null) label = "Summe";
	      ListGridField dailyaccol2 = new ListGridField("sum", label);
	      dailyaccol2.setAlign(Alignment.CENTER);
	      
	      label = UILang.get("ID000088"); //Korrektur
	      if (label == null) label = "Korrektur";
	      ListGridField dailyaccol3 = new ListGridField("corr", label);
	      dailyaccol2.setAlign(Alignment.CENTER);
	      
	      setWidth(300);
	      setHeight(450);
	      setSelectionType(SelectionStyle.SINGLE);
	      setShowRecordComponentsByCell(true);
	      setShowRecordComponents(true);  
	      setFields(dailyaccol1, dailyaccol2, dailyaccol3); 
	      draw();
	      
	      // Clicking any cell copies the selected row's correction value into the shared
	      // AccountCorrectionForm.
	      addCellClickHandler(new CellClickHandler() {      
	        public void onCellClick(CellClickEvent event) {
	      	  String time = getSelectedRecord().getAttribute("corr");
	      	  AccountCorrectionForm acf = AccountCorrectionForm.getInstance();
	      	  acf.setTimeValue(time);
	    } });   

	      // The given date is converted for the server calls; if the conversion returns the
	      // ERRORDATE marker, today's yyyyMMdd date is used instead.
	      date = tool.convertToOutputDB(currdate);
	      
		    if (date.equals("ERRORDATE")) {
			    DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
			    Date myDate = new Date();
			    date = dtf.format(myDate).toString();
		    }
		    
			String ncusid = (String) ClientSession.getObject("currentuserid");
			if ((ncusid == null) || (ncusid.isEmpty()))
				ncusid = (String) ClientSession.getObject("authuserid");
			getCalcData(ncusid, date);
	  }
	
	  public static ListGridRecord createRecord(String col1,
		      String col2, String col3) {
		      ListGridRecord record = new ListGridRecord();
		      record.setAttribute("name", col1);
		      record.setAttribute("sum", col2);
		      record.setAttribute("corr", col3);
		      return record;
		    }
	  
	  /**
	   * An empty date loads today; any other value goes to getCalcData unchanged, without the
	   * conversion the dated constructor applies.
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
	  
	  
	  /**
	   * Each call creates a new RPC proxy and shows the loading window. Either failure callback or
	   * the end of generateUserOutput hides it again.
	   */
	  public void getCalcData(String maid, final String date) {

		    rpc = (DBConnAsync) GWT.create(DBConn.class);
		    
		    lw = LoadingWindow.getInstance();
		    lw.ShowWindow();

		    AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>() {
		      public void onFailure(Throwable e) 
		           { 
		           lw.hide();  
		            GWT.log(e.getMessage()); 
                    // The error message is looked up as a key in UILang so a translated text can
                    // be shown; otherwise the raw message is displayed.
                    String thrownError = UILang.get(e.getMessage());
                    SmartTimePlus stp = SmartTimePlus.getInstance();
                    stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());    
		           } 
		      
		      @Override
		      public void onSuccess(String[][] result) 
		           {
		           accountnames = result;
		           
		           // The month table name comes from the first six characters of the yyyyMMdd
		           // date, so yyyyMMdd gives ctyyyyMM; date must have at least six characters.
		           String cttable = "ct"+date.substring(0,6);
		           String corrtable = "countcorr";
		           // The two saldo columns come first, so pair 0 of the result is the cumulated
		           // balance.
		           String usedfields = cttable+".saldo, "+corrtable+".saldo ";
		           
		           for (String[] row : accountnames) {
		        	   // a time account (type "T") is timeN, any other countN, as the month view reads them
		        	   String column = (row[2].equals("T") ? ".time" : ".count")+row[0];
		        	   // Each account appends a value column and a correction column, e.g. account
		        	   // 3 of type T adds ", ctyyyyMM.time3, countcorr.time3".
		        	   String field = ", "+cttable+column+", "+corrtable+column;
		        	   usedfields += field;
		           }

		           AsyncCallback<String[][]> getaccounts = new AsyncCallback<String[][]>() {
		     		      public void onFailure(Throwable e) 
		     		           { 
		     		           lw.hide();  
		     		            GWT.log(e.getMessage()); 
			                    String thrownError = UILang.get(e.getMessage());
			                    SmartTimePlus stp = SmartTimePlus.getInstance();
			                    stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());    
		     		           } 

		     		      @Override
		     		      public void onSuccess(String[][] result) 
		     		           {
		     		    	   accountrecords = result;
		     		    	   generateUserOutput();
		     		       }
		     		   };

		     		  rpc.getDailyAccountDataWithCorr(maid, usedfields, date, getaccounts);
		       	
		           }
		      
		     };

		     rpc.getDailyAccountNames(getaccountnames);
		  }
	  
	  public void generateUserOutput() {
		  rows = 0;
		  // With no result rows the grid keeps its previous data, but the loading window is still
		  // hidden below.
		  if (accountrecords.length > 0) {
			  // Columns come in value/correction pairs, so e.g. 6 columns give 3 rows: the balance
			  // plus two accounts.
			  int cntusedaccounts = accountrecords[0].length / 2;
			  gridrows = new ListGridRecord[cntusedaccounts];
			  UILang = (Map<String, String>) ClientSession.getObject("UILang");
			  String[] generalaccountnames = {"Kummuliertes Saldo"};
			  String[] ids = {"ID000250"};
			  String accountname = "";
			  for (int i = 0; i < cntusedaccounts; i++) {
				  // Only row 0 gets a fixed label, taken from UILang or else the built-in text.
				  if (i == 0) { //Saldo
					  accountname = UILang.get(ids[i]);
					  if (accountname == null)
						  accountname = generalaccountnames[i];
				  } else {
					  // Null makes the check below use the account's own name; row i maps to
					  // accountnames[i-1] because row 0 is the balance.
					  accountname = null;
				  }
					  
				  if (accountname == null)
					  accountname = accountnames[i-1][1];
				  // A null or empty correction is written back as "0" before conversion; the value
				  // column gets no such default.
				  if ((accountrecords[0][2*i+1] == null) || (accountrecords[0][2*i+1].isEmpty())) {
					  accountrecords[0][2*i+1] = "0";
				  }
				  ListGridRecord rec = createRecord( accountname, tool.convertToTime(accountrecords[0][2*i]),tool.convertToTime(accountrecords[0][2*i+1]));
				  gridrows[rows] = rec;
				  rows++;
			  }
		  
		      getField("name").setAlign(Alignment.LEFT);
		      getField("sum").setAlign(Alignment.RIGHT);
		      getField("corr").setAlign(Alignment.CENTER);
		      setData(gridrows);		           
			  redraw();
		  }
		  lw.hide();
	  }
	  
	
}
