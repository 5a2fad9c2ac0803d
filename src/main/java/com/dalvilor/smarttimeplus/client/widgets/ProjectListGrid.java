/*
 * Lists projects with an active flag the user can toggle, and filters the loaded list in memory by
 * matching characters in the project names. The constructor builds the name and active columns and
 * starts an asynchronous load, which stores the full result in projects. filterProjects and
 * resetFilter rebuild the rows from that stored list without a new request. Toggling the flag
 * sends the new status to the server right away through saveChange, and LoadingWindow is shown
 * while each request runs.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.ProjectWithStatus;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.ChangedEvent;
import com.smartgwt.client.widgets.grid.events.ChangedHandler;

import java.util.ArrayList;
import java.util.Map;

public class ProjectListGrid extends ListGrid{
	
	private	  Map<String, String> UILang = null;
	private DBConnAsync rpc;
	/**
	 * Holds the full server result and is not changed by filtering; it stays null until the first
	 * load succeeds, and building rows needs it.
	 */
	private ArrayList<ProjectWithStatus> projects;
	private ArrayList<ProjectWithStatus> filteredProjects;
	
	private static ProjectListGrid instance = null;
	private ArrayList<String> switchOn;
	private ArrayList<String> switchOff;
	
	
	public static ProjectListGrid getInstance(){
		return instance;
	}
	
	public ProjectListGrid(){
		
		instance =this;
		this.UILang = (Map<String, String>) ClientSession.getObject("UILang");
       
        ListGridField itemID           = new ListGridField("itemID");
        
        this.switchOn = new ArrayList<String>();
        this.switchOff = new ArrayList<String>();
       
        this.setEmptyMessage("");
        // A label falls back to a fixed text when the UI language map has no entry for its key.
        String label =  UILang.get("ID000244");
		if (label== null) label = "Name"; 
		ListGridField editName      = new ListGridField("editName",  label);
		editName.setShowHover(true);
		
		label =  UILang.get("ID000646");
		if (label== null) label = "Aktiv"; 
        ListGridField aktiv           = new ListGridField("aktiv", label);
        aktiv.setWidth(60);
        aktiv.setType(ListGridFieldType.BOOLEAN);
        // A toggleable boolean field flips its value when the cell is clicked, and that fires the
        // ChangedHandler below.
        aktiv.setCanToggle(true); 
        aktiv.addChangedHandler(new ChangedHandler() {
			
			@Override
			public void onChanged(ChangedEvent event) {
				// The record still holds the old value here, so the toggled value is taken from the event.
				ListGridRecord rec = getRecord(event.getRowNum());
				String recNum = rec.getAttributeAsString("itemID");
				// Treats null or any non-Boolean value as false.
				boolean status = Boolean.TRUE.equals(event.getValue());
				saveChange(recNum, status);
			}
		});
         		
  		this.setCanDragRecordsOut(true);
        this.setHoverWidth(200);
        this.setHoverHeight(20);
        this.setSelectionType(SelectionStyle.SINGLE);
        this.setShowRecordComponentsByCell(true);  
        this.setShowRecordComponents(true);
        this.setShowRollOverCanvas(true);
        this.setCanEdit(true);
        
		
		fillProjectGrid();

		// RPC callbacks run after the current code finishes, so the fields are in place before the
		// loaded rows arrive.
		this.setFields(editName,aktiv);
		
	}

	
	
	public void fillProjectGrid(){
		// Hidden in both the success and the failure callback, so it never stays open after a
		// response.
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		AsyncCallback<ArrayList<ProjectWithStatus>> callback = new AsyncCallback<ArrayList<ProjectWithStatus>>() {
			
			public void onFailure(Throwable e){
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				// Falls back to the raw message when the language map has no translation for it.
				stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());				
			}
			
			public void onSuccess(ArrayList<ProjectWithStatus> result){
				projects = result;	   
				// A null filter keeps every project.
				ListGridRecord[] row =createRecordField(null);
		        setData(row);
		        redraw();
				lw.hide();
				
			}
		};
		
		rpc.getProjectsWithStatus(callback);
	}
	
	/**
	 * Works only on projects that are already loaded; no request is made.
	 */
	public void filterProjects (String filterValue){
		
        ListGridRecord[] row = createRecordField(filterValue);
        setData(row);
        redraw();
	}
	
	public void saveChange (String recNum, boolean status){
		
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			
			public void onFailure(Throwable e){
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());				
			}
			
			// Only hides the loading window; the returned Boolean is not checked.
			public void onSuccess(Boolean result){
				lw.hide();
				
			}
		};
		
		rpc.setProjectStatus(recNum, status ,callback);
	}
	
	public void resetFilter (){
        ListGridRecord[] row = createRecordField(null);
        setData(row);
        redraw();
	}
	
	public ListGridRecord[] createRecordField(String filter){
		int i=0;
		// Sized for the case where every project matches, then trimmed below. Example: with 5
		// projects and 2 matches, row has length 5, i ends at 2, and the result has length 2.
		ListGridRecord[] row = new ListGridRecord[projects.size()];
		for (ProjectWithStatus proj: projects){
			String projName =  proj.getName();
			// A null name becomes "", so match cannot fail on it; an empty filter matches every
			// name.
			projName = (projName == null ? "": projName);
			if (filter == null ){

					row[i] = createRecord(proj);
					i++;
			}else if (match(projName, filter)) {
				row[i] = createRecord(proj);
				i++;
			}
		}     		
		ListGridRecord[] result = new ListGridRecord[i];
		System.arraycopy(row, 0, result, 0, i);
		return result;
	}

	public ListGridRecord createRecord (ProjectWithStatus proj){
		ListGridRecord record = new ListGridRecord();
        record.setAttribute("itemID", proj.getrecNum());
        record.setAttribute("editName", proj.getName());
        record.setAttribute("aktiv", proj.getStatus());
     
		return record;		
	}
	
	// True if all characters of p occur in s in the same order, ignoring case.
	public static boolean match(String s, String p) {
	    String us = s.toUpperCase();
	    int i = 0;
	    for (char c : p.toUpperCase().toCharArray()) {
	        // Example: s="Alpha", p="hl". H is found at index 3, so the search continues from
	        // index 4; there is no L there, so the result is false.
	        int next = us.indexOf(c, i);
	        if (next < 0) {
	            return false;
	        }
	        // Searching from the index after the last hit stops one character from being matched
	        // twice: "aa" matches "Alpha" at indexes 0 and 4 but does not match "Ab".
	        i = next + 1;
	    }
	    return true;
	}
	
}
