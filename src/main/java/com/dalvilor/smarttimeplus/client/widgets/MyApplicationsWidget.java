/*
 * Shows the logged-in employee's applications in a grid with three columns: a status icon, a
 * descriptive name and an info icon. The constructor builds the grid, whose createRecordComponent
 * override draws the icons cell by cell, and then calls RefreshData. RefreshData reads the user id
 * from ClientSession and passes it to getApps. getApps asks the server for the applications,
 * removes the records of the previous load, turns each Application into a record holding
 * statuscode, nameField and information, and hands the new array to the grid. The fields rows and
 * gridrows carry the previous load over to the next refresh.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.Application;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Map;

public class MyApplicationsWidget extends Canvas {

	/** übersetzung */
	 private Map<String, String> UILang = null;
	 /** stopft die daten rein und raus */
	 private DBConnAsync rpc;
	 /** anzahl der datensätze */
	 public int rows = 0;
	 public ListGrid appGrid;
	 /**
	  * Records of the latest load, kept so that the next refresh can remove them from appGrid.
	  */
	 public ListGridRecord[] gridrows;

	/**
	 *	Konstruktor<br/>
	 *	Erstellt die Antragsübersicht mit Status-, Namens- und Infospalte<br/>
	 *	und lädt anschließend die Anträge des angemeldeten Mitarbeiters.
	 */
	public MyApplicationsWidget() {
		UILang = (Map<String,String>) ClientSession.getObject("UILang");
		final ListGrid statusgrid = new ListGrid() {  
	            // Called once per cell because of setShowRecordComponentsByCell(true). Returns a
	            // 15x15 image button for statusField, and for infoField when information is
	            // non-empty; any other cell gets null and so has no component.
	            protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {  
	                final String fieldName = this.getFieldName(colNum);  
	                if (fieldName.equals("statusField")) {  
	                    ImgButton button = new ImgButton();  
	                    button.setShowRollOver(false);  
	                    button.setHeight(15);  
	                    button.setWidth(15); 
	                    // The image name follows the statuscode, so statuscode 2 loads status2.png
	                    // from the layout image path.
	                    button.setSrc(SmartTimePlus.getInstance().layoutImgPath+"status"+record.getAttribute("statuscode")+".png");  
	                    button.setTitle("");  
	                    button.addClickHandler(new ClickHandler() {  
	                            public void onClick(ClickEvent event) {  
	                               SC.say(record.getAttribute("nameField") + " ");
	                            }  
	                        });  
	                    return button;  
	                }  
	                // Records built by getApps always contain ": " in information, so each of
	                // their rows shows this icon.
	                if (fieldName.equals("infoField") && !record.getAttribute("information").isEmpty()) {  
	                    ImgButton button = new ImgButton(); 
	                    button.setShowRollOver(false);  
	                    button.setHeight(15);  
	                    button.setWidth(15);  
	                    button.setSrc(SmartTimePlus.getInstance().layoutImgPath+"greenInfo.png");  
	                    button.setTitle("");

	                    final String message;
	                    int status = record.getAttributeAsInt("statuscode");
	                    
	                    // Statuscode 1 shows the rejected label, 2 shows the record's own
	                    // information text, and any other value (0 from getApps) shows the
	                    // approved label. message is final so that the click handler can capture
	                    // it, and each branch assigns it exactly once.
	                    switch (status) {
	                    case 1: 
	                    	String label = UILang.get("ID000756");
	                    	if (label==null) label = "Abgelehnt";
	                    	message = label;
	                        break;
	                    case 2:
	                    	message = record.getAttribute("information");
	                    	break;
	                    default:
	                    	label = UILang.get("ID000757");
	                    	if (label==null) label = "Genehmigt";
	                    	message = label;
	                        break;
	                    }
	                    button.setPrompt(message);
	                    button.addClickHandler(new ClickHandler() {  
	                            public void onClick(ClickEvent event) {  
	                               SC.say(message);
	                            }  
	                        });  
	                    return button;  
	                }  
	                return null;  
	            }  
	        };
		
	    statusgrid.setCanSort(false);
		statusgrid.setShowHeaderContextMenu(false);  
		statusgrid.setShowHeaderMenuButton(false);
		statusgrid.setEmptyMessage("");
		// Both record-component settings are needed, or createRecordComponent is not called for
		// each cell and no icons appear.
		statusgrid.setShowRecordComponents(true);          
		statusgrid.setShowRecordComponentsByCell(true);
		statusgrid.setWidth100();
		statusgrid.setHeight100();
		statusgrid.setShowAllRecords(true);
		ListGridField statusField = new ListGridField("statusField", " "); 
		statusField.setAlign(Alignment.CENTER);
		statusField.setWidth(30);
		String label = UILang.get("ID000091");
		if (label==null) label = "Name";
		ListGridField nameField = new ListGridField("nameField", label); 
		nameField.setAlign(Alignment.LEFT);
		label = UILang.get("ID00000");
		if (label==null) label = "Info";
		ListGridField infoField = new ListGridField("infoField",label); 
		infoField.setAlign(Alignment.CENTER);
		infoField.setWidth(30);
		statusgrid.setFields(statusField,nameField,infoField);
		statusgrid.setCanResizeFields(false);
		appGrid = statusgrid;
		appGrid.setBackgroundColor("#4b4b4b");
		addChild(appGrid);
		RefreshData();
	}

	public void RefreshData() {
		getApps((String) ClientSession.getObject("authuserid"));
	}

	public void getApps(String maid) {
			String[] idsToShow = {maid};
			rpc = GWT.create(DBConn.class);
			AsyncCallback<ArrayList<Application>> callback = new AsyncCallback<ArrayList<Application>>() {
				public void onFailure(Throwable e) {
					// The exception message is used as a translation key; if no entry matches,
					// null is passed to ShowErrorButton.
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
				}
					
				public void onSuccess(ArrayList<Application> result) { 
					// gridrows is filled only after a first load, so rows != 0 guards against
					// reading it while it is still null.
					if (rows!=0) { 
						for(int i = 0; i<gridrows.length;i++) {
							if (gridrows[i] != null) {
								appGrid.removeData(gridrows[i]);
							}
						}
					}
					rows = 0;
					gridrows = new ListGridRecord[result.size()];
					for(Application app : result) {
						// Maps finish to statuscode: an empty value or "0" gives 2, "1" gives 1,
						// and "2" gives 0; other numbers keep 2. Text that is not a number makes
						// parseInt throw. For example, finish "2" gives statuscode 0, so the row
						// shows status0.png and the approved label.
						int statuscode = 2;
						if(!app.getFinish().isEmpty()) {
							switch (Integer.parseInt(app.getFinish())) {
							case 0:
								statuscode = 2;
								break;
							case 1:
								statuscode = 1;
								break;
							case 2:
								statuscode = 0;
								break;
							}
						}
						ListGridRecord record = new ListGridRecord();
						// The name text depends on the type: "0" and "7" use a label plus start
						// and time, "3" uses fct plus start-end, and "9" uses a label plus fct and
						// start-end. Any other type leaves nameField unset.
						if(app.getType().equals("0")) {
							String label = UILang.get("ID000795");
							if (label==null) label = "Buchungsantrag";
							String fieldstr = label+" " + app.getStart() + " ";
							fieldstr = fieldstr+app.getTime();
							record.setAttribute("nameField", fieldstr);
						}
						if(app.getType().equals("7")) {
							String label = UILang.get("ID000753");
							if (label==null) label = "Buchungsstornierung";
							String fieldstr = label+" " + app.getStart() + " ";
							fieldstr = fieldstr+app.getTime();
							record.setAttribute("nameField", fieldstr);
						}
						if(app.getType().equals("3")) {
							String fieldstr = app.getFct()+" "+ app.getStart();
							fieldstr = fieldstr+"-"+app.getEnd();
							record.setAttribute("nameField", fieldstr);
						}
						if(app.getType().equals("9")) {
							String label = UILang.get("ID000797");
							if (label==null) label = "Stornierungsantrag";
							String fieldstr = label+" " + app.getFct() + " ";
							fieldstr = fieldstr+app.getStart();
							fieldstr = fieldstr+"-"+app.getEnd();
							record.setAttribute("nameField", fieldstr);
						}
						// The text, if present, comes first, followed by a <BR> break and the
						// handler line. Without text, only the handler line is stored.
						String label = UILang.get("ID000764");
						if (label==null) label = "Bearbeiter";
						if(app.getText() != null && !app.getText().isEmpty()) {
							record.setAttribute("information",app.getText()+"<BR>"+ label +": "+app.getliegtBei());
						} else {
							record.setAttribute("information",label +": "+app.getliegtBei());
						}
						record.setAttribute("statuscode", statuscode);
						// rows also serves as the write index, so after the loop it equals
						// result.size() and every slot of gridrows is filled.
						gridrows[rows] = record;
						rows++;
						
					}
					appGrid.setData(gridrows);
					appGrid.redraw();
				}
			};
			boolean tsswitch = true;
			// The id is wrapped in a one-element array because getApplications takes an array of
			// ids.
			rpc.getApplications(idsToShow, null, null, tsswitch, callback);
	}
}
