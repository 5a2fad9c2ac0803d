/*
 * Builds a grouped form of department checkboxes from the rows currently in EmployeeListGrid and
 * lets each box select or deselect the matching rows. createCheckers runs after the grid has
 * loaded and replaces the form's fields with one checkbox per distinct department, sorted by name.
 * On a change, selectionAltered walks the grid's rows and toggles every row whose department or
 * time group equals the box's name, ignoring case.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SectionItem;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FastFilterSelect extends DynamicForm {
	/**
	 * getInstance creates the form lazily, and the constructor also overwrites this field, so the
	 * latest form built is the one returned.
	 */
	private static FastFilterSelect instance = null;
	private FormItem[] fiArray = null;
	private SectionItem section1, section2;
	private Map<String, String> UILang = null;

	public static FastFilterSelect getInstance() {
		if (instance == null)
			instance = new FastFilterSelect();
		return instance;
	}

	public FastFilterSelect() {

		instance = this;
		setCellPadding(3);
		setNumCols(6);
		setAlign(Alignment.LEFT);
		setWidth(450);

		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		String label = UILang.get("MPG009");
		if (label == null)
			label = "Abteilungen";

		this.setGroupTitle(label);
		setAttribute("groupBorderCSS", "1px solid gray", true);
	     setIsGroup(true);
	}

	public void createCheckers(){

		int indexcount = 0;

		EmployeeListGrid emplg = EmployeeListGrid.getInstance();
		List<String> listedDeps = emplg.getDepartements();
		Collections.sort(listedDeps); 
		List<String> listedTgr = emplg.getTgroups();

		int length = listedDeps.size();

		// The array is sized to the department count, so the loop below fills every slot.
		fiArray = new FormItem[length];

		for (String dep : listedDeps) {
			final CheckboxItem checkbox = new CheckboxItem();
			checkbox.setTitle(dep);
			// The department text is stored as the item's name, and the change handler reads it
			// back to find matching rows.
			checkbox.setAttribute("name", dep);

			checkbox.addChangeHandler(new ChangeHandler() {
				@Override
				public void onChange(ChangeEvent event) {
					selectionAltered(event.getItem().getAttribute("name"),
							event.getItem());
				}
			});

			fiArray[indexcount] = checkbox;
			indexcount++;
		}

		setFields(fiArray);

		FastFilterSelect.this.redraw();
	}

	public void selectionAltered(String selection, FormItem box) {

		EmployeeListGrid emplg = EmployeeListGrid.getInstance();

		CheckboxItem test = (CheckboxItem) box;
		// A SmartGWT change handler runs before the value is stored, so isset is the state before
		// the click: a box that was checked is being cleared and its rows are deselected, and a
		// clear box is being checked and its rows are selected.
		boolean isset = test.getValueAsBoolean();

		ListGridRecord[] records = emplg.getRecords();

		for (int i = 0; i < records.length; i++) {
			if (records[i].getAttribute("departement").equalsIgnoreCase(
					selection)) {
				if(isset)
					emplg.deselectRecord(i);
				else
					emplg.selectRecord(i);
			}
			// Time groups are matched too, so a time group spelled like the department also
			// toggles its rows.
			if (records[i].getAttribute("timeg")
					.equalsIgnoreCase(selection)) {
				if(isset)
					emplg.deselectRecord(i);
				else
					emplg.selectRecord(i);
				
			}
		}
	}
}
