/*
 * Shows a grid of employees, each with a status icon worked out from today's bookings. Each
 * constructor builds the grid and calls getSetup, which creates the RPC proxy and fetches the
 * dprot setting. Both of its callbacks then call UpdateGridData, so rpc exists before
 * UpdateGridData uses it. UpdateGridData collects the ids to show and requests names and booking
 * data. Its callback stores the rows in employeenames and calls generateUserOutput, which replaces
 * the grid records. The fields employeenames, gridrows, rows and dprot carry state between these
 * steps.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.StatusColumnView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class StatusWidget extends Canvas {


	/**
	 * Key under which the logged-in user's mask settings hold the EmployeeList that decides which
	 * ids UpdateGridData sends.
	 */
	static final String MASKID 	= "MASK000005";
	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	public ListGrid parentgrid = new ListGrid();
	private Image loader;
	private String employeenames[][];
	public String date = "";
	public ListGridRecord[] gridrows;
	public int rows = 0;
	public int page = 0;
	/**
	 * page and maxNoRows are passed unchanged to the server as paging arguments; this class only
	 * reads them.
	 */
	public int maxNoRows = 20;
	/**
	 * Set only by getSetup's success callback. When true, generateUserOutput shows every status
	 * other than 1 as 0.
	 */
	public boolean dprot = false;
	/**
	 * Set only by the no-argument constructor. It makes UpdateGridData send a null search name
	 * instead of the view's filtername.
	 */
	public boolean dboard = false;
	/**
	 * -1 unless a value is given to the second constructor; it is sent to the server as is.
	 */
	public int status = -1;
	/**
	 * The rollover canvas is built once and reused for every row, while rollOverRecord is
	 * overwritten on each rollover.
	 */
	private HLayout rollOverCanvas;
	private ListGridRecord rollOverRecord;
	
	public StatusWidget(){
		
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		final ListGrid statusgrid =	new ListGrid(){
			
			@Override
			protected Canvas createRecordComponent(ListGridRecord record, Integer colNum) {
				
				String fieldName = this.getFieldName(colNum);

				if (fieldName.equals("statusField")) {

					ImgButton statusButton = new ImgButton();
					statusButton.setShowRollOver(false);
					statusButton.setHeight(15);
					statusButton.setWidth(15);
					// The icon file follows the statuscode attribute set in generateUserOutput;
					// statuscode 3, for example, loads "status3.png" from the layout image path.
					statusButton.setSrc(SmartTimePlus.getInstance().layoutImgPath+"status"+record.getAttribute("statuscode")+".png");  
					statusButton.setTitle("");
					statusButton.addClickHandler(new ClickHandler(){
						public void onClick(ClickEvent event) {
						}});
					return statusButton;
				} else {
					return null;
				}
			}
		};
		
		statusgrid.setCanSort(false);
		statusgrid.setShowHeaderContextMenu(false);
		statusgrid.setShowHeaderMenuButton(false);
		statusgrid.setEmptyMessage("");
		statusgrid.setShowRecordComponents(true);  
		statusgrid.setShowRecordComponentsByCell(true);  
		statusgrid.setWidth100();
		statusgrid.setHeight100();
		statusgrid.setShowAllRecords(true);
			ListGridField statusField = new ListGridField("statusField",	" ");		
			statusField.setAlign(Alignment.CENTER);
			statusField.setWidth(30);
			statusgrid.setShowHeader(false);

			String label = UILang.get("ID000091");
			if(label==null){label="Name";}
			
			ListGridField nameField = new ListGridField("nameField", label);
			nameField.setAlign(Alignment.LEFT);
			nameField.setWidth("*");
			ListGridField infoField = new ListGridField("infoField", "Info");
			infoField.setAlign(Alignment.LEFT);

			statusgrid.setFields(statusField,nameField);

			statusgrid.setCanResizeFields(false);
		parentgrid = statusgrid;
		parentgrid.setHeight100();
		parentgrid.setBackgroundColor("#4b4b4b");
		dboard=true;
		// getSetup only starts the RPC chain, so the grid is added and shown empty until the names
		// arrive.
		getSetup();
		addChild(parentgrid);
	}
	
	/**
	 * Variant that passes sswitch as the status argument and adds a hidden id column and an
	 * envelope button on row rollover. dboard stays false here, so requests carry the view's
	 * filtername.
	 */
	public StatusWidget (int sswitch){

		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		status = sswitch;

		final ListGrid statusgrid =	new ListGrid(){
			
			@Override
			protected Canvas createRecordComponent(ListGridRecord record, Integer colNum) {
				
				String fieldName = this.getFieldName(colNum);

				if (fieldName.equals("statusField")) {

					ImgButton statusButton = new ImgButton();
					statusButton.setShowRollOver(false);
					statusButton.setHeight(15);
					statusButton.setWidth(15);
					statusButton.setSrc(SmartTimePlus.getInstance().layoutImgPath+"status"+record.getAttribute("statuscode")+".png");  
					statusButton.setTitle("");
					statusButton.addClickHandler(new ClickHandler(){
						public void onClick(ClickEvent event) {
						}});
					return statusButton;
				} else {
					return null;
				}
			}
			
			@Override
			protected Canvas getRollOverCanvas(Integer rowNum, Integer colNum) {

				// Stored in a field because the single shared button's click handler must read
				// whichever row was hovered last.
				rollOverRecord = this.getRecord(rowNum);

				if (rollOverCanvas == null) {
					rollOverCanvas = new HLayout();
					rollOverCanvas.setSnapTo("R");
					rollOverCanvas.setWidth(20);
					rollOverCanvas.setHeight(22);

					ImgButton editImg = new ImgButton();
					editImg.setShowDown(false);
					editImg.setShowRollOver(false);
					editImg.setLayoutAlign(Alignment.CENTER);
					editImg.setSrc( SmartTimePlus.getInstance().layoutImgPath+"envelope.png");
					editImg.setHeight(16);
					editImg.setWidth(16);	        
					editImg.addClickHandler(new com.smartgwt.client.widgets.events.ClickHandler() {
						public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
							// The id comes from the hidden idField attribute that
							// generateUserOutput sets from the fourth column of each result row.
							String persid = rollOverRecord.getAttributeAsString("idField");
							StatusColumnView.getInstance().OnEditPersonalInformation(persid);
						}
					});
					rollOverCanvas.addMember(editImg);

				}
				return rollOverCanvas;
			}
		};
		
		statusgrid.setCanSort(false);
		statusgrid.setShowHeaderContextMenu(false);
		statusgrid.setShowHeaderMenuButton(false);
		statusgrid.setEmptyMessage("");
		statusgrid.setShowRecordComponents(true);  
		statusgrid.setShowRecordComponentsByCell(true);  
		statusgrid.setShowRollOverCanvas(true);
		
		statusgrid.setWidth100();
		statusgrid.setHeight100();
		
		statusgrid.setShowAllRecords(true);
		ListGridField statusField = new ListGridField("statusField",	" ");		
		statusField.setAlign(Alignment.CENTER);
		statusField.setWidth(30);
		statusgrid.setShowHeader(false);
			String label = UILang.get("ID000091");
			if(label==null){label="Name";}
			ListGridField nameField = new ListGridField("nameField", label);
			nameField.setAlign(Alignment.LEFT);
			nameField.setWidth("*");
			ListGridField infoField = new ListGridField("infoField", "");
			infoField.setAlign(Alignment.LEFT);
			ListGridField idField = new ListGridField("idField", "");

			infoField.setHidden(true);
			idField.setHidden(true);
			statusgrid.setFields(idField,statusField,nameField);

			statusgrid.setCanResizeFields(false);
		parentgrid = statusgrid;
		parentgrid.setHeight100();
		parentgrid.setBackgroundColor("#4b4b4b");
		getSetup();
		addChild(parentgrid);
	}

	public void UpdateGridData() {

		// Today's client date as eight digits, year then month then day; it is kept in the public
		// date field.
		DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
		Date myDate = new Date();
		date = dtf.format(myDate).toString();

		boolean reception = false;
		String searchName = null;
		if(!dboard){
			searchName = StatusColumnView.getInstance().filtername;
		}

		ArrayList<String> idsToShow = new ArrayList<String>();

		SmartTimePlus stp = SmartTimePlus.getInstance();

		// Reception mode applies when filtering is off and the "rgstr" cookie is "1". It sends
		// null ids and leaves the selection to the server.
		if (!stp.filteron && "1".equals(Cookies.getCookie("rgstr"))){
			idsToShow = null;
			reception = true;
		}


		if (!reception){
			User authuser  = (User) ClientSession.getObject("authuser");
			// employee list - defines which employees to be shown
			// --> default/new: employee list 
			// --> employees to show can be filtered
			EmployeeList el = (EmployeeList) authuser.getMaskSettings().get(MASKID);

			// With an empty list, ids come from a "#"-separated string whose entries are split on
			// "~", taking the second part. "x~17#y~22" yields 17 and 22. Sorting happens on whole
			// entries, and empty entries are skipped.
			if (el.isEmptyList()){
				// no filter
				String[] ids = authuser.getFilteredIdstoshow().split("#");
				Arrays.sort(ids);
				for (String set: ids){
					if (set.isEmpty()) continue;
					String[] ma = set.split("~");
					idsToShow.add(ma[1]);
				}
			} else {
				// filter
				Map<String,String> employees;
				// Only the map keys are sent, taken from the filtered map when a filter is active
				// and from the full map otherwise.
				if (el.isFiltered())
					employees = el.getFilteredEmployees();
				else
					employees = el.getEmployees();

				for (Map.Entry<String,String> entry : employees.entrySet()) {
					idsToShow.add(entry.getKey());
				}
			}
		}

		AsyncCallback<String[][]> getMANames = new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				if (loader != null) {
					loader.setVisible(false);
				}

				GWT.log(e.getMessage());
				Label label = new Label(UILang.get("ID666670"));
				label.setStyleName("usermsg");
				addChild(label);
			}
			@Override
			public void onSuccess(String[][] result) {
				// Stored before the call because generateUserOutput reads the field rather than a
				// parameter.
				employeenames = result;
				generateUserOutput();
			}
		};

		rpc.getStatusWidgetData(date,status,reception,searchName,page,maxNoRows,idsToShow,getMANames);
	}


	public void generateUserOutput() {

		// A nonzero rows means gridrows holds records from the previous call, which are removed
		// before the array is replaced.
		if (rows!=0){
			for(int i=0;i<gridrows.length;i++){
				if(gridrows[i]!=null){
					parentgrid.removeData(gridrows[i]);
				}
			}
		}
		rows=0;
		
		// Sized to all result rows, but only rows with a name are filled, in order. Slots for
		// skipped rows stay null, which is why the removal loop checks for null.
		gridrows = new ListGridRecord[employeenames.length];
		for (String[] row: employeenames){
			if (row[0]!=null&&!row[0].isEmpty()){

				// Missing booking counts and mc values become "0" so the parseInt calls below do
				// not fail on empty text.
				if(row[2]==null || row[2].isEmpty()){
					row[2]="0";
				}
				if(row[1]==null || row[1].isEmpty()){
					row[1]="0";
				}

				String name 			= row[0];
				String mc 				= row[1];
				String maid				= row[3];
				int nobooks		= Integer.parseInt(row[2]);
				int statuscode = 0;

				ListGridRecord record = new ListGridRecord();
				record.setAttribute("nameField",name);
				record.setAttribute("infoField","");
				record.setAttribute("idField",maid);

				// No bookings gives 2 when mc is above 0, otherwise 0. An odd count gives 1 and an
				// even nonzero count gives 3, so 3 bookings give 1 and 4 give 3.
				if(nobooks == 0){
					if(Integer.parseInt(mc) > 0){
						statuscode = 2; //abwesend
					}	
				} else {
					if(nobooks % 2 > 0){
						statuscode = 1; //anwesend
					}else{
						statuscode = 3; //ausgestempelt
					}
				}
				if (dprot && statuscode!=1){
					statuscode = 0;
				}
				record.setAttribute("statuscode",statuscode);
				
				gridrows[rows]=record;
				rows++;
			}
		}

		// The whole array, including any null tail, becomes the grid data; redraw then builds the
		// icon components.
		parentgrid.setData(gridrows);
		parentgrid.redraw();
	}

	private void getSetup() {

		rpc = (DBConnAsync)GWT.create(DBConn.class);
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());

				// The exception message is used as a key into the UI label map.
				String thrownError = UILang.get(e.getMessage());

				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);


				// The grid is still loaded after a failure, with dprot left false.
				UpdateGridData();
			}
			@Override
			public void onSuccess(String[][] result) {
				// Only "1" in the first cell turns dprot on; an empty or other value leaves it
				// false.
				if (result[0][0]!=null&&!result[0][0].isEmpty()){
					if (result[0][0].equals("1")){
						dprot = true;
					}
				}
				UpdateGridData();
			}
		};
		rpc.getDProtSetup(callback);

	}
}
