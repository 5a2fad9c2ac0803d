/*
 * Builds the report list screen: a section stack with a report selection form above a data section
 * holding a month toolbar, employee filter, print button and report grid. The date field holds the
 * shown month as a yyyyMMdd string; the previous and next buttons and the month menu each set it
 * to the first of a month, pass it to the shared ReportGrid's UpdateGrid and retitle the month
 * button. Section titles, navigation prompts and month names come from the session's UILang map,
 * with German fallbacks for missing keys. createDefaultLayout must run before any navigation
 * method, since they use the button it stores.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.ReportGrid;
import com.dalvilor.smarttimeplus.client.widgets.forms.ReportListSelectForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuButton;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.ItemClickEvent;
import com.smartgwt.client.widgets.menu.events.ItemClickHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class ReportListView extends VLayout{
    /**
     * Mask id handed to the employee dropdown.
     */
    static final String MASKID = "MASK000009";
	//Language structure with the descriptions
	private Map<String, String> UILang = null;
	
	private ReportListSelectForm repSelectForm;
	
	private ReportGrid repGrid;

	private SectionStackSection selectSection; 
	private SectionStackSection dataSection;
	private SectionStack rightSideLayout; 

	/**
	 * Set by the constructor as well as getInstance, so it refers to the most recently constructed
	 * view.
	 */
	private static ReportListView instance = null;
	private VLayout vLayout;
	private EmployeeDropdownWithFilter edwf;
	
	/**
	 * The month menu button built in createDefaultLayout; it stays null until that runs, and every
	 * navigation method retitles it.
	 */
	MenuButton ptrMenuButton = null; 
	
	/**
	 * Parallel to monthids by index; createDefaultLayout overwrites entries with localized labels,
	 * and menu clicks look titles up here, so both arrays must keep the same order.
	 */
	String [] months = {"Januar","Februar", "März", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember" };
	String [] monthids = {"ID000017", "ID000018", "ID000019", "ID000020", "ID000021", "ID000022", "ID000023", "ID000024", "ID000025", "ID000026", "ID000027", "ID000028" };
	/**
	 * Shown month as yyyyMMdd; it starts as today, and every navigation step resets the day part
	 * to 01.
	 */
	public String date = "";

	/**
	 * Creates the view on the first call only; afterwards it returns whichever view was last
	 * constructed.
	 */
	public static ReportListView getInstance() {
		if (instance == null) {
			instance = new ReportListView();
		}
		return instance;
	}

	public EmployeeDropdownWithFilter getEDWF(){
		return edwf;
	}

	public ReportListView(){
		instance = this; 
		this.setWidth100();
		this.setHeight100();
		this.setLayoutMargin(20);
		this.setMembersMargin(10);

		//create the defaultUI for the reportlist screen
		createDefaultLayout();

		//add the layout to the view
		this.addMember(rightSideLayout);

		//draw the layout
		this.draw();
	}
	
	/**
	 * Rebuilds every widget and replaces the view's members with the new section stack; the
	 * rebuild also resets date to today.
	 */
	public void initInterface(){
		//create the defaultUI for the reportlist screen
		createDefaultLayout();
		this.setMembers(rightSideLayout);
	}


	private void createDefaultLayout(){
		//create the report select form for the reportlist screen
		repSelectForm = new ReportListSelectForm();
		repSelectForm.setHeight(40);

		// The session must hold the UILang map by this point, since every label lookup below
		// dereferences it.
		UILang = (Map<String, String>)ClientSession.getObject("UILang");

		//get the selection section title 
		String label = UILang.get("ID000077");
		if (label == null)
			label = "Listen";

		//define the form section with the name from before
		selectSection = new SectionStackSection(label);
		selectSection.setItems(new Canvas[] {repSelectForm});
		selectSection.setExpanded(true);
		
		ToolStrip topBar = new ToolStrip();
		Menu menu = new Menu();
		menu.setShowShadow(true);
		menu.setShadowDepth(10);
		menu.setFields(new ListGridField[] {new ListGridField("title")});
		// Each German name is replaced by its localized label when one exists, so menu titles and
		// array entries match for the index lookup in the click handler.
		for (int i=0; i<months.length; i++){
			label = UILang.get(monthids[i]);
			if (label != null)
				months[i] = label;
			menu.addItem(new MenuItem(months[i]));
		}

		//Menu Button to show the months when pressed
		final MenuButton menuButton = new MenuButton("", menu);
		menuButton.setAlign(Alignment.CENTER);
		ptrMenuButton = menuButton;

		//System date
		Date myDate = new Date(System.currentTimeMillis());
		DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
		date = dtf.format(myDate).toString();

		// The month digits are one-based: "03" gives index 2, the third name.
		ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6)) - 1]);

		menu.addItemClickHandler(new ItemClickHandler() {public void onItemClick(ItemClickEvent event){
			MenuItem clicked = event.getItem();
			//Set name of the Month
			menuButton.setTitle(clicked.getTitle());

			// The position in the possibly localized months list plus one gives the month number,
			// padded to two digits, so the fifth item yields "05".
			int y = Arrays.asList(months).indexOf(clicked.getTitle()) + 1;
			String newdate = "";
			if (y < 10)
				newdate = "0";
			newdate = newdate + Integer.toString(y);

			OnSelectMonth(newdate);
		}   
		});

		topBar.setWidth100();
		topBar.addFill();
		topBar.setAlign(Alignment.LEFT);

		//Prev button
		label = UILang.get("ID000058");
		if (label == null)
			label =  "Vorheriger Monat";
		ToolStripButton prevButton = new ToolStripButton();
		prevButton.setPrompt(label);
		prevButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_left.png");
		prevButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnPrevButton();
			}
		});

		//Next Button
		label = UILang.get("ID000059");
		if (label == null)
			label = "Nächster Monat";
		ToolStripButton nextButton = new ToolStripButton();
		nextButton.setPrompt(label);
		nextButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_right.png");
		nextButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnNextButton();
			}
		});

		//Print button
		ToolStripButton printButton = new ToolStripButton();
		printButton.setPrompt("Print");
		printButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "printer.png");
		printButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				// Previews the shared ReportGrid instance, the same one the navigation methods
				// update.
				Canvas.showPrintPreview(ReportGrid.getInstance());
			}
		});

		//Add dropdown button for the employee
		edwf = new EmployeeDropdownWithFilter(MASKID);

		// The spacer pushes the employee dropdown and print button to the right end of the strip.
		topBar.setMembers(prevButton, menuButton, nextButton, new LayoutSpacer(), edwf, printButton);

		//create the grid for the data section 
		repGrid = new ReportGrid();
		repGrid.setWidth100();
		repGrid.setHeight100();
		// The offset places the grid under the toolbar, because both are added to vLayout with
		// addChild rather than as stacked members.
		repGrid.setTop(55);

		vLayout = new VLayout();
		vLayout.addChild(topBar);
		vLayout.addChild(repGrid);
		vLayout.setMembersMargin(10);

		//get the data section title 
		label = UILang.get("ID000348");
		if (label == null)
			label = "Auswahl";

		//define the data section with the name from before
		dataSection = new SectionStackSection(label);
		dataSection.setItems(new Canvas[] {vLayout});
		dataSection.setExpanded(true);

		//create the right side layout for the view 
		rightSideLayout = new SectionStack();
		// MULTIPLE lets the selection and data sections be expanded at the same time.
		rightSideLayout.setVisibilityMode(VisibilityMode.MULTIPLE);
		rightSideLayout.setAnimateSections(true);

		//add the sections to the layout
		rightSideLayout.setSections(selectSection, dataSection);
	}

	/**
	 * Starts from day 01 of the shown month and hands that to Tools.prevday; only the year and
	 * month of its result are kept, with the day reset to 01, before the grid update and retitle.
	 */
	public void OnPrevButton(){
		date = date.substring(0, 6);
		date += "01";
		Tools tool = new Tools();
		date = tool.prevday(date);
		date = date.substring(0,6) + "01";
		ReportGrid rg = ReportGrid.getInstance();
		rg.UpdateGrid(date);
		ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6)) - 1]);
	}
	
	/**
	 * Mirrors OnPrevButton: day 31 of the shown month goes to Tools.nextday, and the result's year
	 * and month with day 01 become the new date.
	 */
	public void OnNextButton(){
		date = date.substring(0, 6);
		date += "31";
		Tools tool = new Tools();
		date = tool.nextday(date);
		date = date.substring(0,6);
		date += "01";
		ReportGrid rg = ReportGrid.getInstance();
		rg.UpdateGrid(date);	
		ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6)) - 1]);
	}

	/**
	 * Takes a two-digit month such as "07"; the year is kept from date, so date becomes year +
	 * "0701", the grid is updated with it and the button shows months[6].
	 */
	public void OnSelectMonth(String newdate){
		Tools tool = new Tools();
		tool.getDaysofMonth(Integer.parseInt(newdate), Integer.parseInt(date.substring(0, 4)));
		newdate = newdate + "01";
		//keep the current year, switch to the first day of the selected month
		date = date.substring(0, 4) + newdate;
		ReportGrid rg = ReportGrid.getInstance();
		rg.UpdateGrid(date);
		ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6)) - 1]);
	}
	
	/**
	 * Fetches the shared ReportGrid, titles the data section with the report name and has the grid
	 * set up the report for repid; the shown month is left unchanged.
	 */
	public void UpdateList(String repid, String name){
		//reinit the grid 
		repGrid = ReportGrid.getInstance();
		//update the title
		dataSection.setTitle(name);
		//create the report, based on the config
		repGrid.setupReport(repid);
	}
}
