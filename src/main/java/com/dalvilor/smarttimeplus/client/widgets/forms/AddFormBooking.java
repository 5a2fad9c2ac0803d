/*
 * A SmartGWT form for adding, changing and deleting time bookings of one day, held as a string
 * given to the constructor and passed on unchanged. The selected cell of DailyBookingsGrid chooses
 * the booking: the row's "recnums" attribute is split on "#" and indexed by the selected column.
 * Saving sends the time, function code and remark through putBookingMa; with no cell selected it
 * sends an empty record number. Deleting asks for confirmation, then calls deleteBooking followed
 * by pingCalcTable. After either succeeds, the grid and MonthOVView are refreshed for the day,
 * partly after a two-second timer. The add button clears the grid selection and resets the form.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.MonthOVView;
import com.dalvilor.smarttimeplus.client.widgets.CellSelection;
import com.dalvilor.smarttimeplus.client.widgets.DailyBookingsGrid;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddFormBooking extends DynamicForm {
	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	private ComboBoxItem fct;
	/**
	 * The day as given by the caller; it is not parsed here and is sent as-is to the server and to
	 * the grid refreshes.
	 */
	private String date;
	private TextItem time;
	private TextAreaItem description;
	/**
	 * Overwritten by the constructor, so getInstance returns the latest form, or null before one
	 * exists.
	 */
	private static AddFormBooking instance = null;
	Window parent;
	
	/**
	 * Statische Methode, um das Singleton zurückzuliefern
	 * @return AddFormBooking
	 */
	public static AddFormBooking getInstance() {
		return instance;
	}

	public AddFormBooking(Window parent, String date) {
				
		instance = this;
		this.parent = parent;
		this.date = date;
		
		UILang = (Map<String, String>)ClientSession.getObject("UILang");

		setNumCols(5);
		setCellPadding(10);
		setAutoFocus(false);
		
		String label = UILang.get("ST000936");
		if (label == null) label = "Buchung";
		setGroupTitle(label);
		setAttribute("groupBorderCSS", "1px solid lightgray", true);
		setIsGroup(true);
		setTitleOrientation(TitleOrientation.TOP);

		label = UILang.get("ID000271");
		if (label == null) label = "Datum";

		label = UILang.get("ID000081");
		if (label == null) label = "Zeit";
		time = new TextItem("time", label);
		// The mask makes the user enter exactly two hour digits and two minute digits.
		time.setMask("00:00");
		time.setWidth(80);
		time.setEndRow(false);
		
		label = UILang.get("ID000084");
		if (label == null) label = "Funktionscode";
		fct = new ComboBoxItem("fct",label);
		// The combo is filled asynchronously, so its list and selection appear only after the
		// server answers.
		fillFctList(5);
		fct.setDefaultToFirstOption(true);
		fct.setStartRow(false);
		fct.setColSpan(4);
		
		label = UILang.get("ID000383");
		if (label == null) label = "Anmerkung";
		description = new TextAreaItem(label);
		description.setWidth(420);
		description.setRowSpan(3);
		description.setColSpan(5);
		
		
		label = UILang.get("BBOK");
		if (label == null) label = "Übernehmen";
		ButtonItem saveButton = new ButtonItem("saveItem", label);
		saveButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "ok.png");
		saveButton.setAlign(Alignment.LEFT);
		saveButton.setWidth(120);
		saveButton.setEndRow(false);
		saveButton.addClickHandler(new ClickHandler(){
			 @Override
			public void onClick(ClickEvent event) {
				 saveToDBandGrid();
		   }
		  });

		label = UILang.get("BBADD");
		if (label == null) label = "Hinzufügen";
		ButtonItem addButton = new ButtonItem("saveItem", label);
		addButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "add.png");
		addButton.setAlign(Alignment.LEFT);
		addButton.setWidth(120);
		addButton.setStartRow(false);
		addButton.setEndRow(false);
		addButton.addClickHandler(new ClickHandler(){
			 @Override
			public void onClick(ClickEvent event) {
				 // With no cell selected, the next save finds no record number and sends an empty
				 // one.
				 DailyBookingsGrid.getInstance().deselectAllRecords();
				 reset();
		   }
		  });
		
		label = UILang.get("BBDELETE");
		if (label == null) label = "Löschen";
		ButtonItem delButton = new ButtonItem("delItem", label);
		delButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "no.png");
		delButton.setAlign(Alignment.RIGHT);
		delButton.setWidth(120);
		delButton.setStartRow(false);
		delButton.addClickHandler(new ClickHandler(){
			 @Override
			public void onClick(ClickEvent event) {
				 deleteBooking();
		   }
		  });
		
		// add fields to DynamicForm
		setFields(new FormItem[] {time,fct,description,saveButton,addButton,delButton});
	}
	
	/**
	 * Builds the combo list with key "0" first, labelled with the "none" text, then each server
	 * row as id to text in server order. LinkedHashMap keeps that order. A repeated id replaces
	 * the earlier label but keeps the earlier position. Afterwards key 0 is selected.
	 */
	private void fillFctList(int type) {
		rpc = (DBConnAsync)GWT.create(DBConn.class);
		final LinkedHashMap<String,String> listValues = new LinkedHashMap<String,String>();
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
			public void onFailure(Throwable e) {
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			
			@Override
			public void onSuccess(ArrayList<String[]> result) {
				String label = UILang.get("ID000085");
				if (label == null) label = "<kein>";
				listValues.put("0", label);
				for(String[] row : result) {
					listValues.put(row[0],row[1]);
				}
				fct.setValueMap(listValues);
				fct.setValue(0);
			} 
		};
		// The constructor passes type 5; the server decides which codes that type returns.
		rpc.getFctCodes(type,callback);
	}
	
	/**
	 * Sets the raw time text without any check; validation happens only on save.
	 */
	public void setBooking(String booking) {
		time.setValue(booking);
	}
	
	public void setFCT(String fctid) {
		fct.setValue(fctid);
	}
	
	public void deleteBooking() {
		final DailyBookingsGrid dbg = DailyBookingsGrid.getInstance();
		CellSelection cells = CellSelection.getCellSelection(dbg);
		int[][] sel = cells.getSelectedCells();
		// Each selected cell is a [row, column] pair, and only the first one is used.
		Record rec = sel.length == 0 ? null : dbg.getRecord(sel[0][0]);
		if(sel.length == 0) {
			String label = UILang.get("ID000822");
			if (label == null) label = "Markieren Sie die Buchung, die gelöscht werden soll!";
			SC.say(label);
		} else {
			int col = sel[0][1];
			// The column picks one "#"-separated record number from the row. For example, recnums
			// "11#12#13" with the cell in column 2 gives id "13".
			final String id = ((String) rec.getAttribute("recnums")).split("#")[col];
			String label = UILang.get("MSG018");
			if (label == null) label = "Soll dieser Datensatz wirklich gelöscht werden?";
			SC.ask(label,new BooleanCallback() {
				@Override
				public void execute(Boolean retval) {
					// The loading window opens before the answer is checked, so the else branch
					// must close it again.
					final LoadingWindow lw = LoadingWindow.getInstance();
					lw.ShowWindow();
					// A null answer, as when the dialog is dismissed, is treated as no.
					if (retval != null && retval) {
						String recno = id;
						AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
							public void onFailure(Throwable e) {
								lw.hide();
								GWT.log(e.getMessage());
								String thrownError = UILang.get(e.getMessage());
								if (thrownError == null) thrownError = e.getMessage();
								SC.say(thrownError);
							}
							
							@Override
							public void onSuccess(Boolean retval) {
								String maid = (String)ClientSession.getObject("currentuserid");
								if(maid == null || maid.isEmpty()) {
									maid = (String)ClientSession.getObject("authuserid");
								}
								AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
									public void onFailure(Throwable e) {
										UILang = (Map<String, String>)ClientSession.getObject("UILang");
										lw.hide();
										GWT.log(e.getMessage());
										String thrownError = UILang.get(e.getMessage());
										SmartTimePlus stp = SmartTimePlus.getInstance();
										stp.ShowErrorButton(thrownError);
									}
									
									@Override
									public void onSuccess(Boolean retval) {
										// The day grid is reloaded at once. The loading window
										// stays open for 2000 ms, then closes and the month
										// overview is refreshed.
										dbg.UpdateGridData(date);
										Timer timer = new Timer() {
											  public void run() {
												lw.hide();
												MonthOVView.getInstance().UpdateAllGrids(date);
											  }
											};
										timer.schedule(2000);
									} 
								};
								// After the deletion succeeds, the recalculation is requested for
								// the same day as both start and end.
								rpc.pingCalcTable(maid,date,date,callback);
							}
						};
						rpc.deleteBooking(recno,date,callback);
					} else {
						lw.hide();
					}
				}
			});
		}
	}
		
	/**
	 * Uses the first selected grid cell to choose which booking record the save refers to, then
	 * validates the time and sends the booking.
	 */
	public void saveToDBandGrid() {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		// read data from AddForm for DailyBookings and store into DB
		// is that a modifying of a booking or a new booking ?
		String recnum = "";
		final DailyBookingsGrid dbg = DailyBookingsGrid.getInstance();
		// check if any record is selected into the grid
		CellSelection cells = CellSelection.getCellSelection(dbg);
		int[][] sel = cells.getSelectedCells(); 
		Record rec = sel.length == 0 ? null : dbg.getRecord(sel[0][0]);
		// With a selected cell the booking's record number is sent; otherwise recnum stays empty.
		if(sel.length>0) {
			// get recordnumber to save
			int col = sel[0][1];
			recnum = ((String) rec.getAttribute("recnums")).split("#")[col];			
		}

		
		rpc = (DBConnAsync)GWT.create(DBConn.class);
		Tools tool = new Tools();
		String dbdate = date;
		String dbtime = time.getDisplayValue();
		// A missing time, or one that convertToDBTime refuses, gives the field error and nothing
		// is sent.
		if (dbtime != null) dbtime = tool.convertToDBTime(dbtime);
		if (dbtime == null) {
			String label = UILang.get("ST000868");
			if (label == null) label = "Bitte eine Uhrzeit angeben!";
			setFieldErrors("time", label, true);
			lw.hide();
			return;
		}
		
		String dbfct = fct.getValueAsString();
		String remark = (String)description.getValue();
		
		// The booking is written for the viewed user, falling back to the logged-in user. maid
		// below is always the logged-in user and travels inside the data string, so the two ids
		// can differ.
		String ncusid = (String)ClientSession.getObject("currentuserid");
		if(ncusid == null || ncusid.isEmpty()) {
			ncusid = (String)ClientSession.getObject("authuserid");
		}
		rpc = (DBConnAsync)GWT.create(DBConn.class);
		String maid = (String)ClientSession.getObject("authuserid");
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			public void onFailure(Throwable e) {
				UILang = (Map<String, String>)ClientSession.getObject("UILang");
				String label = UILang.get("ST000869");
				lw.hide();
				if (label == null) label = "Die Buchung konnte nicht übernommen werden!";
				String thrownError = UILang.get(e.getMessage());
				if (thrownError == null) thrownError = e.getMessage();
				// Shows the generic failure text followed by the translated server message, or the
				// message itself for an unknown key.
				SC.say(label + "<BR>" + thrownError);
			}
			
			@Override
			public void onSuccess(String result) {
				// The confirmation and both refreshes wait 2000 ms, and the loading window stays
				// open until then.
				Timer timer = new Timer() {
					  public void run() {
						String label = UILang.get("ST000867");
						if (label == null) label = "Die Buchung wurde übernommen!";
						SC.say(label);
						lw.hide();
						dbg.UpdateGridData(date);
						MonthOVView.getInstance().UpdateAllGrids(date);
					  }
					};
				timer.schedule(2000);
			} 
		};
		// The third argument packs four fields as "<day>#<time>#<remark>#<logged-in user>", and
		// the record number goes separately.
		rpc.putBookingMa(ncusid,dbfct,dbdate + "#" + dbtime + "#" + remark + "#" + maid,recnum,callback);
	}
}
