/*
 * Builds an absence entry form with a name, start and end dates, a function code list and a save
 * button, placed at absolute positions chosen by the mask id given to the constructor. The
 * constructor stores the newest form as the static instance and loads the function codes over RPC
 * into the select list and into a map of each code's first abscalc character. Changing the code
 * enables or disables the time field from that map, and for the two known masks it writes the
 * chosen code into the year overview view's selectedmc. Saving hands the work to that view's
 * SaveAbsence and then resets this form.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.YearOVView;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.FormLayoutType;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.DateItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SaveAbsenceForm  extends DynamicForm {

	private  Map<String, String> UILang = null;
	private DBConnAsync rpc;
	private SelectItem fct;
	private TextItem time;
	private TextItem name;
	private TextAreaItem description;
	private DateItem start;
	private DateItem end;
	private ButtonItem saveButton;
	/**
	 * Filled by the function code callback and read by checkFCTforTime; it stays empty until the
	 * RPC succeeds.
	 */
	private Map<String, String> fctabscalc = new HashMap<String, String>();
	/**
	 * Picks the field layout and decides whether function code changes and saves reach YearOVView;
	 * any other value leaves the form without fields.
	 */
	private String MASKID = "";
	/**
	 * Each constructor call overwrites this, so getInstance returns the form built last, or null
	 * before any form is built.
	 */
	private static SaveAbsenceForm instance = null;

	
	 public static SaveAbsenceForm getInstance(){
	    return instance;
	 }

	 
	// constructor 
	 public SaveAbsenceForm(String mask) {

		 	instance = this;
	       
	       // get the language
	       UILang = (Map<String, String>)ClientSession.getObject("UILang");

			setMargin(25);  // Margins
			setNumCols(4);
			setCellPadding(5);
			setAutoFocus(false);
			setWidth(320);
			setItemLayout(FormLayoutType.ABSOLUTE);
			
			MASKID = mask;

			String label = UILang.get("ID000478");
			if (label == null) label = "Name";
			name = new TextItem("name", label);
			name.setWidth(200);
			name.setLeft(20);
			name.disable();

			
			// setup start and end date field
			DateDisplayFormat dateDisplayFormat = DateDisplayFormat.TOEUROPEANSHORTDATE;
			label = UILang.get("ID000010");
			if (label == null) label = "Beginn";
			start = new DateItem("startDate", label);
			
			label = UILang.get("ID000011");
			if (label == null) label = "Ende";
			end = new DateItem("endDate", label);

			start.setUseTextField(true);
			start.setWidth(150);
			start.setColSpan(4);	
			start.setLeft(20);
			start.setDisplayFormat(dateDisplayFormat);
			start.setDateFormatter(dateDisplayFormat);
			// Both dates start on today's client date until setStart or setEnd replaces them.
			start.setValue(new Date(System.currentTimeMillis()));
			start.addChangedHandler(new ChangedHandler() {	
				@Override
				public void onChanged(ChangedEvent e) {
					// clear errors
					clearFieldErrors("startDate", true);			

				}
			});

			end.setUseTextField(true);
			end.setWidth(150);
			end.setColSpan(4);	
			end.setLeft(20);
			end.setTop(50);
			end.setDisplayFormat(dateDisplayFormat);
			end.setDateFormatter(dateDisplayFormat);
			end.setValue(new Date(System.currentTimeMillis()));
			end.addChangedHandler(new ChangedHandler() {	
				@Override
				public void onChanged(ChangedEvent e) {
					// clear errors
					clearFieldErrors("endDate", true);	
				}
			});
		
			// time field, disabled until a function code allows it
			label = UILang.get("ID000478");
			if (label == null) label = "Zeit";
			time = new TextItem("time", label);
			time.setMask("00:00");
			time.setWidth(50);
			time.disable();
			
			// function codes
			label = UILang.get("ID000084");
			if (label == null) label = "Funktionscode";
			fct = new SelectItem("fct", label); 
			fct.setColSpan(4);
			fct.setWidth(200);
			fct.setDefaultToFirstOption(true);
			fct.setTop(100);
			fct.setLeft(20);
			// The load is asynchronous, so the list and fctabscalc stay empty until the callback
			// arrives; 6 is passed through as the type to getFctCodes.
			fillFctList(6);	// fill the function code combo
			fct.addChangedHandler(new ChangedHandler() {
				
				@Override
				public void onChanged(ChangedEvent arg0) {
					// check depending on the function
					checkFCTforTime();
				
					// clear check
					clearFieldErrors("fct", true);
					
					switch (MASKID) {
					case "MASK000002":
						// The value map keys are code strings, so parseInt turns, for example, "0"
						// from the placeholder into 0.
						YearOVView.getInstance().selectedmc = Integer.parseInt(fct.getValueAsString());
						break;
					case "MASK000003":
						YearOVView.getInstance().selectedmc = Integer.parseInt(fct.getValueAsString());
						break;
					}			
				}
			});
					
			// description input field
			label = UILang.get("ID000383");
			if (label == null) label = "Anmerkung";
			description = new TextAreaItem(label);
			description.setWidth(300);
			description.setRowSpan(3);
			description.setColSpan(4);

			// Button for Save
			label = UILang.get("BBOK");
			if (label == null) label = "\u00dcbernehmen";
			saveButton = new ButtonItem("saveItem", label);
			saveButton.setAlign(Alignment.LEFT);
			saveButton.setWidth(120);
			saveButton.setColSpan(3);
			saveButton.setLeft(20);
			saveButton.setTop(150);
			
			saveButton.addClickHandler(new ClickHandler() {
				
				@Override
				public void onClick(ClickEvent event) {
					saveToDBandGrid();		
				}
			});
			
			// adapt the form and items depending on the mask
			switch (MASKID) {
			case "MASK000002":
				end.setTop(50);
				fct.setTop(100);
				saveButton.setTop(150);
				setFields(start, end, fct,saveButton);
				break;
			case "MASK000003":
				start.setTop(50);
				end.setTop(100);
				fct.setTop(150);
				saveButton.setTop(200);
	
				setFields(name,start, end, fct,saveButton);
				break;

			}
					
			
				
			// One width for each of the four columns set by setNumCols.
			setColWidths(100,200,100,200);



	       
	}
	 
	 /**
	  * Expects eight digits, year then month then day; DateTimeFormat.parse throws
	  * IllegalArgumentException on text it cannot parse.
	  */
	 public void setStart(String date) {
		// parse date given as yyyyMMdd
			DateTimeFormat format = DateTimeFormat.getFormat("yyyyMMdd");	
			Date startdate = format.parse(date);
			start.setValue(startdate);
	}

	 
	 public void setEnd(String date) {
		// parse date given as yyyyMMdd
			DateTimeFormat format = DateTimeFormat.getFormat("yyyyMMdd");	
			Date enddate = format.parse(date);
			end.setValue(enddate);
	}

	/**
	 * Converts the European short date the field shows, not its Date value, so a date typed but
	 * not yet accepted follows the shown text.
	 */
	public String getStart() {
		Tools tool = new Tools();
		String dbsdate = tool.convertToOutputDB(start.getDisplayValue());
				
		return dbsdate;
	}
	
	public String getEnd() {
		Tools tool = new Tools();
		String dbsdate = tool.convertToOutputDB(end.getDisplayValue());
		
		return dbsdate;
	}
	
	/**
	 * Stored as a string to match the value map keys; redraw refreshes the entry shown.
	 */
	public void setFct(int code) {
		fct.setValue(String.valueOf(code));
		fct.redraw();
	}
	
	public void setName(String ename) {
		name.setValue(ename);
	}
	
	
	/**
	 * Each call makes a new RPC proxy in rpc and shows the shared loading window, which both
	 * callback branches hide.
	 */
	private void fillFctList(int type) {
		// creates a loading screen
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		
			
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();

		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() 
		{
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				lw.hide();
				// The failure message is used as a UILang key to get the text shown by the error
				// button.
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {	
				String label = UILang.get("ID000802");
				if (label == null) label = "Funktionscode w\u00e4hlen...";
				// The placeholder keyed "0" is put first, and LinkedHashMap keeps insertion order,
				// so it heads the list.
				listValues.put("0", label);
				for (String[] row:result) {	
					// Each row is read as code, label and abscalc; only the first character of
					// abscalc is kept, so "52" is stored as "5".
					listValues.put(row[0], row[1]);
					// function code and abscalc is needed for time
					fctabscalc.put(row[0], row[2].substring(0, 1));
				}
				fct.setValueMap(listValues);
				// Selects the placeholder after every load.
				fct.setValue(0);
				
				lw.hide();
			}
		};
		// sending the data using async
		rpc.getFctCodes(type, callback);
	}

	
	
	/**
	 * Example: abscalc "5" or "6" enables time; the placeholder "0" has no map entry, so get
	 * returns null and time stays disabled.
	 */
	private void checkFCTforTime() {
		// time is only enabled for function codes with abscalc 5 or 6
		
		String code = fct.getValueAsString();
		String abscalc = fctabscalc.get(code);
		
		if (!"5".equals(abscalc) && !"6".equals(abscalc)){
			time.disable();			
		} else 
			time.enable();
	}
	
	/**
	 * Order matters: the button is disabled before the view saves, the form is reset after, then
	 * the button and loading window are restored.
	 */
	public void saveToDBandGrid() {
		
		
		// creates a loading screen
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		
		new Tools(); 
		
		// save the entry through the view of the current mask
		
		saveButton.disable();
		
		// Both known masks save through the YearOVView instance; any other mask saves nothing but
		// is still reset.
		switch (MASKID) {
		case "MASK000002":
			YearOVView.getInstance().SaveAbsence();
						
			break;
		case "MASK000003":
			YearOVView.getInstance().SaveAbsence();
			break;
		}
		
		// reset all fields of this form
		this.reset();
		
		saveButton.enable();
		
		// waiting is over 
		lw.hide();
	}

}
