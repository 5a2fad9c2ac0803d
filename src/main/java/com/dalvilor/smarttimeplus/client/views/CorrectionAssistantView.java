/*
 * Builds a month-by-month correction screen: a toolbar with previous/next arrows, a month menu, a
 * correction form, an employee dropdown and a print button, above a correction grid. The current
 * period lives in the public date field as a yyyyMMdd string that starts at today. The arrow
 * buttons and the month menu each rewrite it with day 01, call UpdateList to reload the grid, and
 * then set the menu button title from the month digits. Month titles come from the months array,
 * which is localized in place from the UILang session map, so the click handler can map a clicked
 * title back to its month by position.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.CorrectionGrid;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.ReportGrid;
import com.dalvilor.smarttimeplus.client.widgets.forms.CorrectionForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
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

public class CorrectionAssistantView extends VLayout {

	static final String MASKID = "MASK000010";
	private Map<String,String> UILang = null;

	private CorrectionForm corrForm;
	private CorrectionGrid corrGrid;
	/**
	 * Holds the most recently constructed view, because the constructor overwrites it; getInstance
	 * creates a view only when none has been built yet.
	 */
	private static CorrectionAssistantView instance = null;
	private VLayout vLayout;

	private EmployeeDropdownWithFilter edwf;


	public static CorrectionAssistantView getInstance(){
		if (instance == null) {
			instance = new CorrectionAssistantView();
		}
		return instance;
	}

	public EmployeeDropdownWithFilter getEDWF(){
		return edwf;
	}

	MenuButton ptrMenuButton  = null;
	/**
	 * createDefaultLayout overwrites these defaults in place with localized labels. Each entry's
	 * position is its month number minus one, and the title lookups and the click handler rely on
	 * that.
	 */
	String[] months = { "Januar", "Februar", "M\u00e4rz","April","Mai","Juni","Juli","August","September","Oktober","November","Dezember" };
	String[] monthids = { "ID000017","ID000018","ID000019","ID000020","ID000021","ID000022","ID000023","ID000024","ID000025","ID000026","ID000027","ID000028" };
	/**
	 * Holds the current period, which every navigation method reads and rewrites and UpdateList
	 * passes unchanged to the grid; after any navigation its day part is 01.
	 */
	public String date = "";

	/**
	 * Builds the widgets, adds the layout and draws at once; initInterface can later rebuild
	 * everything with fresh widgets and a date reset to today.
	 */
	public CorrectionAssistantView(){
		instance = this;
		this.setWidth100();
		this.setHeight100();
		createDefaultLayout();
		addMember(vLayout);
		draw();
	}

	public void initInterface() {
		createDefaultLayout();
		// setMembers replaces the earlier layout instead of adding a second one next to it.
		setMembers(vLayout);
	}

	private void createDefaultLayout(){
		corrForm = new CorrectionForm();
		// Must be read before the month loop and the button prompts below, which call get on it.
		UILang = (Map<String,String>) ClientSession.getObject("UILang");
		final ToolStrip topBar = new ToolStrip();
		final Menu menu = new Menu();
		menu.setShowShadow(true);
		menu.setShadowDepth(10);
		menu.setFields(new ListGridField[]{new ListGridField("title")});

		for(int i = 0;i < months.length;i++){
			String label = UILang.get(monthids[i]);
			// Missing keys keep the German default, so every menu item title equals the matching
			// months entry.
			if (label != null){
				months[i] = label;
			}
			MenuItem item = new MenuItem(months[i]);
			menu.addItem(item);
		}

		final MenuButton menuButton = new MenuButton("", menu);
		menuButton.setAlign(Alignment.CENTER);
		ptrMenuButton = menuButton;
		Date myDate =new Date(System.currentTimeMillis());
		DateTimeFormat dtf =DateTimeFormat.getFormat("yyyyMMdd");
		date = dtf.format(myDate).toString();

		// For example, today 20240315 gives the substring "03", index 2 and the third month title.
		ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6)) - 1]);

		menu.addItemClickHandler(new ItemClickHandler() {
			public void onItemClick(ItemClickEvent event) {
				MenuItem clicked = event.getItem();
				menuButton.setTitle(clicked.getTitle());
				// Finds the clicked title's position in months, adds one and zero-pads it to two
				// digits, so the 3rd item gives "03" and the 10th gives "10".
				int y = Arrays.asList(months).indexOf(clicked.getTitle());
				y = y + 1;
				String newdate = "";
				if(y < 10){ newdate = "0";}
				newdate = newdate + Integer.toString(y);
				OnSelectMonth(newdate);
			}
		});

		topBar.setWidth100();
		topBar.addFill();
		topBar.setAlign(Alignment.LEFT);

		String label = UILang.get("ID000058");
		if (label == null) label = "Vorheriger Monat";
		ToolStripButton prevButton = new ToolStripButton();
		prevButton.setPrompt(label);
		prevButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_left.png");
		prevButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnPrevButton();
			}
		});

		label = UILang.get("ID000059");
		if (label == null) label = "N\u00e4chster Monat";
		ToolStripButton nextButton = new ToolStripButton();
		nextButton.setPrompt(label);
		nextButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_right.png");
		nextButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnNextButton();
			}
		});

		ToolStripButton printButton = new ToolStripButton();
		printButton.setPrompt("Print");
		printButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "printer.png");
		printButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Canvas.showPrintPreview(ReportGrid.getInstance());
			}
		});

		edwf = new EmployeeDropdownWithFilter(MASKID);

		topBar.setMembers(new Canvas[]{prevButton,menuButton,nextButton,corrForm, new LayoutSpacer(),edwf,printButton});

		corrGrid = new CorrectionGrid();
		corrGrid.setWidth100();
		// The grid sits below the toolbar at a top offset of 55 and takes 93% of the height.
		corrGrid.setHeight("93%");
		corrGrid.setTop(55);

		vLayout = new VLayout();
		vLayout.addChild(topBar);
		vLayout.addChild(corrGrid);
		vLayout.setMembersMargin(10);
		vLayout.setMargin(10);
	}

	public void OnPrevButton() {
		// Moves to the first of the current month before calling prevday, so only the year and
		// month of its result are kept; the day is then reset to 01 again.
		date = date.substring(0,6)+"01";
		Tools tool = new Tools();
		date = tool.prevday(date);
		date = date.substring(0,6)+"01";
		UpdateList();

        // set month button title here
        ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6)) - 1]);
	}

	public void OnNextButton() {
		// Sets day 31 before calling nextday, keeps only the year and month of its result, and
		// then forces the day back to 01.
		date = date.substring(0,6)+"31";
		Tools tool = new Tools();
		date = tool.nextday(date);
		date = date.substring(0,6)+"01";
		UpdateList();

		// set month button title here
        ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6)) - 1]);
	}

	public void OnSelectMonth(String newdate) {
		Tools tool = new Tools();
		tool.getDaysofMonth(Integer.parseInt(newdate), Integer.parseInt(date.substring(0,4)));
		// Keeps the year from date and takes the two-digit month from the menu, so 20240315 with
		// "07" becomes 20240701.
		date = date.substring(0,4)+newdate+"01";
		UpdateList();

        // set month button title here
        ptrMenuButton.setTitle(months[Integer.parseInt(date.substring(4, 6)) - 1]);
	}

	public void UpdateList() {
		// Replaces the field with the grid from CorrectionGrid.getInstance() and has it load rows
		// for the current date string.
		corrGrid = CorrectionGrid.getInstance();
		corrGrid.setupGrid(date);
	}
}
