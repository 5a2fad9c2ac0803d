/*
 * Builds a search form that collects report filters: a saved-list picker, a date range with
 * previous and next arrows, three buttons that open modal windows for choosing projects, costs and
 * works, a multi-choice grouping select, and buttons to refresh, reset, save and print. The
 * project, cost and work choices are kept as strings in fields, while the grouping and dates stay
 * in their form items; public getters and setters expose all of them. Picking a saved list loads
 * its stored choices through the async DBConn service and writes them back through the setters.
 * Each server call shows the shared loading window and hides it again on both success and failure.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.CostListView;
import com.dalvilor.smarttimeplus.client.views.ProjectListView;
import com.dalvilor.smarttimeplus.client.views.ProjectReportOVView;
import com.dalvilor.smarttimeplus.client.views.WorkListView;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.ProjectReportGrid;
import com.dalvilor.smarttimeplus.client.widgets.ProjectSaveListWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.data.DateRange;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.FormLayoutType;
import com.smartgwt.client.types.MultipleAppearance;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.SearchForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.DateRangeItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.MiniDateRangeItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectReportFilterForm extends SearchForm {

	/**
	 * Translated UI texts keyed by ids; a missing key yields null, which is why every lookup below
	 * is followed by a fallback label.
	 */
	private Map<String, String> UILang = null;
	private SelectItem groupName;
	private SelectItem projName;
	private SelectItem costName;
	private SelectItem workName;
	private ComboBoxItem listName;
	/**
	 * The three selection strings stay null until a setter or a loaded list fills them; reset and
	 * list loading set them back to null.
	 */
	private String selectedProjects = null;
	private String selectedCosts = null;
	private String selectedWorks = null;
	private ButtonItem showfilteredList;
	private ButtonItem clearSearch;
	private ButtonItem saveList;
	private ButtonItem prevButton;
	private ButtonItem nextButton;
	private ButtonItem printButton;
	private ButtonItem prjSelect;
	private ButtonItem costSelect;
	private ButtonItem workSelect;
	/**
	 * Public so other code can reach the range items directly; only rmdri is placed on the form
	 * and read by the date getters.
	 */
	public DateRangeItem mdri;
	public MiniDateRangeItem rmdri;
	private HandlerRegistration bHandle;
	private HandlerRegistration bhandle_show;
	/**
	 * Static handle to the form; both getInstance and the constructor write it, so the most
	 * recently built form is the one getInstance returns.
	 */
	private static ProjectReportFilterForm instance = null;
	/**
	 * Async service proxy; every server method below creates a fresh one with GWT.create and
	 * overwrites this field before its call.
	 */
	private DBConnAsync rpc;

	/**
	 * Lazily builds the form on first use; later calls return the same object unless another form
	 * has been constructed since.
	 */
	public static ProjectReportFilterForm getInstance() {
		if (instance == null) {
			instance = new ProjectReportFilterForm();
		}
		return instance;
	}

	public ProjectReportFilterForm() {

		// Must run before any label lookup, since every UILang.get below depends on this map being
		// present.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		// Registers this object even when the constructor is called directly, not through
		// getInstance.
		instance = this;

		setCellPadding(8);

		setTop(20);
		setLeft(10);
		// With absolute layout each item is placed by its own setLeft and setTop pixel values
		// rather than by form columns.
		setItemLayout(FormLayoutType.ABSOLUTE);
		setAlign(Alignment.LEFT);

		String label = UILang.get("ID000077");
		if (!(label != null)) {
			label = "Listen";
		}

		listName = new ComboBoxItem("savedLists");
		listName.setTitle(label);
		listName.setPickListWidth(380);
		listName.setWidth(320);
		listName.setLeft(30);
		// Choosing an entry in the saved-list box immediately loads that list's filter values.
		listName.addChangedHandler(new ChangedHandler() {
			@Override
			public void onChanged(ChangedEvent event) {
				getFilterSetFilter();
			}
		});
		// Fills the saved-list box asynchronously; the box shows no entries until the server
		// answers.
		fillSelectList();

		// rmdri Date Range
		label = UILang.get("ID000092");
		Date today = new Date(System.currentTimeMillis());

		label = UILang.get("ID000092");
		if (label == null) {
			label = "Zeitraum";
		}
		// The range opens on the current month, from day 1 up to today.
		rmdri = new MiniDateRangeItem("range", label);
		rmdri.setShowTitle(false);
		rmdri.setDateFormatter(DateDisplayFormat.TOEUROPEANSHORTDATE);
		today = new Date(System.currentTimeMillis());
		rmdri.setToDate(today);
		today.setDate(1);
		rmdri.setFromDate(today);
		// The form starts the item with its default value, which replaces the from and to dates.
		DateRange range = new DateRange();
		range.setStartDate(rmdri.getFromDate());
		range.setEndDate(rmdri.getToDate());
		// Stores the range as the item's default so the form's initial value matches the dates set
		// above.
		rmdri.setAttribute("defaultValue", range.getJsObj());
		rmdri.setWidth(320);
		rmdri.setLeft(30);
		rmdri.setTop(45);

		// previous button

		prevButton = new ButtonItem();
		label = UILang.get("ID000058");
		if (!(label != null)) {
			label = "Vorheriger Monat";
		}
		prevButton.setPrompt(label);
		prevButton.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "arrow_left.png");
		prevButton.setBaseStyle("toolStripButton");
		prevButton.setWidth(25);
		prevButton.setTop(45);
		// Moves the range one month back; see OnPrevButton.
		prevButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnPrevButton();
			}
		});

		// next button

		nextButton = new ButtonItem();
		label = UILang.get("ID000059");
		if (!(label != null)) {
			label = "Nächster Monat";
		}
		nextButton.setPrompt(label);
		nextButton.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "arrow_right.png");
		nextButton.setBaseStyle("toolStripButton");
		nextButton.setWidth(25);
		// At x 355 the arrow sits just right of the 320-pixel range item placed at x 30.
		nextButton.setLeft(355);
		nextButton.setTop(45);
		nextButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnNextButton();
			}
		});

		// project filter

		label = UILang.get("ID000854");
		if (!(label != null)) {
			label = "Projektauswahl";
		}
		prjSelect = new ButtonItem("prjfilter");
		prjSelect.setTitle(label);
		prjSelect.setWidth(170);
		prjSelect.setTop(90);
		prjSelect.setTitleAlign(Alignment.LEFT);
		prjSelect.setLeft(30);
		prjSelect.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "filteroff.png");
		// Opens the modal project chooser.
		prjSelect.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showGridSelectProject();
			}
		});

		// cost filter

		label = UILang.get("ID000855");
		if (!(label != null)) {
			label = "Kostenstellenauswahl";
		}
		costSelect = new ButtonItem("costfilter");
		costSelect.setTitle(label);
		costSelect.setWidth(170);
		costSelect.setTop(90);
		costSelect.setLeft(210);
		costSelect.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "filteroff.png");
		costSelect.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showGridSelectCost();
			}
		});

		// work filter

		label = UILang.get("ID000856");
		if (!(label != null)) {
			label = "Arbeitsgangauswahl";
		}
		workSelect = new ButtonItem("workfilter");
		workSelect.setTitle(label);
		workSelect.setWidth(170);
		workSelect.setTop(90);
		workSelect.setLeft(390);
		workSelect.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "filteroff.png");
		workSelect.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showGridSelectWork();
			}
		});

		// group select

		groupName = new SelectItem("groupby");
		label = UILang.get("ST000882");
		if (!(label != null)) {
			label = "Ausgabe von";
		}
		groupName.setTitle(label);
		groupName.setShowTitle(false);
		groupName.setHint(label);
		groupName.setShowHintInField(true);
		// Several grouping keys can be picked at once; getGroup returns them as the item's string
		// value and setGroup splits a comma list back into values.
		groupName.setMultiple(true);
		groupName.setMultipleAppearance(MultipleAppearance.PICKLIST);
		groupName.setTitle(label);
		groupName.setWidth(180);
		groupName.setTop(90);
		groupName.setLeft(570);
		groupName.setPickListWidth(220);
		// Loads the fixed grouping choices into groupName, so groupName must already exist at this
		// point.
		fillSortList();

		// show button

		label = UILang.get("ID000857");
		if (!(label != null)) {
			label = "Ansicht aktualisieren";
		}
		showfilteredList = new ButtonItem("show");
		showfilteredList.setTooltip(label);
		showfilteredList.setLeft(770);
		showfilteredList.setWidth(31);
		showfilteredList.setTop(90);
		showfilteredList.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "refresh_w.png");
		// Refresh shows the report data and makes the reset button visible.
		bhandle_show = showfilteredList.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showProjData();
			}
		});

		// clear search button

		label = UILang.get("ID000858");
		if (!(label != null)) {
			label = "Ansicht zurücksetzen";
		}
		clearSearch = new ButtonItem();
		clearSearch.setTooltip(label);
		clearSearch.setLeft(810);
		clearSearch.setWidth(31);
		clearSearch.setTop(90);
		clearSearch.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "no.png");
		// Reset clears every filter, empties the chooser tooltips and hides itself until the next
		// refresh; it leaves the date range unchanged.
		clearSearch.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				selectedProjects = selectedCosts = selectedWorks = null;
				groupName.clearValue();
				listName.clearValue();

				setPrjTooltip("");
				setCostTooltip("");
				setWorkTooltip("");

				clearSearch.hide();
				ProjectReportOVView projview = ProjectReportOVView
						.getInstance();
				// Reloads the report view after the filters have been cleared.
				projview.updateData();

			}
		});
		// Hidden at start; showProjData reveals it.
		clearSearch.setVisible(false);

		// save list button

		label = UILang.get("ST000883");
		if (!(label != null)) {
			label = "Aktuelle Einstellung speichern";
		}
		saveList = new ButtonItem("save");
		saveList.setTooltip(label);
		saveList.setLeft(360);
		saveList.setWidth(31);
		saveList.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "save_white.png");
		// Opens the window for saving the current settings as a named list.
		bHandle = saveList.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				showSaveWindow();
			}
		});

		printButton = new ButtonItem();
		printButton.setIcon(SmartTimePlus.getInstance().layoutImgPath
				+ "printer_white.png");
		label = UILang.get("");
		if (!(label != null)) {
			label = "Ausgabe drucken";
		}
		printButton.setTooltip(label);
		printButton.setWidth(31);
		printButton.setLeft(400);
		// Opens the browser print preview for the grid of the report view.
		printButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				ProjectReportOVView pov = ProjectReportOVView.getInstance();
				Canvas.showPrintPreview(pov.getGrid());
			}
		});

		// The order here sets the order of items in the form.
		setItems(new FormItem[] { listName, prevButton, rmdri, nextButton,
				prjSelect, costSelect, workSelect, groupName, saveList,
				printButton, showfilteredList, clearSearch });

	}

	/**
	 * Moves the range to the month that contains the result of tool.prevday on the current start
	 * date. The new range starts on day 1 of that month and ends on the day that prevday returned.
	 */
	public void OnPrevButton() {
		Tools tool = new Tools();
		// Precondition: the range item holds a start date.
		Date dstart = rmdri.getAttributeAsDate("fromDate");
		// Tools works on yyyyMMdd strings, so the date goes through text and is parsed back below.
		String datestart = DateTimeFormat.getFormat("yyyyMMdd").format(dstart);
		String newend = tool.prevday(datestart);
		int year = 0;
		int month = 0;
		int startday = 1;
		int endday;
		// Characters 0 to 3 are the year, 4 and 5 the month, 6 and 7 the day. The deprecated
		// java.util.Date constructor counts years from 1900 and months from 0, so a parsed month
		// of 3 becomes 2.
		year = Integer.parseInt(newend.substring(0, 4)) - 1900;
		month = Integer.parseInt(newend.substring(4, 6)) - 1;
		endday = Integer.parseInt(newend.substring(6, 8));
		Date start = new Date(year, month, startday);
		Date end = new Date(year, month, endday);
		DateRange drnew = new DateRange();
		drnew.setStartDate(start);
		drnew.setEndDate(end);
		// Sets the new range on the item; the date getters read it from there.
		rmdri.setValue(drnew);

	}

	/**
	 * Moves the range to the month that contains the result of tool.nextday on the current end
	 * date, covering day 1 to the month length that tool.getDaysofMonth gives.
	 */
	public void OnNextButton() {
		Tools tool = new Tools();
		// Precondition: the range item holds an end date.
		Date dend = rmdri.getAttributeAsDate("toDate");
		String dateend = DateTimeFormat.getFormat("yyyyMMdd").format(dend);
		String newstart = tool.nextday(dateend);
		int year = 0;
		int month = 0;
		int startday = 1;
		int endday;
		// Only year and month are used; the day from nextday is dropped because the new range
		// always starts on day 1.
		year = Integer.parseInt(newstart.substring(0, 4));
		month = Integer.parseInt(newstart.substring(4, 6));
		// Called before the month and year are shifted, so it receives the 1-based month and the
		// full year.
		endday = tool.getDaysofMonth(month, year);
		// Converts to the Date constructor's 0-based month and 1900-based year, for example a
		// parsed month of 12 becomes 11.
		month--;
		year -= 1900;

		Date start = new Date(year, month, startday);
		Date end = new Date(year, month, endday);
		DateRange drnew = new DateRange();
		drnew.setStartDate(start);
		drnew.setEndDate(end);
		rmdri.setValue(drnew);

	}

	/**
	 * Creates and shows a new save window on every click.
	 */
	public void showSaveWindow() {

		ProjectSaveListWindow winModal = new ProjectSaveListWindow();
		winModal.show();

	}

	/**
	 * Returns the same field as getSelectedProjects; null when no project choice is set.
	 */
	public String getProject() {
		return this.selectedProjects;
	}

	public String getCost() {
		return this.selectedCosts;
	}

	/**
	 * Returns an empty string only when groupName does not exist; otherwise it returns the item's
	 * own string value, which may be null when nothing is selected.
	 */
	public String getGroup() {
		String retval = "";
		if (groupName != null)
			retval = groupName.getValueAsString();
		return retval;
	}

	public String getWork() {
		return this.selectedWorks;
	}

	/**
	 * Start of the selected date range as yyyyMMdd, the form the report query expects.
	 */
	public String getStartDate() {
		return DateTimeFormat.getFormat("yyyyMMdd").format(rmdri.getAttributeAsDate("fromDate"));
	}

	/**
	 * End of the selected date range as yyyyMMdd.
	 */
	public String getEndDate() {
		return DateTimeFormat.getFormat("yyyyMMdd").format(rmdri.getAttributeAsDate("toDate"));
	}

	/**
	 * Stores the id string as given; the chooser button tooltip is not changed here.
	 */
	public void setProject(String id) {
		this.selectedProjects = id;

	}

	public void setCost(String id) {
		this.selectedCosts = id;

	}

	/**
	 * id must not be null, because split would throw. The comma-separated keys become the selected
	 * group values.
	 */
	public void setGroup(String id) {
		String[] help;
		help = id.split(",");
		groupName.setValues(help);
	}

	public void setWork(String id) {
		this.selectedWorks = id;
	}

	/**
	 * Clears the values held by the form items; the three selection strings are not touched.
	 */
	public void clearForm() {
		clearValues();
	}

	// show project data in grid

	public void showProjData() {

		// Shows the reset button first, then has the shared report grid reload itself.
		clearSearch.show();
		ProjectReportGrid prg = ProjectReportGrid.getInstance();
		prg.fillGrid();
	}

	/**
	 * Asks the server for projects and turns each row into an entry from row[2] to row[1] for
	 * projName.
	 */
	public void fillProjList() {

		// show loading window

		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);

		// A LinkedHashMap keeps the server's row order; a repeated key keeps its first position
		// but takes the later label.
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {

			// The exception message is used as a UILang key to find the error text shown to the
			// user.
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				lw.hide();
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(ArrayList<String[]> result) {

				for (String[] row : result) {
					listValues.put(row[2], row[1]);
				}
				// The value map is applied only when projName exists; the loading window is hidden
				// either way.
				if (projName != null) {
					projName.setValueMap(listValues);
					projName.setSortField(1);
				}
				lw.hide();
			}
		};
		rpc.getProjects(callback);

	}

	/**
	 * Same flow as fillProjList, using getCostsets and filling costName.
	 */
	public void fillCostList() {

		// show loading window

		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {

			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				lw.hide();
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(ArrayList<String[]> result) {
				for (String[] row : result) {
					listValues.put(row[2], row[1]);
				}
				if (costName != null) {
					costName.setValueMap(listValues);
					costName.setSortField(1);
				}
				lw.hide();
			}
		};
		rpc.getCostsets(callback);

	}

	/**
	 * Same flow as fillProjList, using getWorksets and filling workName.
	 */
	public void fillWorkList() {

		// show loading window

		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();

		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {

			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				lw.hide();
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(ArrayList<String[]> result) {

				for (String[] row : result) {
					listValues.put(row[2], row[1]);
				}
				if (workName != null) {
					workName.setValueMap(listValues);
					workName.setSortField(1);
				}
				lw.hide();
			}
		};
		rpc.getWorksets(callback);

	}

	/**
	 * Each click builds a new modal, draggable and resizable 700 by 550 window around a fresh
	 * ProjectListView and centres it on the page.
	 */
	private void showGridSelectProject() {

		Window winModal = new Window();
		winModal.setIsModal(true);
		String label = UILang.get("ID000854");
		if (!(label != null)) {
			label = "Projektauswahl";
		}

		winModal.setTitle(label);

		ProjectListView projects = new ProjectListView();
		winModal.addItem(projects);
		winModal.setWidth(700);
		winModal.setHeight(550);

		winModal.setCanDragReposition(true);
		winModal.setCanDragResize(true);
		winModal.centerInPage();
		winModal.show();

	}

	/**
	 * Same window setup as the project chooser, holding a CostListView.
	 */
	private void showGridSelectCost() {

		Window winModal = new Window();
		winModal.setIsModal(true);
		String label = UILang.get("ID000855");
		if (!(label != null)) {
			label = "Kostenstellenauswahl";
		}

		winModal.setTitle(label);

		CostListView projects = new CostListView();
		winModal.addItem(projects);
		winModal.setWidth(700);
		winModal.setHeight(550);

		winModal.setCanDragReposition(true);
		winModal.setCanDragResize(true);
		winModal.centerInPage();
		winModal.show();

	}

	/**
	 * Same window setup as the project chooser, holding a WorkListView.
	 */
	private void showGridSelectWork() {

		Window winModal = new Window();
		winModal.setIsModal(true);
		String label = UILang.get("ID000856");
		if (!(label != null)) {
			label = "Arbeitsgangauswahl";
		}

		winModal.setTitle(label);

		WorkListView works = new WorkListView();
		winModal.addItem(works);
		winModal.setWidth(700);
		winModal.setHeight(550);

		winModal.setCanDragReposition(true);
		winModal.setCanDragResize(true);
		winModal.centerInPage();
		winModal.show();

	}

	public String getSelectedProjects() {
		return this.selectedProjects;
	}

	public String getSelectedCosts() {
		return this.selectedCosts;
	}

	public String getSelectedWorks() {
		return this.selectedWorks;
	}

	/**
	 * Loads the saved lists of the user whose id is stored in the session as authuserid into the
	 * list box.
	 */
	public void fillSelectList() {

		// show loading window

		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
		String maid = (String) ClientSession.getObject("authuserid");
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {

			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				lw.hide();
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(ArrayList<String[]> result) {
				String label = UILang.get("ST000884");
				if (!(label != null)) {
					label = "Listendefiniton laden ...";
				}
				// The placeholder is inserted first so it heads the list; a stored list with id
				// "0" would replace its label.
				listValues.put("0", label);
				for (String[] row : result) {
					// Stored lists map row[0], their id, to row[1], their shown name.
					listValues.put(row[0], row[1]);
				}
				listName.setValueMap(listValues);
				// Selects the placeholder, so getFilterSetFilter treats the box as having no list
				// chosen.
				listName.setValue(0);
				lw.hide();
			}
		};
		rpc.getStoredLists(maid, callback);

	}

	/**
	 * Applies a saved list's filter choices. The placeholder or an empty box clears only the
	 * grouping, without a server call; the project, cost and work strings keep their current
	 * values.
	 */
	public void getFilterSetFilter() {

		// show loading window

		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();

		rpc = GWT.create(DBConn.class);

		String id = listName.getValueAsString();
		if (id == null || id.equals("0")) {
			groupName.clearValue();
			lw.hide();
		} else {
			// The result must hold at least four non-null entries; fewer, or a null entry, makes
			// onSuccess throw before the loading window is hidden.
			AsyncCallback<String[]> callback = new AsyncCallback<String[]>() {

				public void onFailure(Throwable e) {
					GWT.log(e.getMessage());
					lw.hide();
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
				}

				public void onSuccess(String[] result) {
					// Indices 0 to 3 hold project, cost, work and group. The list sets exactly its
					// own choices: a value of "null" or "0" leaves that selection cleared.
					selectedProjects = selectedCosts = selectedWorks = null;
					groupName.clearValue();
					if (!result[0].equals("null") && !result[0].equals("0")) {
						setProject(result[0]);

					}
					if (!result[1].equals("null") && !result[1].equals("0")) {
						setCost(result[1]);

					}
					if (!result[2].equals("null") && !result[2].equals("0")) {
						setWork(result[2]);

					}
					if (!result[3].equals("null") && !result[3].equals("0")) {
						// Group values are comma-separated keys that setGroup splits into the
						// multi-select.
						setGroup(result[3]);
					}

					lw.hide();
				}
			};
			rpc.loadEvalList(id, callback);
		}

	}

	/**
	 * Fixed grouping choices keyed "0" to "4"; insertion order is the order shown in the picker,
	 * and the keys are what getGroup returns.
	 */
	public void fillSortList() {

		LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();

		String label = UILang.get("ID000271");
		if (!(label != null)) {
			label = "Datum";
		}
		listValues.put("0", label);

		label = UILang.get("ID000002");
		if (!(label != null)) {
			label = "Mitarbeiter";
		}
		listValues.put("1", label);

		label = UILang.get("ID000139");
		if (!(label != null)) {
			label = "Kostenstelle";
		}
		listValues.put("2", label);

		label = UILang.get("ID000747");
		if (!(label != null)) {
			label = "Projekt";
		}
		listValues.put("3", label);

		label = UILang.get("ID000138");
		if (!(label != null)) {
			label = "Arbeitsgang";
		}
		listValues.put("4", label);

		groupName.setValueMap(listValues);
	}

	/**
	 * Shows the chosen cost names as the button tooltip; the reset handler passes an empty string
	 * to clear it.
	 */
	public void setCostTooltip(String selectedNames) {

		costSelect.setTooltip(selectedNames);

	}

	/**
	 * Shows the chosen project names as the button tooltip; cleared with an empty string on reset.
	 */
	public void setPrjTooltip(String selectedNames) {

		prjSelect.setTooltip(selectedNames);

	}

	/**
	 * Shows the chosen work names as the button tooltip; cleared with an empty string on reset.
	 */
	public void setWorkTooltip(String selectedNames) {

		workSelect.setTooltip(selectedNames);

	}

}
