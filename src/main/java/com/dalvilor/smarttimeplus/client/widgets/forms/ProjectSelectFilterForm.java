/*
 * Shows a combobox of the current user's saved project-report filters and applies the chosen one
 * to the shared ProjectReportFilterForm. fillLists loads the entries through getStoredLists for
 * the session's authuserid and puts a placeholder with key "0" in front. Picking an entry calls
 * getFilterSetFilter, which clears the filter form and, unless the placeholder was chosen, loads
 * the stored values through loadEvalList and writes them back field by field. The class is used as
 * a singleton through getInstance, and other forms call fillLists on it after a save.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.ProjectReportGrid;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.SearchForm;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectSelectFilterForm extends SearchForm{
    private Map<String,String> UILang  = null;
    private ComboBoxItem listName;
    /**
     * Holds the form that getInstance returns, and each constructor call overwrites it with the
     * newest form.
     */
    private static ProjectSelectFilterForm instance = null;
    private DBConnAsync rpc; 

    
    public ProjectSelectFilterForm() {
    	
    	// Set before fillLists runs, so code reached during construction that calls getInstance
    	// gets this form and does not build a second one.
    	instance = this;
    	UILang = (Map<String,String>) ClientSession.getObject("UILang");
    	
        setCellPadding(8);
        setNumCols(4);
        setAlign(Alignment.LEFT);
        setWidth(418);
        
        String label = UILang.get("ID000077");
        if(label == null) label = "Listen";
        listName = new ComboBoxItem("savedLists");
        listName.setTitle(label);
        listName.setPickListWidth(350);
        listName.setWidth(350);
        listName.setTitleColSpan(2);
        // Every change of the selection loads the chosen filter into the report filter form.
        listName.addChangedHandler(new ChangedHandler() {  
            @Override  
            public void onChanged(ChangedEvent event) {
               getFilterSetFilter();
            }  
        });
        
        setItems(listName);
        
        // The combobox is filled asynchronously, so right after construction it may still be
        // empty.
        fillLists();
    }
    
    /**
     * Creates the form lazily on first use.
     */
    public static ProjectSelectFilterForm getInstance(){
		if(instance == null) instance = new ProjectSelectFilterForm();
		return instance;	
	}
    
    /**
     * Asks the ProjectReportGrid singleton to reload its rows.
     */
    public void showProjData(){
		ProjectReportGrid prg = ProjectReportGrid.getInstance();
		prg.fillGrid();
	}
    
    public void fillLists(){
    	final LoadingWindow lw = LoadingWindow.getInstance();
    	lw.ShowWindow();
    	rpc = GWT.create(DBConn.class);
    	String maid = (String) ClientSession.getObject("authuserid");
    	// A LinkedHashMap keeps insertion order, so the placeholder stays first and the server's
    	// rows keep their order. A new map for each call means entries from an earlier fill are
    	// dropped.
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
		        // Key "0" is the placeholder that getFilterSetFilter treats as "no saved filter".
		        listValues.put("0", label);
    	
		        Iterator<String[]> iterator = result.iterator();
		        while(iterator.hasNext()) {
		        	String[] item = iterator.next();
		        	// Each row gives the id in item[0] and the display label in item[1]. A
		        	// repeated id keeps its first position but takes the last label, and a row
		        	// with id "0" would relabel the placeholder.
		        	listValues.put(item[0], item[1]);	
		        }
		        
		        listName.setValueMap(listValues);
		        // Puts the combobox back on the placeholder after each reload.
		        listName.setValue(0);
		       
		        lw.hide();

    		 }
    	};
    	
    	rpc.getStoredLists(maid, callback);
    	
    }
    
    /**
     * Applies the selected saved filter to the ProjectReportFilterForm.
     */
    public void getFilterSetFilter(){
    	
    	final LoadingWindow lw = LoadingWindow.getInstance();
    	lw.ShowWindow();
    	
     	rpc = GWT.create(DBConn.class);
     	
     	final String id = listName.getValueAsString();
     	
     	// No selection or the placeholder only clears the filter form and hides the loading
     	// window, without an RPC.
     	if(id == null || id.equals("0")){
			ProjectReportFilterForm pff = ProjectReportFilterForm.getInstance();
			pff.clearValues();
			lw.hide();
		}else{
			 
			 AsyncCallback<String[]> callback = new AsyncCallback<String[]>() {		    	
				 public void onFailure(Throwable e) {
					 GWT.log(e.getMessage());
					 lw.hide();
					 String thrownError = UILang.get(e.getMessage());
		    	     SmartTimePlus stp = SmartTimePlus.getInstance();
		    	     stp.ShowErrorButton(thrownError);
				 } 
				
				 @Override
				 public void onSuccess(String[] result) {
					 
					 ProjectReportFilterForm pff = ProjectReportFilterForm.getInstance();
					 // Clearing first makes sure fields that are absent from the stored filter end
					 // up empty and do not keep earlier values.
					 pff.clearValues();
					 
					 // The result holds project, cost, work and group in that order, and a slot is
					 // applied only when it is neither the text "null" nor "0". For example,
					 // ["12","null","0","A"] sets project 12 and group A and leaves cost and work
					 // cleared.
					 if((!result[0].equals("null")) && (!result[0].equals("0"))) pff.setProject(result[0]);
				     if((!result[1].equals("null")) && (!result[1].equals("0"))) pff.setCost(result[1]);
				     if((!result[2].equals("null")) && (!result[2].equals("0"))) pff.setWork(result[2]);
				     if((!result[3].equals("null")) && (!result[3].equals("0"))) pff.setGroup(result[3]);
				
			         lw.hide();
			         
				 }
			};
			rpc.loadEvalList(id, callback);
		}
    	
    }
}
