/*
 * Shows projects in a grid where several rows can be checked, and writes the checked projects into
 * the report filter form. The constructor sets up the grid, adds a selection handler, then starts
 * an asynchronous load. When the load returns, the rows are set and any projects the form already
 * lists are checked again. Selection changes send comma-joined IDs and names to the form instance,
 * so a form instance must exist whenever selection changes or a load completes.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.forms.ProjectReportFilterForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Projekt;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.SelectionChangedHandler;
import com.smartgwt.client.widgets.grid.events.SelectionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ProjectFullListgrid extends ListGrid{

	private DBConnAsync rpc;
	private Map<String, String> UILang = null;
	
	/**
	 * Set by the constructor, so getInstance returns the grid created most recently, or null
	 * before any is created.
	 */
	private static ProjectFullListgrid instance = null;
	private  String selectedMask = null;
	
	
	public static ProjectFullListgrid getInstance(){
		return instance;
	}
	
	public ProjectFullListgrid(DataSource projektDS){
		
		instance =this;
		this.selectedMask = selectedMask;
		
        this.setDataSource(projektDS);
        // Wraps setData and filterData so that the filter row, filtering on each keypress, narrows
        // the rows already loaded instead of querying the DataSource.
        this.setFilterLocalData(true);
        this.UILang = (Map<String, String>) ClientSession.getObject("UILang");
       
        this.setEmptyMessage("");
		this.setShowFilterEditor(true);
         		
        this.setFilterOnKeypress(true);	
  		this.setCanDragRecordsOut(true);
        this.setHoverWidth(200);
        this.setHoverHeight(20);
        // SIMPLE selection with checkbox appearance makes each click toggle one row on its own, so
        // several projects can be checked at once.
        this.setSelectionType(SelectionStyle.SIMPLE);
        this.setSelectionAppearance(SelectionAppearance.CHECKBOX);
        this.setShowRecordComponentsByCell(true);  
        this.setShowRecordComponents(true);
        
        this.addSelectionChangedHandler(new SelectionChangedHandler() {
			
			@Override
			public void onSelectionChanged(SelectionEvent event) {
				// The current selection is rebuilt from scratch on every change, so the form
				// always receives the complete set and not just the change.
				String selectedRecords ="";
				String selectedNames ="";
				ListGridRecord[] selected = event.getSelection();
				for (ListGridRecord record: selected){
				String id  = record.getAttributeAsString("itemID");
				String name  = record.getAttributeAsString("editName");
				// Example: records with itemID 3 and 7 named A and B give "3,7," and "A,B,", which
				// are trimmed below to "3,7" and "A,B".
				selectedRecords = selectedRecords + id +",";
				selectedNames = selectedNames + name +",";
				}
				
				// The trailing comma is cut only when something is selected; with nothing
				// selected, the form receives two empty strings.
				if(!selectedRecords.isEmpty()){
					selectedRecords = selectedRecords.substring(0,selectedRecords.length()-1);
					selectedNames = selectedNames.substring(0,selectedNames.length()-1);
				}
				
				
				ProjectReportFilterForm pff = ProjectReportFilterForm.getInstance();
				pff.setProject(selectedRecords);
				pff.setPrjTooltip(selectedNames);
			}
		});
        
		// The load is asynchronous, so the constructor returns before any rows exist.
		fillProjectGrid();
		
	}

	
	
	public void fillProjectGrid(){
		
		rpc = (DBConnAsync) GWT.create(DBConn.class);
        User authuser = (User) ClientSession.getObject("authuser");
		
		AsyncCallback<ArrayList<Projekt>> callback = new AsyncCallback<ArrayList<Projekt>>() {
			
			public void onFailure(Throwable e){
				GWT.log(e.getMessage());
				// The exception message is used as a key into the UI language map to find the text
				// shown to the user.
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);				
			}
			
			public void onSuccess(ArrayList<Projekt> result){
				int i = 0;
				ListGridRecord[] row = new ListGridRecord[result.size()];
				for (Projekt proj: result){
					row[i] = createRecord(proj);
					i++;
				} 
				// Outside a filter run, the wrapped setData also stores these rows as the local
				// data that later filtering works from.
				setData(row);
				redraw();
				// Must follow setData, because only records already in the grid can be selected.
				setSelectedProjects();
			}
		};
		
		rpc.getProjectsFull(callback);
	}
	
	/**
	 * Only itemID and editName are read by the selection handler; editCode and status are
	 * available to the grid's fields.
	 */
	public ListGridRecord createRecord (Projekt prj){
		ListGridRecord record = new ListGridRecord();
        record.setAttribute("itemID", prj.getRecnum());
        record.setAttribute("editCode", prj.getCode());
        record.setAttribute("editName", prj.getName());
        record.setAttribute("status", prj.getActive());
        
     
		return record;
		
	}


	public void setSelectedProjects() {
		String selectedProjects = ProjectReportFilterForm.getInstance().getSelectedProjects();
		ListGridRecord lgrs[] = this.getRecords();
		// Example: "3,7" becomes ["3","7"], and a record with itemID "3" is selected; matching
		// uses whole strings, so "3" does not match "13".
		List<String> ids = Arrays.asList(selectedProjects.split(","));
		for (ListGridRecord lgr : lgrs){
			String recid = lgr.getAttributeAsString("itemID");
			if (ids.contains(recid)){
				selectRecord(lgr);
			}
		}
		
	}

	/**
	 * With true, the filter editor filters the rows given to setData in the browser, through the
	 * criteria rules of the grid's DataSource, instead of fetching from the DataSource.
	 */
	private native void setFilterLocalData(boolean filterLocalData) /*-{
		if (!filterLocalData) return;
		var config = this.@com.smartgwt.client.widgets.BaseWidget::getConfig()();
		config.setData = function (data) {
			var result = this.Super("setData", arguments);
			if (!this.filteringLocalData) this.localData = this.data;
			return result;
		};
		config.filterData = function (criteria, callback, requestProperties) {
			this.filteringLocalData = true;
			this.setData(this.getDataSource().applyFilter(this.localData, criteria || {}, requestProperties));
			this.filteringLocalData = false;
		};
	}-*/;

}
