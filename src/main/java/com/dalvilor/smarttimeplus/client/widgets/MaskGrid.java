package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.MaskSettingsView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridEditEvent;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Widget, rendert das Datengrid zur definition der Berechtigungen für jede Maske innerhalb STP. Wird in MaskSettingsView verwendet.<br/>
 * Erben: 		ListGrid<br/>
 * Verwendet: 	DBConn, SmartTimePlus, ClientSession
 * Verwenden: 	MaskSettingsView
 */

public class MaskGrid extends ListGrid {

	/** RPC Interface */
	private DBConnAsync rpc;
	/** übersetzung */
	private Map<String,String> UILang = (Map<String, String>) ClientSession.getObject("UILang");
	/** Singleton Instanz */
	private static MaskGrid instance = null;
	/** hält die neue Gruppe */
	private ListGridField groupField;
	/** hält den aktuellen Maskennamen */
	private ListGridField maskField;
	/** hält die alte Gruppe */
	private ListGridField oldField;
	/** Hält die alte Gruppen ID */
	private ListGridField oldFieldid;
	/** Datensätze/Zeilen */
	private ListGridRecord[] gridrows;
	/** Maskencode auf Maskenname */
	private HashMap<String,String> masks;
	/** Gruppen */
	HashMap<String,String> groups;

	/**
	 *	Singleton<br/>
	 *	erstellt sofern noch nicht vorhanden eine neue Instanz der Klasse
	 *	@return MaskGrid Instanz
	 */
	public static MaskGrid getInstance() {
		if (instance == null) {
			instance = new MaskGrid();
		}
		return instance;
	}

	/**
	 *	Konstruktor<br/>
	 *	Erstellt ein leeres ListGrid und fügt die benötigten Felder hinzu.
	 */
	public MaskGrid() {
		instance = this;
		this.setWidth100();
		this.setHeight(250);
		this.setShowAllRecords(true);
		this.setCanEdit(true);
		this.setEditEvent(ListGridEditEvent.CLICK);
		this.setModalEditing(true);
		setMasks();
		setGroups();
		String label = UILang.get("ID000841");
		if (label==null) label = "neue Gruppe";
		groupField = new ListGridField("groupField", label);
		groupField.setAlign(Alignment.CENTER); 
		groupField.setSortByDisplayField(true);
		label = UILang.get("ID000840");
		if (label==null) label = "aktuelle Gruppe";
		oldField = new ListGridField("oldField", label); 
		oldField.setAlign(Alignment.CENTER); 
		oldField.setCanEdit(false);
		label = UILang.get("ID000842");
		if (label==null) label = "Maskenname";
		oldFieldid = new ListGridField("oldFieldid"); 
		oldFieldid.setCanEdit(false);
		maskField = new ListGridField("name",label); 
		maskField.setAlign(Alignment.LEFT);
		maskField.setCanEdit(false);
		maskField.setWidth(140);
		maskField.setSortByDisplayField(true);
		this.setFields(maskField,oldField,groupField);
	}

	/**
	 *	Erstellt eine Übersicht der vergebbaren Masken.
	 */
	private void setMasks() {
		masks = new LinkedHashMap<String,String>();
		String label = UILang.get("ID000793");
		if (label==null) label = "Monatsübersicht";
		masks.put("MASK000001", label);
		label = UILang.get("MPW009");
		if (label==null) label = "Jahresübersicht";
		masks.put("MASK000002",  label);
		label = UILang.get("MPW005");
		if (label==null) label = "Monatsplaner";
		masks.put("MASK000003",  label);
		label = UILang.get("ID000463");
		if (label==null) label = "Urlaubsübersicht";
		masks.put("MASK000004",  label);
		label = UILang.get("MPW010");
		if (label==null) label = "Statustableau";
		masks.put("MASK000005",  label);
		label = UILang.get("ID0000808");
		if (label==null) label = "Saldotableau";
		masks.put("MASK000006",  label);
		label = UILang.get("ST000888");
		if (label==null) label = "Projektauswertung";
		masks.put("MASK000007",  label);
		label = UILang.get("ST000889");
		if (label==null) label = "Arbeitszeitverteilung";
		masks.put("MASK000008",  label);
		label = UILang.get("ID000077");
		if (label==null) label = "Listen";
		masks.put("MASK000009",  label);
		label = UILang.get("MPW001");
		if (label==null) label = "Korrekturassistent";
		masks.put("MASK000010",  label);
	}

	/**
	 *	Setzt die Gruppen und gleichzeitig die Möglichen WErte der Combobox.<br/>
	 *	Liest alle Gruppen aus der DB, trägt jede in eine HashMap ein und setzt diese als Werte für das groupField.<br/>
	 *	Auch erzeugt diese Methode die Zeilen-Objekte und setzt als ersten Wert den Maskennamen.
	 */
	private void setGroups() {
		groups = new HashMap<String,String>();
		rpc = GWT.create(DBConn.class);
		AsyncCallback<String[][]> getGroupNames =  new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(String[][] result) { 
				/** Standard Gruppe selbst setzen */
				groups.put("0","Standard");
				for(String[] row:result) {
					groups.put(row[0], row[1]);	
				}
				groupField.setValueMap(groups);  
				groupField.setSortByDisplayField(true);
				gridrows = new ListGridRecord[masks.size()];
				/** Grid mit Maskennamen für jede Zeile befüllen */
				int row = 0;
				for(Map.Entry<String,String> entry : masks.entrySet()) {
					ListGridRecord record = new ListGridRecord();
					record.setAttribute("code", entry.getKey());
					record.setAttribute("name", entry.getValue());
					gridrows[row] = record;
					row++;
				}
				setData(gridrows);
				redraw();
			}
		};
		rpc.getGroups(getGroupNames);
	}

	/**
	 * Aktualisiert die anzuzeigenden jeweiligen Änderungsgruppen<br/>
	 *	Durchsucht das Array mit den Masken und setzt entsprechend dort die Gruppen-Werte für die jeweilige Zeile
	 */
	public void getSettings(String persid) {
		rpc = GWT.create(DBConn.class);
		AsyncCallback<String[][]> getSettings =  new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(String[][] result) { 
			boolean nssettings = false;
			for(int i = 0;i <= 9;i++) {
				
				if (!result[i][0].equals("0")) {
					nssettings = true;
				}
				getRecord(i).setAttribute("oldField",result[i][1]);
				getRecord(i).setAttribute("oldFieldid",result[i][0]);
				getRecord(i).setAttribute("groupField",result[i][0]);
			}
			if (nssettings) {
				MaskSettingsView.getInstance().NSSettings = true;
			} else {
				MaskSettingsView.getInstance().NSSettings = false;
			}
			redraw();
			}
				
		};
		rpc.getMaskSettings(persid,getSettings);
	}
}
