/*
 * A SmartGWT form for entering a signed hours:minutes correction on a chosen day for the account
 * row currently selected in DailyAccountsGrid. The arrow buttons move the date field one day at a
 * time. Each step clears the correction and reloads the grid for the new day in yyyyMMdd form.
 * Saving strips and remembers the sign, validates and converts the time, and sends the user id,
 * day, signed time and row name through the DBConn RPC service. On success the grid is reloaded
 * for the same day. Each constructor stores itself in a static field so other widgets can reach
 * the most recent form.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.datepicker.client.CalendarUtil;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.DailyAccountsGrid;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.DateItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.Date;
import java.util.Map;

public class AccountCorrectionForm extends DynamicForm {
	private TextItem time;
	private ButtonItem saveButton;
	private ButtonItem prevButton;
	private ButtonItem nextButton;
	private DateItem actday;
	private Tools tool = new Tools();
	/**
	 * Overwritten by every constructor, so getInstance returns the form built last, or null if
	 * none has been built yet.
	 */
	private static AccountCorrectionForm instance = null;
	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	
	/**
	 * Statische Methode, um das Singleton zurückzuliefern
	 * @return AccountCorrectionForm
	 */
	public static AccountCorrectionForm getInstance() {
		return instance;
	}
	
	public AccountCorrectionForm() {
		// Only registers this object as the shared instance; none of the form items are created
		// here.
		instance = this;
	}
	
	public AccountCorrectionForm(String date) {
		instance = this;
		// Labels are looked up in this session map by key, and each lookup falls back to a
		// built-in German text when the key is absent.
		UILang = (Map<String, String>)ClientSession.getObject("UILang");

		setNumCols(4);
		setCellPadding(10);
		setAutoFocus(false);
		setWidth100();
		
		String label = UILang.get("ST000900");
		if (label == null) label = "Kontenkorrektur";
		setGroupTitle(label);
		setIsGroup(true);
		setAttribute("groupBorderCSS", "1px solid lightgray", true);
		
		DateDisplayFormat dateDisplayFormat = DateDisplayFormat.TOEUROPEANSHORTDATE;
		// TextField für das aktuelle Datum
		label = UILang.get("ID000271");
		if (label == null) label = "Datum";
		actday = new DateItem(label);
		actday.setUseTextField(true);
		actday.setWidth(160);
		actday.setDisplayFormat(dateDisplayFormat);
		actday.setDateFormatter(dateDisplayFormat);
		actday.setShowTitle(false);
		DateTimeFormat inFormat = DateTimeFormat.getFormat("dd.MM.yyyy");
		// The date argument must be day.month.four-digit-year text; DateTimeFormat.parse throws
		// IllegalArgumentException for anything it cannot read, so the form is not built.
		Date realdate = inFormat.parse(date);
		actday.setValue(realdate);
		
		// Einen Tag zurück Button
		prevButton = new ButtonItem();
		label = UILang.get("ID000073");
		if (label == null) label = "Vortag";
		prevButton.setPrompt(label);
		prevButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_left.png");
		prevButton.setBaseStyle("toolStripButton");
		prevButton.setWidth(25);
		prevButton.setAlign(Alignment.RIGHT);
		prevButton.setEndRow(false);
		prevButton.setStartRow(false);
		prevButton.addClickHandler(new ClickHandler(){
			 @Override
			public void onClick(ClickEvent event) {
				 OnPrevButton();
		   }
		  });
		
		// Einen Tag vor Button
		nextButton = new ButtonItem();
		label = UILang.get("ID000061");
		if (label == null) label = "Nächster";
		nextButton.setPrompt(label);
		nextButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_right.png");
		nextButton.setBaseStyle("toolStripButton");
		nextButton.setWidth(25);
		nextButton.setAlign(Alignment.LEFT);
		nextButton.setEndRow(true);
		nextButton.setStartRow(false);
		nextButton.addClickHandler(new ClickHandler(){
			 @Override
			public void onClick(ClickEvent event) {
				 OnNextButton();
		   }
		  });

		// TextField für die Korrektur
		label = UILang.get("ID000088");
		if (label == null) label = "Korrektur";
		time = new TextItem("time", label);
		// Only digits, colon, plus and minus can be typed, so a value may carry a leading sign
		// that saveToDBandGrid strips again.
		time.setKeyPressFilter("[0-9:+-]");
		time.setWidth(90);
		time.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent e) {
				// Any edit removes an error left by an earlier failed save.
				clearFieldErrors("time", true);
			}
		});
		
		// Button zum Übernehmen
		label = UILang.get("BBOK");
		if (label == null) label = "Übernehmen";
		saveButton = new ButtonItem("saveItem", label);
		saveButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "ok.png");
		saveButton.setAlign(Alignment.RIGHT);
		saveButton.setWidth(160);
		saveButton.addClickHandler(new ClickHandler(){
			 @Override
			public void onClick(ClickEvent event) {
				 saveToDBandGrid();
		   }
		  });
		// With four columns, the first row holds previous, date, next and correction, and the save
		// button starts its own row spanning all four.
		saveButton.setStartRow(true);
		saveButton.setColSpan(4);
		
		// Tabelle aufbauen
		setFields(new FormItem[] {prevButton,actday, nextButton, time,saveButton});		
		Object[] colwidths = {50,70,100,50};
		setColWidths(colwidths);
	}
	
	public void saveToDBandGrid() {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		// read data from DailyAccountsGrid and store in to DB
		rpc = (DBConnAsync)GWT.create(DBConn.class);
		
		Date datum = (Date) actday.getValueAsDate();
		DateTimeFormat dbdateformat = DateTimeFormat.getFormat("yyyyMMdd");
		final String dbdate = dbdateformat.format(datum);
		String displayTime = time.getDisplayValue();
		// A leading "+" is dropped and a leading "-" is kept aside in modifier, so "-1:30" becomes
		// "1:30" with modifier "-". "+0:45" or "0:45" both become "0:45" with no modifier, so an
		// unsigned value counts as positive.
		String modifier = "";
		if(displayTime.startsWith("+")) {
			displayTime= displayTime.substring(1);
		} else {
			if(displayTime.startsWith("-")) {
				modifier = "-";
				displayTime= displayTime.substring(1);
			}
		}
		// Only hours:minutes as the mask gives them are converted; a null result (an empty or
		// malformed value) shows the error, and no RPC is sent.
		String dbtime = displayTime.matches("[0-9]{1,3}:[0-9]{2}") ? tool.convertToDBTime(displayTime,false) : null;
		if(dbtime == null) {
			setFieldErrors("time", "Der eingegebene Wert ist ungültig.", true);
			lw.hide();
		} else {
			// The sign is put back in front of the converted value, so a negative entry reaches
			// the server with a leading "-".
			dbtime = modifier + dbtime;
			DailyAccountsGrid dag = DailyAccountsGrid.getInstance();
	
			// get data from Grid
			if (dag.getSelectedRecord() == null) {
				lw.hide();
				return;
			}
			String col = dag.getSelectedRecord().getAttribute("name");
			
			// get user id
			String maid = (String) ClientSession.getObject("currentuserid");
			if(maid == null || maid.isEmpty()) {
				maid = (String) ClientSession.getObject("authuserid");
			}
			// The server call receives the fields in this fixed order: user id, yyyyMMdd day,
			// signed time, row name.
			String[] dbfield = {maid,dbdate,dbtime,col};
			
			// Disabled while the call is in flight so a second click cannot send the same
			// correction again; both callback branches enable it again.
			saveButton.disable();
			AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
				public void onFailure(Throwable e) {
					lw.hide();
					GWT.log(e.getMessage());
					// The exception message is used as a language key. An unknown key shows the
					// message itself.
					String thrownError = UILang.get(e.getMessage());
					if(thrownError == null) thrownError = e.getMessage();
					SC.say(thrownError);
					saveButton.enable();
				}
				
				@Override
				public void onSuccess(Boolean result) {
					lw.hide();
					DailyAccountsGrid dag = DailyAccountsGrid.getInstance();
					dag.UpdateGridData(dbdate);
					saveButton.enable();
				} 
			};
			rpc.writeAccountData(dbfield,callback);
		}			    	     
	}
	
	/**
	 * addDaysToDate changes the Date object in place, so that same object is written back. Because
	 * the step works on the Date itself, month and year boundaries roll over.
	 */
	public void OnNextButton() {
		// get new date
		Date date = actday.getValueAsDate();
		CalendarUtil.addDaysToDate(date, 1);
		actday.setValue(date);
		// clear time field
		time.clearValue();

		DateTimeFormat dbdate = DateTimeFormat.getFormat("yyyyMMdd");
		String datum = dbdate.format(date);
		// update grid
		DailyAccountsGrid dag = DailyAccountsGrid.getInstance();
		dag.UpdateGridData(datum);
	}

	public void OnPrevButton() {
		// get new date
		Date date = actday.getValueAsDate();
		CalendarUtil.addDaysToDate(date, -1);
		actday.setValue(date);
		// clear time field
		time.clearValue();
		DateTimeFormat dbdate = DateTimeFormat.getFormat("yyyyMMdd");
		String datum = dbdate.format(date);
		// update grid
		DailyAccountsGrid dag = DailyAccountsGrid.getInstance();
		dag.UpdateGridData(datum);
	}

	/**
	 * A value without "-" and shorter than six characters gets a "+" prefix, so "1:30" becomes
	 * "+1:30". "-0:15" and the six-character "100:00" are set unchanged.
	 */
	public void setTimeValue(String strtime) {
		if(!(strtime.contains("-")) && (strtime.length()<6)) {
			strtime="+"+strtime;
		}
		time.setValue(strtime);
	}
}
