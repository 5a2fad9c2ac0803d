/*
 * Defines a client-only SmartGWT data source for cost centres, with records read from a static XML
 * file. It has a hidden integer primary key plus code, name and boolean status fields. Field
 * titles are looked up in the UILang map from ClientSession, and an English default replaces any
 * missing key.
 */
package com.dalvilor.smarttimeplus.shared;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.fields.DataSourceBooleanField;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;

import java.util.Map;

public class DSKostenstelle extends DataSource {  

    private static DSKostenstelle instance = null;
    private  Map<String, String> UILang = null;
    
    /**
     * Creates the shared instance with a fixed ID on the first call and returns that same object
     * afterwards.
     */
    public static DSKostenstelle getInstance() {
        if (instance == null) {
            instance = new DSKostenstelle("kostenstelle");
        }
 
        return instance;
    }
     
    public DSKostenstelle(String id) {  

    	// UILang must be present in ClientSession before construction, because the lookups below
    	// dereference it.
    	UILang = (Map<String, String>)ClientSession.getObject("UILang");
    	
        setID(id);  
        setRecordXPath("/List/projekt");  
        DataSourceIntegerField pkField= new DataSourceIntegerField("itemID");  
        pkField.setHidden(true);   
        pkField.setPrimaryKey(true);  

        String label = UILang.get("ID000244");
		if (label==null) {
			label = "Name";
		}

        DataSourceTextField itemNameField = new DataSourceTextField("editName", label, 128);  
        
        // Looked up under the empty key, so the Code default is used unless the map has an entry
        // for "".
        label = UILang.get("");
		if (label==null) {
			label = "Code";
		}
        DataSourceTextField itemCodeField = new DataSourceTextField("editCode", label, 128);  

        label = UILang.get("ID000094");
		if (label==null) {
			label = "Status";
		}
        DataSourceBooleanField activeField = new DataSourceBooleanField("status", label, 120, true);  
 
        // This order fixes the column order: code, then name, then status, with the key hidden.
        setFields(pkField, itemCodeField, itemNameField, activeField);
        setDataURL("ds/test_data/kostenstelleitem.data.xml");  
        // Client-only, so the XML is loaded once and all later operations run in the browser.
        setClientOnly(true);  
    }  
}
