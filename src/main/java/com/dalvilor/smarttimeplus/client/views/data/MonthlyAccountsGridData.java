/*
 * Loads and shows monthly account totals for one employee in a four-row grid. UpdateGridData fixes
 * the date and employee, then getCalcData requests the account definitions, builds a sum list from
 * them and requests the totals. checkQuota then fetches a target value before generateUserOutput
 * draws the grid. The first column pair holds actual, target and balance, and the remaining
 * non-zero accounts fill further column pairs four rows at a time. A failed load puts a localized
 * message label on the grid instead.
 */
package com.dalvilor.smarttimeplus.client.views.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class MonthlyAccountsGridData {

	/**
	 * Key of the mask-settings entry used to decide which employees may be shown.
	 */
	static final String MASKID = "MASK000001";

	private DBConnAsync rpc;
	public ListGrid parentgrid;
	private static ListGridRecord[] records;
	private Label label;
	private Image loader;

	/**
	 * Only row 0 is read: indexes 0–2 hold the actual, target and balance sums, and index i + 3
	 * holds the sum for accountnames row i.
	 */
	private String[][] accountrecords;
	/**
	 * Each row is [0] code, [1] display name, [2] type, where "T" marks a time account and any
	 * other value a count.
	 */
	private String[][] accountnames;

    public String date = "";
    public ListGridRecord[] gridrows;
    public int rows = 0;
    
    private Map<String, String> UILang =null;
	/**
	 * "nochange" means keep the target sum from accountrecords; any other value replaces the
	 * target shown in the grid.
	 */
	private String quota="nochange";

	
    /**
     * Entry point for a refresh; an empty date is set to today as yyyyMMdd before the employee is
     * picked.
     */
    public void UpdateGridData(
            ListGrid pgrid) {
        this.parentgrid = pgrid;


        if (date.equals("")) {
            DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
            Date myDate = new Date();
            date = dtf.format(myDate).toString();
        }

        String ncusid = this.getDefaultUser();
        getCalcData(ncusid, this.date);
    }
    
    /**
     * Picks the employee the same way as MonthOVGridData.getDefaultUser: current user, else
     * logged-in user, checked against the mask's employee map or filtered id list.
     */
    private String getDefaultUser() {
        Map<String, EmployeeList>masksettings = ((User) ClientSession.getObject(
                        "authuser")).getMaskSettings();
        EmployeeList el = masksettings.get(MASKID);
        String ncusid = (String) ClientSession.getObject(
                "currentuserid");
        ArrayList<String> idsToShow = new ArrayList<>();
        if (ncusid == null || ncusid.isEmpty()) {
            ncusid = (String) ClientSession.getObject("authuserid");
        }

        Map<String, String> employees = null;
        if (el.isEmptyList()) {

            String ids = ((User) ClientSession.getObject("authuser"))
                    .getFilteredIdstoshow();
            String[] mask = ids.split("#");
            Arrays.sort(mask);
            for (String set : mask) {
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
        String currentuser = (String) ClientSession.getObject(
                        "currentuserid");
        if (employees != null) {
            if (employees.containsKey(currentuser)) {
            } else if (employees.containsKey(ClientSession.getObject("authuserid"))) {
                ncusid = (String) ClientSession.getObject(
                        "authuserid");
            }
        } else {

            if (idsToShow.contains(currentuser)) {
            } else {
                ncusid = (String) ClientSession.getObject(
                        "authuserid");
            }
        }
        return ncusid;
    }
    
	public void getCalcData(final String maid, final String date) {

		this.rpc = (DBConnAsync) GWT.create(DBConn.class);
	    
		String sqlquery="SELECT cntnames.code,cntnames.name,cntnames.type FROM `cntnames` where (cnttype='0' or cnttype='' or cnttype is NULL) order by type,name";
		AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>() {

			@Override
			public void onFailure(Throwable e) {
				// The loader image is hidden only if one was set, and a localized message label is
				// attached to the grid.
				if (loader != null) loader.setVisible(false);
				GWT.log(e.getMessage());
				UILang = (Map<String, String>) ClientSession.getObject("UILang");
    			label = new Label(UILang.get("ID666670"));
    			label.setStyleName("usermsg");
    			parentgrid.addChild(label);
			}
			
			@Override
			public void onSuccess(String[][] result) {
				accountnames = result;
				
				// The sum list follows accountnames order, e.g. accounts ("A1", …, "T") and ("B2",
				// …, "C") give "sum(ist),sum(soll),sum(dsaldo),sum(timeA1),sum(countB2)". That
				// order is what lets result index i + 3 match account i.
				String usedfields="sum(ist),sum(soll),sum(dsaldo)";
				for(String[] row:accountnames){
					String field=",sum(count";
					if(row[2].equals("T"))field=",sum(time";
					field+=row[0]+")";
					usedfields+=field;
				}
				
				AsyncCallback<String[][]> getaccounts = new AsyncCallback<String[][]>() {

					@Override
					public void onFailure(Throwable e) {
						if (loader != null) loader.setVisible(false);
						GWT.log(e.getMessage());
						UILang = (Map<String, String>) ClientSession.getObject("UILang");
		    			label = new Label(UILang.get("ID666670"));
		    			label.setStyleName("usermsg");
		    			parentgrid.addChild(label);
						
					}

					@Override
					public void onSuccess(String[][] result) {
						accountrecords=result;

						// The quota request runs only after the totals arrive, and its callback
						// draws the grid.
						checkQuota(maid);
						
					}
				};
				rpc.getMonthlyAccountData(maid,usedfields, date, getaccounts);
				
			}
		};
		rpc.getMonthlyAccountNames(getaccountnames);
	}

	/**
	 * Stores the quota (or "nochange" on failure) and then always calls generateUserOutput.
	 */
	public void checkQuota(String maid){
		this.rpc = (DBConnAsync) GWT.create(DBConn.class);

		AsyncCallback<String> getQuota =new  AsyncCallback<String>() {

			@Override
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				quota="nochange";
				generateUserOutput();
			}

			@Override
			public void onSuccess(String result) {
				quota=result;
				generateUserOutput();
			}
		};
		rpc.getMonthlyQuota(maid, getQuota);
	}
	
    /**
     * Needs accountnames, accountrecords and quota from the chain; it replaces the grid's records
     * with a freshly built four-row layout.
     */
    public void generateUserOutput() {
        
        if (label != null) label.setVisible(false);
    	if(this.rows!=0){
    		// Slots can be null when fewer than four rows were filled, so only real records are
    		// removed.
    		for(int i=0;i<this.gridrows.length;i++) {
    			if(this.gridrows[i]!=null)
    				this.parentgrid.removeData(this.gridrows[i]);
    		}
    	}
    	rows=0;
    	int cntusedaccounts=3;
		int i=0;
    	for(String[] row:this.accountnames){
    		if(Double.parseDouble(accountrecords[0][i+3])!=0)
    			cntusedaccounts++;
    		
    		i++;
    	}
    	
    	// The layout is always four rows; extra accounts add column pairs instead of rows.
    	this.gridrows=new ListGridRecord[4];
        Tools tool = new Tools();
        UILang = (Map<String, String>) ClientSession
                .getObject("UILang");
		String[] generalaccountnames={"Ist","Soll","Saldo"};
		String[] ids={"ID000013","ID000012","ID000036"};
		String accountname="";
		int col=0;
		for(i=0;i<3;i++){
			accountname=UILang.get(ids[i]);
			if(accountname==null){
				accountname=generalaccountnames[i];
			}
			ListGridRecord rec=new ListGridRecord();
			rec.setAttribute("col1", accountname);
            // Only the target row takes the fetched quota, and only when it differs from
            // "nochange".
            if(ids[i].equals("ID000012") && !quota.equals("nochange"))
            	rec.setAttribute("col2", tool.convertToTime(quota));
            else
            	rec.setAttribute("col2", tool.convertToTime(accountrecords[0][i]));
			this.gridrows[rows]=rec;
			rows++;
		}
		// Reset so that the next call shows the stored target unless a new quota is fetched.
		quota="nochange";
		i=0;
		for(String[] row:this.accountnames){
			accountname=row[1];
			// Zero-valued accounts are skipped; time accounts are converted for display and counts
			// are shown as returned.
			if(Double.parseDouble(accountrecords[0][i+3])!=0){
				String value;
				ListGridRecord record=null;
				
				if(row[2].equals("T"))
					value=tool.convertToTime(accountrecords[0][i+3]);
				else value=accountrecords[0][i+3];
				// Filling continues from row index 3, so the first account sits under balance in
				// col1/col2. The next four go down rows 0–3 in col3/col4, the next four in
				// col5/col6, and so on.
				if(col==0){
					record = new ListGridRecord();
					this.gridrows[rows] = record;
				}
				else record=this.gridrows[rows];
				
				String scol="col"+Integer.toString(col*2+1);
				record.setAttribute(scol, accountname);
				scol="col"+Integer.toString(col*2+2);
				record.setAttribute(scol, value);
				
				rows++;
				// After the fourth row the counter wraps to 0 and moves to the next column pair,
				// reusing the records already in gridrows.
				if(rows==4){
					col++;
					rows=0;
				}
			}
			i++;
		}
        parentgrid.setHeight(180);
        parentgrid.getField("col1").setAlign(Alignment.LEFT);        
        parentgrid.getField("col2").setAlign(Alignment.RIGHT);
        parentgrid.getField("col3").setAlign(Alignment.LEFT);        
        parentgrid.getField("col4").setAlign(Alignment.RIGHT);
        parentgrid.getField("col5").setAlign(Alignment.LEFT);        
        parentgrid.getField("col6").setAlign(Alignment.RIGHT);
        parentgrid.getField("col7").setAlign(Alignment.LEFT);
        parentgrid.getField("col8").setAlign(Alignment.RIGHT);
        parentgrid.setWidth100();
        this.parentgrid.setData(this.gridrows);
        this.parentgrid.redraw();

        
    }
    
}
