/*
 * Shows a combobox of all stored reports and passes the chosen one to the ReportListView
 * singleton. fillLists loads the entries through getReports, with no user id, and puts a
 * placeholder with key "0" in front. A change of the selection calls getListAndShow, which either
 * resets the view's interface for the placeholder or asks the view to show the chosen report by id
 * and label. Like the other forms, it registers itself as a singleton reached through getInstance.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.ReportListView;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.SearchForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ReportListSelectForm extends SearchForm{
    private Map<String,String> UILang  = null;
    private ComboBoxItem listName;
    private ButtonItem newReport;
    private HandlerRegistration bHandle;
    /**
     * Holds the newest form, because each constructor call overwrites it.
     */
    private static ReportListSelectForm instance = null;
    private DBConnAsync rpc; 

    
    public ReportListSelectForm() {
    	
    	// Set before fillLists so getInstance returns this form during construction.
    	instance = this;
    	UILang = (Map<String,String>) ClientSession.getObject("UILang");
    	
        setCellPadding(8);
        setNumCols(4);
        setAlign(Alignment.LEFT);
        setWidth(380);
        
        String label = UILang.get("ID000077");
        if(label == null) label = "Listen";
        listName = new ComboBoxItem("savedLists");
        listName.setTitle(label);
        listName.setPickListWidth(350);
        listName.setWidth(350);
        listName.setTitleColSpan(2);
        // Every change of the selection opens the chosen report in the list view.
        listName.addChangedHandler(new ChangedHandler() {  
            @Override  
            public void onChanged(ChangedEvent event) {
               getListAndShow();
            }  
        });
        
        setItems(listName);
        
        // Starts the asynchronous load, so the combobox stays empty until the RPC answers.
        fillLists();
    }
    
    /**
     * Creates the form lazily on first use.
     */
    public static ReportListSelectForm getInstance(){
		if(instance == null) instance = new ReportListSelectForm();
		return instance;	
	}
    
    public void fillLists(){
    	
    	final LoadingWindow lw = LoadingWindow.getInstance();
    	lw.ShowWindow();
    	
    	rpc = GWT.create(DBConn.class);
    	// A new insertion-ordered map for each call keeps the placeholder first and drops entries
    	// from earlier loads.
    	final LinkedHashMap<String,String> listValues = new LinkedHashMap<String,String>();
    	
    	AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
    		
    		public void onFailure(Throwable e) {
    			  GWT.log(e.getMessage() );
    			  lw.hide();
    			  String thrownError = UILang.get(e.getMessage());
    	    	  SmartTimePlus stp = SmartTimePlus.getInstance();
    	    	  stp.ShowErrorButton(thrownError);
    	      } 
    		
    		 @Override
    		 public void onSuccess(ArrayList<String[]> result) {	
	    	
		    	String label = UILang.get("ST000884");
		        if(label == null) label = "Listendefiniton laden ...";
		        // Key "0" marks the placeholder that getListAndShow treats as "no report".
		        listValues.put("0", label);
    	
		        Iterator<String[]> iterator = result.iterator();
		        while(iterator.hasNext()) {
		        	String[] item = iterator.next();
		        	// item[0] is the report id and item[1] its label. A repeated id keeps its
		        	// first position with the last label.
		        	listValues.put(item[0], item[1]);	
		        }
		        
		        listName.setValueMap(listValues);
		        // Resets the combobox to the placeholder after each reload.
		        listName.setValue(0);
		       
		        lw.hide();

    		 }
    	};
    	
    	rpc.getReports(callback);
    	
    }
    
    /**
     * Shows the loading window and then hands the selection to ReportListView, which does the
     * actual loading.
     */
    public void getListAndShow(){
      	
    	final LoadingWindow lw = LoadingWindow.getInstance();
    	lw.ShowWindow();
    	
     	rpc = GWT.create(DBConn.class);
     	
     	// The id is compared with "0" directly, so this expects the combobox to hold a value
     	// whenever it changes.
     	String id = listName.getValueAsString();
     	// The visible label goes along with the id so the view can show the report's name without
     	// another lookup.
     	String name = listName.getDisplayValue();
     	
     	// The placeholder resets the view's interface, and any other id asks the view to show that
     	// report with its label.
     	if(id.equals("0")){
			ReportListView rlv = ReportListView.getInstance();
			rlv.initInterface();
		}else{			 
			ReportListView rlv = ReportListView.getInstance();	
			rlv.UpdateList(id, name);
		}
    	
    }
}
