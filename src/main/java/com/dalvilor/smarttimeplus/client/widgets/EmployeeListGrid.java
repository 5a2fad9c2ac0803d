/*
 * Builds a checkbox-selectable employee grid whose rows come from a server call and whose
 * selection drives either the mask settings view or the filter settings view. The constructor
 * stores the mask key, sets up name, department and time-group columns, and then starts the load
 * with fillEmployeeGrid. fillEmployeeGrid takes the employee ids either from the signed-in user's
 * mask setting or from the user's own id strings, and asks the server for those employees. On
 * success it fills the rows, preselects the filtered ones and has FastFilterSelect rebuild its
 * checkboxes from the loaded rows. The last grid constructed is kept in a static field so other
 * widgets reach it through getInstance.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.FilterSettingsView;
import com.dalvilor.smarttimeplus.client.views.MaskSettingsView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.Mitarbeiter;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedEvent;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class EmployeeListGrid extends ListGrid {

	private DBConnAsync rpc;
	private Map<String, String> UILang = null;
	/**
	 * Set by every constructor call, so getInstance returns the most recently built grid, or null
	 * before any grid exists.
	 */
	private static EmployeeListGrid instance = null;
	/**
	 * "MASKITSELF" makes the grid drive the mask settings view; any other value, null included,
	 * drives the filter settings view, and a value other than "MASKITSELF" and "MASKFILTER" is
	 * also used as a key into the user's mask settings.
	 */
	private String selectedMask = null;

	public static EmployeeListGrid getInstance() {
		return instance;
	}

	public EmployeeListGrid(DataSource employeeItemDS, String selectedMask) {
		instance = this;

		this.selectedMask = selectedMask;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		setEmptyMessage("");

		ListGridField recnum = new ListGridField("itemID");
		ListGridField filenr = new ListGridField("filenr");

		// Column titles come from the session's UILang map; a missing key falls back to a fixed
		// German text, but the map itself must be in the session or this call throws.
		String label = UILang.get("ID000091");
		if (label == null)
			label = "Name";
		ListGridField empName = new ListGridField("name", label);
		empName.setShowHover(true);

		label = UILang.get("ID000065");
		if (label == null)
			label = "Abteilung";
		ListGridField depField = new ListGridField("departement", label);

		label = UILang.get("MPG004");
		if (label == null)
			label = "Zeitgruppe";
		ListGridField timeg = new ListGridField("timeg", label);
		timeg.setCanEdit(false);

		setCanDragRecordsOut(true);
		setHoverWidth(200);
		setHoverHeight(20);

		// SIMPLE selection with checkbox appearance lets each click toggle one row without
		// clearing the others, which the multi-select switch and the selected-employees list rely
		// on.
		this.setSelectionType(SelectionStyle.SIMPLE);
		setSelectionAppearance(SelectionAppearance.CHECKBOX);

		setShowRecordComponentsByCell(true);
		setShowRecordComponents(true);

		addSelectionUpdatedHandler(new SelectionUpdatedHandler() {
			@Override
			public void onSelectionUpdated(SelectionUpdatedEvent event) {
				if ("MASKITSELF".equals(selectedMask)) // Maskeinstellungen
				{
					// More than one selected row switches the mask view to multi-select. One
					// selected row shows its settings by its filenr; no selected row shows nothing.
					if (EmployeeListGrid.this.getSelectedRecords().length > 1)
						MaskSettingsView.getInstance().multiSelectSwitch(true);
					else if (EmployeeListGrid.this.getSelectedRecords().length == 1) {
						String persid = EmployeeListGrid.this.getSelectedRecord()
								.getAttributeAsString("filenr");
						MaskSettingsView.getInstance().showCurrentSettings(
								persid);
						MaskSettingsView.getInstance().multiSelectSwitch(false);
					}
				}

				else // -> Filtereinstellungen
				{
					// save button must be activated
					FilterSettingsView.getInstance().save.enable();

					// show the selected rows in the selected employees grid
					SelectedEmployeeListGrid selg = SelectedEmployeeListGrid
							.getInstance();
					// The whole current selection replaces the data of the selected-employees grid
					// on each selection update, so that grid mirrors the checked rows here.
					selg.setData(EmployeeListGrid.this.getSelectedRecords());
				}
			}
		});

		setHeight(250);

		ListGridField[] listGridFields = new ListGridField[] { empName,
				depField, timeg };

		setFields(listGridFields);
		setDataSource(employeeItemDS);

		// The load starts here, after setFields and setDataSource; the rows arrive later through
		// the RPC callback.
		fillEmployeeGrid();
	}

	public void fillEmployeeGrid() {
		rpc = (DBConnAsync) GWT.create(DBConn.class);

		List<String> emplIds = new ArrayList<String>();
		List<String> filteredemplIds = new ArrayList<String>();
		List<Integer> rowstoselect = new ArrayList<Integer>();

		EmployeeList el;

		User authuser = (User) ClientSession.getObject("authuser");

		// get persIds on a personal filter setting
		Map<String, EmployeeList> masksettings = authuser.getMaskSettings();
		// For "MASKITSELF", "MASKFILTER" or a null mask, an EmployeeList marked empty is used so
		// the user's own id strings supply the ids; any other key must exist in the mask settings,
		// since el is dereferenced next.
		if(selectedMask!=null)
			if (!selectedMask.equals("MASKITSELF") && !selectedMask.equals("MASKFILTER"))
				el = masksettings.get(selectedMask);
			else {
				el = new EmployeeList();
				el.setIsEmpty();
			}
		else
			{
			el = new EmployeeList();
			el.setIsEmpty();
			}

		if (el.isEmptyList()) { // a filter was not set
								// use the idstoshow on user

			String[] ids = authuser.getIdstoshow().split("#");
			Arrays.sort(ids);
			for (String set : ids) {
				String[] ma = set.split("~");
				emplIds.add(ma[1]);
			}

			String[] filteredids = authuser.getFilteredIdstoshow().split("#");
			Arrays.sort(ids);
			for (String set : filteredids) {
				// An empty filtered string splits into one empty entry, which is skipped here, so
				// it yields no preselected ids.
				if (set.isEmpty()) continue;
				String[] ma = set.split("~");
				filteredemplIds.add(ma[1]);
			}

		} else {

			Map<String, String> employees = null;
			Map<String, String> filteredemployees = null;

			if (!el.isEmptyList()) {
				// this is a filter setting specific recordlist
				filteredemployees = el.getFilteredEmployees();
				employees = el.getEmployees();

				// A mask without an employee map falls back to the user's full id list, as in the
				// unfiltered branch; otherwise the map's keys are the ids sent to the server.
				if (employees == null) {
					String[] ids = authuser.getIdstoshow().split("#");
					Arrays.sort(ids);
					for (String set : ids) {
						String[] ma = set.split("~");
						emplIds.add(ma[1]);
					}
				} else
					for (Map.Entry<String, String> entry : employees.entrySet())
						emplIds.add(entry.getKey());
				// The keys of the filtered map become the rows preselected once the data arrives.
				if (filteredemployees != null)
					for (Map.Entry<String, String> entry : filteredemployees
							.entrySet())
						filteredemplIds.add(entry.getKey());
			}
		}

		AsyncCallback<ArrayList<Mitarbeiter>> callback = new AsyncCallback<ArrayList<Mitarbeiter>>() {
			@Override
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<Mitarbeiter> result) {
				int i = 0;
				ListGridRecord[] row = new ListGridRecord[result.size()];
				for (Mitarbeiter emp : result) {
					// The index i matches the record's position in the array passed to setData,
					// which is the index selectRecord uses later; matching is by filenr.
					if (filteredemplIds.contains(emp.getFilenr()))
						rowstoselect.add(i);

					row[i] = createRecord(emp);
					i++;
				}
				EmployeeListGrid.this.setData(row);
				// In mask mode no rows are preselected.
				if (!"MASKITSELF".equals(selectedMask))
					for (int selected : rowstoselect)
						EmployeeListGrid.this.selectRecord(selected);

				EmployeeListGrid.this.redraw();

				FastFilterSelect ffs = FastFilterSelect.getInstance();
				// Save starts disabled after each load, in either mode; the filter-mode selection
				// handler enables it again on the next selection change.
				FilterSettingsView.getInstance().save.disable();
				// createCheckers reads this grid's rows through getInstance, so it must run after
				// setData.
				ffs.createCheckers();
			}
		};

		rpc.getEmployees(emplIds, callback);
	}

	/**
	 * Copies one employee into a record whose attribute names match the grid's field names.
	 */
	public ListGridRecord createRecord(Mitarbeiter emp) {

		ListGridRecord record = new ListGridRecord();

		record.setAttribute("itemID", emp.getRecnum());
		record.setAttribute("filenr", emp.getFilenr());
		record.setAttribute("name", emp.getName());
		record.setAttribute("departement", emp.getDepName());
		record.setAttribute("timeg", emp.getTgName());

		return record;

	}

	/**
	 * Collects the distinct department values in row order, keeping the first occurrence of each.
	 */
	public List<String> getDepartements() {
		List<String> deps = new ArrayList<String>();

		ListGridRecord[] records = EmployeeListGrid.this.getRecords();
		for (int i = 0; i < records.length; i++) {
			String dep = records[i].getAttribute("departement");
			if (!deps.contains(dep))
				if (deps != null)
					deps.add(dep);
		}

		return deps;
	}

	/**
	 * Collects the distinct time-group values in row order, unsorted.
	 */
	public List<String> getTgroups() {
		List<String> tgs = new ArrayList<String>();

		ListGridRecord[] records = EmployeeListGrid.this.getRecords();
		for (int i = 0; i < records.length; i++) {
			String tg = records[i].getAttribute("timeg");
			if (!tgs.contains(tg))
				tgs.add(tg);
		}

		return tgs;
	}

}
