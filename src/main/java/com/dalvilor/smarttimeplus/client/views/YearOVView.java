/*
 * Shows one employee's year as a grid of 12 month rows by 31 day columns, colours the absences the
 * server returns, and lets users with planning rights book or delete absences over selected day
 * ranges. CreateView builds the toolbar, grids and side forms once and ends by calling UpdateView.
 * UpdateView works out the shown employee and the user's rights, sets up the plan button, then
 * calls generateData. generateData fills the grid from getYearlyData and starts a chain:
 * markFreeDays, then markDPDays (optionally through an RPC), then getCommentDays, whose result
 * feeds markCommentDays. The click handlers and callbacks all read shared fields such as year,
 * planmode, selectedmc, editStart and rpc.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.AbsenceListGrid;
import com.dalvilor.smarttimeplus.client.widgets.CellSelection;
import com.dalvilor.smarttimeplus.client.widgets.ChangeMessageCanvas;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.forms.AppFormAbsence;
import com.dalvilor.smarttimeplus.client.widgets.forms.SaveAbsenceForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.data.RecordList;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.util.BooleanCallback;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.MouseUpEvent;
import com.smartgwt.client.widgets.events.MouseUpHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellMouseUpEvent;
import com.smartgwt.client.widgets.grid.events.CellMouseUpHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The static field holds a single view; both getInstance and CreateView set it.
 */
public class YearOVView extends Canvas {

	/**
	 * Key into the logged-in user's mask settings; also passed to the employee dropdown, the save
	 * form and the absence list.
	 */
	static final String MASKID = "MASK000002";
	public final VLayout yearOVLayout = new VLayout();
	public HLayout middleBar = new HLayout();
	private static YearOVView instance = null;
	private EmployeeDropdownWithFilter edwf;
	private AbsenceListGrid alg;
	private AppFormAbsence bookform;
	private SaveAbsenceForm saveform;
	/**
	 * Set by setupRights. enablePlanning decides between the save form and the booking form, and
	 * emd and eod become true when their cookies equal "1".
	 */
	private boolean enablePlanning = false;
	private boolean emd = false;
	private boolean eod = false;
	/**
	 * Kept so setupSelectionHandler can remove the previous handlers before it adds new ones on
	 * each UpdateView.
	 */
	private HandlerRegistration cellHandler, mouseHandler, mouseCellHandler, cellHoverHandler;
	public ChangeMessageCanvas cmc;
	private DBConnAsync rpc;
	
	NCListGrid yearOVGrid = new NCListGrid();
	NCListGrid summaryGrid = new NCListGrid();
	
	MenuButton menuYearButton = new MenuButton();
	MenuButton menuFCButton = new MenuButton();
	
	/**
	 * Earliest yyyyMMdd date that may still be changed; UpdateView replaces it with getEditStart's
	 * result. Save and delete compare range starts against it as strings, which orders correctly
	 * because both are zero-padded yyyyMMdd.
	 */
	String editStart = "20010101";
	
    /**
     * Filled by createMsgArray and read as [month 1..12][day-1], so it needs at least 13 rows for
     * markCommentDays.
     */
    boolean msgArray[][];		
    Menu ptrMenuFC  = null;
    
	/**
	 * One record per month at index month-1; col0 holds the month label and colN the absence code
	 * for day N.
	 */
	public ListGridRecord gridrows[];
	
	/**
	 * Four-digit year being shown; it stays empty until CreateView sets it to the current year,
	 * then the menu and the arrow buttons change it.
	 */
	String year = new String();
	ArrayList<String[]> mcdefs;
	ToolStripButton saveButton = new ToolStripButton();
	ToolStripButton planButton = new ToolStripButton();
	ToolStripButton delButton = new ToolStripButton();
	ToolStripButton refreshButton = new ToolStripButton();
	String planLabel;
	SmartTimePlus parent;
	private Map<String, String> UILang = null;
	/**
	 * 0 means not planning and 1 means planning; the plan button toggles it and endPlanning resets
	 * it to 0.
	 */
	int planmode = 0;
	boolean deleteMode = false;
    /**
     * Function code used for new absences; SaveAbsence refuses values of 0 or less, and entering
     * planning mode resets it to -1.
     */
    public int selectedmc = -1;
			
	
	/**
	 * Creates an instance lazily if none exists. CreateView also stores itself here, so afterwards
	 * this returns the view that last built itself.
	 */
	public static YearOVView getInstance() {
		if (instance == null) {
			instance = new YearOVView();
		}		
		return instance;
	}
	
	

	public EmployeeDropdownWithFilter getEDWF() {
		return edwf;
	}
	/**
	 * Builds the widgets in this order: year menu, toolbar buttons, rights, forms, the year grid
	 * with its day columns, then the legend panel, and finally calls UpdateView to load data.
	 * UILang must already be in the session, because every label lookup dereferences it.
	 */
	public void CreateView(final SmartTimePlus parent) {
		this.parent = parent;
		instance = this;				

		// get UILang
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
    	// Create the bars at the top of the view
    	ToolStrip topBar = new ToolStrip();
		    	
		// The current year is used only when no year is set yet, so building the view again keeps
		// the year already chosen.
		if (year.equals("")) {
			DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy");
			Date myDate = new Date();
			year = dtf.format(myDate).toString();
		}			
		Menu menuYear = new Menu();	
		yearOVGrid.setShowRollOver(false);
		menuYear.setShowShadow(true);
		menuYear.setShadowDepth(10);

		menuYearButton.setTitle(year);
		menuYearButton.setAlign(Alignment.CENTER);		
		menuYear.setFields(new ListGridField[] {new ListGridField("title")});
		DateTimeFormat dtf = DateTimeFormat.getFormat("yyyy");
		Date myDate = new Date();
		String currentyear =  dtf.format(myDate).toString();
		
		// Offers six years: with current year Y the menu lists Y-4 through Y+1. The arrow buttons
		// can move outside this range.
		for(int i=Integer.parseInt(currentyear)-4;i<=Integer.parseInt(currentyear)+1;i++) 
			menuYear.addItem(new MenuItem(Integer.toString(i)));	               
		
		menuYearButton.setMenu(menuYear);
		// Choosing a year reloads the data but, unlike the arrow buttons, does not clear the row
		// selection first.
		menuYear.addItemClickHandler(new ItemClickHandler() {
			public void onItemClick(ItemClickEvent event) {
				MenuItem clicked = (MenuItem)event.getItem();
				year = clicked.getTitle();	
				generateData();				
			}
		});
		
		
		yearOVGrid.setEmptyMessage("");

		topBar.setWidth100();	
		
		
		topBar.addFill();
		topBar.setAlign(Alignment.LEFT);
		// Each label falls back to a built-in text when the UILang map has no entry for its key.
		String label = UILang.get("ID000071");
		if (label == null)
			label = "Vorheriges Jahr";
		final ToolStripButton prevButton = new ToolStripButton();
		prevButton.setPrompt(label);
		prevButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_left.png");
		prevButton.addClickHandler(new ClickHandler() { 	
			public void onClick(ClickEvent event) {
				OnPrevButton();
			}			
		});
		label = UILang.get("ID000072");
		if (label == null)
			label = "Nächstes Jahr";
		final ToolStripButton nextButton = new ToolStripButton();
		nextButton.setPrompt(label);
		nextButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_right.png");
		nextButton.addClickHandler(new ClickHandler() { 	
			public void onClick(ClickEvent event) {
				OnNextButton();
			}			
		});			
		
		saveButton.setPrompt("Save");
		saveButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "save.png");
		saveButton.addClickHandler(new ClickHandler() { 	
			public void onClick(ClickEvent event) {		
				SaveAbsence();				
			}			
		});
		saveButton.hide();
		
		
		
		delButton.setPrompt("Delete");
		delButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "no.png");
		delButton.addClickHandler(new ClickHandler() { 	
			public void onClick(ClickEvent event) {		
				// Three-way toggle. If delete mode is on, a press leaves it and hides the absence
				// list. Otherwise, if cells are selected, it deletes those ranges. Otherwise it
				// loads the year's absences into the list and enters delete mode.
				if (deleteMode) {
					alg.hide();
					deleteMode = false;
				}
				else if (CellSelection.getCellSelection(yearOVGrid).getSelectedCells().length > 0) {
					DelAbsence();
				}
				else {
					alg.UpdateGrid(year);
					alg.show();
					deleteMode = true;
				}
				
			}			
		});
		delButton.hide();
		
		// Must run before the plan button is used, because its handler reads enablePlanning and
		// emd. UpdateView calls it again later.
		setupRights();

		label = UILang.get("ST000856");
		if (label == null)
			label = "Planung";
		
		planButton.setPrompt(label);
		planButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "planon.png");
		planButton.addClickHandler(new ClickHandler() { 	
			public void onClick(ClickEvent event) {
				// Case 0 enters planning: users with planning rights get the delete button and the
				// save form. Users without those rights and without emd get the booking form, but
				// only when the itfc cookie exists. Case 1 hides all planning widgets and returns
				// to mode 0.
				switch (planmode) {
				case 0: 
					planButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "planoff.png");
					if (enablePlanning) {
						delButton.show();
						saveform.show();
					}
					else {
						if (!emd) {
							if (Cookies.getCookie("itfc") != null)
								bookform.show();
						}
					}
					planmode = 1;
					saveButton.hide();
					// Clears any previously chosen function code, so saving needs a fresh choice.
					selectedmc = -1;
					break;
				case 1: planButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "planon.png");
						alg.hide();
						bookform.hide();
						saveform.hide();
						planmode = 0;
						saveButton.hide();
						delButton.hide();
						break;
				}
				
			}			
		});
		
		ToolStripButton printButton = new ToolStripButton();
		printButton.setPrompt("Print");
		printButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "printer.png");
		printButton.addClickHandler(new ClickHandler() { 
			public void onClick(ClickEvent event) {
				Canvas.showPrintPreview(yearOVGrid);
			}			
		});
		
		menuFCButton.hide();
		topBar.addMember(printButton);
		
		label = UILang.get("BBREFRESH");
		if (label == null)
			label = "Aktualisieren";
		
			
		
		refreshButton = new ToolStripButton();
		refreshButton.setPrompt("");
		refreshButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "refresh.png");
		refreshButton.setPrompt(label);
		refreshButton.setShowRollOver(false);
		refreshButton.addClickHandler(new ClickHandler() { 	
			public void onClick(ClickEvent event) {
				OnRefresh();
			}			
		});	
		
		edwf = new EmployeeDropdownWithFilter(MASKID);
		

		topBar.setMembers(refreshButton,prevButton,menuYearButton,nextButton,planButton,delButton,new LayoutSpacer(), edwf, printButton);
		yearOVLayout.addMember(topBar);
				
		bookform = new AppFormAbsence();
		bookform.setExternal(true);
		bookform.setInline(true);
		bookform.hide();		
		
		saveform = new SaveAbsenceForm(MASKID);
		saveform.hide();
		
		alg = new AbsenceListGrid(MASKID,year);
		alg.setWidth100();
		alg.setShowAllRecords(true);
		alg.setCanSort(false);
		alg.setShowHeaderMenuButton(false);
		alg.hide();	
		
		yearOVGrid.setWidth100();
		yearOVGrid.setShowAllRecords(true);
		yearOVGrid.setCanSort(false);
		yearOVGrid.setShowHeaderContextMenu(false);
		yearOVGrid.setShowHeaderMenuButton(false);
		yearOVGrid.setHeight("470px");

		// Column 0 holds the month name and columns 1 to 31 the days, so a column index equals the
		// day of the month; shorter months keep empty cells at the end.
		ListGridField fieldarray[] = new ListGridField[32];
		label = UILang.get("ID000534");
		if (label == null)
			label = "Monat";		
		fieldarray[0] = new ListGridField("col0", label);
		fieldarray[0].setWidth(150);


		for (int d=1;d <= 31;d++) {
			fieldarray[d] = new ListGridField("col" + Integer.toString(d), Integer.toString(d));
			fieldarray[d].setAlign(Alignment.CENTER);
			fieldarray[d].setShowHover(true);
			final int day = d;
			// Clicking a day cell points the change message canvas at that day for the employee
			// from getDefaultUser: row 2 and day 5 give month "03" and the date year + "0305".
			fieldarray[d].addRecordClickHandler(new RecordClickHandler() {
				public void onRecordClick(RecordClickEvent event) {
					String persid = getDefaultUser();
					String month = prependZero(event.getRecordNum()+1);
					String date = year + month + prependZero(day);
					cmc.setVars(persid,date);
					cmc.RefreshData();						
				}
			});
		}

		yearOVGrid.setFields(fieldarray); 				
		
		// Runs before cell selection is enabled; UpdateView registers the handlers again once the
		// rights are known.
		setupSelectionHandler();
		
		yearOVGrid.setSelectionType(SelectionStyle.MULTIPLE);
		yearOVGrid.setCanDragSelect(true);
		CellSelection.setCanSelectCells(yearOVGrid, true);	
		
		// The save form, booking form and absence list share a row below the grid; the planning
		// and delete handlers show or hide them.
		HLayout hsplit = new HLayout();
		hsplit.addMember(saveform);
		hsplit.addMember(bookform);
		hsplit.addMember(alg);
		hsplit.setHeight(410);
		
		VLayout split = new VLayout();
		split.setHeight100();
		
		
		split.addMember(yearOVGrid);
		split.addMember(hsplit);
		middleBar.addMember(split);
		
		
		cmc = new ChangeMessageCanvas();
		cmc.setMask(true);
		cmc.hide();

		
		summaryGrid.setEmptyMessage("");
		summaryGrid.setHeight100();
		summaryGrid.setShowAllRecords(true);
		summaryGrid.setCanSort(false);
		summaryGrid.setShowHeaderContextMenu(false);
		summaryGrid.setShowHeaderMenuButton(false);
		// Legend columns: code, name, a narrow colour swatch shaded per row in setSummaryContent,
		// and the day count.
		ListGridField fieldarray2[] = new ListGridField[4];
		label = UILang.get("ID000184");
		if (label == null)
			label = "Kurz";
		fieldarray2[0] = new ListGridField("short", label);
		fieldarray2[0].setWidth(40);
		
		label = UILang.get("ID000244");
		if (label == null)
			label = "Bezeichner";
		fieldarray2[1] = new ListGridField("name", label);
		fieldarray2[1].setWidth(120);
		
		fieldarray2[2] = new ListGridField("color", " ");
		fieldarray2[2].setWidth(15);
		
		label = UILang.get("ID000452");
		if (label == null)
			label = "Anzahl";
		fieldarray2[3] = new ListGridField("count", label);


		summaryGrid.setFields(fieldarray2);
		
		VLayout LegendInfo = new VLayout();
		LegendInfo.addMember(cmc);
		LegendInfo.addMember(summaryGrid);
		LegendInfo.setMembersMargin(5);
		LegendInfo.setWidth(260);		

		middleBar.addMember(LegendInfo);

		middleBar.setMembersMargin(10);		
		
		yearOVLayout.addMember(middleBar);
		yearOVLayout.setMembersMargin(10);
		yearOVLayout.setMargin(10);		

		// First data load. Everything above must already exist, because UpdateView and
		// generateData use the forms, the grids and cmc.
		UpdateView();
		
	}

	boolean checkForAbsence(RecordList rl) {
		String test = "hallo";
		char ch = test.charAt(1);
		
		return false;
	}
	
	/**
	 * Clears the row selection so an old selection doesn't carry over into the reloaded data.
	 */
	void OnRefresh() {		
		yearOVGrid.deselectAllRecords();	
		generateData();
	}
	
	void OnPrevButton() {
		// year stays a four-digit string, so parsing it and formatting it again turns Y into Y-1.
		year = Integer.toString(Integer.parseInt(year) - 1);			
		yearOVGrid.deselectAllRecords();
		generateData();			
	}
	
	void OnNextButton() {		
		year = Integer.toString(Integer.parseInt(year) + 1);
		yearOVGrid.deselectAllRecords();
		generateData();		
	}

	/**
	 * Returns every planning widget to its idle state; UpdateView calls this so that switching
	 * employee or reloading never leaves a form open.
	 */
	public void endPlanning() {
		planmode = 0;
		planButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "planon.png");
		saveform.hide();
		bookform.hide();
		deleteMode = false;
		delButton.hide();
		alg.hide();
		
	}	
	
	/**
	 * Rights come from cookies: emd governs editing one's own data and eod someone else's, and
	 * session group "5" turns planning on regardless. A missing sgroup cookie defaults to "100",
	 * which doesn't match that group.
	 */
	private void setupRights() {
		String maid = (String) ClientSession.getObject("authuserid");

		String sgroup = Cookies.getCookie("sgroup");
		if (sgroup == null)
			sgroup = "100";		
		
		String ncusid = (String) ClientSession.getObject("currentuserid");
		if (ncusid == null || ncusid.isEmpty())	{
			ncusid = (String) ClientSession.getObject("authuserid");
		}
		if (Cookies.getCookie("emd").equals("1"))							
			emd = true;
		if (Cookies.getCookie("eod").equals("1"))							
			eod = true;
		// Edit own Data
		if (ncusid.equals(maid)) {
			if (emd)
				enablePlanning = true;
			else
				enablePlanning = false;
		}
		// Edit others Data
		else {
			if (eod)
				enablePlanning = true;
			else
				enablePlanning = false;
		}
		if (sgroup.equals("5"))
			enablePlanning = true;
		

	}
	
	/**
	 * Removes the old registrations first; UpdateView calls this every time, so without this step
	 * handlers would pile up.
	 */
	private void setupSelectionHandler() {
		if (cellHandler != null) {
			cellHandler.removeHandler();
		}	
		if (mouseHandler != null) {
			mouseHandler.removeHandler();
		}
		if (mouseCellHandler != null)
			mouseCellHandler.removeHandler();
		
		// Without planning rights or emd, a selection only fills in the booking form's dates. With
		// them, each selection made while planning shows the save form and fills in its dates.
		if (!(enablePlanning || emd)) {
			cellHandler = CellSelection.addCellSelectionChangedHandler(yearOVGrid, new Command() {
				public void execute() {
					if (planmode == 1) {

						String dates[] = generateSelectedDates();
						bookform.setStart(dates[0]);
						bookform.setEnd(dates[1]);
		
					}					
				}
			});	
		}
		else {
			cellHandler = CellSelection.addCellSelectionChangedHandler(yearOVGrid, new Command() {
				public void execute() {
					if (planmode == 1) {
						saveform.show();

						String dates[] = generateSelectedDates();
						saveform.setStart(dates[0]);
						saveform.setEnd(dates[1]);		
						// If a function code is already chosen, the form receives it; if not, the
						// delete button appears so the selection can be deleted instead.
						if (selectedmc > 0) {
							saveform.setFct(selectedmc);
						}		
						else {
							delButton.show();
						}
					}
					
				}
			});	
		}
					
		mouseHandler = yearOVGrid.addMouseUpHandler(new MouseUpHandler() {	
			@Override
			public void onMouseUp(MouseUpEvent event) {
				int planmode = 0;
				if (planmode == 0)
					planmode = 1;
			}

		});		
		
		// Without planning rights, every cell mouse-up also refreshes the booking form's dates,
		// whether planning mode is on or not.
		if (!(enablePlanning || emd)) {
			mouseCellHandler = yearOVGrid.addCellMouseUpHandler(new CellMouseUpHandler() {				
				@Override
				public void onCellMouseUp(CellMouseUpEvent event) {
					int planmode = 0;
					if (planmode == 0)
						planmode = 1;					
					String dates[] = generateSelectedDates();
					bookform.setStart(dates[0]);
					bookform.setEnd(dates[1]);		
					
				}				
			});
		} else {
			mouseCellHandler = yearOVGrid.addCellMouseUpHandler(new CellMouseUpHandler() {				
				@Override
				public void onCellMouseUp(CellMouseUpEvent event) {
					int planmode = 0;
					if (planmode == 0)
						planmode = 1;									
				}				
			});
		}
		
	}

		
	
	/**
	 * Brings the view in line with the employee selected in the dropdown and the rights that
	 * follow, sets up the plan button, then reloads the grid. When planning is enabled the plan
	 * button is decided asynchronously, so generateData can start before getEditStart answers.
	 */
	public void UpdateView() {
		// the name list follows the current user, filter and group; the employee it shows is the
		// one whose data is loaded
		edwf.updateData();
		ClientSession.addObject("currentuserid", edwf.getSelectedEmployee());
		endPlanning();		
		setupRights();		
		setupSelectionHandler();
		
		String maid = (String) ClientSession.getObject("authuserid");
		String ncusid = getDefaultUser();

		// If enablePlanning do additional check
		if (enablePlanning == true) {
			// Fetches the edit start date; the callback stores it in editStart, which the save and
			// delete checks also use.
			final DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);
			// Set up the callback object.
			AsyncCallback<String> callback = new AsyncCallback<String>() {
				public void onFailure(Throwable e) {
					GWT.log(e.getMessage());
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
				}
				public void onSuccess(String result) {
					String maid = (String) ClientSession.getObject("authuserid");
					String ncusid = (String) ClientSession.getObject("currentuserid");
					if (ncusid == null || ncusid.isEmpty())	{
						ncusid = (String) ClientSession.getObject("authuserid");
					}		
					boolean enablePlanning = true;
					
					// Planning is only allowed if editStart lies before
					// the first day of the selected year.
					editStart = result;
					Date editdate = DateTimeFormat.getFormat("yyyyMMdd").parse(editStart);
					Date actdate = DateTimeFormat.getFormat("yyyyMMdd").parse(year + "0101");
					int compvalue = editdate.compareTo(actdate);
					
					// A value of zero or more means the edit start is on or after 1 January of the
					// shown year. With edit start Y0301, year Y hides the plan button and year Y+1
					// shows it. The enablePlanning here is a local variable, so only the button
					// changes, not the field.
					if (compvalue >= 0) {
						enablePlanning = false;
					}
					
					if (enablePlanning)  {
						planButton.show();
					}
					else {
						planButton.hide();
						planButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "planon.png");
						planmode = 0;		
						saveButton.hide();
		
					}
					
				}
			};
			rpc.getEditStart(callback);			
		}	
		else {
			// Hidden for an emd user viewing another employee, the case in which pressing the plan
			// button would open no form.
			if (emd && !maid.equals(ncusid)) {
				planButton.hide();
			}
			else {
				planButton.show();
				planButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "planon.png");
			}
			planmode = 0;		
			saveButton.hide();
		}

		generateData();		
	}
	
	/**
	 * Rebuilds the grid for year and the employee from getDefaultUser. Blank month rows appear at
	 * once, then getYearlyData's rows label and colour the day cells. Each result row is read as
	 * [0] date in yyyyMMdd, [1] code, [2] colour number, [3] name and [4] stripe flag, where an
	 * empty flag means a solid background.
	 */
	private void generateData() {

		cmc.hide();
		
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		
		String ncusid = getDefaultUser();
		
		menuYearButton.setTitle(year);
		
		yearOVGrid.clearBackGround();
		alg.UpdateGrid(year);
		SmartTimePlus.getInstance().loadHolidays(ncusid,year);			
		// Marks this view as refreshed in the parent's refreshview flags.
		parent.refreshview[1] = false;		

		// The month names are fallbacks for missing UILang entries and are matched to monthids by
		// index.
		final String months[] = {"Januar","Februar","März","April","Mai","Juni","Juli","August","September","Oktober","November","Dezember"};
		final String monthids[] = {"ID000017","ID000018","ID000019","ID000020","ID000021","ID000022","ID000023",
				"ID000024","ID000025","ID000026","ID000027","ID000028"};	

		gridrows = new ListGridRecord[12];
		for (int i=1;i <= 12;i++) {
			ListGridRecord record = new ListGridRecord();
			String label = UILang.get(monthids[i-1]);
			if (label == null)
				label = months[i-1];
			record.setAttribute("col0", label);
			
			this.gridrows[i-1] = record;
		}

		
		rpc = (DBConnAsync) GWT.create(DBConn.class);	

		yearOVGrid.setData(gridrows);
		yearOVGrid.redraw();

		
		// Set up the callback object.
		AsyncCallback<String[][]> getdata = new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);					
			}
			public void onSuccess(String[][] result) {
				Map<String,String[]> summary = new TreeMap<String,String[]>();
			    String date;
			    int col;
			    int row;		    
			    String[] zwischen;
			    int counter;
			    String[] save;

			    for(String[] rowdata : result) {
			    	// Counts days per code in a TreeMap, so the legend is sorted by code. The
			    	// first row for a code supplies its colour and name, and later rows only raise
			    	// the count. Rows with an empty code are never counted.
			    	if (!summary.containsKey(rowdata[1])) {
			    		if (!rowdata[1].equals("")) {
			    			save = new String[3];
			    			save[0] = rowdata[2];
			    			save[1] = rowdata[3];
			    			save[2] = "1";
			    			summary.put(rowdata[1], save);
			    		}
			    	}
			    	else {
			    		zwischen = summary.get(rowdata[1]);
			    		counter = Integer.parseInt(zwischen[2]);
			    		counter++;
			    		zwischen[2] = String.valueOf(counter);
			    		summary.put(rowdata[1], zwischen);
			    	}
			    	
			    	// For date Y0315 this gives col 15 and row 2, which is March.
			    	date = rowdata[0];
				   	col = Integer.parseInt(date.substring(6, 8));
				   	row = Integer.parseInt(date.substring(4, 6)) - 1;
				    
				    // A row with an empty colour gets no background, but its code is still written
				    // into the cell.
				    if (!rowdata[2].equals("")) {		
				    	if (rowdata[4].equals("")) {
				    		yearOVGrid.setBackGroundColor(row, col,Long.valueOf(Long.parseLong(rowdata[2])));
				    	}
				    	else
				    		yearOVGrid.setStripedBackGroundColor(row, col,Long.parseLong(rowdata[2]));				    		
				    }
				    
					// Write to ListView
					gridrows[row].setAttribute("col" + Integer.toString(col), rowdata[1]);			    	
			    }
			    // The legend and the further shading steps run only after the data has arrived,
			    // chained from this callback.
			    setSummaryContent(summary);
			    
			    markFreeDays();
			    yearOVGrid.redraw();
			    lw.hide();
			}	   		
		};
		rpc.getYearlyData(ncusid,year, getdata);							

				
	}	
	
	/**
	 * The legend row index is the TreeMap iteration position, so each colour set in column 2 lands
	 * on the record built in the same pass. werte holds colour, name and count.
	 */
	private void setSummaryContent(Map<String,String[]> summary) {	
		ListGridRecord gridrows[] = new ListGridRecord[summary.size()];
		int rows = 0;
		summaryGrid.clearBackGround();
    	for(Map.Entry<String, String[]> item : summary.entrySet()) {
    		String[] werte = item.getValue();
    		ListGridRecord rec = createRecord(item.getKey(), werte[1], werte[2] );
    		gridrows[rows] = rec;
    		summaryGrid.setBackGroundColor(rows, 2, Long.valueOf(Long.parseLong(werte[0])));
    		rows++;
    	}
    	summaryGrid.setData(gridrows);
    	summaryGrid.redraw();		
	}
		
	/**
	 * Shades every day for which tool.getDoW returns true, then each date from getHolidayDates for
	 * the loaded holidays in a second shade, and then hands over to markDPDays.
	 */
	private void markFreeDays() {
		
		String localdate = year;		
		
		Tools tool = new Tools();		
		
		for(int k=1;k<=12;k++) {
			String month = Integer.toString(k);
			if (k < 10)
				month = "0" + month;
			// getDaysofMonth bounds the loop, so a day such as the 31st of a short month is never
			// shaded.
			int cntDays = tool.getDaysofMonth(k,Integer.parseInt(localdate.substring(0, 4)));
			for(int i=0;i < cntDays;i++) {
				String day = Integer.toString(i+1);
				if ((i+1) < 10)
					day = "0" + day;
				
				String date = localdate.substring(0, 4) + month + day;
				int col = Integer.parseInt(date.substring(6, 8));				
				if (tool.getDoW(date)) {
					yearOVGrid.setBackGroundColor(k - 1, col ,"D7E1E7");
				}
			}
		}
		ArrayList<String> holidays = tool.getHolidayDates(Integer.parseInt(localdate.substring(0, 4)),SmartTimePlus.getInstance().myholidays);
		for(int i=0;i < holidays.size();i++) {
			String date = holidays.get(i);
			int col = Integer.parseInt(date.substring(6, 8));
			int row = Integer.parseInt(date.substring(4, 6));
			yearOVGrid.setBackGroundColor(row - 1, col ,"CBD5DA");
		}		
		
		yearOVGrid.redraw();
		
		markDPDays();
	}
	
	
	/**
	 * Adds the free days from getFreeDayProgSingle only when the dpplan cookie is "1". Both
	 * branches go on to getCommentDays, so comment marks are always requested last.
	 */
	private void markDPDays() {
		rpc = (DBConnAsync) GWT.create(DBConn.class);	

		String localdate = year;		
		
		String ncusid = getDefaultUser();

		if (Cookies.getCookie("dpplan").equals("1")) {	
			rpc = (DBConnAsync) GWT.create(DBConn.class);	
			AsyncCallback<ArrayList<String>> callback = new AsyncCallback<ArrayList<String>>() {
				public void onFailure(Throwable e) {
					GWT.log(e.getMessage());
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
				}

				public void onSuccess(ArrayList<String> freedays) {
					for(int i=0;i < freedays.size();i++) {
						String date = freedays.get(i);
						int col = Integer.parseInt(date.substring(6, 8));
						int row = Integer.parseInt(date.substring(4, 6));
						yearOVGrid.setBackGroundColor(row - 1, col ,"D7E1E7");
					}
					
					yearOVGrid.redraw();
					getCommentDays();
				}
			}; 						
			rpc.getFreeDayProgSingle(ncusid,localdate, callback);
		}
		else 
			getCommentDays();
		
	}	
	
	/**
	 * Marks the days that have messages, using msgArray from getCommentDays. k runs from 1 to 12
	 * and i is the zero-based day, matching the array's [month][day-1] layout.
	 */
	private void markCommentDays() {
		String localdate = year;
				
		Tools tool = new Tools();		
		
		for(int k=1;k<=12;k++) {
			String month = Integer.toString(k);
			if (k < 10)
				month = "0" + month;
			int cntDays = tool.getDaysofMonth(k,Integer.parseInt(localdate.substring(0, 4)));
			for(int i=0;i < cntDays;i++) {
				String day = Integer.toString(i+1);
				if ((i+1) < 10)
					day = "0" + day;
				
				String date = localdate.substring(0, 4) + month + day;
				int col = Integer.parseInt(date.substring(6, 8)); 
				
				if (msgArray[k][i]) {
					yearOVGrid.setMessageBackGround(k - 1, col);
				}
				
			}
		}
		
		yearOVGrid.redraw();
		
	}	

	/**
	 * Requests the message flags for the session's current user (or the logged-in user when none
	 * is set) rather than the user from getDefaultUser.
	 */
	private void getCommentDays() {
			rpc = (DBConnAsync) GWT.create(DBConn.class);
			String ncusid = (String) ClientSession.getObject("currentuserid");
			if (ncusid == null || ncusid.isEmpty())	{
				ncusid = (String) ClientSession.getObject("authuserid");
			}

			String localdate = year;

			rpc = (DBConnAsync) GWT.create(DBConn.class);
			AsyncCallback<boolean[][]> callback = new AsyncCallback<boolean[][]>() {
				public void onFailure(Throwable e) {
					GWT.log(e.getMessage());
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
				}

				public void onSuccess(boolean[][] cdays) {
					msgArray = cdays;
					markCommentDays();
				}
			}; 						
			rpc.createMsgArray(ncusid,localdate, callback);
	}	
		
	
	/**
	 * Picks whose data to show. With no employee list for this mask, it builds ids from
	 * getFilteredIdstoshow by splitting on # and then on ~ and taking the second part, so
	 * "a~101#b~102" gives 101 and 102. Otherwise it uses the filtered or the full map and takes
	 * its first key when the current id isn't in it.
	 */
	private String getDefaultUser() {
		Map<String, EmployeeList> masksettings = ((User)ClientSession.getObject("authuser")).getMaskSettings();
		EmployeeList el = masksettings.get(MASKID);
		Map<String, String> employees = null;		
		String ncusid = (String) ClientSession.getObject("currentuserid");
		ArrayList<String> idsToShow = new ArrayList<String>();
		
		if (ncusid == null || ncusid.isEmpty())	{
			ncusid = (String) ClientSession.getObject("authuserid");
		}		
		if (el.isEmptyList()){
			String[] ids = ((User)ClientSession.getObject("authuser")).getFilteredIdstoshow().split("#");
			//sort array
			Arrays.sort(ids); 
			for (String set : ids) {
				if (set.isEmpty()) continue;
				String[] ma = set.split("~");
				idsToShow.add(ma[1]);
			}
		} else {
			if (el.isFiltered()) {				
				employees = el.getFilteredEmployees();
			} else {				
				employees = el.getEmployees();
			}			
			if (!employees.containsKey(ncusid)) {
				ncusid = employees.entrySet().iterator().next().getKey();
			}
		}
		
		String currentuser = (String) ClientSession.getObject("currentuserid");
		if (employees != null) {
			// In the map case the logged-in id is used only if the map contains it; in the list
			// case it is used whenever the current id is missing from the list.
			if (!employees.containsKey(currentuser) && employees.containsKey(ClientSession.getObject("authuserid"))) {
				ncusid = (String) ClientSession.getObject("authuserid");
			}
		} else {
			if (!idsToShow.contains(currentuser)) {
				ncusid = (String) ClientSession.getObject("authuserid");
			}
		}
		return ncusid;
	}	
	
	/**
	 * Splits the selected cells into runs of consecutive days within one month and deletes each
	 * run separately, each with its own confirmation. With year Y, cells (0,3), (0,4) and (0,6)
	 * give Y0103–Y0104 and Y0106–Y0106. Cells merge only when they are adjacent in the order
	 * getSelectedCells returns them.
	 */
	void DelAbsence() {
		CellSelection selection = CellSelection.getCellSelection(yearOVGrid);
		int cells[][] = selection.getSelectedCells();
		String checkcells = "[";
		String from = "" ,to = "";
		int imonthold = -1, idayold = -1;
		int imonth, iday;

		for(int i=0;i < cells.length;i++) {
			
			imonth = cells[i][0]+1;
			iday =  cells[i][1];	
			
			// A change of month or a gap in days sends off the finished run before a new one
			// starts.
			if ((imonth != imonthold) || iday != idayold + 1) {
				if (!from.isEmpty()) {
					DelAbsenceFromDB(from, to);
				}
				to = "";
				from = "";
			} 
			if (from.isEmpty()) {	
				from = year;
				if (imonth < 10)
					from += "0";
				from += Integer.toString(imonth);	
				if (iday < 10) 
					from += "0";
				from += Integer.toString(iday);
			}			
			
			to = year;
			if (imonth < 10)
				to += "0";
			to += Integer.toString(imonth);	
			if (iday < 10) 
				to += "0";
			to += Integer.toString(iday);	

			idayold = iday;
			imonthold = imonth;						
		}
		// Sends off the last run, which no break inside the loop reaches.
		if (!from.isEmpty()) {
			DelAbsenceFromDB(from, to);
		}
		
		
		delButton.hide();								
		// Reloads after two seconds whatever the dialogs answer; each confirmed deletion also
		// reloads when it succeeds.
		Timer timer = new Timer() { 
			@Override 
			public void run() { 
				generateData(); 
			} 
		}; 
		timer.schedule(2000);		
		
	}	
	
	/**
	 * Asks for confirmation, refuses ranges that start before editStart, then deletes the range
	 * for the session's current user (or the logged-in user when none is set) and reloads on
	 * success.
	 */
	void DelAbsenceFromDB(final String from,final String to){
		
		String label = UILang.get("MSG018");
		if (label == null)
			label = "Soll dieser Datensatz wirklich gelöscht werden?";
		SC.ask(label,new BooleanCallback() {
			public void execute(Boolean retval) {
				if (!Boolean.TRUE.equals(retval)) {
					return;
				}
				if (from.compareTo(editStart) < 0) {
    	    		SC.say("Für diesen Zeitraum dürfen keine Änderungen mehr vorgenommen werden!");
    	    		return;
    	    	}		
				
				
				// Show Progress Dialog
				final LoadingWindow lw = LoadingWindow.getInstance();				
				lw.ShowWindow();
				
				String ncusid = (String) ClientSession.getObject("currentuserid");
				if (ncusid == null || ncusid.isEmpty())	{
					ncusid = (String) ClientSession.getObject("authuserid");
				}
				
				final String pncusid = ncusid;
				final String pfrom = from;
				final String pto = to;
				
				rpc = (DBConnAsync) GWT.create(DBConn.class);
				// Set up the callback object.
				AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
					public void onFailure(Throwable e) {
						lw.hide();
						GWT.log(e.getMessage());
						String thrownError = UILang.get(e.getMessage());
						if (thrownError == null) thrownError = e.getMessage();
						SC.say(thrownError);
					}

					public void onSuccess(Boolean result) {
						lw.hide();
						generateData();
					}
				};
				rpc.deleteAbsenceRange(ncusid,from,to, callback);
			}
		});	
		
	}	
	
   /**
    * Uses the same run logic as DelAbsence but keeps only the last run: cells (0,3), (0,4) and
    * (0,6) return {Y0106, Y0106}. An empty selection returns two empty strings.
    */
   private String[] generateSelectedDates() {
		CellSelection selection = CellSelection.getCellSelection(yearOVGrid);
		int cells[][] = selection.getSelectedCells();
		String checkcells = "[";
		String from = "" ,to = "";
		int imonthold = -1, idayold = -1;
		int imonth, iday;

		for(int i=0;i < cells.length;i++) {
			
			imonth = cells[i][0]+1;
			iday =  cells[i][1];	
			
			if ((imonth != imonthold) || iday != idayold + 1) {
				to = "";
				from = "";
			} 
			if (from.isEmpty()) {	
				from = year;
				if (imonth < 10)
					from += "0";
				from += Integer.toString(imonth);	
				if (iday < 10) 
					from += "0";
				from += Integer.toString(iday);
			}			
			
			to = year;
			if (imonth < 10)
				to += "0";
			to += Integer.toString(imonth);	
			if (iday < 10) 
				to += "0";
			to += Integer.toString(iday);	

			idayold = iday;
			imonthold = imonth;						
		}
		String[] retValue = {from,to};
		return retValue;
		
	}	
	
	
	/**
	 * Saves the start and end held by the SaveAbsenceForm instance, not the grid selection.
	 * SaveAbsenceToDB's success handler doesn't reload, so this schedules a reload and a main view
	 * update two seconds later.
	 */
	public void SaveAbsence() {
		
		if (selectedmc > 0) {
			CellSelection selection = CellSelection.getCellSelection(yearOVGrid);
			int cells[][] = selection.getSelectedCells();
			String checkcells = "[";
			String from, to;

			from = SaveAbsenceForm.getInstance().getStart();
			to = SaveAbsenceForm.getInstance().getEnd();
			
			
			if (!from.isEmpty()) {
				SaveAbsenceToDB(from, to);
			}
			saveButton.hide();
			
			Timer timer = new Timer() { 
				@Override 
				public void run() { 
					generateData(); 
					SmartTimePlus.getInstance().UpdateView(0);
				} 
			}; 
			timer.schedule(2000);	
		}
		else {
			String label = UILang.get("ID000802");
			if (label == null)
				label = "Bitte einen Funktionscode wählen!";		
			SC.say(label);
		}
		
	}
	
	/**
	 * Skips ranges that start before editStart, and otherwise sends selectedmc as the function
	 * code for the session's current user.
	 */
	void SaveAbsenceToDB(String from,String to){
		if (from.compareTo(editStart) < 0) {
    		SC.say("Für diesen Zeitraum dürfen keine Änderungen mehr vorgenommen werden!");
    		return;
    	}		
		// Show Progress Dialog
		final LoadingWindow lw = LoadingWindow.getInstance();		
		lw.ShowWindow();
		
		String ncusid = (String) ClientSession.getObject("currentuserid");
		if (ncusid == null || ncusid.isEmpty())	{
			ncusid = (String) ClientSession.getObject("authuserid");
		}
		
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		// Set up the callback object.
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				if (thrownError == null) thrownError = e.getMessage();
				SC.say(thrownError);
			}

			public void onSuccess(Boolean result) {
				lw.hide();
			}
		};
		rpc.insertAbsence(ncusid,from,to,String.valueOf(selectedmc), callback);
	}	
	
	
	/**
	 * Builds one legend row; the colour column gets no value here and is shaded by
	 * setSummaryContent instead.
	 */
	public static ListGridRecord createRecord(String col1, String col2, String col3){

		ListGridRecord   record = new ListGridRecord();
		    
		record.setAttribute("short", col1);
		record.setAttribute("name", col2);
		record.setAttribute("count", col3);

		return record;

	}			
	
	/**
	 * Pads one-digit numbers to two characters: 5 gives "05" and 12 stays "12".
	 */
	public String prependZero(int day) {
		if (day < 10) 
			return "0" + String.valueOf(day);
		else		
			return String.valueOf(day);
	}
	
}
