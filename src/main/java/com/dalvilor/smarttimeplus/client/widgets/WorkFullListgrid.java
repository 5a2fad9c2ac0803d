/*
 * Provides a checkbox-selectable SmartGWT grid of work steps that feeds the project report filter.
 * The DataSource constructor registers the grid as the static instance and makes the filter editor
 * filter the rows held in the browser. It then calls fillWorkGrid, which loads the work steps from
 * the server into records and reselects those whose ids are in ProjectReportFilterForm's saved
 * selection. Each selection change writes the selected ids and names back to that form as
 * comma-separated lists. The no-argument constructor does none of this.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.forms.ProjectReportFilterForm;
import com.dalvilor.smarttimeplus.shared.Arbeitsgang;
import com.dalvilor.smarttimeplus.shared.ClientSession;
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

public class WorkFullListgrid extends ListGrid {
    
    private DBConnAsync rpc;
    
    public WorkFullListgrid() {
        
    }
    
    private Map<String, String> UILang = null;
    /**
     * Set only by the DataSource constructor, so getInstance returns null until one has been
     * built, and afterwards the most recently built grid.
     */
    private static WorkFullListgrid instance = null;
    
    private String  selectedMask = null;

    public static WorkFullListgrid getInstance(){
        
        return instance;
    }

    /**
     * Widget to show and select working steps.
     * @param workDS 
     */
    public WorkFullListgrid(DataSource workDS) {
        
        instance = this;
        this.selectedMask = selectedMask;
        setDataSource(workDS);
        // Installed before any data arrives, so the first setData already keeps a copy in
        // localData for the filter editor to filter.
        setFilterLocalData(true);
        
        UILang = (Map<String, String>) ClientSession.getObject("UILang");
        
        setEmptyMessage("");
        setShowFilterEditor(true);
        setFilterOnKeypress(true);

        setCanDragRecordsOut(true);
        setHoverWidth(200);
        setHoverHeight(20);
        
        // SIMPLE selection with checkboxes lets each click toggle one row without clearing the
        // others, so several work steps can be chosen.
        setSelectionType(SelectionStyle.SIMPLE);
        setSelectionAppearance(SelectionAppearance.CHECKBOX);
        setShowRecordComponentsByCell(true);
        setShowRecordComponents(true);
        
        // Joins the ids and names of all selected rows with commas, so ids 3 and 7 give "3,7". The
        // trailing comma is cut only when something is selected, so an empty selection sends empty
        // strings to the form.
        addSelectionChangedHandler(new SelectionChangedHandler() {
            @Override
            public void onSelectionChanged(SelectionEvent event){
                String selectedRecords = "";
                String selectedNames = "";
                for (ListGridRecord record : event.getSelection()){
                    String id = record.getAttributeAsString("itemID");
                    String name = record.getAttributeAsString("editName");
                    selectedRecords += id+",";
                    selectedNames += name+",";
                }
                if (!selectedRecords.isEmpty()){
                    selectedRecords = selectedRecords.substring(0,selectedRecords.length()-1);
                    selectedNames = selectedNames.substring(0,selectedNames.length()-1);
                }
                ProjectReportFilterForm.getInstance().setWork(selectedRecords);
                ProjectReportFilterForm.getInstance().setWorkTooltip(selectedNames);
            }
        });
        
        
        
        // Loading starts at once; the grid stays empty until the callback sets its rows.
        fillWorkGrid();
        
        
        
                
    }
    
    /**
     * Fetches the work steps, turns each into a record through createRecord and replaces the grid
     * data. Reselection comes last because it can only select records that already exist in the
     * grid.
     */
    public void fillWorkGrid(){
        
                
        rpc = (DBConnAsync) GWT.create(DBConn.class);
        User authuser = (User) ClientSession.getObject("authuser");

          

        AsyncCallback<ArrayList<Arbeitsgang>> callback = new AsyncCallback<ArrayList<Arbeitsgang>>() {

            @Override
            public void onFailure(Throwable e) {
                GWT.log(e.getMessage());

                // The exception message is used as a UILang key for the text on the error button.
                String thrownError = UILang.get(e.getMessage());
                SmartTimePlus stp = SmartTimePlus.getInstance();
                stp.ShowErrorButton(thrownError);
            }

            @Override
            public void onSuccess(ArrayList<Arbeitsgang> result) {
                int i = 0;
                ListGridRecord row[] = new ListGridRecord[result.size()];
                for (Arbeitsgang work : result) {
                
                    row[i] = createRecord(work);
                    i++;
                }
                setData(row);
                redraw();
                setSelectedWorks();
            }
        };
        rpc.getWorkFull(callback);
    }
    
    /**
     * Maps one Arbeitsgang onto the grid's attribute names. itemID is the value the selection
     * handler sends and setSelectedWorks compares, and editName is the text sent as the tooltip.
     */
    public ListGridRecord createRecord(Arbeitsgang work) {
    
        
                ListGridRecord record = new ListGridRecord();
                
                
                
                record.setAttribute("itemID", work.getRecnum());
                record.setAttribute("editCode", work.getCode());
                record.setAttribute("editName", work.getName());
                record.setAttribute("status", work.getActive());
                
                return record;
                
        
    }
    
    /**
     * Splits the form's saved comma list and selects each record whose itemID is in it, so "3,7"
     * selects the rows with ids 3 and 7, and ids with no row are ignored. The form must return a
     * non-null string because split is called on it.
     */
    public void setSelectedWorks(){
        String selectedWorks = ProjectReportFilterForm.getInstance().getSelectedWorks();
        ListGridRecord[] lgrs = getRecords();
        List<String> ids = Arrays.asList(selectedWorks.split(","));
        for (ListGridRecord lgr : lgrs){
            String recid = lgr.getAttributeAsString("itemID");
            if (ids.contains(recid)) {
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
