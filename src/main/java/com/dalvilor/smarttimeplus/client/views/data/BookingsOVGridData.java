/*
 * Loads one employee's bookings for a date and shows them in a two-column ListGrid as
 * clock-in/clock-out pairs, and deletes a booking picked in that grid. UpdateGridData settles the
 * date (today as yyyyMMdd when empty) and the employee via getDefaultUser. getCalcData then chains
 * RPCs: monthly data first, for the day's start and end, then the bookings. generateUserOutput
 * replaces the grid rows and rebuilds recordLinks, which deleteClocking uses to map a selected
 * cell back to a booking's date and record id. The loading window stays up from the first call
 * until the bookings are shown or an error is reported.
 */
package com.dalvilor.smarttimeplus.client.views.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.MonthOVView;
import com.dalvilor.smarttimeplus.client.widgets.CellSelection;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BookingsOVGridData {

	/**
	 * Key into the user's mask settings that selects the employee list used by getDefaultUser.
	 */
	static final String MASKID="MASK000001";
	private Map<String, String> UILang=null;
	private DBConnAsync rpc;
	public ListGrid parentgrid;
	/**
	 * Booking rows as used here: 0 date, 1 time, 2 short code ("0" for none), 3 record id;
	 * calculatedData row 0 supplies the day's start and end at indexes 5 and 6.
	 */
	private String[][] bookings,calculatedData;
	/**
	 * One "date#id" entry per booking, in booking order, so the booking in grid row r, column c is
	 * entry r*2+c.
	 */
	private List<String> recordLinks= new ArrayList<String>();
	/**
	 * yyyyMMdd; kept across calls so later refreshes stay on the same day.
	 */
	public String date="";
	public ListGridRecord[] gridrows;
	/**
	 * Non-zero means records from an earlier render are still in the grid and must be removed
	 * first.
	 */
	public int rows=0;
	/**
	 * The attribute names col1 and col2 must match the grid's field names.
	 */
	public static ListGridRecord createRecord(String col1, String col2) {

		ListGridRecord record = new ListGridRecord();
		record.setAttribute("col1", col1);
		record.setAttribute("col2", col2);

		return record;
	}
	/**
	 * Starts from currentuserid, or authuserid when that is unset. With an empty mask list, the
	 * allowed ids come from the user's '#'-separated filter string, taking the part after '~' (for
	 * example "a~12#b~34" gives 12 and 34). Otherwise it uses the filtered or full employee map,
	 * falling back to the map's first key. Finally it switches to authuserid when the raw
	 * currentuserid is not allowed; in the map case this happens only if authuserid is in the map.
	 */
	private String getDefaultUser(){
		Map<String, EmployeeList> masksettings=((User)ClientSession.getObject("authuser")).getMaskSettings();
		EmployeeList el=masksettings.get(MASKID);
		String test,ncusid=(String)ClientSession.getObject("currentuserid");
		ArrayList<String> idsToShow=new ArrayList();
		if (ncusid==null || ncusid.isEmpty()){
			ncusid=(String)ClientSession.getObject("authuserid");
		}
		Map<String, String> employees=null;
		if (el.isEmptyList()){
			String [] ids=((User)ClientSession.getObject("authuser")).getFilteredIdstoshow().split("#");
			Arrays.sort(ids);
			for (String set:ids){
				// Empty pieces, such as those from a leading or trailing '#', are skipped; every
				// other piece needs a '~' or ma[1] throws.
				if (set.isEmpty()) continue;
				String [] ma=set.split("~");
				idsToShow.add(ma[1]);
			}
		}
		else{
			if (el.isFiltered()){
				employees=el.getFilteredEmployees();
			}
			else{
				employees=el.getEmployees();
			}
			if (!employees.containsKey(ncusid)){
				// Takes the first key in the map's iteration order; this needs a non-empty map.
				ncusid=employees.entrySet().iterator().next().getKey();
			}
		}
		// This re-reads the raw session value, not the fallback, so an unset current id counts as
		// not allowed.
		test=(String)ClientSession.getObject("currentuserid");
		if (employees!=null){
			if (!employees.containsKey(test) && employees.containsKey(ClientSession.getObject("authuserid"))){
				ncusid=(String)ClientSession.getObject("authuserid"); 
			}
		} 
		else{
			if (!idsToShow.contains(test)){
				ncusid=(String)ClientSession.getObject("authuserid"); 
			}
		}
		return ncusid;
	}
	public void UpdateGridData(ListGrid pgrid) {
		parentgrid=pgrid;
		if (this.date.equals("")){
			DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
			Date myDate=new Date();
			this.date=dtf.format(myDate).toString();
		}
		String ncusid=getDefaultUser();
		getCalcData(ncusid,this.date);   
	}
	/**
	 * Stores the given date, or today when it is empty, in this.date so later refreshes reuse it.
	 */
	public void UpdateGridData(ListGrid pgrid,String date) {
		parentgrid=pgrid;
		if (date.equals("")){
			DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
			Date myDate=new Date();
			date=dtf.format(myDate).toString();
		}
		this.date=date;
		String ncusid=getDefaultUser();
		getCalcData(ncusid,date); 
	}
	/**
	 * The bookings call runs only after the monthly data arrives, because it needs the day's start
	 * and end from that result.
	 */
	public void getCalcData(String maid,String date) {
		final LoadingWindow lw=LoadingWindow.getInstance();
		lw.ShowWindow();
		// The proxy is kept in rpc; deleteClocking reuses it, so a load must have happened before
		// any delete.
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		AsyncCallback<String[][]> getaccounts=new AsyncCallback<String[][]>(){
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage()); 
				if (UILang==null) UILang=(Map<String, String>)ClientSession.getObject("UILang");
				// The exception message serves as a UILang key; the raw message is shown only when
				// no UILang is stored in the session.
				String thrownError=UILang!=null?UILang.get(e.getMessage()):e.getMessage();
				SmartTimePlus stp=SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(String[][] result){
				calculatedData=result;
				// The start is parsed as a double and truncated (for example "480.0" gives 480),
				// while the end must be plain integer text.
				int startDay=new Double(Double.parseDouble(calculatedData[0][5])).intValue(); //Tages Startzeit
				int endDay=Integer.parseInt(calculatedData[0][6]); //Tages Endzeit

				// on failure, retry with the fail-safe variant
				AsyncCallback<String[][]> callbook= new AsyncCallback<String[][]>(){
					public void onFailure(Throwable e) {
						AsyncCallback<String[][]> callbook= new AsyncCallback<String[][]>(){
							public void onFailure(Throwable e) {
								lw.hide();
								GWT.log(e.getMessage()); 
								if (UILang==null) UILang=(Map<String, String>)ClientSession.getObject("UILang");
								String thrownError=UILang!=null?UILang.get(e.getMessage()):e.getMessage();
								SmartTimePlus stp=SmartTimePlus.getInstance();
								stp.ShowErrorButton(thrownError);
							}
							public void onSuccess(String[][] result){
								bookings=result;
								generateUserOutput();
								lw.hide();
							}
						};
						// The fail-safe request passes the start of the day but no end.
						rpc.getMonthlyBookingsFailSafe(maid,startDay,date,callbook);
					}
					public void onSuccess(String[][] result){
						bookings=result;
						generateUserOutput();
						lw.hide();
					}
				};
				rpc.getMonthlyBookings(maid, startDay, endDay, date, callbook);
			}
		};
		rpc.getMonthlyData(maid, date, getaccounts);

	}
	/**
	 * Rebuilds all rows from bookings, pairing each booking at an even position with the next one.
	 */
	public void generateUserOutput(){
		UILang=(Map<String, String>)ClientSession.getObject("UILang");
		// Removes the previous records before the new array replaces them; null slots are skipped.
		if (rows!=0){
			for (int i=0;i<gridrows.length;i++){
				if (gridrows[i]!=null)
					parentgrid.removeData(gridrows[i]); 
			}
		}
		rows=0;
		// Rows are ceil(n/2); for example, 5 bookings give 2 + 1 = 3 rows.
		int cntbookinglines=bookings.length/2;
		if (bookings.length % 2 >0){cntbookinglines++;}
		gridrows=new ListGridRecord[cntbookinglines];
		Tools tool=new Tools();
		String clockin="";
		String clockout="";
		int bookcounter=0;
		recordLinks.clear();
		for (String[] book:bookings){
			String recordlink=book[0]+"#"+book[3]; //Booking DATE and unique Record ID
			recordLinks.add(recordlink);
			String mcshort=book[2];

			// A short code other than "0" is appended after a space to the formatted time.
			if (mcshort.equals("0")){mcshort="";}
			if (!mcshort.equals("")){
				mcshort=" "+mcshort;
			}
			if (bookcounter==0){

				clockin=tool.convertToTime(book[1])+mcshort;
			}
			else{
				clockout=tool.convertToTime(book[1])+mcshort;
			}
			bookcounter++;
			if (bookcounter==2){
				ListGridRecord rec=createRecord(clockin, clockout);	
				gridrows[rows]= rec;
				rows++;
				bookcounter=0;
			}
		}
		// With an odd count, the last clock-in has no partner, so it gets a row with an empty
		// second column.
		if (bookcounter==1){
			gridrows[rows]=createRecord(clockin, "");
			rows++;
		}
		parentgrid.getField("col1").setAlign(Alignment.RIGHT);

		parentgrid.getField("col2").setAlign(Alignment.RIGHT);
		parentgrid.setData(gridrows);

		parentgrid.redraw();
	}

	/**
	 * Returns true as soon as confirmation questions are shown, not after a deletion; each
	 * selected cell gets its own question. UILang is used directly, so generateUserOutput must
	 * have run before.
	 */
	public boolean deleteClocking(){
		CellSelection cells=CellSelection.getCellSelection(parentgrid);
		if (cells==null){
			String label=UILang.get("ID000822"); //Markieren Sie die Buchung, die gelöscht werden soll!
			if (label==null) label="Markieren Sie die Buchung, die gelöscht werden soll!";
			SC.say(label);
			return false;
		}
		int[][] selectedCells=cells.getSelectedCells();
		if (selectedCells.length!=0){
			for (int i=0;i<selectedCells.length;i++){
				final int row=selectedCells[i][0];
				final int col=selectedCells[i][1];
				
				// Maps the cell to a booking index; for example, row 1, column 0 gives index 2.
				// The empty second cell of an odd last row falls past the list and is rejected.
				if (row*2+col>=recordLinks.size()) {
					SC.say("Markieren Sie die Buchung, die gelöscht werden soll!"); 
					return false;
				}
				String label=UILang.get("MSG018"); //Soll dieser Datensatz wirklich gelöscht werden?
				if (label==null) label="Soll dieser Datensatz wirklich gelöscht werden?";
				SC.ask(label, new BooleanCallback() {
					public void execute(Boolean retval) {
						final LoadingWindow lw=LoadingWindow.getInstance();
						if (retval==null || retval==false) return;
						else{
							lw.ShowWindow();
							// row and col were captured as finals, so the lookup uses the
							// selection made when the question was shown.
							String value=recordLinks.get(row*2+col); //Get the link to the corresponding DB record from List
							String[] recordvalues=value.split("#");
							final String deldate=recordvalues[0];
							final String recno=recordvalues[1];
							AsyncCallback<Boolean> callback=new AsyncCallback<Boolean>(){
								public void onFailure(Throwable e) {
									lw.hide();
									GWT.log(e.getMessage()); 
									String thrownError=UILang.get(e.getMessage());
									if (thrownError == null) thrownError = e.getMessage();
									SC.say(thrownError);
								}
								public void onSuccess(Boolean retval){
									String maid=(String)ClientSession.getObject("currentuserid");
									if (maid==null ||maid.isEmpty()) maid=(String)ClientSession.getObject("authuserid");
									AsyncCallback<Boolean> callback=new AsyncCallback<Boolean>(){
										public void onFailure(Throwable e) {
											lw.hide();
											GWT.log(e.getMessage()); 
											String thrownError=UILang.get(e.getMessage());
											SmartTimePlus stp=SmartTimePlus.getInstance();
											stp.ShowErrorButton(thrownError);
										}
										public void onSuccess(Boolean retval){
											Timer timer = new Timer() {
												@Override
												public void run() {
													lw.hide();
													MonthOVView.getInstance().UpdateAllGrids(date);
												}
											};
											// The loading window is hidden and every month grid is
											// refreshed for this.date 2000 ms after the ping
											// succeeds.
											timer.schedule(2000);
										}
									};
									// After the delete, the calculation is pinged for that single
									// day (deldate as both start and end) for the current
									// employee, or authuserid when that is unset.
									rpc.pingCalcTable(maid, deldate, deldate, callback);
								}
							};
							rpc.deleteBooking(recno, deldate, callback);
						}
					}
				});
			}
			return true;
		}
		SC.say("Markieren Sie die Buchung, die gelöscht werden soll!");
		return false;

	}

}
