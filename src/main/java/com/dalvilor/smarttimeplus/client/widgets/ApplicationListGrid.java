/*
 * Shows a SmartGWT grid of Application entries loaded over RPC and grouped by type. The int
 * constructor chooses a mode: 0 lists the signed-in user's own entries, and 1 lists editable
 * entries of others with accept and reject button columns. The five-argument constructor runs a
 * search by date range, type and finished flag. Each fill method shows the shared LoadingWindow,
 * calls DBConnAsync, turns each result into a record through createRecord, replaces the grid data
 * and expands every group; on failure it shows a translated error. The buttons call
 * decideApplication, which removes the row at once and then sends the decision.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.Dashboard;
import com.dalvilor.smarttimeplus.shared.Application;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;

import java.util.ArrayList;
import java.util.Map;

public class ApplicationListGrid extends ListGrid {
	
	/**
	 * Translations taken from the session under "UILang"; every lookup here falls back to a German
	 * default when a key is missing, but the map itself must be present before any constructor
	 * runs or the first get fails.
	 */
	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	/**
	 * Holds the list from the latest successful fill and is replaced by each one.
	 */
	private ArrayList<Application> applications;
	private HLayout rollOverCanvas;
	/**
	 * Mode passed to the first constructor; values other than 0 or 1 leave the grid without fields
	 * and without any fetch.
	 */
	private int showswitch;

	public ApplicationListGrid(int appswitch) {
		//appswitch 0 =  eigene Anträge
		//appswitch 1 =  Anträge anderen
		showswitch = appswitch;
		
		UILang = (Map<String, String>)ClientSession.getObject("UILang");

		ListGridField itemID = new ListGridField("itemID");
		ListGridField inProgress = new ListGridField("inProgress");
		// Blank empty message so an empty result shows no placeholder text.
		this.setEmptyMessage("");

		String label = UILang.get("ID000091");
		if( label == null ) label = "Name";
		ListGridField editName = new ListGridField("editName", label); 
		editName.setShowHover(true);
		label = UILang.get("ID000271");
		if( label == null ) label = "Datum";
		ListGridField dateValue = new ListGridField("dateValues", label);
		dateValue.setWidth(170);
		label = UILang.get("ID000081");
		if( label == null ) label = "Zeit";
		ListGridField time = new ListGridField("time", label);
		time.setCanEdit(false);
		time.setWidth(90);
		label = UILang.get("ID000089");
		if( label == null ) label = "Typ";
		ListGridField type = new ListGridField("type", label);
		type.setCanEdit(false);
		type.setWidth(150);
		label = UILang.get("ID000084");
		if( label == null ) label = "Funktionscode";
		ListGridField fct = new ListGridField("fct", label);
		fct.setShowHover(true);
		label = UILang.get("ID000383");
		if( label == null ) label = "Anmerkung";
		ListGridField info = new ListGridField("info", label);
		info.setCanEdit(false);
		label = UILang.get("ID000764");
		if( label == null ) label = "Bearbeiter";
		ListGridField editors = new ListGridField("editors", label);
		ListGridField buttonFieldyes = new ListGridField("buttonFieldyes", " ");
		buttonFieldyes.setAlign(Alignment.CENTER);
		buttonFieldyes.setWidth(40);
		ListGridField buttonFieldno = new ListGridField("buttonFieldno", " ");
		buttonFieldno.setAlign(Alignment.CENTER);
		buttonFieldno.setWidth(40);
		
		this.setCanDragRecordsOut(true);
		this.setHoverWidth(200);
		this.setHoverHeight(20);
		// Grouping by type is what the fill callbacks rely on when they call
		// getGroupTree().openAll().
		this.setGroupByField("type");
		this.setSelectionType(SelectionStyle.SINGLE);
		// Per-cell record components make the grid call createRecordComponent for each cell, which
		// is how the two button columns get their buttons.
		this.setShowRecordComponentsByCell(true);
		this.setShowRecordComponents(true);
		
		this.setShowRollOverCanvas(true);

		// Only mode 1 adds the button columns, so accept and reject are offered only for other
		// users' entries.
		switch (showswitch) {
		case 0:
			// eigene Anträge
			this.setFields(new ListGridField[] {
					editName,
					dateValue,
					time,
					type,
					fct,
					info,
					editors });
			this.fillApplicationGrid();
			break;
		case 1: 
			//Anträge anderer Mitarbeiter 
			this.setFields(new ListGridField[] {
					editName,
					dateValue,
					time,
					type,
					fct,
					info,
					editors,
					buttonFieldyes,
					buttonFieldno});

			this.fillotherApplicationGrid();
			break;
		default:
			break;
			
		}

	
	
	}
	
	/**
	 * Search grid: it adds a status image column and a status text column, and it does not enable
	 * record components, so no buttons appear.
	 */
	public ApplicationListGrid(String dbsdate, String dbedate, String apptype, boolean finished, boolean editor) {
		// Suchgrid für Anträge

		UILang = (Map<String, String>)ClientSession.getObject("UILang");

		ListGridField statPicField = new ListGridField("statPic", " ", 40);
		statPicField.setAlign(Alignment.CENTER);
		statPicField.setType(ListGridFieldType.IMAGE);
		// The image URL is prefix + statPic value + ".png"; for example, a statPic of "ok" loads
		// layoutImgPath followed by "ok.png".
		statPicField.setImageURLPrefix(String.valueOf(SmartTimePlus.getInstance().layoutImgPath));
		statPicField.setImageURLSuffix(".png");
		ListGridField itemID = new ListGridField("itemID");
		ListGridField inProgress = new ListGridField("inProgress");
		String label = UILang.get("ID000091");
		if( label == null ) label = "Name";
		ListGridField editName = new ListGridField("editName", label); 
		editName.setShowHover(true);
		label = UILang.get("ID000271");
		if( label == null ) label = "Datum";
		ListGridField dateValue = new ListGridField("dateValues", label);
		dateValue.setWidth(140);
		label = UILang.get("ID000081");
		if( label == null ) label = "Zeit";
		ListGridField time = new ListGridField("time", label);
		time.setCanEdit(false);
		time.setWidth(50);
		label = UILang.get("ID000089");
		if( label == null ) label = "Typ";
		ListGridField type = new ListGridField("type", label);
		type.setCanEdit(false);
		type.setWidth(140);
		label = UILang.get("ID000084");
		if( label == null ) label = "Funktionscode";
		ListGridField fct = new ListGridField("fct", label);
		fct.setShowHover(true);
		label = UILang.get("ID000383");
		if( label == null ) label = "Anmerkung";
		ListGridField info = new ListGridField("info", label);
		info.setCanEdit(false);
		label = UILang.get("ID000764");
		if( label == null ) label = "Bearbeiter";
		ListGridField editors = new ListGridField("editors", label);
		label = UILang.get("ID000094");
		if( label == null ) label = "Status";
		ListGridField status = new ListGridField("status", label);

		this.setFields(new ListGridField[] {
				statPicField,
				editName,
				dateValue,
				time,
				type,
				fct,
				info,
				editors,
				status});

		this.setCanDragRecordsOut(true);
		this.setHoverWidth(200);
		this.setHoverHeight(20);
		this.setGroupByField("type");
		this.setSelectionType(SelectionStyle.SINGLE);

		// Fill is called last so the fields and grouping are set before data arrives.
		this.fillApplicationSearchGrid(dbsdate, dbedate, apptype, finished, editor);


	
	
	}


	/**
	 * Requests the signed-in user's own entries with a fixed status of "0", no type filter and
	 * tsswitch false; the user ID goes in a one-element array because getApplications takes an
	 * array.
	 */
	public void fillApplicationGrid() {
		final LoadingWindow lw = LoadingWindow.getInstance();
	    lw.ShowWindow();
		// A new RPC proxy is created on every fill and stored in the shared rpc field.
		rpc = (DBConnAsync) GWT.create(DBConn.class);

		// eigene Anträge holen
		String[] idsToShow = new String[1];
		idsToShow[0] = (String) ClientSession.getObject("authuserid"); 
		String type = null;
		boolean tsswitch = false;
		String status = "0";
		
		final AsyncCallback<ArrayList<Application>> callback = new AsyncCallback<ArrayList<Application>>() {

			// The exception message is used as a translation key; when no translation exists, the
			// raw message is shown instead.
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				if( thrownError == null ) thrownError = e.getMessage();
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<Application> result) {
				// The result must not be null, because its size sizes the record array.
				applications = result;
				int i = 0;
				ListGridRecord[] row = new ListGridRecord[applications.size()];
				for (Application app : applications) {
					// Records keep the order the server returned.
					row[i] = createRecord(app);
					i++;
				}
				setData(row);
				redraw();
				// Expanding after setData opens every type group, including ones created by this
				// data.
				getGroupTree().openAll();
				// The loading window is hidden only after the grid is fully updated.
				lw.hide();
			}

		};
		rpc.getApplications(idsToShow, status, type, tsswitch, callback);
	
		
	}
	
	/**
	 * Fetches entries that the signed-in user may act on; here the user ID is passed as a single
	 * string, not an array.
	 */
	public void fillotherApplicationGrid() {
		final LoadingWindow lw = LoadingWindow.getInstance();
	    lw.ShowWindow();
		rpc = (DBConnAsync) GWT.create(DBConn.class);

		// bearbeitbare Anträge anderer holen
		String maid = (String) ClientSession.getObject("authuserid"); 
		String type = null;
		String status = "0";
		
		final AsyncCallback<ArrayList<Application>> callback = new AsyncCallback<ArrayList<Application>>() {

			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				if( thrownError == null ) thrownError = e.getMessage();
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<Application> result) {
				applications = result;
				int i = 0;
				ListGridRecord[] row = new ListGridRecord[applications.size()];
				for (Application app : applications) {
					row[i] = createRecord(app);
					i++;
				}
				setData(row);
				redraw();
				getGroupTree().openAll();
				lw.hide();
			}

		};
		// Status "0" and a null type are passed as fixed values, as in fillApplicationGrid.
		rpc.geteditableApplications(maid, status, type, callback);
	
		
	}
	
	/**
	 * Search fill: the finished flag becomes status "1" when true and "0" when false, and apptype
	 * is passed unchanged as the type filter.
	 */
	public void fillApplicationSearchGrid(String dbsdate, String dbedate, String apptype, boolean finished, boolean editor) {
		final LoadingWindow lw = LoadingWindow.getInstance();
	    lw.ShowWindow();
		rpc = (DBConnAsync) GWT.create(DBConn.class);

		String type = apptype;
		int myInt = finished ? 1 : 0;
		String status = String.valueOf(myInt);
		
		final AsyncCallback<ArrayList<Application>> callback = new AsyncCallback<ArrayList<Application>>() {

			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				if( thrownError == null ) thrownError = e.getMessage();
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<Application> result) {
				applications = result;
				int i = 0;
				ListGridRecord[] row = new ListGridRecord[applications.size()];
				for (Application app : applications) {
					row[i] = createRecord(app);
					i++;
				}
				setData(row);
				redraw();
				getGroupTree().openAll();
				lw.hide();
			}

		};
		
		// Editor true searches entries the user can act on with a plain ID; false searches the
		// user's own entries with a one-element ID array.
		if (editor) {
			String idsToShow = (String) ClientSession.getObject("authuserid"); 
			rpc.geteditableSearchApplications(idsToShow, status, type, dbsdate, dbedate, callback);
		} else {
			String[] idsToShow = new String[1];
			idsToShow[0] = (String) ClientSession.getObject("authuserid"); 
			rpc.getSearchApplications(idsToShow, status, type, dbsdate, dbedate, callback);
		}
			
	}
	
	/**
	 * Copies both the visible column values and extra attributes that have no column onto one
	 * record; the buttons later read itemID from it.
	 */
	public ListGridRecord createRecord(Application app) {
		ListGridRecord record = new ListGridRecord();
		record.setAttribute("statPic", app.getStatPic());
		record.setAttribute("itemID", app.getrecNum());
		record.setAttribute("fctcode", app.getFctCode());
		record.setAttribute("editName", app.getMA());
		record.setAttribute("type", app.getTypeString());
		// Types "3" and "9" show a range; start "01.02." and end "05.02." give "01.02. - 05.02.",
		// while other types show only the start. getType() must not be null.
		if ( app.getType().equals("3") || app.getType().equals("9") ) {
			record.setAttribute("dateValues", app.getStart() + " - " + app.getEnd());
			
		} else {
			record.setAttribute("dateValues", app.getStart());
		}
		record.setAttribute("time", app.getTime());
		record.setAttribute("fct", app.getFct());
		record.setAttribute("info", app.getText());
		if ( !app.getStandin().isEmpty() && !app.getStandin().equals("0") ) {
			String label = UILang.get("SW00006"); // Vertreter
			if( label == null ) label = "Vertreter";
			record.setAttribute("editors",  label + ": " + app.getStandin());	
		} else {
			record.setAttribute("editors", app.getliegtBei());			
		}
		record.setAttribute("inProgress", app.inProgress());
		record.setAttribute("typeInt", app.getType());
		record.setAttribute("dbstart", app.getDBStart());
		record.setAttribute("persid", app.getPersid());
		record.setAttribute("status", app.getStatus());
		record.setAttribute("lastaccess", app.getTimeStamp());
		// Empty values keep the button cells free of text behind the buttons.
		record.setAttribute("buttonFieldyes", "");
		record.setAttribute("buttonFieldno", "");
		return record;
	}
	
	/**
	 * Called once per cell; it returns a button for the two button columns and null, meaning no
	 * component, for every other column.
	 */
	protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {
	    
	    String fieldName = this.getFieldName(colNum);

	    if(fieldName.equals("buttonFieldyes")) {
	 
	        IButton button = new IButton();
	        button.setHeight(26);
	        button.setWidth(28);
	        button.setAlign(Alignment.CENTER);
	        button.setIcon(new StringBuilder().append(SmartTimePlus.getInstance().layoutImgPath).append("yes.png").toString());
	        button.addClickHandler(new ClickHandler() {

	            public void onClick(ClickEvent event) {
	            	// The row index is looked up at click time because earlier removals can shift
	            	// rows after the button was built.
	            	int rowNum = getRecordIndex(record);
	            	decideApplication(record.getAttribute("itemID"), rowNum, true); // true - anerkennen

	            }
	        });

	        return button;   
	    } else if (fieldName.equals("buttonFieldno")) {	 
	        IButton button = new IButton();
	        button.setHeight(26);
	        button.setWidth(28);
	        button.setAlign(Alignment.CENTER);
	        button.setIcon(new StringBuilder().append(SmartTimePlus.getInstance().layoutImgPath).append("no.png").toString());
	        button.addClickHandler(new ClickHandler() {

	            public void onClick(ClickEvent event) {
	            	int rowNum = getRecordIndex(record);
	            	decideApplication(record.getAttribute("itemID"), rowNum, false); // false - nicht anerkennen
	            }
	        });

	        return button;
	    
	    }
	    return null;
	}
	
	/**
	 * Removes the row from the grid before the server answers, so the list responds at once;
	 * failure and success paths restore or refresh the view afterwards.
	 */
	private void decideApplication(String rec_num, final int rowNum, final boolean dec) {
		final LoadingWindow lw = LoadingWindow.getInstance();
		// The loading window covers only the local removal and is hidden right away, not while the
		// RPC runs.
		lw.ShowWindow();
		this.removeData(getRecord(rowNum));
		lw.hide();
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		String maid = (String) ClientSession.getObject("authuserid"); 
		// itemID must be numeric, or parseInt throws before any request is sent.
		int recnum = Integer.parseInt(rec_num);
			
		final AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			
			public void onFailure(Throwable e) {
			    lw.hide();
			    GWT.log(e.getMessage());
			    String thrownError = UILang.get(e.getMessage());
			    if( thrownError == null ) thrownError = e.getMessage();
			    SC.say(thrownError);
			    // Refilling the other-users list brings back the row that was removed before the
			    // call.
			    fillotherApplicationGrid();
			}
			
			@Override
			public void onSuccess(Boolean result) {
				// On false the removed row is not restored; the message tells the user the view is
				// being refreshed.
				if ( !result ) {
					//Antrag wurde inzwischen geändert / gelöscht
					String label = UILang.get("ID000811");
					if( label == null ) label = "Der Antrag wurde inzwischen geändert, bearbeitet oder gelöscht. Die Ansicht wird aktualisiert.";
				    SC.say(label);	
				}
			    lw.hide();
			    Dashboard dashboard = Dashboard.getInstance();
			    // Dashboard.getInstance() can return null, in which case no dashboard refresh
			    // happens.
			    if (dashboard != null) {
			    	dashboard.oawidget.getApps((String) ClientSession.getObject("authuserid"));
			    }
			}
		};
		
		rpc.decideApplication(recnum, dec, maid, "", callback);
		
		
	}


}
