/*
 * Defines a client-only SmartGWT data source for request items, read from a static XML file.
 * Column titles are looked up in the UI language map, with German defaults when a key is missing.
 * getInstance creates one shared instance with id supplyItemDS on first use and returns it
 * afterwards.
 */
package com.dalvilor.smarttimeplus.shared;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;

import java.util.Map;

public class ItemApplication extends DataSource
{

	private static ItemApplication instance = null;

	public static ItemApplication getInstance()
	{
		if (instance == null)
		{
			instance = new ItemApplication("supplyItemDS");
		}
		return instance;
	}

	private Map<String, String> UILang = null;

	public ItemApplication(String id)
	{
		// The language map must already be stored in ClientSession under UILang before the first
		// construction, since every label lookup below reads from it.
		UILang = (Map<String, String>)ClientSession.getObject("UILang");

		setID(id);

		setRecordXPath("/List/supplyItem");
		DataSourceIntegerField pkField = new DataSourceIntegerField("itemID");
		pkField.setHidden(true);
		pkField.setPrimaryKey(true);
		DataSourceBooleanField inProgress = new DataSourceBooleanField("inProgress");
		inProgress.setHidden(true);
		DataSourceTextField typeField = new DataSourceTextField("typeInt");
		typeField.setHidden(true);
		DataSourceTextField fctField = new DataSourceTextField("fctcode");
		typeField.setHidden(true);
		
		// Each label follows the same pattern: take the translated text for the key, or the fixed
		// German title if the map has no entry.
		String s = UILang.get("ID000091"); if (s == null) {s = "Name";}
		DataSourceTextField itemNameField = new DataSourceTextField("editName", s, 128);
		s = UILang.get("ID000271"); if (s == null) {s = "Datum";}		
		// The fourth argument marks a field as required. Date, function code, editors, status and
		// last access are required, while time and info are not.
		DataSourceTextField dateField = new DataSourceTextField("dateValues", s, 30, true);		
		s = UILang.get("ID000081"); if (s == null) {s = "Zeit";}
		DataSourceTextField timeField = new DataSourceTextField("time", s, 30, false);
		s = UILang.get("ID000089"); if (s == null) {s = "Typ";}		
		DataSourceTextField typeNameField = new DataSourceTextField("type", s, 128);
		s = UILang.get("ID000084"); if (s == null) {s = "Funktionscode";}		
		DataSourceTextField fct = new DataSourceTextField("fct", s, 30, true);
		s = UILang.get("ID000383"); if (s == null) {s = "Anmerkung";}
		DataSourceTextField infoField = new DataSourceTextField("info", s, 2000, false);
		s = UILang.get("ID000764"); if (s == null) {s = "Bearbeiter";}		
		DataSourceTextField editorField = new DataSourceTextField("editors", s, 120, true);
		s = UILang.get("ID000094"); if (s == null) {s = "Status";}		
		DataSourceTextField statusField = new DataSourceTextField("status", s, 120, true);
		s = UILang.get("ID000809"); if (s == null) {s = "letzter Zugriff";}		
		DataSourceTextField laField = new DataSourceTextField("lastaccess", s, 120, true);

		setFields(pkField, inProgress, itemNameField, dateField, timeField, typeNameField, fct, infoField, editorField, statusField, laField);

		// Because clientOnly is set, the records come from this file and are then kept and
		// filtered in the browser.
		setDataURL("ds/test_data/supplyItem.data.xml");

		setClientOnly(true);
	}
}
