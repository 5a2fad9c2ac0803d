/*
 * Shows a legend as a free-standing, draggable grid with a short code, a colour cell and a name on
 * each row, and lets callers switch its content. The constructor sets the localized headers and
 * title, starts loading function codes and draws the grid. updateData removes the records of the
 * last load and reloads from either getDPs or getFCTs. Both loaders use the same callback shape,
 * which rebuilds gridrows and replaces the grid data.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Map;

public class LegendGrid extends NCListGrid {

	private Map<String, String> UILang		= null;
	private DBConnAsync rpc;
	@SuppressWarnings("unused")
	private ArrayList<String[]> dbdata	= new ArrayList<String[]>();
	/**
	 * The constructor sets this field, so getInstance returns the last grid built by any route.
	 */
	private static LegendGrid instance	= null;
	NCListGrid legendGrid = new NCListGrid();
	public ListGridRecord[] gridrows;
	
	/**
	 * Static factory method
	 * 
	 * @return LegendGrid
	 */
	public static LegendGrid getInstance() {
		if (instance == null)
			instance = new LegendGrid();
		
		return instance;
	}
	
	public LegendGrid() {
		instance = this;
		
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		this.setEmptyMessage("");
		this.setHeight100();
		this.setShowAllRecords(true);
		this.setCanSort(false);
		this.setShowHeaderContextMenu(false);
		this.setShowHeaderMenuButton(false);
		ListGridField[] fieldarray = new ListGridField[3];
		
		// Each header label falls back to a fixed text when UILang has no entry for its key.
		String label	= UILang.get("ID000184");

		if (label == null)
			label	= "Kurz";
		
		fieldarray[0] = new ListGridField("short",label);
		fieldarray[0].setWidth(35);
		
		fieldarray[1] = new ListGridField("color"," ");
		fieldarray[1].setWidth(10);
		
		label	= UILang.get("ID000244");

		if (label == null)
			label	= "Bezeichner";
		
		fieldarray[2] = new ListGridField("name",label);
		fieldarray[2].setWidth(195);
		
		String legendlabel	= "";
		legendlabel	= UILang.get("ID000630");
			
		if (legendlabel == null)
			legendlabel	= "Legende";
		
		this.setTitle(legendlabel);
		
		this.setWidth(260);
		this.setCanDragReposition(true);
		this.setCanDragResize(true);
		
		this.setFields(fieldarray);
		
		fillFctList();
		// Drawing here renders the grid at once, before the asynchronous rows arrive; onSuccess
		// redraws it later.
		this.draw();
	
	}
	
	public void updateData(int viewswitch) {
		
		// gridrows holds the records of the last completed load. It is null if nothing has arrived
		// yet, and then the removal is skipped.
		if (gridrows != null) {
			for (int i = 0; i < gridrows.length; i++) {
				this.removeData(gridrows[i]);
			}
			
		}
		// Only 1 selects the getDPs list; 0, 2 or any other value loads function codes. Both
		// requests are asynchronous, so the new rows arrive after updateData returns.
		if (viewswitch == 1)
			fillDPList();
		else
			fillFctList();
		
	}
	
	private void fillFctList() {
		rpc	= (DBConnAsync) GWT.create(DBConn.class);
		// Backgrounds are cleared before the request, so a row keeps a colour only if the new
		// result gives it one.
		this.clearBackGround();
		
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {

			public void onFailure(Throwable e) {
					  
				// An exception message with no UILang entry is shown unchanged.
				String thrownError	= UILang.get( e.getMessage() );
					  
				SmartTimePlus stp = SmartTimePlus.getInstance(); stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());
					  
			}//onFailure
					
			@Override
			public void onSuccess(String[][] result) {
				
				// Index 0 of each row goes to "short" and index 2 to "name". Index 1 colours
				// column 1: empty means no colour, otherwise it is parsed as a long. Each row
				// needs at least three entries.
				gridrows	= new ListGridRecord[result.length];
				int row		= 0;
				
				for (String[] rowdata : result) {
					
					if (!rowdata[1].equals(""))
						setBackGroundColor(row, 1, Long.parseLong(rowdata[1]));
					
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("short", rowdata[0]);
					record.setAttribute("color", "");
					record.setAttribute("name", rowdata[2]);
					gridrows[row]	= record;
				  
					row++;
				}
				
				setData(gridrows);
				redraw();

			}
		  
		};
		// This passes false, where LegendFunctioncodes calls getFCTs with true.
		this.rpc.getFCTs(false,callback);
	}
	
	private void fillDPList() {
		rpc	= (DBConnAsync) GWT.create(DBConn.class);
		this.clearBackGround();
		
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {

			public void onFailure(Throwable e) {
					  
				String thrownError	= UILang.get( e.getMessage() );
					  
				SmartTimePlus stp = SmartTimePlus.getInstance(); stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());
					  
			}//onFailure
					
			@Override
			public void onSuccess(String[][] result) {
				
				// The row layout is the same as in the function-code callback; only the service
				// call below differs.
				gridrows	= new ListGridRecord[result.length];
				int row		= 0;
				
				for (String[] rowdata : result) {
					
					if (!rowdata[1].equals(""))
						setBackGroundColor(row, 1, Long.parseLong(rowdata[1]));
					
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("short", rowdata[0]);
					record.setAttribute("color", "");
					record.setAttribute("name", rowdata[2]);
					gridrows[row]	= record;
				  
					row++;
				}
				
				setData(gridrows);
				redraw();

			}
		  
		};
		this.rpc.getDPs(false,callback);
	}
	

}
