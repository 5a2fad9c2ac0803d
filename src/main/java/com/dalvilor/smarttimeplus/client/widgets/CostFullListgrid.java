/*
 * Lists every cost centre returned by the server in a checkbox grid with a filter row, and keeps
 * ProjectReportFilterForm's cost selection in step with it. fillCostGrid loads the rows and then
 * checks the ones whose ids the form already holds. Each later selection change writes the chosen
 * ids and names back to the form as comma-joined strings. Filtering runs in the browser over the
 * loaded rows through the native setFilterLocalData hook.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.forms.ProjectReportFilterForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Kostenstelle;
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

public class CostFullListgrid extends ListGrid {
	private DBConnAsync rpc;

	private Map<String, String> UILang = null;

	/**
	 * Set by the constructor, so getInstance returns the last grid built, or null before any is
	 * built.
	 */
	private static CostFullListgrid instance =null;
	private String selectedMask = null;
	
	public static CostFullListgrid getInstance(){
		return instance;
	}
	
	public CostFullListgrid(DataSource costDS) {
		instance = this;
		this.selectedMask = selectedMask;
		setDataSource(costDS);
		// Installed right after the DataSource so that the filter editor, turned on below, works
		// on the rows set from the RPC result.
		setFilterLocalData(true); 
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		setEmptyMessage("");		
		setShowFilterEditor(true);
		setFilterOnKeypress(true);	  
        setCanDragRecordsOut(true);
		setHoverWidth(200);
		setHoverHeight(20);		
		setSelectionType(SelectionStyle.SIMPLE);
		setSelectionAppearance(SelectionAppearance.CHECKBOX);

        setShowRecordComponentsByCell(true);
        setShowRecordComponents(true);
        // On each change the whole current selection is joined: ids 3 and 7 named "A" and "B" give
        // "3,7" and "A,B". The trailing comma is cut only when something is selected, so an empty
        // selection sends two empty strings to the form.
        this.addSelectionChangedHandler(new SelectionChangedHandler() {   
            public void onSelectionChanged(SelectionEvent event) {   
          	
          	String selectedRecords = "";
          	String selectedNames = "";
          	for(ListGridRecord record : event.getSelection()) {
          		String id = record.getAttributeAsString("itemID");
          		String name = record.getAttributeAsString("editName");
      			selectedRecords = selectedRecords + id + ",";		
      			selectedNames = selectedNames + name + ",";
      			}          	
          		if (!(selectedRecords.isEmpty())){
          			selectedRecords = selectedRecords.substring(0, selectedRecords.length() -1);
          			selectedNames = selectedNames.substring(0, selectedNames.length() -1);
          		}
          		ProjectReportFilterForm.getInstance().setCost(selectedRecords);
          		ProjectReportFilterForm.getInstance().setCostTooltip(selectedNames);
              }   
          });  
        fillCostGrid();
	}
	
	/**
	 * Fetches all cost centres; on failure the translated message is shown and the grid keeps its
	 * previous rows.
	 */
	public void fillCostGrid() {
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		User authuser = (User) ClientSession.getObject("authuser");
		final AsyncCallback<ArrayList<Kostenstelle>>callback = new AsyncCallback<ArrayList<Kostenstelle>>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(ArrayList<Kostenstelle> result) {
				int i = 0;
				ListGridRecord[] row = new ListGridRecord[result.size()];
				for (Kostenstelle cost:result) {
					row[i] = createRecord(cost);
					i++;
				}
				setData(row);
				redraw();
				// Must come after setData, because setSelectedCosts reads the records that were
				// just set.
				setSelectedCosts();
			}
		};
		rpc.getCostFull(callback);
	}
	
	/**
	 * itemID holds the record number that the selection handler and setSelectedCosts compare as
	 * text.
	 */
	public ListGridRecord createRecord(Kostenstelle cost) {
		ListGridRecord record = new ListGridRecord();
		record.setAttribute("itemID", cost.getRecnum());
		record.setAttribute("editCode", cost.getCode());
		record.setAttribute("editName", cost.getName());
		record.setAttribute("status", cost.getActive());
		return record;
	}  
	
	/**
	 * Splits the form's stored string on commas and checks each record whose itemID is in the
	 * list; an empty string yields one empty token, which matches no record that has an id.
	 */
	public void setSelectedCosts(){
		String selectedCosts = ProjectReportFilterForm.getInstance().getSelectedCosts();
	  	ListGridRecord[] lgrs = super.getRecords();
	  	List<String> ids = Arrays.asList(selectedCosts.split(","));
	  	for(ListGridRecord lgr: lgrs) {
	  		String recid = lgr.getAttributeAsString("itemID");
	  		if(ids.contains(recid)) selectRecord(lgr);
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
