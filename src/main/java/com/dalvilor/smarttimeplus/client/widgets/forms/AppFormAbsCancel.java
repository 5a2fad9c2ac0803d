/*
 * Lets the user pick a cancellable absence and submit it with an optional remark. The constructor
 * builds the form and calls fillAbsentList for the logged-in user and today. The getAbsent
 * callback fills the select with one entry per absence and shows a placeholder text, remembered in
 * labelabsence. setSpecificAbsence reloads the list for a given user and date and preselects one
 * record. saveToDBandGrid refuses the placeholder, sends the chosen record id through
 * writeApplications, and on success refreshes the application views and destroys the form window.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.ApplicationView;
import com.dalvilor.smarttimeplus.client.views.Dashboard;
import com.dalvilor.smarttimeplus.client.widgets.AppFormWindow;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppFormAbsCancel extends DynamicForm {
	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	private SelectItem absence;
	private ArrayList<String[]> dbdata = new ArrayList<String[]>();
	private TextAreaItem description;
	private ButtonItem saveButton;
	/**
	 * Holds the text currently shown as the select's placeholder or 'none found' message;
	 * saveToDBandGrid treats any value containing it as no selection.
	 */
	private String labelabsence;
	/**
	 * Record id to select once the asynchronously loaded list contains it; set only by
	 * setSpecificAbsence.
	 */
	private String preselected = null;
		
	public AppFormAbsCancel(){
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		setMargin(25);
		setNumCols(4);
		setCellPadding(5);
	    setAutoFocus(false);
		labelabsence = UILang.get("ID000057");
		if (labelabsence == null) labelabsence = "Abwesenheit";
		absence = new SelectItem("absence",labelabsence);
	    absence.setColSpan(4);
	    absence.setWidth(300);
	    absence.setDefaultToFirstOption(true);
	    absence.addChangedHandler(new ChangedHandler() {
            public void onChanged(ChangedEvent e) {
            	// Picking an entry removes any error left by a refused save.
            	clearFieldErrors("absence", true);
            }
        });
		String label = UILang.get("ID000383");
		if (label == null) label = "Anmerkung";
		description = new TextAreaItem(label);
	    description.setWidth(300);
	    description.setRowSpan(3);
	    description.setColSpan(4);
	    label = UILang.get("BBOK");
	    if (label == null) label = "Übernehmen";
	    saveButton = new ButtonItem("saveItem", label);
	    saveButton.setAlign(Alignment.RIGHT);
	    saveButton.setWidth(100);
	    saveButton.setColSpan(2);
	    saveButton.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) {  
            	saveToDBandGrid();
            }  
	    });
		setFields(absence,description,saveButton);
		setColWidths(100,200,100,200);
	    
	    
	    String maid = (String) ClientSession.getObject("authuserid");
	    fillAbsentList(maid,null);

	}
	private void fillAbsentList(String maid, String date){
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		String heute = date;
		// Without a date, the list is queried for today, formatted as yyyyMMdd.
		if (heute == null){ 
			DateTimeFormat dbdate = DateTimeFormat.getFormat("yyyyMMdd");
			heute = dbdate.format(new Date(System.currentTimeMillis()));
		}
    	rpc = (DBConnAsync) GWT.create(DBConn.class);
    	final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
        AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
        	
        	public void onFailure(Throwable e) {
        		lw.hide();
        		GWT.log(e.getMessage());
        		String thrownError = UILang.get(e.getMessage());
        		SmartTimePlus stp = SmartTimePlus.getInstance();
        		stp.ShowErrorButton(thrownError);
    			absence.clearValue();
				String label = UILang.get("ID000787");
				if (label == null) label = "Keine stornierbaren Abwesenheiten gefunden.";
				absence.setValue(label);
				labelabsence = label;
            }

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				absence.clearValue();
				if (result.isEmpty()){
					String label = UILang.get("ID000787");
					if (label == null) label = "Keine stornierbaren Abwesenheiten gefunden.";
					// The empty map removes any earlier entries, so only the message remains
					// shown.
					absence.setValueMap(listValues);
					absence.setValue(label);
					labelabsence = label;
					lw.hide();
					return;
				}
        	    for(String[] row: result) {
        	    	// Each row is keyed by its first column, the record id saved later, and shown
        	    	// as columns 1 to 3 joined by ' - '; a row {"17","A","B","C"} appears as 'A -
        	    	// B - C' with value 17.
        	    	listValues.put(row[0],row[1]+" - "+row[2]+" - "+row[3]);
        	    }
				absence.setValueMap(listValues);
				String label = UILang.get("ID000801");
				if (label == null) label = "Abwesenheit auswählen...";
				labelabsence = label;
				absence.setValue(label);
				// The placeholder is set first, so it stays shown when preselected is null or not
				// in the loaded list.
				if (preselected != null && listValues.containsKey(preselected)) absence.setValue(preselected);
				lw.hide();
			}
		};
        rpc.getAbsent(maid,heute,callback);
	}
	public void setSpecificAbsence(String maid, String date, String recnum){
		preselected = recnum;
		fillAbsentList(maid,date);
		// The callback clears this value when the list arrives; the preselected field is what
		// selects the record again after loading.
		absence.setValue(recnum);
	}
	public void saveToDBandGrid(){
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		final Tools t = new Tools();
		String recid = absence.getValueAsString();
    	// The single row pairs a fixed "0" with the chosen record id and is sent together with the
    	// remark and the value 9.
    	String[] dbfield = {"0",recid}; 
    	dbdata.add(dbfield);
    	// Disabling blocks repeated clicks while the request runs; each outcome below enables the
    	// button again.
    	saveButton.disable();
    	// A value containing labelabsence means the placeholder or the 'none found' message is
    	// still shown, so the save is refused.
    	if (recid.contains(labelabsence)){
    		setFieldErrors("absence", "Bitte eine gültige Abwesenheit wählen!",true);
    		dbdata.clear();
    		saveButton.enable();
    		lw.hide();
    	}
    	else{
		    AsyncCallback<String> callback = new AsyncCallback<String>() {

			public void onFailure(Throwable e) {
				lw.hide();
	    		GWT.log(e.getMessage());
	    		String thrownError = UILang.get(e.getMessage());
	    		if (thrownError == null) thrownError = e.getMessage();
				SC.say(thrownError);
				// dbdata is cleared on every outcome, so the next save sends only its own row.
				dbdata.clear();
		 		saveButton.enable();
				}

			@Override
			public void onSuccess(String result) {
				dbdata.clear();
		 		saveButton.enable();
				lw.hide();
				ApplicationView appview = ApplicationView.getInstance();
				appview.updateOwn();
				AppFormWindow appwin = AppFormWindow.getInstance();
				appwin.destroy();
				Dashboard dashboard = Dashboard.getInstance();
				// The dashboard may not exist. When it does, its application list is reloaded for
				// the logged-in user.
				if (dashboard != null) dashboard.mawidget.getApps((String) ClientSession.getObject("authuserid"));
				}
			};
		    rpc.writeApplications(dbdata, 9, description.getValueAsString(), callback);
    	}
	}
}
