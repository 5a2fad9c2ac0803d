/*
 * Shows a draggable, resizable window that holds a legend grid with three columns: a code, a
 * colour cell and a name. The constructor sizes the window to fit the browser's client area,
 * places it, adds the grid and calls fillFctList. fillFctList asks the DBConn service for the rows
 * and builds the grid records in the asynchronous callback. getInstance hands back one shared
 * window.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Map;

public class LegendFunctioncodes extends Window {

	private Map<String, String> UILang		= null;
	private DBConnAsync rpc;
	@SuppressWarnings("unused")
	private ArrayList<String[]> dbdata	= new ArrayList<String[]>();
	/**
	 * The constructor sets this field, so getInstance returns the last window built, whether it
	 * came from getInstance or from a direct new.
	 */
	private static LegendFunctioncodes instance	= null;
	NCListGrid legendGrid = new NCListGrid();
	public ListGridRecord[] gridrows;
	
	/**
	 * Static factory method
	 * 
	 * @return LegendFunctioncodes
	 */
	public static LegendFunctioncodes getInstance() {
		if (instance == null)
			instance = new LegendFunctioncodes();
		
		return instance;
	}
	
	public LegendFunctioncodes() {
		instance = this;
		
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		this.legendGrid.setEmptyMessage("");
		this.legendGrid.setWidth100();
		this.legendGrid.setHeight100();
		this.legendGrid.setShowAllRecords(true);
		this.legendGrid.setCanSort(false);
		this.legendGrid.setShowHeaderContextMenu(false);
		this.legendGrid.setShowHeaderMenuButton(false);
		ListGridField[] fieldarray = new ListGridField[3];
		fieldarray[0] = new ListGridField("code","Code");
		fieldarray[0].setWidth(30);
		
		fieldarray[1] = new ListGridField("color"," ");
		fieldarray[1].setWidth(10);
		
		fieldarray[2] = new ListGridField("name","Name");                          
		fieldarray[2].setWidth(205);
		
		String legendlabel	= "";
		// The title falls back to a fixed text when UILang has no entry for this key.
		legendlabel	= UILang.get("ID000630");
			
		if (legendlabel == null)
			legendlabel	= "Legende";
		
		this.setTitle(legendlabel);
		
		int width	= 450;		//default width
		int height	= 300;		//default height
		
		this.setWidth(width);
		this.setHeight(height);
		this.setCanDragReposition(true);
		this.setCanDragResize(true);
		
		// shrink to the browser's client area if it is smaller than the defaults
		int userWidth = com.google.gwt.user.client.Window.getClientWidth() - 20;
		
		// A client width of 400, for example, gives 380, so the window is 380 wide instead of 450.
		if (userWidth < width)
			width	= userWidth;

		this.setWidth(width);
		
		// Ninety-six pixels are held back, so a client height of 350 gives 254, which is below the
		// 300 default and is used.
		int userHeight = com.google.gwt.user.client.Window.getClientHeight() - 96;
		
		if (userHeight < height) {
			height	= userHeight;
		}
		
		this.setHeight(height);
		
		int windowTop = 2;
		// With a client width of 1200 and a width of 450, the left edge is 1200 - 470 - 500 = 230;
		// any client width below 970 comes out negative and is clamped to 0.
		int windowLeft = Math.max(0, com.google.gwt.user.client.Window.getClientWidth() - (this.getWidth().intValue()+20) -500);
		
		this.setLeft(windowLeft);
		this.setTop(windowTop);
		this.setMembersMargin(5);
		
		legendGrid.setFields(fieldarray);
		
		this.addItem(legendGrid);
		
		
		fillFctList();
	
	}
	
	private void fillFctList() {
		rpc	= (DBConnAsync) GWT.create(DBConn.class);
		this.legendGrid.clearBackGround();
		
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {

			public void onFailure(Throwable e) {
					  
				// The exception message is used as a UILang key; a message with no entry is
				// shown as it is.
				String thrownError	= UILang.get( e.getMessage() );
				if (thrownError == null)
					thrownError	= e.getMessage();
					  
				SmartTimePlus stp = SmartTimePlus.getInstance(); stp.ShowErrorButton(thrownError);
					  
			}//onFailure
					
			@Override
			public void onSuccess(String[][] result) {
				
				// Each row needs three strings: the code, the colour as text and the name. The
				// colour must be empty or parseable as a long, or Long.parseLong throws.
				gridrows	= new ListGridRecord[result.length];
				int row		= 0;
				
				for (String[] rowdata : result) {
					
					// Only rows that have a colour get a background, set on column 1 at the same
					// index the record takes in gridrows.
					if (!rowdata[1].equals(""))
						legendGrid.setBackGroundColor(row, 1, Long.parseLong(rowdata[1]));
					
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("code", rowdata[0]);
					record.setAttribute("color", "");
					record.setAttribute("name", rowdata[2]);
					gridrows[row]	= record;
				  
					row++;
				}
				
				legendGrid.setData(gridrows);
				legendGrid.redraw();

			}
		  
		};
		this.rpc.getFCTs(true,callback);
		// This runs before the server answers, because getFCTs returns at once; the rows appear
		// with the redraw in onSuccess.
		legendGrid.redraw();
	}
	

}
