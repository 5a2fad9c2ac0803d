/*
 * Defines a client-only SmartGWT data source of daily cost records with fixed German column
 * titles, loaded from a static XML file. getInstance lazily creates one shared instance with id
 * dailyCostDS.
 */
package com.dalvilor.smarttimeplus.shared;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class ItemDailyCost extends DataSource {

    private static ItemDailyCost instance = null;

    public static ItemDailyCost getInstance() {
        if (instance == null) {
            instance = new ItemDailyCost("dailyCostDS");
        }
        return instance;
    }

    public ItemDailyCost(String id) {

        setID(id);

        // Records are read from itemEmployee elements under the List root, the same path
        // ItemEmployee uses.
        setRecordXPath("/List/itemEmployee");
        DataSourceIntegerField pkField = new DataSourceIntegerField("itemID");
        pkField.setHidden(true);
        pkField.setPrimaryKey(true);
        DataSourceTextField dateField = new DataSourceTextField("date", "Datum", 128);
        DataSourceTextField maField = new DataSourceTextField("maname", "Mitarbeiter", 30, false);
        // Only the cost field is marked required, and the hidden itemID is the primary key.
        DataSourceTextField costField = new DataSourceTextField("cost", "Kostenstelle", 30, true);
        DataSourceTextField timeField = new DataSourceTextField("time", "Zeit", 30, false);

        setFields(pkField, dateField, maField, costField, timeField);

        setDataURL("ds/test_data/ItemDailyCost.data.xml");

        setClientOnly(true);
    }
}
