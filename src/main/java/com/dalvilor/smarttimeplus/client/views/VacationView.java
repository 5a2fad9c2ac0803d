/*
 * Builds a vacation overview panel: a toolbar with a year menu, previous and next arrows and a
 * print button, above a portlet holding an eleven-column grid. CreateView lays out the widgets,
 * reads the current year and starts the first load. Every year change, from the menu or the
 * arrows, updates the shared year field and calls generateData again. generateData collects
 * employee ids from the signed-in user's filter and asks the server for that year's overview, and
 * its callback replaces the grid's records with the returned rows. CreateView must run before
 * generateData, because each load writes the year into the menu button's title.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.PortalLayout;
import com.smartgwt.client.widgets.layout.Portlet;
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

/**
 * Class which shows the vacation overview of the employees
 *
 */
public class VacationView extends Canvas {

    /**
     * CreateView adds the toolbar and portal to this layout, not to the canvas itself, so callers
     * place this layout to show the view.
     */
    public final VLayout vacationLayout = new VLayout();
    private DBConnAsync rpc;
    ListGrid vacationGrid = new ListGrid();
    private Image loader;
    /**
     * Set by CreateView; generateData writes the selected year into its title, so it must be
     * non-null before any load.
     */
    MenuButton ptrMenuButton = null;
    /**
     * Records from the last successful load, kept so the next load can remove them from the grid;
     * rows counts how many were filled.
     */
    public ListGridRecord[] gridrows;
    public int rows = 0;
    String persons[][];
    /**
     * Year being shown, held as text; the arrow buttons parse it, step it by one and store it
     * back.
     */
    String year = "";
    String monthday = "";
    private Map<String, String> UILang = null;
    private static VacationView instance = null;

    /**
     * Creates the view lazily on first use; CreateView also stores itself here, so a view built
     * directly replaces the shared one.
     */
    public static VacationView getInstance() {
        if (instance == null) {
            instance = new VacationView();
        }
        return instance;
    }

    /**
     * The vacation overview has no employee picker of its own, so the shared one is returned.
     */
    public EmployeeDropdownWithFilter getEDWF() {
        return EmployeeDropdownWithFilter.getInstance();
    }

    /**
     * Create Vacationview with Buttons and Table
     */
    public void CreateView() {
        instance = this;
        // Maps label keys to display text; each heading below falls back to a built-in label when
        // its key has no entry.
        UILang = (Map<String, String>) ClientSession.getObject("UILang");
        final PortalLayout portalLayout = new PortalLayout();
        final Portlet portlet1 = new Portlet();
        final ToolStrip topBar = new ToolStrip();
        final Menu menu = new Menu();
        final DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
        final Date myDate = new Date();
        final String currentdate = dtf.format(myDate).toString();
        // The yyyyMMdd pattern puts the year in characters 0 to 3 and the month and day in
        // characters 4 to 7.
        this.year = currentdate.substring(0, 4);
        this.monthday = currentdate.substring(4, 8);

        this.vacationGrid.setShowRollOver(false);

        menu.setShowShadow(true);
        menu.setShadowDepth(10);
        this.vacationGrid.setEmptyMessage("");

        menu.setFields(new ListGridField("title"));
        // Offers the current year and the two years before it; the arrow buttons do not consult
        // this menu, so they can step outside this range.
        for (int i = Integer.parseInt(this.year) - 2; i <= Integer.parseInt(this.year); i++) {
            menu.addItem(new MenuItem(Integer.toString(i)));
        }

        MenuButton menuButton = new MenuButton("", menu);
        menuButton.setAlign(Alignment.CENTER);
        this.ptrMenuButton = menuButton;


        /* Switch to the year chosen in the menu */
        menu.addItemClickHandler(new ItemClickHandler() {

            @Override
            public void onItemClick(final ItemClickEvent event) {
                MenuItem clicked = event.getItem();
                // The item title is the year text itself, so it is stored directly before
                // reloading.
                VacationView.this.year = clicked.getTitle();

                /* Reload the data for the selected year */
                generateData();

            }
        });

        topBar.setWidth100();
        topBar.addFill();
        topBar.setAlign(Alignment.LEFT);


        topBar.setStyleName("gradient");
        final ToolStripButton prevButton = new ToolStripButton();
        prevButton.setPrompt("Previous year");
        prevButton.setIcon("stp/arrow_left.png");
        prevButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                OnPrevButton();
            }
        });


        final ToolStripButton nextButton = new ToolStripButton();
        nextButton.setPrompt("Next year");
        nextButton.setIcon("stp/arrow_right.png");
        nextButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                OnNextButton();
            }
        });

        final ToolStripButton printButton = new ToolStripButton();
        printButton.setPrompt("Print");
        printButton.setIcon("stp/printer.png");
        printButton.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                Canvas.showPrintPreview(portlet1);
            }
        });
        topBar.addMember(printButton);

        // setMembers replaces the toolbar's members and sets the final order: the arrows around
        // the year menu, then a spacer before the print button.
        topBar.setMembers(prevButton, menuButton, nextButton, new LayoutSpacer(), printButton);

        this.vacationLayout.addMember(topBar);

        portalLayout.setShowColumnMenus(false);
        portalLayout.setNumColumns(1);
        portalLayout.setTop(120);
        portalLayout.setLeft(250);
        String label = UILang.get("ID000463");
        if (label == null) {
            label = "Urlaubsübersicht";
        }
        portlet1.setTitle(label);
        portlet1.setWidth100();
        this.vacationGrid.setWidth100();
        this.vacationGrid.setHeight100();
        this.vacationGrid.setShowAllRecords(true);
        this.vacationGrid.setCanSort(true);

        this.vacationGrid.setShowHeaderContextMenu(true);
        this.vacationGrid.setShowHeaderMenuButton(true);

        label = UILang.get("ID000091");
        if (label == null) {
            label = "Name";
        }
        ListGridField col0Field = new ListGridField("col0", label);
        col0Field.setWidth(200);
        label = UILang.get("ID000174");
        if (label == null) {
            label = "Aus Alt";
        }
        ListGridField col1Field = new ListGridField("col1", label);
        label = UILang.get("ID000177");
        if (label == null) {
            label = "Anspruch";
        }
        ListGridField col2Field = new ListGridField("col2", label);
        label = UILang.get("ID000167");
        if (label == null) {
            label = "+Jahr";
        } else {
            // Adds a plus sign in front of the translated text; the fallback label already
            // includes it.
            label = "+" + label;
        }
        ListGridField col3Field = new ListGridField("col3", label);
        label = UILang.get("ID000177");
        if (label == null) {
            label = "+Akt";
        } else {
            label = "+" + label;
        }
        ListGridField col4Field = new ListGridField("col4", label);
        label = UILang.get("ID000170");
        if (label == null) {
            label = "Korrektur";
        }
        ListGridField col5Field = new ListGridField("col5", label);
        label = UILang.get("ID000171");
        if (label == null) {
            label = "Gesamt";
        }
        ListGridField col6Field = new ListGridField("col6", label);
        label = UILang.get("ID000172");
        if (label == null) {
            label = "Genommen";
        }
        ListGridField col7Field = new ListGridField("col7", label);
        label = UILang.get("ID000175");
        if (label == null) {
            label = "Rest";
        }
        ListGridField col8Field = new ListGridField("col8", label);
        label = UILang.get("ID000173");
        if (label == null) {
            label = "Verplant";
        }
        ListGridField col9Field = new ListGridField("col9", label);
        label = UILang.get("ID000175");
        if (label == null) {
            label = "Rest";
        }
        ListGridField col10Field = new ListGridField("col10", label);

        // The names col0 to col10 match the attribute names generateData builds from each result
        // row's positions, so the server's column order decides which heading each value falls
        // under.
        this.vacationGrid.setFields(col0Field, col1Field, col2Field, col3Field, col4Field, col5Field,
                col6Field, col7Field, col8Field, col9Field, col10Field);

        portlet1.addItem(this.vacationGrid);

        portalLayout.addPortlet(portlet1, 0, 0);

        this.vacationLayout.addMember(portalLayout);

        // Initial load for the current year, which also sets the menu button's title.
        generateData();

    }

    void OnPrevButton() {
        // Parses the year text, subtracts one and stores it back as text before reloading.
        this.year = Integer.toString(Integer.parseInt(this.year) - 1);
        generateData();
    }

    void OnNextButton() {
        this.year = Integer.toString(Integer.parseInt(this.year) + 1);
        generateData();
    }

    public void generateData() {
        final LoadingWindow lw = LoadingWindow.getInstance();
        // Both callback paths hide this loader again, on success and on failure.
        lw.show();
        this.ptrMenuButton.setTitle(this.year);
        /*
         * We generate the list of Persons to show
         */
        ArrayList<String> idsToShow = new ArrayList<String>();
        User authuser = (User) ClientSession.getObject("authuser");
        // The filter string holds '#'-separated entries. Sorting the raw entries sets the order of
        // the ids sent to the server, and empty pieces, such as one from a leading '#', are
        // skipped.
        String[] ids = authuser.getFilteredIdstoshow().split("#");
        Arrays.sort(ids);
        for (String id : ids) {
            if (id.isEmpty()) continue;
            // Each entry must contain a '~'. Only the text between the first '~' and the next one,
            // or the end of the entry, is sent as the id.
            String[] split = id.split("~");
            idsToShow.add(split[1]);
        }
        // A new service proxy is created on every load.
        this.rpc = (DBConnAsync) GWT.create(DBConn.class);

        AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {

            @Override
            public void onFailure(final Throwable e) {
                lw.hide();
                GWT.log(e.getMessage());
                // The server message is tried as a translation key first; a message with no entry
                // is shown unchanged.
                String thrownError = UILang.get(e.getMessage());
                if (thrownError == null) thrownError = e.getMessage();
                SC.say(thrownError);
            }

            @Override
            public void onSuccess(final String[][] result) {
                int colcounter = 0;
                String colwert;
                // Removes the previous load's records one by one. rows is zero before the first
                // success, so nothing is removed then.
                if (VacationView.this.rows != 0) {
                    for (int i = 0; i < VacationView.this.gridrows.length; i++) {
                        if (VacationView.this.gridrows[i] != null) {
                            VacationView.this.vacationGrid.removeData(VacationView.this.gridrows[i]);
                        }
                    }

                }

                VacationView.this.rows = 0;
                // The array is sized to the result, so after the loop rows equals result.length;
                // an empty result leaves the grid with no rows.
                VacationView.this.gridrows = new ListGridRecord[result.length];
                for (String[] row : result) {
                    ListGridRecord record = new ListGridRecord();
                    for (String data : row) {
                        colwert = data;

                        // A value's position in the row gives its attribute name; for example, the
                        // third value of a row becomes col2.
                        record.setAttribute("col" + Integer.toString(colcounter), colwert);
                        colcounter++;
                    }

                    VacationView.this.gridrows[VacationView.this.rows] = record;
                    VacationView.this.rows++;
                    // Reset so the next row starts again at col0.
                    colcounter = 0;
                }
                VacationView.this.vacationGrid.setData(VacationView.this.gridrows);
                // Sorted by the name column in ascending order, whatever order the server
                // returned.
                VacationView.this.vacationGrid.sort("col0", SortDirection.ASCENDING);
                VacationView.this.vacationGrid.redraw();
                lw.hide();
            }
        };

        // The call returns at once; the grid is updated later, in the callback.
        rpc.getVacationOverview(idsToShow, this.year, callback);
    }
}
