/*
 * Defines a report inside the report generator window: a name, a type and the field rows edited in
 * the ReportGeneratorGrid singleton. Save collects the grid's rows, the selected radio value (or
 * "T") and the name, then sends them through writeReport. On success the loading window is hidden
 * and ReportGeneratorView is refreshed. Cancel destroys the ReportGeneratorWindow singleton. The
 * form registers itself as a singleton, so getInstance returns the form built most recently.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.ReportGeneratorView;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.ReportGeneratorGrid;
import com.dalvilor.smarttimeplus.client.widgets.ReportGeneratorWindow;
import com.dalvilor.smarttimeplus.shared.AppException;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.RadioGroupItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.Map;

public class ReportGeneratorForm extends DynamicForm {
    private ButtonItem addButton;
    private ButtonItem newListButton;
    private ButtonItem saveButton;
    private ButtonItem abort;
    private ButtonItem delButton;
    public TextItem saveName;
    private RadioGroupItem radioGroupItem;
	private Map<String,String> UILang = null;	
	private static ReportGeneratorForm instance = null;
	private DBConnAsync rpc; 
	
	/**
	 * Creates the form lazily when none has been built yet.
	 */
	public static ReportGeneratorForm getInstance(){
		if(instance == null) instance = new ReportGeneratorForm();
		return instance;	
	}
	
    public ReportGeneratorForm() {
    	
    	// Registered at once, so getInstance during or after construction returns this form.
    	instance = this;
    	UILang = (Map<String,String>) ClientSession.getObject("UILang");
    	

    	setNumCols(4);
    	
    	setMargin(0);
    	setWidth100();
    	setCellPadding(10);        
    	setAutoFocus(false);
    	// Places titles above their fields, so each item uses only its own column in the
    	// four-column layout.
    	setTitleOrientation(TitleOrientation.TOP);
    	
    	String label = UILang.get("ID000000");
        if(label == null) label = "Feld hinzufügen";
    	
    	// Its click handler calls onAdd, which opens a new editing row in the grid.
    	addButton = new ButtonItem();
        addButton.setTitle(label);
        addButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "add.png");
        addButton.setPrompt(label);   
        addButton.setEndRow(true);
        addButton.setStartRow(true);
        addButton.setWidth(120);
        addButton.setAlign(Alignment.LEFT);
        
        addButton.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) { 
            	onAdd();
            } 
        });
        
        
        label = UILang.get("ID000244");
        if(label == null) label = "Bezeichner";
        saveName = new TextItem("name", label);
        saveName.setWidth(360);
        saveName.setColSpan(3);
        
        radioGroupItem = new RadioGroupItem();  
        // The chosen string itself becomes the report type sent to the server.
        radioGroupItem.setValueMap("Summen", "Auflistung");  
        radioGroupItem.setShowTitle(false);
        radioGroupItem.setEndRow(true);
        
        label = UILang.get("BBOK");
        if(label == null) label = "Speichern";
        saveButton = new ButtonItem("save", label); 
        saveButton.setStartRow(true); 
        saveButton.setEndRow(false);
        saveButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "ok.png");
        saveButton.setWidth(120);
        // saveList declares AppException, so the handler has to catch it, and here it is only
        // printed to the stack trace.
        saveButton.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) { 
           		try {
					saveList();
				} catch (AppException e) {
					e.printStackTrace();
				}
            } 
        });
        
        
        label = UILang.get("ID000130");
        if(label == null) label = "Abbrechen";
        // The label is passed as the item's name, and the button stays on the same row as save
        // because startRow is false.
        abort = new ButtonItem(label); 
        abort.setStartRow(false);
        abort.setIcon(SmartTimePlus.getInstance().layoutImgPath + "cancel.png");
        abort.setWidth(115);
        abort.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) { 
            	abortAndClose();
            } 
        });
        
        // Sets the items on the form in the order name, save, cancel.
        setFields(saveName, saveButton, abort);        

    }
    
    
    
    /**
     * Starts a new row for editing in the ReportGeneratorGrid singleton.
     */
    private void onAdd(){
    	ReportGeneratorGrid rgg = ReportGeneratorGrid.getInstance();
    	rgg.startEditingNew();
    }
    
    private void saveList() throws AppException {   
      	final LoadingWindow lw = LoadingWindow.getInstance();
      	lw.ShowWindow();      	
      	ReportGeneratorGrid rgg = ReportGeneratorGrid.getInstance();
      	// Reads every field row from the grid at the moment of saving, as a two-dimensional string
      	// array.
      	String fields[][] = rgg.getAllListFields();
      	String type = radioGroupItem.getValueAsString();
      	// When no radio option is chosen, the type is "T". Choosing "Summen" sends "Summen"
      	// instead.
      	if(type == null) type = "T";
      	String name = saveName.getValueAsString();
    	rpc = GWT.create(DBConn.class);
    	AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
    	      public void onFailure(Throwable e) {
    	    	  GWT.log(e.getMessage());
		    	  // The exception message is looked up as a UILang key before it is shown through
		    	  // the main application's error button.
		    	  String thrownError = UILang.get(e.getMessage());
		    	  SmartTimePlus stp = SmartTimePlus.getInstance();
		    	  stp.ShowErrorButton(thrownError);
    	    	  lw.hide();
    	      } 
    	      public void onSuccess(Boolean result) {
    	    	  lw.hide();
    	    	  // Refreshes the generator view so it reflects the saved report.
    	    	  ReportGeneratorView.getInstance().refresh();
    	      
    	      }
        };
        
        rpc.writeReport(name, type, fields, callback);
     }
    
    
    /**
     * Closes the whole generator window through its singleton and not only this form.
     */
    public void abortAndClose(){
    	ReportGeneratorWindow rgw = ReportGeneratorWindow.getInstance();
    	rgw.destroy();
    }
    
}
