/*
 * Builds a fixed-width, full-height employee grid with one "name" column, kept as a shared
 * instance. Its header label comes from the session's UI language map, with a German default when
 * the key is absent.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;

import java.util.Map;

/**
 * Grid for selected Employees list
 * 
 * Singleton
 * 
 */
public class SelectedEmployeeListGrid extends ListGrid {
	private static SelectedEmployeeListGrid instance = null;

	private Map<String, String> UILang = null;

	/**
	 * Creates the grid on the first call only; later calls return the same object.
	 */
	public static SelectedEmployeeListGrid getInstance() {
		if (instance == null)
			instance = new SelectedEmployeeListGrid();
		return instance;
	}

	public SelectedEmployeeListGrid() {
		// Any direct construction also replaces the shared instance.
		instance = this;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		setEmptyMessage("");
		// set Grid Properties
		setWidth(193);
		setHeight100();
		setTop(200);
		setShowAllRecords(true);

		// create Header
		String label = UILang.get("ID000097");
		if (label == null) {
			label = "ausgewählte Mitarbeiter";
		}
		final ListGridField selectedEmployeesField = new ListGridField("name",
				label);

		setFields(selectedEmployeesField);
	}
}
