/*
 * Lists days on which employees show booking anomalies: an odd number of bookings or a core-time
 * violation. setupGrid picks the date (today as yyyyMMdd by default) and reads the "emd"/"eod"
 * cookies. generateData collects the employee ids to show, calls getCorrectionData, and fills the
 * grid with only the flagged rows. Hovering a row that getRights permits shows an edit icon, which
 * opens BookingsCorrectionWindow for that employee and day. The instance registers itself as the
 * static instance when it is built.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CorrectionGrid extends Canvas
{

    /**
     * Key into the authenticated user's mask settings that selects the EmployeeList used to decide
     * which employees are queried.
     */
    final static String MASKID = "MASK000010";
    
 /**
  * Set both by getInstance and by the constructor, so the most recently constructed grid is the
  * one getInstance returns.
  */
 private static CorrectionGrid instance = null;

	private DBConnAsync rpc;

	private Map<String, String> UILang = null;
	/**
	 * Records currently shown. They are kept so the next successful load can remove them before
	 * setting new data.
	 */
	public ListGridRecord[] gridrows;
	/**
	 * Counts every row of the last server result, including rows that were filtered out and not
	 * shown.
	 */
	public int rows = 0;
	private ListGridField datum;
	private ListGridField bkcount;
	private ListGridField kzvl;
	private ListGridField edit;
	private ListGridField name;
	private HLayout rollOverCanvas;
	/**
	 * Shared between getRollOverCanvas and the edit click handler. The click acts on whichever row
	 * was hovered last.
	 */
	private ListGridRecord rollOverRecord;
	private boolean enablePlanning;
	/**
	 * Set from the cookies in setupGrid: emd allows editing the user's own rows, eod allows
	 * editing other employees' rows.
	 */
	private boolean emd;
	private boolean eod;
	public VLayout reportLayout = new VLayout();
	public String date = "";
	/**
	 * Filter mode chosen in generateData: 1 shows only core-time violations, 2 shows only odd
	 * booking counts, and 0 shows rows with either flag.
	 */
	public int selection = 0;
	
	public NCListGrid correctionGrid = new NCListGrid()
	{
		// Returns the edit icon only for rows that getRights allows. The icon canvas is built once
		// and reused on later hovers while it exists.
		@Override
		protected Canvas getRollOverCanvas(
				Integer rowNum, Integer colNum)
		{
			rollOverRecord = this.getRecord(rowNum);
			String maid = rollOverRecord.getAttribute("maid");
			String ncusid = (String) ClientSession.getObject("currentuserid");

			if (ncusid == null || ncusid.isEmpty())
				ncusid = (String) ClientSession.getObject("authuserid");

			if (getRights(maid)) {
				if (rollOverCanvas == null) {
					rollOverCanvas = new HLayout(3);
					rollOverCanvas.setSnapTo("TR");
					rollOverCanvas.setWidth(22);
					rollOverCanvas.setHeight(22);

					ImgButton editImg = new ImgButton();
					editImg.setShowDown(false);
					editImg.setShowRollOver(false);
					editImg.setLayoutAlign(Alignment.CENTER);
					editImg.setSrc(SmartTimePlus.getInstance().layoutImgPath + "edit.png");
					editImg.setPrompt("Fehler beheben.");
					editImg.setHeight(16);
					editImg.setWidth(16);
					editImg.addClickHandler(new ClickHandler()
					{
						@Override
						public void onClick(ClickEvent event)
						{
							// The values are read at click time from rollOverRecord, not captured
							// when the canvas was built, so one shared canvas serves every row.
							String date = rollOverRecord.getAttribute("date");
							String maid = rollOverRecord.getAttribute("maid");
							String ncusid = (String) ClientSession.getObject("currentuserid");
							SmartTimePlus.getInstance().OnNameChanged(maid);
							// dd.MM.yyyy -> yyyyMMdd
							date = date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);
							BookingsCorrectionWindow bcw = new BookingsCorrectionWindow(date,maid);
							bcw.show();
						}
					});
					rollOverCanvas.addMember(editImg);
				}
			} else {
				// Dropping the cached canvas means the next permitted hover builds a fresh icon
				// canvas.
				rollOverCanvas = null;
			}
			return rollOverCanvas;

		}
	};
	
	public static CorrectionGrid getInstance()
    {
        if (instance == null)
        {
            instance = new CorrectionGrid();
        }
        return instance;
    }

	/**
	 * Builds the four columns, loads today's data right away and draws both the inner grid and
	 * itself. Constructing it therefore also starts an RPC request.
	 */
	public CorrectionGrid()
	{
		
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		instance = this;
		String maidnow = "";

		maidnow = (String) ClientSession.getObject("authuserid");
		String ncusid = (String) ClientSession.getObject("currentuserid");

		if (ncusid == null || ncusid.isEmpty())
		{
			ncusid = (String) ClientSession.getObject("authuserid");
		}

		correctionGrid.setShowRollOverCanvas(true);
		correctionGrid.setWidth100();
		correctionGrid.setHeight100();
		correctionGrid.setCanSort(false);
		correctionGrid.setShowHeaderContextMenu(false);
		correctionGrid.setShowHeaderMenuButton(false);
		correctionGrid.setEmptyMessage("Keine Abnormitäten für Ihre Auswahl.");
		correctionGrid.setShowRecordComponentsByCell(true);
		correctionGrid.setShowRecordComponents(true);
		correctionGrid.setSelectionType(SelectionStyle.SINGLE);

		ListGridField maid = new ListGridField("maid");
		
		String label = UILang.get("ID000271");

		if (label == null)
			label = "Datum";
		datum = new ListGridField("date", label);
		
		datum.setWidth(130);
		label = UILang.get("ID000002");

		if (label == null)
			label = "Mitarbeiter";
		name = new ListGridField("name", label);
		
		label = UILang.get("ST000905");

		if (label == null)
			label = "ungerade Anzahl Buchungen";
		bkcount = new ListGridField("bkcnt", label);
		
		bkcount.setAlign(Alignment.CENTER);
		bkcount.setType(ListGridFieldType.IMAGE);
		bkcount.setImageURLPrefix(String.valueOf(SmartTimePlus.getInstance().layoutImgPath));
		bkcount.setImageURLSuffix(".png");
		bkcount.setWidth(240);
		
		label = UILang.get("ST000903");

		if (label == null)
			label = "Kernzeitverletzung";
		kzvl = new ListGridField("kzvl", label);
		kzvl.setAlign(Alignment.CENTER);
		kzvl.setType(ListGridFieldType.IMAGE);
		kzvl.setImageURLPrefix(String.valueOf(SmartTimePlus.getInstance().layoutImgPath));
		kzvl.setImageURLSuffix(".png");
		kzvl.setWidth(200);

		correctionGrid.setFields(new ListGridField[] { datum, name, bkcount, kzvl });
		// A null date makes setupGrid use today's date.
		setupGrid(null);

		reportLayout.setWidth100();
		reportLayout.setHeight100();

		reportLayout.addMember(correctionGrid);
		addChild(reportLayout);

		correctionGrid.draw();
		draw();	
	}

	/**
	 * Refreshes the permission flags from the cookies, where only the value "1" enables them,
	 * before each load. It then loads the given yyyyMMdd date, or today when setdate is null. It
	 * always asks for both anomaly kinds.
	 */
	public void setupGrid(String setdate)
	{
		
		
		emd = false;
		if(Cookies.getCookie("emd").equals("1"))
        {
            emd = true;
        }
		
		eod = false;
		if(Cookies.getCookie("eod").equals("1"))
		{
		    eod = true;
		}	
		if(setdate == null)
		{
		
    		DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
    		
    		Date myDate = new Date();

    		String currentdate = dtf.format(myDate).toString();
    		date = currentdate;
    		
    		generateData(currentdate, true, true);
		}
		else
		{
			date = setdate;
			generateData(date, true, true);
		}
	}
	
	/**
	 * Shows the loading window, which both RPC callbacks hide again. It builds the employee id
	 * list and requests rows for those ids and the date. Each result row is read as date, name,
	 * booking count, core-time flag, employee id.
	 */
	public void generateData(String date, boolean kern, boolean buchung)
	{
		final LoadingWindow lw = LoadingWindow.getInstance();            
	    lw.ShowWindow();
	    
	    String what = "";
	    
	    
	    if(kern)
	    {
	        selection = 1;
	    }
	    if(buchung)
	    {
	        selection = 2;
	    }
	    
	    // With both kinds requested the mode is 0 (either flag). With neither requested, selection
	    // keeps its previous value.
	    if(buchung && kern)
	    {
	        // leider beides aktiv
	        selection = 0;
	    }
	    
	    String ncusid = (String) ClientSession.getObject("currentuserid");

        if (ncusid == null || ncusid.isEmpty())
        {
            ncusid = (String) ClientSession.getObject("authuserid");
        }
        
        ArrayList<String> idsToShow = new ArrayList<String>();
        
        User authuser = (User) ClientSession.getObject("authuser");
        EmployeeList el = ((EmployeeList) authuser.getMaskSettings().get(MASKID));
  
        // With no mask-specific list, the ids come from the user's filtered id string:
        // "#"-separated entries are sorted, empty ones skipped, and the part after "~" in each is
        // kept.
        if (el.isEmptyList())
        {
            String[] ids = authuser.getFilteredIdstoshow().split("#");
            Arrays.sort(ids);
            for (String set : ids)
            {
                if (set.isEmpty())
                    continue;

                String[] ma = set.split("~");
                idsToShow.add(ma[1]);
                
            }
            
        }
        else
        {
            Map<String, String> employees;
            // A filtered list restricts the query to the filtered employees; otherwise all
            // employees of the list are used.
            if (el.isFiltered())
            {
                employees = el.getFilteredEmployees();
            }
            else
            {
                employees = el.getEmployees();
            }

            for (Map.Entry<String, String> entry : employees.entrySet())
            {
                idsToShow.add(entry.getKey());
            }
        }
	    
	    rpc = (DBConnAsync) GWT.create(DBConn.class);
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>()
        {

            @Override
            public void onFailure(Throwable e)
            {
                
                lw.hide();
                // The error message is first tried as a UILang key, so the server can send a key
                // that is translated here, and is shown raw otherwise.
                String thrownError = UILang.get(e.getMessage());
                if (thrownError == null)
                    thrownError = e.getMessage();
                SmartTimePlus stp = SmartTimePlus.getInstance();
                stp.ShowErrorButton(thrownError);
            }

            @Override
            public void onSuccess(String[][] result)
            {
                // Removes the records of the previous load one by one before the new array
                // replaces the grid data.
                if (rows != 0 && gridrows != null)
                {
                    for (int i = 0; i < gridrows.length; i++)
                    {
                        if (gridrows[i] != null)
                            correctionGrid.removeData(gridrows[i]);
                    }

                }

                rows = 0;
                List<ListGridRecord> lgrsave = new ArrayList<>();

                for (String[] row : result)
                {
                    // Missing counts and flags become "0", so parseInt does not fail and such rows
                    // count as unflagged.
                    if (row[2] == null || row[2].isEmpty())
                        row[2] = "0";

                    if (row[3] == null || row[3].isEmpty())
                        row[3] = "0";

                    boolean bkabnorm = false;
                    boolean kzabnorm = false;
                    int bookcount = Integer.parseInt(row[2]);
                    String kern = row[3];

                    // Example: a count of 3 gives 3 % 2 == 1 and is flagged, while 4 is not. A
                    // negative odd count gives -1 in Java and is not flagged.
                    if (bookcount % 2 == 1)
                        bkabnorm = true;

                    if (kern.equals("1"))
                        kzabnorm = true;

                    // Example: with selection 0, a row with count 2 and flag "1" is kept for the
                    // core-time flag alone.
                    switch (selection)
                    {
                    case 1:
                        if (kzabnorm)
                        {
                            ListGridRecord record = createRecord(row[4], row[0], row[1], bkabnorm, kzabnorm);
                            lgrsave.add(record);
                        }
                        break;
                    case 2:
                        if (bkabnorm)
                        {
                            ListGridRecord record = createRecord(row[4], row[0], row[1], bkabnorm, kzabnorm);
                            lgrsave.add(record);
                        }
                        break;
                    default:
                        if (bkabnorm || kzabnorm)
                        {
                            ListGridRecord record = createRecord(row[4], row[0], row[1], bkabnorm, kzabnorm);
                            lgrsave.add(record);
                        }
                        break;

                    }

                    rows++;
                    bkabnorm = false;
                    kzabnorm = false;
                }

                // Copies the kept records into an array, because gridrows and setData both work on
                // ListGridRecord arrays.
                gridrows = new ListGridRecord[lgrsave.size()];

                int row = 0;
                for (ListGridRecord lgr : lgrsave)
                {
                    gridrows[row] = lgr;
                    row++;
                }
                correctionGrid.setData(gridrows);
                correctionGrid.redraw();
                lw.hide();
            }

        };
       rpc.getCorrectionData(idsToShow, date, callback);
	}
	
	/**
	 * Sets only the flags that are true. A flagged column shows the image layoutImgPath +
	 * "mark_button" + ".png", and an unset one shows nothing. The date passes through
	 * Tools.convertToOutput, which produces the dd.MM.yyyy form the edit click handler takes apart
	 * again.
	 */
	public ListGridRecord createRecord(String maid, String date, String name, boolean bk, boolean kz)
	{
	    Tools tool = new Tools();
	    
	    ListGridRecord record = new ListGridRecord();

        record.setAttribute("maid", maid);
        record.setAttribute("date", tool.convertToOutput(date));
        record.setAttribute("name", name);
        if(bk)
            record.setAttribute("bkcnt", "mark_button");
        if(kz)
            record.setAttribute("kzvl", "mark_button");
        
        return record;
	}
	
	public void hideBookingCorr()
	{
	    
	}
	
	public void hideCoreCorr()
    {
        
    }
	
	private void setupRights(String maid)
	{
		String ncusid = (String) ClientSession.getObject("currentuserid");

		if (ncusid == null || ncusid.isEmpty())
			ncusid = (String) ClientSession.getObject("authuserid");

		if (ncusid.equals(maid)) {
			if(emd)
				enablePlanning = true;
			else
				enablePlanning = false;
		} else {
			if (eod)
				enablePlanning = true;
			else
				enablePlanning = false;
		}
		
	}
	
	/**
	 * The row owner is compared with the current user, falling back to the authenticated user. The
	 * user's own rows need emd, and other employees' rows need eod.
	 */
	private boolean getRights(String maid)
	{
		String ncusid = (String) ClientSession.getObject("currentuserid");

		if (ncusid == null || ncusid.isEmpty())
			ncusid = (String) ClientSession.getObject("authuserid");

		if (ncusid.equals(maid)) {
			if(emd)
				return true;
			else
				return false;
		} else {
			if (eod)
				return true;
			else
				return false;
		}
		
	}
}
