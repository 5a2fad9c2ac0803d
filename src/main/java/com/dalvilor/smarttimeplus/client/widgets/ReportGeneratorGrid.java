/*
 * An editable SmartGWT grid of report fields, where each row holds an account key, a format and a
 * label, with a bottom toolbar to add or delete rows. On construction it requests translated
 * account names over RPC and installs them as the account column's value map, which that column
 * also sorts by. showCurrentSettings replaces the rows with a stored report definition fetched
 * over RPC, and getAllListFields reads the current rows back. Inside the grid, account keys carry
 * a four-character prefix that matches the value map keys and is stripped on export.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.forms.ReportGeneratorForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.SortNormalizer;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportGeneratorGrid extends ListGrid{

	/**
	 * Maps prefixed account keys to display names; it is filled asynchronously, so it stays empty
	 * until the RPC answers.
	 */
	HashMap<String, String> accounts;
	private DBConnAsync rpc;
	private Map<String, String> UILang = (Map) ClientSession.getObject("UILang");
	/**
	 * Holds the most recently constructed grid, because the constructor overwrites it, not only
	 * the grid created by getInstance.
	 */
	private static ReportGeneratorGrid instance = null;
	private ListGridField accountField;
	
	public static ReportGeneratorGrid getInstance() {
		if (instance == null) {
			instance = new ReportGeneratorGrid();
	      }
	      return instance;
	}
	
    public ReportGeneratorGrid() {
    	instance = this;
		
    	setWidth100(); 
		setHeight(450);  
		setCanEdit(true);
		setEditEvent(ListGridEditEvent.CLICK);
		setModalEditing(true);
		
		// Each UI text is looked up by key in the session's language map, with a fixed German text
		// when the key is missing.
		String label = UILang.get("ID000823");
		if (label == null) label = "Fügen Sie ein Feld hinzu.";
		setEmptyMessage(label);
     
		// Fill HashMap with Account Names (translated)
		setAccounts();
		
		label = UILang.get("ID000282");
		if (label == null) label = "Feld";
		accountField = new ListGridField("accountField", label);  
		accountField.setAlign(Alignment.CENTER);
		accountField.setSortByDisplayField(true);
		// Sorts by the display name when one is known and falls back to the raw prefixed key, so
		// rows whose account is missing from the map still sort.
		accountField.setSortNormalizer(new SortNormalizer() {
			public Object normalize(ListGridRecord record, String fieldName) {
				String key = record.getAttribute(fieldName);
				String name = accounts.get(key);
				return name != null ? name : key;
			}
		});
		
		label = UILang.get("ID000366");
		if (label == null) label = "Format";
	    ListGridField formatField = new ListGridField("format",label);
	    formatField.setAlign(Alignment.RIGHT);
	    
	    label = UILang.get("ID000244");
		if (label == null) label = "Bezeichner";
		ListGridField nameField = new ListGridField("name",label);
		nameField.setAlign(Alignment.LEFT);
	    
		ListGridField[] flds = new ListGridField[] {accountField, nameField, formatField};
		setFields(flds);
		
		ToolStrip gridEditControls = new ToolStrip();
		gridEditControls.setWidth100();
		gridEditControls.setHeight(24);
		
		LayoutSpacer spacer = new LayoutSpacer();
		spacer.setWidth("*");
		
		label = UILang.get("ID000282") + " " + UILang.get("BBDELETE");
		// Both parts are checked because concatenating a missing one would put the text null into
		// the prompt.
		if (UILang.get("ID000282") == null || UILang.get("BBDELETE") == null) label = "Feld löschen";
		ToolStripButton removeButton = new ToolStripButton();
		removeButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "no.png");
		removeButton.setPrompt(label);
		removeButton.addClickHandler(new ClickHandler() {
		    @Override
		    public void onClick(ClickEvent event) {
		        removeSelectedData();
		    }
		});
		
		label = UILang.get("ID000282") + " " + UILang.get("BBADD");
		if (UILang.get("ID000282") == null || UILang.get("BBADD") == null) label = "Feld hinzufügen";
		ToolStripButton addButton = new ToolStripButton();
		addButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "add_b.png");
		addButton.setPrompt(label);
		addButton.addClickHandler(new ClickHandler() {
		    @Override
		    public void onClick(ClickEvent event) {
		        startEditingNew();
		    }
		});
		
		gridEditControls.setMembers(new Canvas[]{spacer, addButton, removeButton});
		
		// Must run while the grid is still unrendered, because it changes the configuration used
		// to create the underlying JavaScript widget.
		setGridComponents(gridEditControls);
    }

	/**
	 * Shows the component under the rows, inside the grid: the body is shortened by the height of
	 * the component, which takes the freed space at the bottom.
	 */
	private native void setGridComponents(Canvas bottomComponent) /*-{
		var config = this.@com.smartgwt.client.widgets.BaseWidget::getConfig()();
		var component = bottomComponent.@com.smartgwt.client.widgets.BaseWidget::getOrCreateJsObj()();
		config.createChildren = function () {
			this.Super("createChildren", arguments);
			this.addChild(component);
		};
		config.layoutChildren = function () {
			this.Super("layoutChildren", arguments);
			if (this.body == null) return;
			var height = component.getHeight(), top = this.getInnerHeight() - height;
			(this.bodyLayout || this.body).setHeight(Math.max(1, top - (this.showHeader ? this.headerHeight : 0)));
			component.setRect(0, top, this.getInnerWidth(), height);
		};
	}-*/;
  
    public void showCurrentSettings(final String rec_num) {
       
    	rpc = (DBConnAsync) GWT.create(DBConn.class);
    	AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>(){
			public void onFailure(Throwable e){
				GWT.log(e.getMessage());
				// The exception message is used as a key into the language map to find the text
				// shown to the user.
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(String[][] result){
				
				// Only the first row of the answer is read: positions 0 to 119 hold 30 entries of
				// four slots each, and position 120 holds the report's saved name.
				String[] row = result[0];	// only one line necessary
				
				// Clear Existing content
				selectAllRecords();
				removeSelectedData();
				
				List<ListGridRecord> rows = new ArrayList<ListGridRecord>();
				ReportGeneratorForm.getInstance().saveName.setValue(result[0][120]);
				
				// Slot i is the account key, i+1 the format and i+3 the label, so the second entry
				// uses slots 4, 5 and 7. Entries with a null or empty key are skipped.
				for (int i = 0; i < 120; i=i+4) { // (4 cols * 30 lines)
						if(row[i] != null && !row[i].isEmpty()) {
							ListGridRecord rec = new ListGridRecord();
							// The prefix makes the key match the value map built by setAccounts,
							// so the column shows the translated name.
							rec.setAttribute("accountField", "000-" + row[i]);
							rec.setAttribute("format", row[i + 1]);
							rec.setAttribute("name", row[i + 3]);
							rows.add(rec);
						}
				}
				
				ListGridRecord[] recs = new ListGridRecord[rows.size()];
				for (int j = 0; j < rows.size(); j++) {
					recs[j] = rows.get(j);
				}
				setData(recs);
				redraw();
    		}
    	};

    	rpc.getReportDefinition(rec_num, callback);
    }
    
    /**
     * Returns one entry per grid row, in grid order, with key, format and label at indexes 0, 1
     * and 2; null attributes stay null, and an empty grid gives an empty array.
     */
    public String[][] getAllListFields () {
    	ListGridRecord[] rows = getRecords();
	    String[][] fields = new String[rows.length][3];
	    int row = 0;
	    for (ListGridRecord rec : rows) {
		    	fields[row][0] = rec.getAttribute("accountField");
		    	fields[row][1] = rec.getAttribute("format");
		    	fields[row][2] = rec.getAttribute("name");
		    	// A non-null value is expected to start with the four-character prefix. For
		    	// example, "000-17" becomes "17".
		    	if (fields[row][0] != null) fields[row][0] = fields[row][0].substring(4); // remove fake prefix
		    	row++;
	    }
	    return fields;
    }
    
    /**
     * Empties the grid for a new report without any server call.
     */
    public void resetToNew() {
    	// Clear Existing content
		selectAllRecords();
		removeSelectedData();
    }

    private void setAccounts() {
    	accounts = new LinkedHashMap<String,String>();
    	rpc = (DBConnAsync) GWT.create(DBConn.class);
	    String lang = Cookies.getCookie("lang");
	    if (lang.equals("text")) lang = "fieldname"; // DB definition
	    AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>(){
	        public void onFailure(Throwable e){
	            GWT.log(e.getMessage());
	            String thrownError = UILang.get(e.getMessage());
	            SmartTimePlus stp = SmartTimePlus.getInstance();
	            stp.ShowErrorButton(thrownError);
	        }
	        public void onSuccess(String[][] result){
	        	for (String[] row : result) {
	        		// A repeated key keeps the last name returned, and the linked map keeps the
	        		// server's order for the editor's choices.
	        		accounts.put("000-" + row[0], row[1]);
	        	}
            // Makes the account column show names for the prefixed keys and offer them as choices
            // when editing.
            accountField.setValueMap(accounts);
           }
    	};

    	rpc.getListFieldNames(lang, getaccountnames);
    }
}
