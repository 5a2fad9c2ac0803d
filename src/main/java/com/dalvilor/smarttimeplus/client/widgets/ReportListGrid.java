/*
 * Shows the saved report lists as a single-column, single-selection grid and keeps the report
 * generator in step with it. Selecting a row passes its itemID to
 * ReportGeneratorGrid.showCurrentSettings. The add button clears the selection and resets the
 * generator grid and form, and the delete button removes the selected list on the server.
 * fillReportList loads rows asynchronously through the DBConn service, turning each returned
 * String[] into a record with createRecord; it runs at construction, on add and after a successful
 * delete. The constructor registers itself as the shared instance that getInstance returns.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.forms.ReportGeneratorForm;
import com.dalvilor.smarttimeplus.shared.AppException;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.SelectionAppearance;
import com.smartgwt.client.types.SelectionStyle;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGrid;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedEvent;
import com.smartgwt.client.widgets.grid.events.SelectionUpdatedHandler;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.ArrayList;
import java.util.Map;

public class ReportListGrid extends ListGrid {

	private DBConnAsync rpc;
	private Map<String, String> UILang = null;
	/**
	 * Holds the last grid constructed; the constructor overwrites it, so once any grid exists
	 * getInstance returns that grid instead of making another.
	 */
	private static ReportListGrid instance = null;

	public ListGridRecord[] gridrows;
	public int rows = 0;
	ListGridField[] fields = null;
	String[] dbfield = null;
	String[] dbfieldid = null;

	/**
	 * Creates the grid lazily on the first call, and creating it also starts loading the list from
	 * the server.
	 */
	public static ReportListGrid getInstance() {
		if (instance == null) {
			instance = new ReportListGrid();
		}
		return instance;
	}

	public ReportListGrid() {
		instance = this;
		// The language map is read once here, and every label built in the constructor falls back
		// to fixed German text when its key is missing.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		setEmptyMessage(""); 

		// Field 0: ID
		ListGridField group_num_field = new ListGridField("itemID");
		
		String label = UILang.get("ID000077");
		if (label == null)
			label = "Liste";

		final ListGridField empName = new ListGridField("name", label);
		empName.setShowHover(true);

		setCanDragRecordsOut(true);
		setHoverWidth(200);
		setHoverHeight(20);

		setSelectionType(SelectionStyle.SINGLE);
		setSelectionAppearance(SelectionAppearance.ROW_STYLE);

		// Fires on every selection change, including deselection, but settings load only when
		// exactly one record is selected, so clearing the selection in onAddList or onDeleteList
		// loads nothing.
		addSelectionUpdatedHandler(new SelectionUpdatedHandler() {
			@Override
			public void onSelectionUpdated(SelectionUpdatedEvent event) {
				ReportGeneratorGrid rgg = ReportGeneratorGrid.getInstance();

				if ((getSelectedRecords()).length == 1) {

					String rec_num = getSelectedRecord().getAttributeAsString("itemID");
					rgg.showCurrentSettings(rec_num);
				}
			}
		});

		// create a toolstrip for the bottom of the grid. This will contain the
		// Buttons for managing the report lists
		final ToolStrip gridEditControls = new ToolStrip();
		gridEditControls.setWidth100();
		gridEditControls.setHeight(24);

		final LayoutSpacer spacer = new LayoutSpacer();
		// The star width makes the spacer take all free space, which pushes the buttons to the
		// right end of the strip.
		spacer.setWidth("*");

		// Concatenation turns a missing key into the text null, so the check below drops the
		// joined label and uses the fixed fallback whenever either key is absent.
		label = UILang.get("ID000077") + " " + UILang.get("BBADD");
		if (UILang.get("ID000077") == null || UILang.get("BBADD") == null)
			label = "Liste hinzufügen";

		final com.smartgwt.client.widgets.toolbar.ToolStripButton addButton = new ToolStripButton();
		addButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "add_b.png");
		addButton.setPrompt(label);
		addButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				ReportListGrid.this.onAddList();
			}
		});

		// Same rule as the add label: both keys must be present, or the fixed fallback is used.
		label = UILang.get("ID000077") + " " + UILang.get("BBDELETE");
		if (UILang.get("ID000077") == null || UILang.get("BBDELETE") == null)
			label = "Liste löschen";

		final com.smartgwt.client.widgets.toolbar.ToolStripButton removeButton = new ToolStripButton();
		removeButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "no.png");
		removeButton.setPrompt(label);
		removeButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// onDeleteList declares AppException, which the click handler cannot rethrow, so
				// the exception is only printed.
				try {
					ReportListGrid.this.onDeleteList();
				} catch (AppException e) {
					e.printStackTrace();
				}
			}
		});

		gridEditControls.setMembers(spacer, addButton, removeButton);
		// The toolstrip renders below the rows, and the header sits above them.
		setGridComponents(gridEditControls);
		setHeight100();
		setFields(new ListGridField[] { empName });
		// Starts the asynchronous load; rows appear only when the callback runs, so the grid is
		// empty right after construction.
		fillReportList();
	}

	/**
	 * Shows the component under the rows, inside the grid: the body is shortened by the height of
	 * the component, which takes the freed space at the bottom.
	 */
	private native void setGridComponents(Canvas bottomComponent) /*-{
		var config = this.@com.smartgwt.client.widgets.BaseWidget::getConfig()();
		var component = bottomComponent.@com.smartgwt.client.widgets.BaseWidget::getOrCreateJsObj()();
		config.createChildren = function () {
			this.Super("createChildren", arguments);
			this.addChild(component);
		};
		config.layoutChildren = function () {
			this.Super("layoutChildren", arguments);
			if (this.body == null) return;
			var height = component.getHeight(), top = this.getInnerHeight() - height;
			(this.bodyLayout || this.body).setHeight(Math.max(1, top - (this.showHeader ? this.headerHeight : 0)));
			component.setRect(0, top, this.getInnerWidth(), height);
		};
	}-*/;

	/**
	 * Loads all report lists and replaces the grid's data with them. Each call creates a new
	 * service proxy and stores it in rpc. Results arrive later through the callback, so callers
	 * cannot count on the rows being present when this returns.
	 */
	public void fillReportList() {

		rpc = (DBConnAsync) GWT.create(DBConn.class);
		ArrayList<String> todo_list = new ArrayList<String>();
		ArrayList<String[]> todo_params = new ArrayList<String[]>();

		User authuser = ((User) ClientSession.getObject("authuser"));

		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {

			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				// The exception message is used as a key into the language map to find the text
				// shown to the user.
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				int i = 0;
				// The array is sized to the result, so an empty result leaves no rows and, because
				// the empty message is blank, no text either.
				ListGridRecord[] row = new ListGridRecord[result.size()];
				for (String[] set : result) {
					row[i] = ReportListGrid.this.createRecord(set);
					i++;
				}
				ReportListGrid.this.setData(row);
				ReportListGrid.this.redraw();
			}
		};

		rpc.getReports(callback);
	}

	/**
	 * Prepares for a new list: the selection is cleared, the list is reloaded, the generator grid
	 * and form are reset, and focus moves to the name field so a name can be typed at once.
	 */
	public void onAddList() {

		deselectAllRecords();
		fillReportList();
		ReportGeneratorGrid.getInstance().resetToNew();
		ReportGeneratorForm.getInstance().reset();
		ReportGeneratorForm.getInstance().saveName.focusInItem();
	}

	/**
	 * Deletes the selected list; if nothing is selected, or the record has no itemID, it does
	 * nothing.
	 */
	private void onDeleteList() throws AppException {

		ListGridRecord selected = getSelectedRecord();
		// The id is read before deselectAllRecords runs below, because after that no record would
		// be selected.
		final String rec_num = selected == null ? null : selected.getAttribute("itemID");

		if (rec_num != null) {
			// The loading window stays open until the server answers and is hidden in both
			// callback branches.
			final LoadingWindow lw = LoadingWindow.getInstance();
			lw.ShowWindow();
			ReportGeneratorGrid.getInstance().resetToNew();

			deselectAllRecords();
			ReportGeneratorForm.getInstance().reset();

			rpc = (DBConnAsync) GWT.create(DBConn.class);
			AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {

				public void onFailure(Throwable e) {
					GWT.log(e.getMessage());
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
					lw.hide();
				}

				@Override
				public void onSuccess(Boolean result) {
					lw.hide();
					ReportListGrid.this.fillReportList();
				}
			};

			rpc.deleteReport(rec_num, callback);
		}
	}

	/**
	 * Maps one server row to a record: element 0 becomes itemID and element 1 the displayed name,
	 * so each row needs at least two elements. For example, {"7","Monthly"} gives itemID 7, shown
	 * as Monthly.
	 */
	public ListGridRecord createRecord(String[] set) {
		ListGridRecord record = new ListGridRecord();
		record.setAttribute("itemID", set[0]);
		record.setAttribute("name", set[1]);
		return record;
	}
}
