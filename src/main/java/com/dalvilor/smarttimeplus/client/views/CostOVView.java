/*
 * Builds a monthly cost overview: a toolbar with refresh, previous/next arrows, month and year
 * menus, an employee dropdown and a print button, above a CostDailyGrid. The shown period is held
 * twice, as the titles of the month and year menu buttons and as the selectedYear and
 * selectedMonth strings. Every change reloads the grid through UpdateMonthlyGrid with the list of
 * employee ids and a yyyyMM key such as "202403". The arrow buttons and UpdateView read the period
 * back from the button titles, while refresh and the menu handlers use the fields, so both must be
 * kept in step.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.CostDailyGrid;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.User;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class CostOVView extends Canvas {

	static final String MASKID = "MASK000008";
	private Map<String, String> UILang = null;

	/**
	 * The constructor overwrites this field, so getInstance returns the last view built and
	 * creates one only when none exists.
	 */
	private static CostOVView instance = null;

	private CostDailyGrid cdg;
	private EmployeeDropdownWithFilter edwf;
	private VLayout costLayout = new VLayout();
	private MenuButton monthbutton;
	private MenuButton yearbutton;
	private ToolStripButton refreshButton = new ToolStripButton();
	/**
	 * Holds a two-digit month from "01" to "12", and the next field holds a four-digit year;
	 * joined as year then month, they form the period key for the grid.
	 */
	private String selectedMonth;
	private String selectedYear;
	/**
	 * Holds the employee ids passed to every grid reload; UpdateView replaces it with a freshly
	 * built list.
	 */
	private ArrayList<String> idsToShow;

	/**
	 * The constructor overwrites these with localized labels; a title's index here is its month
	 * number minus one, which both arrow handlers rely on.
	 */
	String[] months = { "Januar", "Februar", "M\u00e4rz", "April", "Mai", "Juni",
			"Juli", "August", "September", "Oktober", "November", "Dezember" };
	String[] monthids = { "ID000017", "ID000018", "ID000019", "ID000020",
			"ID000021", "ID000022", "ID000023", "ID000024", "ID000025",
			"ID000026", "ID000027", "ID000028" };

	public static CostOVView getInstance() {
		if (instance == null) {
			instance = new CostOVView();
		}
		return instance;
	}

	public EmployeeDropdownWithFilter getEDWF() {
		return edwf;
	}

	public CostOVView() {
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		instance = this;
		final ToolStrip topBar = new ToolStrip();

		// MonthMenu
		final Menu menuMonth = new Menu();
		// YearMenu
		final Menu menuYear = new Menu();

		// set default values
		Date today = new Date(System.currentTimeMillis());
		DateTimeFormat dbmonth = DateTimeFormat.getFormat("MM");
		// Both fields default to today, for example "03" and "2024", and these values also set the
		// initial button titles.
		selectedMonth = dbmonth.format(today);

		DateTimeFormat dbyear = DateTimeFormat.getFormat("yyyy");
		selectedYear = dbyear.format(today);

		int monthint = Integer.parseInt(selectedMonth);
		Integer.parseInt(selectedYear);

		topBar.setWidth100();
		topBar.addFill();
		topBar.setAlign(Alignment.LEFT);

		String label = UILang.get("ID000058");
		if (label == null)
			label = "Vorheriger Monat";
		ToolStripButton prevButton = new ToolStripButton();
		prevButton.setPrompt(label);
		prevButton.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "arrow_left.png");
		prevButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnPrevButton();
			}
		});

		label = UILang.get("ID000059");
		if (label == null)
			label = "N\u00e4chster Monat";
		ToolStripButton nextButton = new ToolStripButton();
		nextButton.setPrompt(label);
		nextButton.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "arrow_right.png");
		nextButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnNextButton();
			}
		});

		ToolStripButton printButton = new ToolStripButton();
		printButton.setPrompt("Print");
		printButton.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "printer.png");
		printButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				Canvas.showPrintPreview(cdg);
			}
		});

		label = UILang.get("BBREFRESH");
		if (label == null)
			label = "Aktualisieren";
		refreshButton = new ToolStripButton();
		refreshButton.setPrompt("");
		refreshButton.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "refresh.png");
		refreshButton.setPrompt(label);
		refreshButton.setShowRollOver(false);
		refreshButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnRefresh();
			}
		});

		menuMonth.setFields(new ListGridField[]{new ListGridField("title")});

		for (int i = 0; i < months.length; i++) {
			label = UILang.get(monthids[i]);
			if (label != null) {
				// Keeping months in step with the item titles lets the click handler and the arrow
				// buttons find a title with indexOf.
				months[i] = label;
			}
			MenuItem item = new MenuItem(months[i]);
			menuMonth.addItem(item);
		}

		final MenuButton menuButtonMonth = new MenuButton("", menuMonth);
		menuButtonMonth.setAlign(Alignment.CENTER);
		monthbutton = menuButtonMonth;
		menuMonth.addItemClickHandler(new ItemClickHandler() {
			public void onItemClick(ItemClickEvent event) {
				MenuItem clicked = event.getItem();
				menuButtonMonth.setTitle(clicked.getTitle());
				// Takes the clicked title's position plus one and zero-pads it, so the 3rd item
				// gives "03".
				int y = Arrays.asList(months).indexOf(clicked.getTitle());
				y += 1;
				String newdate = "";
				if (y < 10) {
					newdate = "0";
				}
				newdate = newdate + Integer.toString(y);

				selectedMonth = newdate;
				OnSelectMonth(newdate);
			}
		});

		// year button
		menuYear.setFields(new ListGridField[]{new ListGridField("title")});

		int intyear = Integer.parseInt(selectedYear);
		// Offers the current year and the four before it, newest first; for example, 2024 gives
		// 2024 down to 2020.
		for (int i = intyear; i > intyear - 5; i--) {
			MenuItem item = new MenuItem(String.valueOf(i));
			menuYear.addItem(item);
		}
		final MenuButton menuButtonYear = new MenuButton("", menuYear);
		menuButtonYear.setAlign(Alignment.CENTER);
		yearbutton = menuButtonYear;
		menuYear.addItemClickHandler(new ItemClickHandler() {
			public void onItemClick(ItemClickEvent event) {
				MenuItem clicked = event.getItem();
				String year = clicked.getTitle();
				menuButtonYear.setTitle(year);
				// Stores the year before calling OnSelectYear, so a later refresh or month pick
				// uses the new year.
				selectedYear = year;

				OnSelectYear(year);
			}
		});

		edwf = new EmployeeDropdownWithFilter(MASKID);

		topBar.setMembers(new Canvas[]{refreshButton, prevButton, menuButtonMonth,
				menuButtonYear, nextButton, new LayoutSpacer(), edwf,
				printButton});

		costLayout.addMember(topBar);

		// Sets the initial titles, which the arrow buttons later parse to find the current period.
		menuButtonMonth.setTitle(months[monthint - 1]);
		menuButtonYear.setTitle(selectedYear);

		// Layout für das Tagesbuchungs-Grid (KostenOV)
		idsToShow = new ArrayList<String>();

		User authuser = (User) ClientSession.getObject("authuser");
		// This screen's entry in the user's mask settings decides, in the branches below, where
		// the ids come from.
		EmployeeList el = (EmployeeList) authuser.getMaskSettings().get(
				MASKID);
		// With no list, ids come from a "#"-separated string of "x~id" entries. They are sorted on
		// the whole entry, so order follows the part before "~". An empty string gives one empty
		// entry, which is skipped.
		if (el.isEmptyList()) {
			String filteredIds = authuser.getFilteredIdstoshow();
			String[] ids = filteredIds.split("#");
			Arrays.sort(ids);
			for (String set : ids) {
				if (set.isEmpty()) continue;
				String[] ma = set.split("~");
				// Keeps the part after "~", so the entry "b~17" adds "17".
				idsToShow.add(ma[1]);
			}
		} else {
			Map<String, String> employees;

			// A filtered list contributes only its filtered employees; in both cases the map keys
			// are the ids, added in the map's iteration order.
			if (el.isFiltered()) {
				employees = el.getFilteredEmployees();
			} else {
				employees = el.getEmployees();
			}

			for (Map.Entry<String, String> entry : employees.entrySet()) {
				idsToShow.add(entry.getKey());
			}
		}

		// The first load uses today's period key, for example "2024" + "03".
		cdg = new CostDailyGrid(idsToShow, selectedYear + selectedMonth);
		cdg.setHeight100();
		cdg.setTop(10);

		costLayout.addMember(cdg);

		costLayout.setWidth100();
		costLayout.setHeight100();
		costLayout.setLayoutMargin(10);
		costLayout.setMargin(10);

		this.addChild(costLayout);

		this.redraw();

	}

	protected void OnSelectYear(String year) {
		// Combines the year passed in with the stored month; the menu handler has already saved
		// that year in selectedYear.
		cdg.UpdateMonthlyGrid(idsToShow, year + selectedMonth);
	}

	void OnRefresh() {
		// Reloads the stored period with the current id list without rebuilding it; only
		// UpdateView rereads the ids.
		cdg.UpdateMonthlyGrid(idsToShow, selectedYear + selectedMonth);
	}

	protected void OnNextButton() {
		// Takes the current month from the button title's position in months, so the title must be
		// one of its entries.
		int month = Arrays.asList(months).indexOf(monthbutton.getTitle());
		int year = Integer.parseInt(yearbutton.getTitle());
		boolean switchyear = false;

		// December wraps to January of the next year: index 11 in 2024 gives index 0, year 2025
		// and the key "202501".
		if (month == 11) {
			month = 0;
			year = year + 1;
			switchyear = true;
		} else {
			month += 1;
		}

		if (switchyear == true) {
			yearbutton.setTitle(String.valueOf(year));
			monthbutton.setTitle(months[month]);
		} else {
			monthbutton.setTitle(months[month]);
		}
		selectedYear = String.valueOf(year);
		// Adds one to the index and pads it below to two digits, so index 0 becomes "1" and then
		// "01".
		selectedMonth = String.valueOf(month + 1);

		if (selectedMonth.length() < 2) {
			selectedMonth = "0" + selectedMonth;
		}

		cdg.UpdateMonthlyGrid(idsToShow, selectedYear + selectedMonth);
	}

	protected void OnSelectMonth(String newdate) {
		// Combines the stored year with the two-digit month from the menu handler, which has
		// already saved it in selectedMonth.
		cdg.UpdateMonthlyGrid(idsToShow, selectedYear + newdate);
	}

	protected void OnPrevButton() {
		int month = Arrays.asList(months).indexOf(monthbutton.getTitle());
		int year = Integer.parseInt(yearbutton.getTitle());
		boolean switchyear = false;

		// January wraps to December of the previous year: index 0 in 2024 gives index 11, year
		// 2023 and the key "202312".
		if (month == 0) {
			month = 11;
			year = year - 1;
			switchyear = true;
		} else {
			month -= 1;
		}

		if (switchyear == true) {
			yearbutton.setTitle(String.valueOf(year));
			monthbutton.setTitle(months[month]);
		} else {
			monthbutton.setTitle(months[month]);
		}
		selectedYear = String.valueOf(year);
		selectedMonth = String.valueOf(month + 1);

		if (selectedMonth.length() < 2) {
			selectedMonth = "0" + selectedMonth;
		}

		cdg.UpdateMonthlyGrid(idsToShow, selectedYear + selectedMonth);
	}

	/**
	 * Rebuilds the id list from the current session user the same way the constructor does, then
	 * rereads the period from the button titles and reloads the grid; the two copies of the id
	 * logic must change together.
	 */
	public void UpdateView() {
		idsToShow = new ArrayList<String>();

		User authuser = (User) ClientSession.getObject("authuser");
		EmployeeList el = (EmployeeList) authuser.getMaskSettings().get(
				MASKID);
		if (el.isEmptyList()) {
			String filteredIds = authuser.getFilteredIdstoshow();
			String[] ids = filteredIds.split("#");
			Arrays.sort(ids);
			for (String set : ids) {
				if (set.isEmpty()) continue;
				String[] ma = set.split("~");
				idsToShow.add(ma[1]);
			}
		} else {
			Map<String, String> employees;

			if (el.isFiltered()) {
				employees = el.getFilteredEmployees();
			} else {
				employees = el.getEmployees();
			}
			for (Map.Entry<String, String> entry : employees.entrySet()) {
				idsToShow.add(entry.getKey());
			}
		}

		// Takes the period from the button titles rather than the fields, so the reload matches
		// what the toolbar shows.
		int month = Arrays.asList(months).indexOf(monthbutton.getTitle());
		int year = Integer.parseInt(yearbutton.getTitle());

		selectedYear = String.valueOf(year);
		selectedMonth = String.valueOf(month + 1);

		if (selectedMonth.length() < 2) {
			selectedMonth = "0" + selectedMonth;
		}

		cdg.UpdateMonthlyGrid(idsToShow, selectedYear + selectedMonth);
	}

}
