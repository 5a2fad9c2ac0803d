/*
 * Shows one person's vacation account as a sortable SmartGWT grid of twelve columns: a name
 * column, then eleven numeric columns that sort as numbers. The constructor builds the columns
 * with labels from the session's UILang map, falling back to built-in German text. It also records
 * the current year and month-day and starts an asynchronous request for vacstart. generateData
 * sends persid with that year and month-day to the server, replaces the grid's records with the
 * returned rows and sorts them by name. isFinished is cleared when a load starts and set again
 * only after a successful response has been shown.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.SortNormalizer;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class VacationSingleView extends ListGrid {

    public final VLayout vacationLayout = new VLayout();
    private DBConnAsync rpc;
    private Image loader;
    /**
     * Records from the last successful load, one per result row; generateData removes these from
     * the grid before it builds new ones.
     */
    public ListGridRecord[] gridrows;
    /**
     * Number of records filled into gridrows; zero means nothing has been loaded yet, so there is
     * nothing to remove.
     */
    public int rows = 0;
    String[][] persons;
    /**
     * year (four digits) and monthday (month and day, four digits) are set once in the constructor
     * and sent with every generateData request, so a view kept open keeps asking for the day it
     * was created.
     */
    String year = "";
    String vacstart = "";
    String monthday = "";
    private Map<String, String> UILang = null;
    private String persid = null;
    
    /**
     * Lets callers check whether the last generateData call has finished; a failed request leaves
     * it false.
     */
    public boolean isFinished = false;

    public VacationSingleView() {

        super();
        // Read first because every label lookup and both error callbacks use it, so the session
        // must already hold a map under "UILang".
        UILang = (Map<String, String>) ClientSession.getObject("UILang");

        // The vacstart request completes asynchronously, so vacstart may still hold its default
        // when the constructor returns.
        initVacStart();
        DateTimeFormat dtf = DateTimeFormat.getFormat(("yyyyMMdd"));
        Date myDate = new Date();
        String currentdate = dtf.format(myDate).toString();
        // The formatted date has eight digits: characters 0 to 3 are the year and 4 to 7 the month
        // and day, so both values come from a single clock read.
        year = currentdate.substring(0, 4);
        monthday = currentdate.substring(4, 8);

        setShowRollOver(false);
        setEmptyMessage("");
        setShowAllRecords(true);
        setCanSort(true);
        setShowHeaderContextMenu(true);
        setShowHeaderMenuButton(true);
        setWidth100();

        // Each column label comes from UILang by key and falls back to a German default when the
        // key is missing.
        String label = UILang.get("ID000091");
        if (label == null) {
            label = "Name";
        }
        ListGridField col0Field = new ListGridField("col0", label);
        col0Field.setWidth(200);

        label = UILang.get("ID000176");
        if (label == null) {
            label = "Übertr.";
        }
        ListGridField col1Field = new ListGridField("col1", label);
        // Cells hold text, so without this normalizer the column would sort as strings and put
        // "10.5" before "9"; parsing to Float puts 9 before 10.5. Every cell in these columns must
        // therefore be numeric text.
        col1Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000177");
        if (label == null) {
            label = "Anspruch";
        }
        ListGridField col2Field = new ListGridField("col2", label);
        col2Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });
        
        // A label found in UILang gets a "+" prefix here; the fallback text already includes it.
        label = UILang.get("ID000167");
        if (label == null) {
            label = "+Jahr";
        } else {
            label = "+" + label;
        }
        ListGridField col3Field = new ListGridField("col3", label);
        col3Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000177");
        if (label == null) {
            label = "+Akt";
        } else {
            label = "+" + label;
        }
        ListGridField col4Field = new ListGridField("col4", label);
        col4Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000170");
        if (label == null) {
            label = "Korrektur";
        }
        ListGridField col5Field = new ListGridField("col5", label);
        col5Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000171");
        if (label == null) {
            label = "Gesamt";
        }
        ListGridField col6Field = new ListGridField("col6", label);
        col6Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000172");
        if (label == null) {
            label = "Genommen";
        }
        ListGridField col7Field = new ListGridField("col7", label);
        col7Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000174");
        if (label == null) {
            label = "Aus Alt";
        }
        ListGridField col8Field = new ListGridField("col8", label);
        col8Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000173");
        if (label == null) {
            label = "Verplant";
        }
        ListGridField col9Field = new ListGridField("col9", label);
        col9Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000845");
        if (label == null) {
            label = "Beantragt";
        }
        ListGridField col10Field = new ListGridField("col10", label);
        col10Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        label = UILang.get("ID000175");
        if (label == null) {
            label = "Rest";
        }
        ListGridField col11Field = new ListGridField("col11", label);
        col11Field.setSortNormalizer(new SortNormalizer() {
            public Object normalize(ListGridRecord record, String fieldName) {
                return Float.valueOf(record.getAttribute(fieldName));
            }
        });

        // The field names col0 to col11 must match the attribute names that generateData writes,
        // which come from each value's position in a result row.
        setFields(col0Field, col1Field, col2Field, col3Field, col4Field, col5Field, col6Field, col7Field, col8Field, col9Field, col10Field, col11Field);
    }

    /**
     * Runs the other constructor's setup (columns, labels, date and vacstart request), then
     * stores persid.
     */
    public VacationSingleView(String persid) {

        this();
        // generateData sends this value as the only id, so it must be set, here or through
        // setPersid, before loading.
        this.persid = persid;

    }

    /**
     * Sets vacstart to the default "2001" and asks the server for the real value. On success the
     * first four characters of the first cell replace it, while a null or empty first cell keeps
     * the default. The answer must contain at least one row with at least one cell.
     */
    private void initVacStart() {
        vacstart = "2001";
        rpc = (DBConnAsync) GWT.create(DBConn.class);
        AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {

            @Override
            public void onFailure(Throwable e) {
                GWT.log(e.getMessage());

                // The exception message is used as a UILang key, so a message with no entry gives
                // null text to the error button.
                String thrownError = UILang.get(e.getMessage());
                SmartTimePlus stp = SmartTimePlus.getInstance();
                stp.ShowErrorButton(thrownError);

            }

            @Override
            public void onSuccess(String[][] result) {
                if (result[0][0] != null && !result[0][0].isEmpty()) {
                    vacstart = result[0][0].substring(0, 4);
                }
            }
        };
        rpc.getVacStart(callback);
    }

    /**
     * Shows the loading window, requests the vacation rows for persid and rebuilds the grid from
     * them. Failure hides the window and shows the translated error, leaving the old rows in
     * place.
     */
    public void generateData() {
        isFinished = false;
        final LoadingWindow lw = LoadingWindow.getInstance();
        lw.ShowWindow();

        ArrayList<String> idsToShow = new ArrayList<String>();
        idsToShow.add(persid);

        rpc = (DBConnAsync) GWT.create(DBConn.class);
        AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {

            @Override
            public void onFailure(Throwable e) {
                lw.hide();
                GWT.log(e.getMessage());

                String thrownError = UILang.get(e.getMessage());
                SmartTimePlus stp = SmartTimePlus.getInstance();
                stp.ShowErrorButton(thrownError);

            }

            @Override
            public void onSuccess(String[][] result) {
                int colcounter = 0;
                // On the first load rows is 0 and gridrows is still null, so this check keeps the
                // loop from reading it; later loads remove each earlier record one by one.
                if (rows != 0) {
                    for (int i = 0; i < gridrows.length; i++) {
                        if (gridrows[i] != null) {
                            removeData(gridrows[i]);
                        }
                    }
                }
                rows = 0;
                // Sized to the result, so each returned row gets exactly one record and rows ends
                // equal to result.length.
                gridrows = new ListGridRecord[result.length];
                for (String[] row : result) {
                    ListGridRecord record = new ListGridRecord();
                    for (String data : row) {
                        // A value's index in its row becomes its field name: a row of twelve
                        // values fills col0 through col11, and any extra values get attributes
                        // that no column shows.
                        record.setAttribute("col" + Integer.toString(colcounter), data);
                        colcounter++;
                    }
                    gridrows[rows] = record;
                    rows++;
                    colcounter = 0;
                }
               

                setData(gridrows);
                // Re-sorting by col0 orders the rows by name, ascending, after every load,
                // whatever sort the user chose before.
                sort("col0", SortDirection.ASCENDING);
                redraw();
                isFinished = true;
                lw.hide();
            }
        };
        rpc.getVacationData(idsToShow, year, monthday, callback);
    }
    
    /**
     * Changes the person for the next generateData call; the grid keeps showing the old rows until
     * that call succeeds.
     */
    public void setPersid(String newPersid) {
        this.persid = newPersid;
    }
}
