/*
 * Shows the logged-in user's open applications in a three-column grid: a description, a name and
 * an info button. On construction it builds the grid and calls RefreshData, which asks the server
 * for the current user's applications with status "0". The success callback clears the rows it
 * added earlier, builds one record per application with a description that depends on its type
 * code, then reports the row count to AppInfoSplit. rows and gridrows hold this state between
 * refreshes.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.AppInfoSplit;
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

public class OpenApplications extends Canvas {

	private Map<String, String> UILang;
	private DBConnAsync rpc;
	/**
	 * Number of records written by the last successful load; zero means there are no earlier rows
	 * to remove.
	 */
	public int rows = 0;
	public ListGrid parentgrid;
	/**
	 * Records added by the last load, kept so the next load can remove them from the grid.
	 */
	public ListGridRecord[] gridrows;
	/**
	 * Set to true after the first successful load and never set back to false.
	 */
	public boolean ready = false;

	public OpenApplications() {
		super();
		// initialize globals
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
				
		ListGridField statusField;
		ListGridField nameField;
		ListGridField infoField;
		ListGrid statusgrid = new ListGrid() {

			@Override
			protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {

				String fieldName = this.getFieldName(colNum);
								
				// Only the info column gets a component; returning null leaves the cell without
				// one.
				if (fieldName.equals("infoField")) {
					// The button appears only when the application has non-empty information text,
					// which it shows on hover and in a dialog on click.
					if (!record.getAttribute("information").isEmpty()) {
						ImgButton button = new ImgButton();
						button.setShowRollOver(false);
						button.setHeight(15);
						button.setWidth(15);
						button.setSrc(SmartTimePlus.getInstance().layoutImgPath
								+ "greenInfo.png");
						button.setTitle("");
						button.setPrompt(record.getAttribute("information"));
						button.addClickHandler(new ClickHandler() {

							@Override
							public void onClick(ClickEvent event) {
								SC.say(record.getAttribute("information"));
							}
						});
						return button;
					}
					else {
										
						return null;
					}
				}
				return null;
			}
		};
		statusgrid.setCanSort(false);
		statusgrid.setShowHeaderContextMenu(false);
		statusgrid.setShowHeaderMenuButton(false);
		statusgrid.setEmptyMessage("");
		// Per-cell record components must be turned on, or createRecordComponent is never called
		// for the info column.
		statusgrid.setShowRecordComponents(true);
		statusgrid.setShowRecordComponentsByCell(true);
		statusgrid.setWidth100();
		statusgrid.setShowAllRecords(true);
		// define fields
		String label = UILang.get("ID000767");
		if(label == null) label = "Antrag";
		statusField = new ListGridField("statusField", label);
		statusField.setAlign(Alignment.LEFT);
		statusField.setWidth("60%");
		label = UILang.get("ID000091");
		if(label == null) label = "Name";
		nameField = new ListGridField("nameField", label);
		nameField.setAlign(Alignment.LEFT);		
		label = UILang.get("ID00000");
		if(label == null) label = "Info";
		infoField = new ListGridField("infoField", label);
		infoField.setAlign(Alignment.CENTER);
		infoField.setWidth(90);
		statusgrid.setFields(statusField, nameField, infoField);
		statusgrid.setCanResizeFields(false);
		parentgrid = statusgrid;
		parentgrid.setHeight100();
		parentgrid.setWidth100();
		parentgrid.setBackgroundColor("#4b4b4b");
		addChild(parentgrid);
		// Starts the first load during construction, so data arrives some time after the
		// constructor returns.
		RefreshData();
	}

	public void RefreshData() {
		String maid = (String) ClientSession.getObject("authuserid");
		getApps(maid);

	}

	public void getApps(String maid) {
		// A new service proxy is created on every load and stored in the rpc field.
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		// always only get open apps
		String status = "0";
		String type = null;
		// Asynchroner Call
		final AsyncCallback<ArrayList<Application>> callback = new AsyncCallback<ArrayList<Application>>() {

			@Override
			public void onFailure(Throwable e) {
				String thrownError = UILang.get(e.getMessage());
				final SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<Application> result) {

				ArrayList<Application> applications = result;

				// Removes last time's records before new ones are built, so repeated refreshes do
				// not pile up rows.
				if (rows != 0) {
					for (int i = 0; i < gridrows.length; i++) {
						if (gridrows[i] != null) {
							parentgrid.removeData(gridrows[i]);
						}
					}
				}
				rows = 0;
				// Sized exactly to the result, so rows ends equal to result.size().
				gridrows = new ListGridRecord[result.size()];
				for (Application app : applications) {					
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("nameField", app.getMA());
				
					record.setAttribute("information", app.getText());
					// Default description, the fct value; it is replaced below for type codes "0",
					// "7", "3" and "9".
					record.setAttribute("statusField", app.getFct());
					// Buchungsanträge
					
				if (app.getType().equals("0")) {
					String label = UILang.get("ID000795");
					if(label == null) label = "Buchungsantrag";
					String fieldstr =  label + " " + app.getStart() + " ";
					fieldstr = fieldstr + app.getTime();
					record.setAttribute("statusField", fieldstr);
					}
				if (app.getType().equals("7")) {
					String label = UILang.get("ID000753");
					if(label == null) label = "Buchungsstornierung";
					String fieldstr =  label + " " + app.getStart() + " ";
					fieldstr = fieldstr + app.getTime();
					record.setAttribute("statusField", fieldstr);
				}
				if(app.getType().equals("3"))
				{
					// For example, fct "Urlaub", start "01.02." and end "03.02." give "Urlaub
					// 01.02.-03.02.".
					String fieldstr = app.getFct() + " " + app.getStart() + "-" + app.getEnd();
					record.setAttribute("statusField", fieldstr);
	
				}
				if(app.getType().equals("9"))
				{
					String label = UILang.get("ID000797");
					if(label == null) label = "Stornierungsantrag";
					String fieldstr = label + " " + app.getFct() + " " +  app.getStart() + "-" + app.getEnd();
					record.setAttribute("statusField", fieldstr);
	
				}

					gridrows[rows] = record;
					rows++;

				}
				ready = true;
				// setData replaces the grid's whole data set with the new array.
				parentgrid.setData(gridrows);
				parentgrid.redraw();
				// Passes the open-application count on, zero when the server returned an empty
				// list.
				AppInfoSplit.getInstance().setShowEditApps(rows);
			}
		};
		rpc.geteditableApplications(maid, status, type, callback);
	}

}
