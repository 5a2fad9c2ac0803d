/*
 * Defines a client-only SmartGWT data source of employees with name, department and time group
 * columns, loaded from a static XML file. getInstance lazily creates one shared instance with id
 * employeeItemDS.
 */
package com.dalvilor.smarttimeplus.shared;

import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.fields.DataSourceIntegerField;
import com.smartgwt.client.data.fields.DataSourceTextField;

public class ItemEmployee extends DataSource {

    private static ItemEmployee instance = null;

    public static ItemEmployee getInstance() {
        if (instance == null) {
            instance = new ItemEmployee("employeeItemDS");
        }
        return instance;
    }

    public ItemEmployee(String id) {

        setID(id);

        setRecordXPath("/List/itemEmployee");
        DataSourceIntegerField pkField = new DataSourceIntegerField("itemID");
        pkField.setHidden(true);
        pkField.setPrimaryKey(true);
        // filenr is kept in each record but hidden from display, next to the hidden primary key
        // itemID.
        DataSourceTextField fidField = new DataSourceTextField("filenr");
        fidField.setHidden(true);
        DataSourceTextField itemNameField = new DataSourceTextField("name", "Name", 128);
        // Only the department field is marked required.
        DataSourceTextField depField = new DataSourceTextField("departement", "Abteilung", 30, true);
        DataSourceTextField timeField = new DataSourceTextField("timegrop", "Zeitgruppe", 30, false);

        setFields(pkField, fidField, itemNameField, depField, timeField);

        setDataURL("ds/test_data/itemEmployee.data.xml");

        setClientOnly(true);
    }
}
