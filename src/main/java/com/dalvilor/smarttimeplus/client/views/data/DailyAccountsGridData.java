/*
 * Shows one employee's daily account values for a date in a two-column name/value ListGrid.
 * UpdateGridData fills in today as yyyyMMdd when the date is empty and picks the employee via
 * getDefaultUser. getCalcData first fetches the account definitions, builds a comma-separated
 * field list from them, then fetches that day's values using the list. generateUserOutput writes
 * five fixed rows plus one row for each defined account whose value is non-empty and non-zero, and
 * sizes the grid to fit.
 */
package com.dalvilor.smarttimeplus.client.views.data;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Image;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class DailyAccountsGridData {

	static final String MASKID="MASK000001";
	private DBConnAsync rpc;
	public ListGrid parentgrid;
	/**
	 * accountnames rows: 0 id, 1 display name, 2 type ("T" for time). accountrecords row 0 holds
	 * values in field-list order: five fixed values first, then accounts in accountnames order,
	 * hence the i+5 offsets.
	 */
	private String[][] accountrecords,accountnames;
	private Image loader;
	public String date="";
	public ListGridRecord[] gridrows;
	public int rows=0;
	private Map<String, String> UILang=null;
	public static ListGridRecord createRecord(String col1, String col2) {

		ListGridRecord record = new ListGridRecord();
		record.setAttribute("col1", col1);
		record.setAttribute("col2", col2);

		return record;
	}
	/**
	 * Uses the same selection rules as getDefaultUser in BookingsOVGridData.
	 */
	private String getDefaultUser(){
		Map<String, EmployeeList> masksettings=((User)ClientSession.getObject("authuser")).getMaskSettings();
		EmployeeList el=masksettings.get(MASKID);
		String test,ncusid=(String)ClientSession.getObject("currentuserid");
		ArrayList<String> idsToShow=new ArrayList();
		if (ncusid==null || ncusid.isEmpty()){
			ncusid=(String)ClientSession.getObject("authuserid");
		}
		Map<String, String> employees=null;
		if (el.isEmptyList()){
			String [] ids=((User)ClientSession.getObject("authuser")).getFilteredIdstoshow().split("#");
			Arrays.sort(ids);
			for (String set:ids){
				if (set.isEmpty()) continue;
				String [] ma=set.split("~");
				idsToShow.add(ma[1]);
			}
		}
		else{
			if (el.isFiltered()){
				employees=el.getFilteredEmployees();
			}
			else{
				employees=el.getEmployees();
			}
			if (!employees.containsKey(ncusid)){
				ncusid=employees.entrySet().iterator().next().getKey();
			}
		}
		test=(String)ClientSession.getObject("currentuserid");
		if (employees!=null){
			if (!employees.containsKey(test) && employees.containsKey(ClientSession.getObject("authuserid"))){
				ncusid=(String)ClientSession.getObject("authuserid"); 
			}
		} 
		else{
			if (!idsToShow.contains(test)){
				ncusid=(String)ClientSession.getObject("authuserid"); 
			}
		}
		return ncusid;
	}
	public void UpdateGridData(ListGrid pgrid) {
		parentgrid=pgrid;
		if (date.equals("")){
			DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
			Date myDate=new Date();
			date=dtf.format(myDate).toString();
		}
		String ncusid=getDefaultUser();
		getCalcData(ncusid,date);   
	}
	public void getCalcData(String maid,String date) {

		rpc = (DBConnAsync) GWT.create(DBConn.class);
		AsyncCallback<String[][]> getaccountnames=new AsyncCallback<String[][]>(){
			public void onFailure(Throwable e) {
				if (loader!=null) loader.setVisible(false);
				UILang=(Map<String, String>)ClientSession.getObject("UILang");
				GWT.log(e.getMessage()); 
				// The exception message is looked up as a UILang key; this needs UILang in the
				// session.
				String thrownError=UILang.get(e.getMessage());
				SmartTimePlus stp=SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(String[][] result){
				accountnames=result;
				// Each account adds "time"+id for type T, otherwise "count"+id; for example,
				// accounts 7 (T) and 9 give "ist,soll,dsaldo,hard14,hard13,time7,count9".
				String usedfields="ist,soll,dsaldo,hard14,hard13";
				String field;
				for (String[] row:accountnames){
					field=",count";
					if (row[2].equals("T")){field=",time";}
					field+=row[0];
					usedfields+=field;
				}
				String query="select "+usedfields+" from ct"+date.substring(0,6)+" where cardnr="+maid+" and datum="+date;
				AsyncCallback<String[][]> getaccounts=new AsyncCallback<String[][]>(){
					public void onFailure(Throwable e) {
						if (loader!=null) loader.setVisible(false);
						UILang=(Map<String, String>)ClientSession.getObject("UILang");
						GWT.log(e.getMessage()); 
						String thrownError=UILang.get(e.getMessage());
						SmartTimePlus stp=SmartTimePlus.getInstance();
						stp.ShowErrorButton(thrownError);
					}
					public void onSuccess(String[][] result){
						accountrecords=result;
						generateUserOutput();
					}
				};
				rpc.getDailyAccountData(maid,usedfields,date, getaccounts);

			}
		};
		rpc.getDailyAccountNames( getaccountnames);

	}
	public void generateUserOutput(){
		// Every slot was filled by the last render, because the counting loop and the filling loop
		// use the same test.
		if (rows!=0){
			for (int i=0;i<gridrows.length;i++){
				parentgrid.removeData(gridrows[i]);
			}
		}
		rows=0;
		// With no record for the day, the grid keeps whatever remains and nothing is added.
		if (accountrecords.length<=0) return;
		// Starts at 5 for the fixed rows; the test must match the filling loop below so gridrows
		// is filled exactly.
		int cntusedaccounts=5,i=0;
		for (String[] row:accountnames){
			if (!accountrecords[0][i+5].isEmpty() && Double.parseDouble(accountrecords[0][i+5])!=0) cntusedaccounts++;
			i++;
		}
		gridrows=new ListGridRecord[cntusedaccounts];
		Tools tool=new Tools();
		UILang=(Map<String, String>)ClientSession.getObject("UILang");
		// Fallback labels, used when UILang has no text for the matching id; UILang itself must be
		// present.
		String[] generalaccountnames={"Ist","Soll","Saldo","Pause Genommen","Pause Abzug"},
				ids={"ID000013","ID000012","ID000014","ID000720","ID000721"};
		String accountname="";
		for (i=0;i<5;i++){
			accountname=UILang.get(ids[i]);
			if (accountname==null) accountname=generalaccountnames[i];
			// The five fixed values are always formatted as times.
			String value=tool.convertToTime(accountrecords[0][i]);
			ListGridRecord rec=createRecord(accountname, value);
			gridrows[rows]= rec;
			rows++;
		}
		i=0;
		for (String[] row:accountnames){
			accountname=row[1];
			if (!accountrecords[0][i+5].isEmpty() && Double.parseDouble(accountrecords[0][i+5])!=0){
				String value;
				// Time accounts are formatted with convertToTime; count accounts are shown as
				// returned.
				if (row[2].equals("T")){
					value=tool.convertToTime(accountrecords[0][i+5]);
				}
				else{
					value=accountrecords[0][i+5];
				}
				gridrows[rows]=createRecord(accountname, value);
				rows++;
			}
			i++;
		}
		// 35 px per row plus 40; for example, 7 rows give 285.
		parentgrid.setHeight(35*cntusedaccounts+40);
		parentgrid.getField("col1").setAlign(Alignment.LEFT);

		parentgrid.getField("col2").setAlign(Alignment.RIGHT);
		parentgrid.setData(gridrows);
		parentgrid.redraw();
	}

	/**
	 * Counts the grid fields whose name the grid reports as visible.
	 */
	private int getNumVisibleColumns(ListGrid grid) {
		// zähle sichtbare Spalten
		int count=0;
		for (ListGridField field:grid.getFields())
			if (grid.fieldIsVisible(field.getName()))
				count++;
		return count;
	}
}
