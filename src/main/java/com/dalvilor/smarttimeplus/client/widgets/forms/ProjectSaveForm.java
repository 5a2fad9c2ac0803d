/*
 * Provides a small form that stores the current project-report filter under a name the user types.
 * Clicking the button reads the selected projects, costs, works and group from the shared
 * ProjectReportFilterForm instance, adds the session's authuserid, and sends all of it with the
 * name through the writeEvalList RPC. A loading window stays up until the call answers. On success
 * the saved-list combobox and the filter's select list are reloaded and the ProjectSaveListWindow
 * singleton is destroyed. On failure the error is shown and the save button is re-enabled.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.ProjectSaveListWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.SearchForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.Map;

public class ProjectSaveForm extends SearchForm{
    /**
     * Read from the client session when the field is initialised, so "UILang" must already be in
     * the session before this form is built, or the first label lookup fails.
     */
    private Map<String,String> UILang  = (Map<String,String>) ClientSession.getObject("UILang");
    private ButtonItem saveButton;
    private TextItem saveName;
    private DBConnAsync rpc; 
    
    
    public ProjectSaveForm(){

        setCellPadding(8);
        setNumCols(3);
        setAlign(Alignment.LEFT);
        setMargin(20);
        
        // Each label is looked up in the UILang map, and the fixed text is used when the key is
        // missing.
        String label = UILang.get("ID000244");
        if(label == null) label = "Bezeichner";
        saveName = new TextItem("name", label);
        saveName.setWidth(450);
        
        label = UILang.get("BBOK");
        if(label == null) label = "Speichern";
        // The button spans two of the form's three columns and is right-aligned, so it sits beside
        // or under the name field depending on how the form wraps.
        saveButton = new ButtonItem("save", label);  
        saveButton.setAlign(Alignment.RIGHT);
        saveButton.setColSpan(2);
        saveButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "save_white.png");
        saveButton.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) { 
            	saveList();
            } 
        });
        
        setItems(saveName, saveButton);
    
    }
    
    /**
     * Gathers the filter state and the name at the moment of the click, so later changes to the
     * filter form do not affect a save already in flight.
     */
    public void saveList(){
    	final LoadingWindow lw = LoadingWindow.getInstance();
    	lw.ShowWindow();
    	ProjectReportFilterForm prf = ProjectReportFilterForm.getInstance();
    	String proj = prf.getSelectedProjects();
    	String cost = prf.getSelectedCosts();
    	String work = prf.getSelectedWorks();
    	String group = prf.getGroup();
    	String name = saveName.getValueAsString();
    	String maid = (String) ClientSession.getObject("authuserid");
    	// A new RPC proxy is created for each save and kept in the field.
    	rpc = GWT.create(DBConn.class);
    	Tools tools = new Tools();
    	
       AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
	      public void onFailure(Throwable e) {
	    	  lw.hide();
	    	  GWT.log(e.getMessage());
	    	  // The exception message is tried as a UILang key, so a server error code is shown
	    	  // translated, with the raw message as fallback.
	    	  String thrownError = UILang.get(e.getMessage());
	    	  if (thrownError == null) thrownError = e.getMessage();
	    	  SC.say(thrownError);
	    	  // Lets the user retry after a failed save.
	    	  saveButton.enable();
	      } 
	      public void onSuccess(Boolean result) {
	    	  lw.hide();
	    	  ProjectSelectFilterForm psff = ProjectSelectFilterForm.getInstance();
	    	  // Both lists are reloaded so the new entry shows up in the saved-list combobox and
	    	  // in the report filter before the save window is closed.
	    	  psff.fillLists();
	    	  prf.fillSelectList();
	    	  ProjectSaveListWindow pslw = ProjectSaveListWindow.getInstance();
	    	  pslw.destroy();
	      
	      }
     };
     rpc.writeEvalList(proj, cost, work, group, name, maid, callback);
    }
}
