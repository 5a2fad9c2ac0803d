/*
 * Shows projects in a SmartGWT grid with checkbox selection. The constructor builds localized
 * columns and then calls fillGrid. fillGrid loads rows through the DBConn RPC service and turns
 * each String[] into a record via createRecord.
 */
package com.dalvilor.smarttimeplus.shared;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Map;

public class Projects extends ListGrid {
	private DBConnAsync rpc;
	private Map<String, String> UILang = null;
	/**
	 * Set by each constructor call, so getInstance returns the most recently built grid, or null
	 * before any is built.
	 */
	private static Projects instance = null;
	
	
	public static Projects getInstance(){
		return instance;
	}
	
	public Projects(){
		instance = this;
		
		// ClientSession must already hold this map, because the label lookups below call get on it
		// and a null map would throw.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		this.setEmptyMessage("");
		this.setShowFilterEditor(true);
		
		
		ListGridField itemID = new ListGridField("itemID");
		
		
		// A key with no entry falls back to an English label.
		String label = this.UILang.get("xxx");
		if( label == null ) label = "Code";
		ListGridField projCode = new ListGridField("code",label);
		projCode.setShowHover(true);
			
		label = this.UILang.get("ID000065");
		if( label == null ) label = "Name";
		ListGridField nameField = new ListGridField("name",label);
		
		this.setSelectionType(SelectionStyle.SIMPLE);  
		this.setSelectionAppearance(SelectionAppearance.CHECKBOX);  
		this.setShowRecordComponentsByCell(true);  
		this.setShowRecordComponents(true);  
	
		this.setFields(new ListGridField[] { projCode, nameField });
		this.fillGrid();
	}

	public void fillGrid(){
		
		this.rpc = (DBConnAsync) GWT.create(DBConn.class);	
		User authuser = (User) ClientSession.getObject("authuser");
		
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>()	{

			@Override
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				
				// The exception message is used as a key into UILang, so the error button gets the
				// localized text, or null when no entry matches.
				String thrownError = Projects.this.UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				int i = 0;
				
				// Each String[] becomes one record. An empty result clears the grid, which then
				// shows the empty message set in the constructor.
				ListGridRecord[] row = new ListGridRecord[result.size()];
				for (String[] set : result) {
					row[i] = Projects.this.createRecord(set);
					i++;
				}
				Projects.this.setData(row);
				Projects.this.redraw();
		}};
		
		this.rpc.getProjects(callback);
	
	}
	
	public ListGridRecord createRecord(String[] set) {
	    ListGridRecord record = new ListGridRecord();
	    
	    // The service sends columns as name, code and ID, the reverse of the order in which the
	    // attributes are set here.
	    record.setAttribute("itemID", set[2]);
	    record.setAttribute("code", set[1]);
	    record.setAttribute("name", set[0]);
	    
	    return record;
	  }
}
