/*
 * Builds and drives a month screen: a toolbar for choosing month, year and employee, a day-by-day
 * grid for the month, a right-hand panel with the selected day's general data, daily accounts and
 * bookings, and a monthly accounts grid underneath. Each navigation path (month and year menus,
 * arrows, zoom, refresh) ends in UpdateAllGrids. UpdateAllGrids fixes the employee to show, stores
 * dates in the data helpers and then refreshes the side panels through UpdateSubWindows. Dates
 * travel as yyyyMMdd strings, and the field date plus mogriddata.date are the shared state the
 * button handlers read. UpdateAllGrids relies on parent and edwf, which only CreateView sets, so
 * CreateView has to run first.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.data.BookingsOVGridData;
import com.dalvilor.smarttimeplus.client.views.data.DailyAccountsGridData;
import com.dalvilor.smarttimeplus.client.views.data.MonthOVGridData;
import com.dalvilor.smarttimeplus.client.views.data.MonthlyAccountsGridData;
import com.dalvilor.smarttimeplus.client.widgets.BookingsCorrectionWindow;
import com.dalvilor.smarttimeplus.client.widgets.CellSelection;
import com.dalvilor.smarttimeplus.client.widgets.CostFormWindow;
import com.dalvilor.smarttimeplus.client.widgets.DailyAccountsEditWindow;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.forms.AddFormComment;
import com.dalvilor.smarttimeplus.client.widgets.forms.AppFormAbsence;
import com.dalvilor.smarttimeplus.client.widgets.forms.AppFormBooking;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuButton;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ItemClickEvent;
import com.smartgwt.client.widgets.menu.events.ItemClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;
import com.smartgwt.client.widgets.viewer.DetailViewer;
import com.smartgwt.client.widgets.viewer.DetailViewerField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class MonthOVView extends Canvas{
	/**
	 * Key of this screen's entry in the user's mask settings; getDefaultUser looks up its employee
	 * list under it, and the employee dropdown is built with the same key.
	 */
	static final String MASKID="MASK000001";
	/**
	 * Translation table read from the session in CreateView; most lookups below fall back to a
	 * built-in German text when a key is missing.
	 */
	private Map<String,String> UILang=null;
	/**
	 * Shared object handed out by getInstance; CreateView overwrites it with the object it runs
	 * on, so afterwards both refer to the same view.
	 */
	private static MonthOVView instance  =null;
	/**
	 * Action buttons are kept as fields because UpdateBookingsOV, EnableAddTimeToCostcenter,
	 * EnableAddRemark and checkforLock show, hide or re-enable them after each load.
	 */
	ToolStripButton addButton = new ToolStripButton();
	ToolStripButton deleteButton = new ToolStripButton();
	ToolStripButton addRemarkButton = new ToolStripButton();
	ToolStripButton costButton = new ToolStripButton();
	ToolStripButton accountEditButton = new ToolStripButton();
	ToolStripButton lockMonthButton = new ToolStripButton();
	ToolStripButton zoomButton = new ToolStripButton();
	ToolStripButton refreshButton = new ToolStripButton();
	
	Menu monthMenu = new Menu();
	/**
	 * Both titles are reset by UpdateAllGrids to the month and year just loaded, whatever menu the
	 * change came from.
	 */
	MenuButton monthMenuButton = new MenuButton();
	MenuButton menuYearButton = new MenuButton();
	/**
	 * Outer column that CreateView fills with the toolbar, middleBar (day grid plus rightBar) and
	 * the monthly accounts grid.
	 */
	public VLayout monthLayout = new VLayout();
	public HLayout middleBar = new HLayout();
	public VLayout rightBar = new VLayout();

	/**
	 * Selected day as yyyyMMdd, set by UpdateAllGrids and UpdateSubWindows and read by the toolbar
	 * buttons, the year menu and checkforLock; it stays empty until the first UpdateAllGrids at
	 * the end of CreateView.
	 */
	String date = "";
	private EmployeeDropdownWithFilter edwf;
	/**
	 * Result of the last successful lock query; a failed query leaves the previous value in place.
	 */
	private boolean lockedMonth = false;
	/**
	 * Toggled only by the zoom button, which then reloads the month; no code in this class reads
	 * it.
	 */
	public boolean zoomedState = false;
	/**
	 * Creates the view on first call; the object has no layout, columns or employee dropdown until
	 * CreateView has run on it.
	 */
	public static MonthOVView getInstance() {
        if(instance == null) {
           instance = new MonthOVView();
        }
        return instance;
   }

	/**
	 * Day grid whose cells can hold widgets: with per-cell record components enabled in
	 * CreateView, createRecordComponent is called for each cell with its column number, and
	 * returning null leaves the plain cell.
	 */
	public NCListGrid monthOVGrid = new NCListGrid() {
		@Override
		protected Canvas createRecordComponent(final ListGridRecord record, Integer colNum) {

	        String fieldName = this.getFieldName(colNum);
	        // The message column gets a small corner image only when the record has a non-empty
	        // col_msg; the message becomes the image's hover prompt, so a missing or empty message
	        // yields no widget.
	        if (fieldName.equals("colmsg")) {
	        	
	            String msg = record.getAttribute("col_msg");
	            if (msg != null && !msg.isEmpty()) {
	            	ImgButton button = new ImgButton();
	                button.setShowRollOver(false);
	                button.setHeight(11);
	                button.setWidth(12);
	                button.setSrc((SmartTimePlus.getInstance().layoutImgPath + "msg_corner.png"));
	                button.setPrompt(msg);
	                return button;
	            } else {
	                return null;
	            }
	            

	        } else if (fieldName.equals("editField")) {
	            ImgButton button = new ImgButton();
	            button.setShowRollOver(false);
                button.setHeight(15);
                button.setWidth(15);
                button.setSrc((SmartTimePlus.getInstance().layoutImgPath + "edit.png"));
                button.setPrompt("Edit");
	            button.addClickHandler(new ClickHandler() {
					
					@Override
					public void onClick(ClickEvent event) {
						// The record is looked up again by its index at click time, and the editor
						// gets the col1 value of the record found at that position.
						int rowNum = getRecordIndex(record);
						ListGridRecord lgrc = monthOVGrid.getRecord(rowNum);
						String date = lgrc.getAttribute("col1");
						
						DailyAccountsEditWindow daew = new DailyAccountsEditWindow(date);
						daew.show();
						
					}
				});
	            
	            return button;
	        } else {
	            return null;
	        }
	    }
	};
	ListGrid bookingsOVGrid = new ListGrid();
	DetailViewer generalDataGrid = new DetailViewer();
	/**
	 * Daily accounts of the selected day and the month's accounts; each grid is filled through its
	 * own data helper below.
	 */
	ListGrid dailyaccountsGrid = new ListGrid();
	ListGrid monthlyaccountsGrid = new ListGrid();

	/**
	 * Month data helper; UpdateAllGrids stores the month's last day in its date (for example
	 * 20240229 when Tools reports 29 days), and prev, next, month selection, zoom and refresh all
	 * derive their target from that value.
	 */
	public MonthOVGridData mogriddata = new MonthOVGridData();
	BookingsOVGridData bookingsgriddata = new BookingsOVGridData();
	DailyAccountsGridData dailyaccountsgriddata = new DailyAccountsGridData();
	MonthlyAccountsGridData monthlyaccountsgriddata = new MonthlyAccountsGridData();

	/**
	 * German default month names, replaced in CreateView by translations where they exist. The
	 * month menu maps a clicked title back to its position here, so menu items and this array must
	 * carry the same texts; two equal labels would make indexOf return the first.
	 */
	String[] months = new String[] { "Januar", "Februar", "M\u00E4rz",
			 "April", "Mai", "Juni", "Juli", "August", "September",
			"Oktober", "November", "Dezember" };
	/**
	 * Translation keys for the month names, in the same order as months.
	 */
	String[] monthids ={"ID000017","ID000018","ID000019","ID000020","ID000021","ID000022","ID000023",
			"ID000024","ID000025","ID000026","ID000027","ID000028"};
	public SmartTimePlus parent;

	
	/**
	 * Builds the whole screen once and finally loads today's date; it also sets parent and edwf,
	 * so no reload may run before it.
	 */
	public void CreateView(SmartTimePlus parent) {
		UILang = (Map<String,String>)ClientSession.getObject("UILang");
		// From here on getInstance returns this object, even if an earlier call had created a
		// different one.
		instance  = this;
		 this.parent = parent; 
		ToolStrip topBar = new ToolStrip();

		monthOVGrid.setShowRollOver(false);
		monthMenu.setShowShadow(true);
		monthMenu.setShadowDepth(10);
		monthOVGrid.setEmptyMessage("");
		bookingsOVGrid.setEmptyMessage("");
		dailyaccountsGrid.setEmptyMessage("");
		generalDataGrid.setEmptyMessage("");
		monthlyaccountsGrid.setEmptyMessage("");
		monthMenu.setFields(new ListGridField("title"));
		
		// Each month label is replaced by its translation when present, and the menu item is
		// created from the resulting text, which keeps menu titles and the months array identical.
		for(int i=0; i<months.length; i++){
			
			String label = UILang.get(monthids[i]);
			if(label!=null) months[i] = label;
			monthMenu.addItem(new MenuItem(months[i]));

		}
		
		monthMenuButton.setAlign(Alignment.CENTER);

		monthMenu.addItemClickHandler(new ItemClickHandler() {

			@Override
			public void onItemClick(ItemClickEvent event) {

				MenuItem clicked = (MenuItem) event.getItem();
				monthMenuButton.setTitle(clicked.getTitle());

				// update grids here

				int y = Arrays.asList(months).indexOf(clicked.getTitle());

				String newdate = "";
				// indexOf gives a 0-based position; the pre-increment turns it into the 1-based
				// month and single digits get a leading zero: März at index 2 becomes 3 and then
				// 03, Oktober at index 9 becomes 10 with no padding.
				if (++y < 10) {
					newdate += "0";
				}
				newdate += Integer.toString(y);

				OnSelectMonth(newdate);

			}

		});

		monthMenuButton.setMenu(monthMenu);

		
		// The year menu lists five entries, from four years before the current year up to the
		// current year; later years cannot be picked.
		Menu menuYear = new Menu();

		menuYear.setShowShadow(true);

		menuYear.setShadowDepth(10);

		menuYearButton.setAlign(Alignment.CENTER);

		menuYear.setFields(new ListGridField("title"));
		
		DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy");
         Date myDate = new Date();
		
		String currentyear = dtf.format(myDate).toString();
		for(int i=Integer.parseInt(currentyear)-4; i<=Integer.parseInt(currentyear); i++)
			menuYear.addItem(new MenuItem(Integer.toString(i)));
		menuYearButton.setMenu(menuYear);
		

		menuYear.addItemClickHandler(new ItemClickHandler() {

			@Override
			public void onItemClick(ItemClickEvent event) {

				MenuItem clicked = (MenuItem) event.getItem();
				String year = clicked.getTitle();

				// Keeps the month of the selected day and jumps to its first day in the chosen
				// year: with date 20230315 and 2021 clicked, the new date is 20210301.
				date = year + date.substring(4, 6) + "01";

				UpdateAllGrids(date);

			}

		});

		menuYearButton.setTitle(currentyear);

		topBar.setWidth100();

		topBar.addFill();

		topBar.setAlign(Alignment.LEFT);

		String label = UILang.get("ID000058");
		if(label==null) label = "Vorheriger Monat";
		ToolStripButton prevButton = new ToolStripButton();
		prevButton.setPrompt(label);
		prevButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "arrow_left.png"));
		prevButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				OnPrevButton();
			}

		});
		label = UILang.get("ID000059");
		if(label==null) label = "Nächster Monat";
		ToolStripButton nextButton = new ToolStripButton();
		nextButton.setPrompt(label);
		nextButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "arrow_right.png"));
		nextButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				OnNextButton();

			}

		});
		ToolStripButton printButton = new ToolStripButton();
		printButton.setPrompt("Print");
		printButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "printer.png"));
		printButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Print preview of the day grid; col9 is left out of printouts by its field
				// setting.
				showPrintPreview(monthOVGrid);
				

			}

		});
		zoomButton = new ToolStripButton();
		zoomButton.setPrompt("");
		zoomButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "lupe.png"));
		zoomButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Flips zoomedState and reloads the current month from its first day;
				// mogriddata.date holds the month's last day, so it is cut to yyyyMM and 01 is
				// appended.
				zoomedState = !zoomedState;
				
				mogriddata.date = mogriddata.date.substring(0,6);
				mogriddata.date = mogriddata.date + "01";
				UpdateAllGrids(mogriddata.date);

			}

		});
		label = UILang.get("BBREFRESH");
		if(label==null) label = "Aktualisieren";
		refreshButton = new ToolStripButton();
		refreshButton.setPrompt("");
		refreshButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "refresh.png"));
		refreshButton.setPrompt(label);
		refreshButton.setShowRollOver(false);
		refreshButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				OnRefresh();
			}
			
		});
		
		// The dropdown is built with the same MASKID that getDefaultUser uses for its
		// mask-settings lookup.
		edwf = new EmployeeDropdownWithFilter(MASKID);
		topBar.setMembers(refreshButton,zoomButton,prevButton, monthMenuButton, menuYearButton,
				nextButton, new LayoutSpacer(), edwf, printButton);
		monthOVGrid.setWidth100();
		monthOVGrid.setHeight100();
		monthOVGrid.setShowAllRecords(true);
		monthOVGrid.setCanSort(false);
		monthOVGrid.setShowHeaderContextMenu(false);
		monthOVGrid.setShowHeaderMenuButton(false);
		
		// Message marker column where createRecordComponent places its image; setFields below puts
		// it right after the date column.
		ListGridField col0Field = new ListGridField("colmsg", " ");
		col0Field.setWidth(10);
		col0Field.setAlign(Alignment.RIGHT);
		
		label = UILang.get("ID000271");
		if(label==null) label = "Datum";
		ListGridField col1Field = new ListGridField("col1", label);
		col1Field.setWidth(80);
		col1Field.setAlign(Alignment.CENTER);
		label = UILang.get("ID000009");
		if(label==null) label = "TP";
		ListGridField col2Field = new ListGridField("col2", label);
		col2Field.setWidth(30);
		col2Field.setAlign(Alignment.CENTER);
		label = UILang.get("ID000444");
		if(label==null) label = "Kommen";
		ListGridField col3Field = new ListGridField("col3", label);
		col3Field.setAlign(Alignment.CENTER);
		col3Field.setWidth(80);
		label = UILang.get("ID000445");
		if(label==null) label = "Gehen";
		ListGridField col4Field = new ListGridField("col4", label);
		col4Field.setWidth(80);
		col4Field.setAlign(Alignment.CENTER);
		label = UILang.get("ID000013");
		if(label==null) label = "Ist";
		ListGridField col5Field = new ListGridField("col5", label);
		col5Field.setWidth(80);
		col5Field.setAlign(Alignment.CENTER);
		label = UILang.get("ID000012");
		if(label==null) label = "Soll";
		ListGridField col6Field = new ListGridField("col6", label);
		col6Field.setWidth(80);
		col6Field.setAlign(Alignment.CENTER);
		label = UILang.get("ID000014");
		if(label==null) label = "T-Saldo";
		ListGridField col7Field = new ListGridField("col7", label);
		col7Field.setWidth(80);
		col7Field.setAlign(Alignment.CENTER);
		label = UILang.get("ID000036");
		if(label==null) label = "K-Saldo";
		ListGridField col8Field = new ListGridField("col8", label);
		col8Field.setWidth(80);
		col8Field.setAlign(Alignment.CENTER);
		
		ListGridField col9Field = new ListGridField("col9", " ");
		col9Field.setShouldPrint(false);
		col9Field.setAlign(Alignment.CENTER);
		col9Field.setWidth(10);
		label = UILang.get("ID000016");
		if(label==null) label = "Abwesenheit";
		ListGridField col10Field = new ListGridField("col10", label);
		col10Field.setWidth(200);
		col10Field.setAlign(Alignment.CENTER);
		
		ListGridField col11Field = new ListGridField("col_placeholder", " ");
		col11Field.setAlign(Alignment.CENTER);
		
		ListGridField editField = new ListGridField("editField"," ");
		editField.setAlign(Alignment.CENTER);
        editField.setWidth(20);

		// Screen order is date first, then the message marker, then the remaining columns.
		monthOVGrid.setFields(col1Field,col0Field,col2Field, col3Field, col4Field, col5Field, col6Field,
				col7Field, col8Field, col9Field, col10Field, col11Field);
		// Both flags are needed for the cell widgets: the first turns record components on, the
		// second makes the grid ask createRecordComponent per cell with its column number instead
		// of per row.
		monthOVGrid.setShowRecordComponents(true);
		monthOVGrid.setShowRecordComponentsByCell(true);
		label = UILang.get("ID000271");
		if(label==null) label = "Datum";
		String labeldp = UILang.get("MPG001");
		if(labeldp==null) labeldp = "Tagesplan";
		// One-row viewer for the selected day; UpdateGeneralData fills its date and dayprogram
		// values.
		generalDataGrid.setFields(new DetailViewerField("date", label),
				new DetailViewerField("dayprogram", labeldp));
		generalDataGrid.setWidth100();
		
		generalDataGrid.setHeight(40);

		ToolStrip accountToolStrip = new ToolStrip();
		accountToolStrip.setWidth100();
		label = UILang.get("ST000900");
		if(label==null) label = "Kontenkorrektur";
		accountEditButton.setPrompt(label);
		accountEditButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "edit.png"));

		accountEditButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				boolean enableEditBookings = false;
				String maid = (String)ClientSession.getObject("authuserid");
				String ncusid = getDefaultUser();
				// Edit rights come from cookies: emd equal to 1 allows editing when the employee
				// shown is the authuserid value, eod equal to 1 allows it for any other employee.
				if(Cookies.getCookie("emd").equals("1") && ncusid.equals(maid)) enableEditBookings = true;
				if(Cookies.getCookie("eod").equals("1") && !ncusid.equals(maid)) enableEditBookings = true;
				if(enableEditBookings){
					// Turns the yyyyMMdd field into dd.MM.yyyy for the editor, e.g. 20240315
					// becomes 15.03.2024.
					String datum = date.substring(6, 8)+"." + date.substring(4, 6)+"." + date.substring(0, 4) ;
					DailyAccountsEditWindow daew = new DailyAccountsEditWindow(datum);
					daew.show();
				}else{
					// Without edit rights, viewing one's own data opens an absence/correction
					// request form instead; for another employee the click does nothing.
					if(maid.equals(ncusid)){
						Window winModal = new Window();
						winModal.setIsModal(true);
						String label =UILang.get("ID000754");
						if(label==null) label = "Abwesenheits-/Korrekturantrag";
						winModal.setTitle(label);
						
						AppFormAbsence bookform = new AppFormAbsence();
						bookform.setExternal(true);
						winModal.addItem(bookform);
						winModal.setWidth(560);
				        winModal.setHeight(400);  
				        winModal.setCanDragReposition(true);
				        winModal.setCanDragResize(true);
				        winModal.centerInPage();
						winModal.show();
					}else{
						// Funktion nicht freigegeben
					}
				}

			}

		});

		
		accountToolStrip.addMember(accountEditButton);
		accountToolStrip.addMember(new LayoutSpacer());
		label = UILang.get("ID000850");
		if(label==null) label = "Monat abschließen";
		lockMonthButton.setPrompt(label);
		lockMonthButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "lock_open.png"));

		lockMonthButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {

				String maid = (String)ClientSession.getObject("authuserid");
				String ncusid = getDefaultUser();
				// Only the month of the employee matching authuserid can be locked; for any other
				// employee a notice is shown instead.
				if(maid.equals(ncusid)){

				
					String label = UILang.get("");
					if(label==null){
						label = "Soll dieser Monat wirklich geschlossen werden?";
					}
					// The lock request is sent only when the dialog answers true; any other answer
					// sends nothing.
					SC.ask(label, new BooleanCallback(){
						@Override
						public void execute(Boolean retval){
							DBConnAsync rpc = (DBConnAsync)GWT.create(DBConn.class);
							LoadingWindow lw = LoadingWindow.getInstance();
							if(retval != null && retval == true){
								lw.ShowWindow();
								AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
									public void onFailure(Throwable e) {
										lw.hide();
										GWT.log(e.getMessage());
										String thrownError = UILang.get(e.getMessage());
										if(thrownError==null) thrownError = e.getMessage();
										SC.say(thrownError);
									}

									public void onSuccess(Boolean retval) {
										lw.hide();
										SmartTimePlus.getInstance().UpdateView(0);

									}
								};

								// Locks the month of the selected day for authuserid; success
								// refreshes the whole application through UpdateView(0), and a
								// failure message is translated when a label exists under that
								// text, otherwise shown as is.
								rpc.setPersonalLock(maid, date, callback);
							}
						}
					});
				} else { 
					String label = UILang.get("ID666671");
					if(label==null) label = "Sie können nur ihre eigenen Monate abschließen!";
					SC.say(label);
				}
			}

		});


		accountToolStrip.addMember(lockMonthButton); 
		ToolStrip bookingsToolStrip = new ToolStrip();
		bookingsToolStrip.setWidth(600);
		addButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "edit.png"));
		label = UILang.get("BBEDIT");
		if(label==null) label = "Bearbeiten";
		addButton.setPrompt(label);


		addButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				boolean enableEditBookings = false;
				String maid = (String)ClientSession.getObject("authuserid");
				String ncusid = getDefaultUser();
				// Same rights check as the account edit button: with rights the bookings
				// correction window opens for the selected day, otherwise one's own data gets a
				// booking request form and other employees get nothing.
				if(Cookies.getCookie("emd").equals("1") && ncusid.equals(maid)) enableEditBookings = true;
				if(Cookies.getCookie("eod").equals("1") && !ncusid.equals(maid)) enableEditBookings = true;
				if(enableEditBookings){
					BookingsCorrectionWindow bcw = new BookingsCorrectionWindow(date);
					bcw.show();
				}else{
					if(maid.equals(ncusid)){
						Window winModal = new Window();
						winModal.setIsModal(true);
						String label =UILang.get("ID000795");
						if(label==null) label = "Buchungsantrag";
						winModal.setTitle(label);
						
						AppFormBooking bookform = new AppFormBooking(date);
						bookform.setExternal(true);
						winModal.addItem(bookform);
						winModal.setWidth(560);
				        winModal.setHeight(400);  
				        winModal.setCanDragReposition(true);
				        winModal.setCanDragResize(true);
				        winModal.centerInPage();
						winModal.show();
					}else{
						// Funktion nicht freigegeben
					}
				}

			}

		});


		bookingsToolStrip.addMember(addButton);

		deleteButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "no.png"));
		label = UILang.get("BBDELETE");
		if(label==null) label = "Löschen";
		deleteButton.setPrompt(label);
		deleteButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Deletion goes through the bookings data helper, which holds the date last set by
				// UpdateBookingsOV.
				bookingsgriddata.deleteClocking();
			}

		});
		bookingsToolStrip.addMember(deleteButton);
		bookingsToolStrip.setAlign(Alignment.LEFT);
		

		bookingsToolStrip.addMember(new LayoutSpacer());

		costButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "wrench.png"));
		label = UILang.get("ST000889");
		if(label==null) label = "Arbeitszeitverteilung";
		costButton.setPrompt(label);
		
		costButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Opens the cost distribution window for the selected day as a modal window.
				CostFormWindow winModal = new CostFormWindow(date);
				winModal.setIsModal(true);
				
				winModal.show();

			}

		});


		bookingsToolStrip.addMember(costButton);
		
		addRemarkButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "icon_message.png"));
		label = UILang.get("ID000383");
		if(label==null) label = "Bemerkung";
		addRemarkButton.setPrompt(label);
		
		
		addRemarkButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				Window winModal = new Window();  
				winModal.setIsModal(true); 
				String label= UILang.get("ID000383");
				if(label==null) label = "Bemerkung";
				winModal.setTitle(label);
				
				// The comment form receives its enclosing window as well as the selected day.
				AddFormComment myForm = new AddFormComment(winModal,date);
				
				winModal.addItem(myForm);
				winModal.setWidth(336);
		        winModal.setHeight(240);  
		        winModal.setCanDragReposition(true);
		        winModal.setCanDragResize(true);
		        winModal.centerInPage();
		        myForm.setHeight(180);
				winModal.show();

			}

		});


		bookingsToolStrip.addMember(addRemarkButton);
		bookingsToolStrip.setWidth100();
		
		CellSelection.setCanSelectCells(bookingsOVGrid, true);
		label = UILang.get("ID000444");
		if(label==null) label = "Kommen";
		ListGridField bocol1Field = new ListGridField("col1", label);
		bocol1Field.setWidth("50%");
		bocol1Field.setAlign(Alignment.CENTER);
		label = UILang.get("ID000445");
		if(label==null) label = "Gehen";
		ListGridField bocol2Field = new ListGridField("col2", label);
		bocol2Field.setAlign(Alignment.CENTER);
		bookingsOVGrid.setFields(bocol1Field, bocol2Field);
		bookingsOVGrid.setWidth100();
		bookingsOVGrid.setHeight("*");
		bookingsOVGrid.setMinHeight(180);
		bookingsOVGrid.setShowAllRecords(true);
		bookingsOVGrid.setCanSort(false);
		bookingsOVGrid.setShowHeaderContextMenu(false);
		bookingsOVGrid.setShowHeaderMenuButton(false);
		

		label = UILang.get("ID000086");
		if(label==null) label = "Konto";
		ListGridField dailyaccol1 = new ListGridField("col1", label);
		dailyaccol1.setWidth("69%");
		dailyaccol1.setAlign(Alignment.CENTER);
		label = UILang.get("ID000087");
		if(label==null) label = "Wert";
		ListGridField dailyaccol2 = new ListGridField("col2", label);
		dailyaccol2.setAlign(Alignment.CENTER);
		
		dailyaccountsGrid.setFields(dailyaccol1,dailyaccol2);
		dailyaccountsGrid.setWidth100(); 
		dailyaccountsGrid.setHeight(300);
		dailyaccountsGrid.setMaxHeight(400);
		dailyaccountsGrid.setShowAllRecords(true);
		dailyaccountsGrid.setCanSort(true);
		dailyaccountsGrid.setShowHeaderContextMenu(false);
		dailyaccountsGrid.setShowHeaderMenuButton(false);
		
		String label1 = UILang.get("ID000159");
		if(label1==null) label1 = "Konto";
		String label2 = UILang.get("ID000087");
		if(label2==null) label2 = "Wert";
		ListGridField monthlyaccol1 = new ListGridField("col1", label1);
		monthlyaccol1.setWidth("*");
		monthlyaccol1.setAlign(Alignment.CENTER);
		ListGridField monthlyaccol2 = new ListGridField("col2", label2);
		monthlyaccol2.setWidth(120);
		monthlyaccol2.setAlign(Alignment.CENTER);
		// Monthly accounts use four account/value column pairs that share the same two headers;
		// account columns split the free width and value columns are fixed at 120 pixels.
		ListGridField monthlyaccol3 = new ListGridField("col3", label1);
		monthlyaccol3.setWidth("*");
		monthlyaccol3.setAlign(Alignment.CENTER);
		ListGridField monthlyaccol4 = new ListGridField("col4", label2);
		monthlyaccol4.setWidth(120);
		monthlyaccol4.setAlign(Alignment.CENTER);
		ListGridField monthlyaccol5 = new ListGridField("col5", label1);
		monthlyaccol5.setWidth("*");
		monthlyaccol5.setAlign(Alignment.CENTER);
		ListGridField monthlyaccol6 = new ListGridField("col6", label2);
		monthlyaccol6.setWidth(120);
		monthlyaccol6.setAlign(Alignment.CENTER);
		ListGridField monthlyaccol7 = new ListGridField("col7", label1);
		monthlyaccol7.setWidth("*");
		monthlyaccol7.setAlign(Alignment.CENTER);
		ListGridField monthlyaccol8 = new ListGridField("col8", label2);
		monthlyaccol8.setWidth(120);
		monthlyaccol8.setAlign(Alignment.CENTER);
		monthlyaccountsGrid.setFields(monthlyaccol1,monthlyaccol2,monthlyaccol3,monthlyaccol4,monthlyaccol5,monthlyaccol6,monthlyaccol7,monthlyaccol8);
		monthlyaccountsGrid.setWidth100();
		
		monthlyaccountsGrid.setShowAllRecords(true);
		monthlyaccountsGrid.setCanSort(true);
		monthlyaccountsGrid.setShowHeaderContextMenu(false);
		monthlyaccountsGrid.setShowHeaderMenuButton(false);
		
		// The first load uses today's date, so the screen opens on the current month with today as
		// the selected day.
		DateTimeFormat dtf1 = DateTimeFormat.getFormat("yyyyMMdd");
        Date mycdDate = new Date();
		
		String currentdate = dtf1.format(mycdDate).toString();
		UpdateAllGrids(currentdate);
		// Right panel from top to bottom: day data, account actions, daily accounts, booking
		// actions, bookings; it sits beside the day grid, above the monthly accounts.
		rightBar.addMember(generalDataGrid);
		rightBar.addMember(accountToolStrip);
		rightBar.addMember(dailyaccountsGrid);
		rightBar.addMember(bookingsToolStrip);
		rightBar.addMember(bookingsOVGrid);
		rightBar.setWidth(240);
		middleBar.addMember(monthOVGrid);
		middleBar.addMember(rightBar);
		middleBar.setMembersMargin(10);
		monthLayout.addMember(topBar);
		monthLayout.addMember(middleBar);
		monthLayout.addMember(monthlyaccountsGrid);
		monthLayout.setMembersMargin(15);
		monthLayout.setMargin(10);
	}
	

	/**
	 * Moves to the first day of the previous month: the stored last day is reset to 01 so one step
	 * back through Tools.prevday leaves the month, and the result is cut to yyyyMM plus 01. If
	 * prevday gives the calendar day before, 20240331 becomes 20240301, then 20240229, then
	 * 20240201.
	 */
	void OnPrevButton() {
		mogriddata.date = mogriddata.date.substring(0,6);
		mogriddata.date = mogriddata.date +"01";
		Tools tool = new Tools();
		String date = tool.prevday(mogriddata.date);
		date = date.substring(0,6) + "01" ;
		UpdateAllGrids(date);
		
	}

	/**
	 * Moves to the first day of the next month: the day is forced to 31, Tools.nextday steps
	 * forward from there, and the result is cut to yyyyMM plus 01. If nextday gives the following
	 * calendar day, 20240131 leads to 20240201, which stays 20240201.
	 */
	void OnNextButton() {
		mogriddata.date = mogriddata.date.substring(0,6);
		mogriddata.date = mogriddata.date +"31";
		Tools tool = new Tools();
		mogriddata.date = tool.nextday(mogriddata.date);
		mogriddata.date = mogriddata.date.substring(0,6);
		mogriddata.date = mogriddata.date +"01";
		UpdateAllGrids(mogriddata.date);
		
	}

	/**
	 * Takes the two-digit month from the month menu and loads its first day in the year of the
	 * month currently stored, e.g. 03 with 20241130 stored gives 20240301.
	 */
	void OnSelectMonth(String newdate) {
		
		Tools tool = new Tools();
		tool.getDaysofMonth(Integer.parseInt(newdate),Integer.parseInt(mogriddata.date.substring(0,4)));
		newdate += "01" ;
		UpdateAllGrids(mogriddata.date.substring(0,4) + newdate);
		
	}
	
	/**
	 * Reloads with mogriddata.date, which holds the month's last day, so after a refresh the side
	 * panels show that last day rather than the day selected before.
	 */
	void OnRefresh() {
		UpdateAllGrids(mogriddata.date);
		
	}


	/**
	 * The helper reads its date field during UpdateGridData, so the day must be set first.
	 */
	void UpdateDailyAccountOV(String date) {
		
		dailyaccountsgriddata.date = date;
		dailyaccountsgriddata.UpdateGridData(dailyaccountsGrid);
		
	}
	

	/**
	 * Reloads the day's bookings and decides which booking and account buttons are visible.
	 * Delete, cost and remark are hidden first; edit rights then trigger a server query for the
	 * earliest editable date, while the cost and remark checks below bring their buttons back.
	 * Without edit rights, add and account edit keep the visibility they had before.
	 */
	void UpdateBookingsOV(String date) {
		
		bookingsgriddata.date = date;
		bookingsgriddata.UpdateGridData(bookingsOVGrid);
		String pDate =date;
		
		boolean enableEditBookings = false;
		String maid = (String)ClientSession.getObject("authuserid");
		String ncusid = getDefaultUser();
		if(Cookies.getCookie("emd").equals("1") && ncusid.equals(maid)) enableEditBookings = true;
		if(Cookies.getCookie("eod").equals("1") && !ncusid.equals(maid)) enableEditBookings = true;
		deleteButton.hide();
		costButton.hide();
		addRemarkButton.hide();
		if(enableEditBookings){
			DBConnAsync rpc = (DBConnAsync)GWT.create(DBConn.class);
			AsyncCallback<String> callback = new AsyncCallback<String>() {
				public void onFailure(Throwable e) {
					GWT.log(e.getMessage());
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
				}
				@Override
				public void onSuccess(String result) {
					
					String maid = (String)ClientSession.getObject("authuserid");
					getDefaultUser();
					boolean enableEditBookings = true;
					
					// editing is only allowed from the configured start date on
					String editStart = result;
					// With both values in yyyyMMdd form, string order equals date order: edit
					// start 20240101 against day 20231231 compares positive, so editing is
					// switched off for that day.
					int compvalue = (editStart).compareTo(pDate);
					if(compvalue > 0) enableEditBookings = false;
					
					if(enableEditBookings){
						addButton.show(); 
						deleteButton.show();
						accountEditButton.show();
					} else{
						addButton.hide(); 
						deleteButton.hide();
						accountEditButton.hide();
					}
				}
			};
			rpc.getEditStart( callback);
		}
		
		// getEditStart has only been sent at this point; its answer sets the edit buttons later,
		// independently of the cost check, which is also answered asynchronously.
		EnableAddTimeToCostcenter();
		EnableAddRemark();
		
	}
	
	/**
	 * Shows the cost button when cookie ece is 1 and the server's cost setting allows it. The
	 * query is made for authuserid, not for the employee shown.
	 */
	void EnableAddTimeToCostcenter(){
		String maid = (String)ClientSession.getObject("authuserid");
		String ncusid = getDefaultUser();
		String userid = ncusid;
		String costenabled = Cookies.getCookie("ece");
		if(costenabled!= null && costenabled.equals("1")){
		
			DBConnAsync rpc = (DBConnAsync)GWT.create(DBConn.class);
			AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
				public void onFailure(Throwable e) {
					GWT.log(e.getMessage());
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
				}
	
				@Override
				public void onSuccess(String[][] result) {
					// Only the first cell of the answer decides: 1 allows the button only when the
					// employee shown is authuserid, 2 allows it for every employee, and any other
					// value leaves it hidden as UpdateBookingsOV left it.
					if((result[0][0].equals("1") && userid.equals(maid)) || result[0][0].equals("2")){
						costButton.show();
					}
				}
			};
			rpc.getCostCenter(maid,callback);
		}else{
			costButton.hide();
		}

	}
	
	/**
	 * The remark button has no condition; UpdateBookingsOV hides it first and this call shows it
	 * again.
	 */
	void EnableAddRemark(){
		addRemarkButton.show();
	}


	/**
	 * Resolves whose data the screen shows. It starts from the session's currentuserid, or
	 * authuserid when that is null or empty. If the mask entry has an employee map (the filtered
	 * one when filtering is on), an id outside it is replaced by the map's first key. If the
	 * entry's list is empty, allowed ids come from the user's filtered id string instead.
	 */
	private String getDefaultUser() {
		User authuser = (User)ClientSession.getObject("authuser");
		Map<String,EmployeeList> masksettings = authuser.getMaskSettings();
		EmployeeList el = masksettings.get(MASKID);
		String ncusid = (String)ClientSession.getObject("currentuserid");
		String currentuser = (String)ClientSession.getObject("currentuserid");
		ArrayList<String> idsToShow = new ArrayList<String>();
		if(ncusid ==null || ncusid.isEmpty()) ncusid = (String)ClientSession.getObject("authuserid");
		Map<String,String> employees = null;
		if(el.isEmptyList()){
			// Entries are separated by # and the id is the second ~-separated part of each, so
			// x~17#y~42 yields 17 and 42; empty entries are skipped.
			String[] ids = authuser.getFilteredIdstoshow().split("#");
			Arrays.sort(ids);
			for(String set: ids){
				if(set.isEmpty()) continue;
				String[] ma = set.split("~");
				idsToShow.add(ma[1]);
			}
		}else{
			if(el.isFiltered()){
				employees = el.getFilteredEmployees();
			}else{
				employees = el.getEmployees();
			}
			// The substitute is whatever key the map's iteration yields first, so it depends on
			// the map's ordering.
			if(!employees.containsKey(ncusid)){
				ncusid = employees.entrySet().iterator().next().getKey();
			}
		}
		// This check uses the raw currentuserid: when it is not allowed, authuserid replaces the
		// choice made above, with a map only if authuserid is in that map, without a map
		// unconditionally.
		if(employees!= null){
			if(!employees.containsKey(currentuser) && employees.containsKey(ClientSession.getObject("authuserid"))){
				ncusid =  (String)ClientSession.getObject("authuserid");
			}
		}else{
			if(!idsToShow.contains(currentuser)){
				ncusid =  (String)ClientSession.getObject("authuserid");
			}
			
		}
		return ncusid;
	}
	
	/**
	 * Fills the one-row general data viewer: the server's getAccountNames answer for the day and
	 * employee supplies the day program in its first cell, and the date is formatted through
	 * Tools.convertToOutput.
	 */
	void UpdateGeneralData(String date) {
		DBConnAsync rpc = (DBConnAsync)GWT.create(DBConn.class);
		
		// Copy of the day captured by the callback, so the viewer shows the day that was
		// requested.
		final String localdate = date;
		String ncusid = getDefaultUser();
		
		AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			@Override 
			public void onSuccess(String[][] result) {
				// The viewer gets a fresh one-element array each time, replacing the previous
				// day's record.
				ListGridRecord[] generaldatarecords = new ListGridRecord[1];
				ListGridRecord record = new ListGridRecord();
				Tools tool = new Tools();
				record.setAttribute("date", tool.convertToOutput(localdate));
				record.setAttribute("dayprogram", result[0][0]);
				
				generaldatarecords[0] = record;
				generalDataGrid.setData(generaldatarecords);
				generalDataGrid.redraw();
			}
		};
		
		rpc.getAccountNames(date, ncusid, getaccountnames);
		
	}
	

	/**
	 * Points the side panels at one day and refreshes them. The loading window is hidden right
	 * after the updates are issued, while the general data answer still arrives later through its
	 * callback.
	 */
	public void UpdateSubWindows(String date){
		this.date = date;
		UpdateGeneralData(date);
		UpdateBookingsOV(date);
		UpdateDailyAccountOV(date);
		LoadingWindow lw = LoadingWindow.getInstance();
		lw.hide();
	}
	
	public EmployeeDropdownWithFilter getEDWF() {
		return edwf;
	}

	/**
	 * Asks the server whether the given employee's month for the field date is locked and switches
	 * the lock button between a closed, disabled state and an open, enabled one. It reads the
	 * field date, so callers set it first; a failure is only logged and leaves the button
	 * unchanged.
	 */
	public void checkforLock(String maid) {
		DBConnAsync rpc = (DBConnAsync)GWT.create(DBConn.class);
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
			}

			public void onSuccess(Boolean result) {
				lockedMonth = result;
				if(lockedMonth){
					String label = UILang.get("ID000851");
					if(label == null) label = "Monat abgeschlossen";
					lockMonthButton.setPrompt(label); 
					lockMonthButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "lock_closed.png"));
					lockMonthButton.disable();
				}else{
					String label = UILang.get("ID000850");
					if(label == null) label = "Monat abschließen";
					lockMonthButton.setPrompt(label);
					lockMonthButton.setIcon((SmartTimePlus.getInstance().layoutImgPath + "lock_open.png"));
					lockMonthButton.enable();
				}
			  
			}
		};
		rpc.checkForPersonalLock(maid, date, callback);
	}

	/**
	 * Central reload for a day given as yyyyMMdd. The dropdown is refreshed and its employee
	 * stored as currentuserid before getDefaultUser reads it, and the field date is set before
	 * checkforLock uses it. Month grids receive the month's last day, the side panels the given
	 * day.
	 */
	public void UpdateAllGrids(String date){
		LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		parent.refreshview[0] = false;
		// the name list follows the current user, filter and group; the employee it shows is the
		// one whose data is loaded
		edwf.updateData();
		// getDefaultUser reads this session value on every later permission check and query.
		ClientSession.addObject("currentuserid", edwf.getSelectedEmployee());
		Tools tool = new Tools();
		// The month length turns the date into the month's last day for both month helpers, e.g.
		// 20240315 with 31 days reported gives 20240331.
		int noDays = tool.getDaysofMonth(Integer.parseInt(date.substring(4,6)),Integer.parseInt(date.substring(0,4)));
		mogriddata.date = date.substring(0,6) + Integer.toString(noDays) ;
		monthlyaccountsgriddata.date = date.substring(0,6) + Integer.toString(noDays) ;
		this.date = date;
		String ncusid = getDefaultUser();
		checkforLock(ncusid);
		mogriddata.UpdateGridData(this);
		monthlyaccountsgriddata.UpdateGridData(monthlyaccountsGrid);
		
		// The title comes from the possibly translated months array at the 0-based month index, so
		// 03 selects index 2.
		monthMenuButton.setTitle(months[Integer.parseInt(date.substring(4,6))-1]);

		menuYearButton.setTitle(date.substring(0, 4));
		// Side panels run last, so they use the day and employee already stored above.
		UpdateSubWindows(date);
		
	}
}
