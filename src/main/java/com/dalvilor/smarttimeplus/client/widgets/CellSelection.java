package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayInteger;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Command;
import com.smartgwt.client.widgets.grid.ListGrid;

/**
 * Selected cells of a grid that selects single cells instead of whole rows (the year view, the
 * month view's bookings and the booking correction grid).
 * The grid keeps the selection flags on its own records, so every setData starts with no cell
 * selected and removed records take their cells with them.
 */
public class CellSelection {

	private JavaScriptObject selection;

	private CellSelection(JavaScriptObject selection) {
		this.selection = selection;
	}

	/**
	 * Switches the grid between cell and row selection.
	 */
	public static native void setCanSelectCells(ListGrid grid, boolean canSelectCells) /*-{
		var methods = {
			createSelectionModel: function () {
				this.Super("createSelectionModel", arguments);
				if (this.canSelectCells && this.selection != null) this.selection.setData(this.data);
			}
		};
		if (grid.@com.smartgwt.client.widgets.BaseWidget::isCreated()()) {
			var self = grid.@com.smartgwt.client.widgets.BaseWidget::getJsObj()();
			self.canSelectCells = canSelectCells;
			if (self.body != null) self.body.canSelectCells = canSelectCells;
			self.addMethods(methods);
			self.createSelectionModel();
		} else {
			var config = grid.@com.smartgwt.client.widgets.BaseWidget::getConfig()();
			config.canSelectCells = canSelectCells;
			$wnd.isc.addProperties(config, methods);
		}
	}-*/;

	/**
	 * The cell selection of the grid, null as long as the grid has none.
	 */
	public static CellSelection getCellSelection(ListGrid grid) {
		JavaScriptObject selection = getSelectionObject(grid.getOrCreateJsObj());
		return selection == null ? null : new CellSelection(selection);
	}

	private static native JavaScriptObject getSelectionObject(JavaScriptObject grid) /*-{
		var selection = grid.getSelectionObject();
		return selection != null && selection.getSelectedCells != null ? selection : null;
	}-*/;

	/**
	 * Selected cells as {row, column} pairs, row by row and left to right.
	 */
	public int[][] getSelectedCells() {
		JsArray<JsArrayInteger> cells = getSelectedCells(selection);
		int[][] result = new int[cells.length()][];
		for (int i = 0; i < result.length; i++) {
			result[i] = new int[] { cells.get(i).get(0), cells.get(i).get(1) };
		}
		return result;
	}

	private static native JsArray<JsArrayInteger> getSelectedCells(JavaScriptObject selection) /*-{
		return selection.getSelectedCells() || [];
	}-*/;

	/**
	 * Runs the command each time the selected cells change. Removing the registration
	 * stops it again.
	 */
	public static HandlerRegistration addCellSelectionChangedHandler(final ListGrid grid, Command command) {
		final JavaScriptObject handler = setCellSelectionChanged(grid, command);
		return new HandlerRegistration() {
			public void removeHandler() {
				removeCellSelectionChanged(grid, handler);
			}
		};
	}

	private static native JavaScriptObject setCellSelectionChanged(ListGrid grid, Command command) /*-{
		var handler = $entry(function (cellList) {
			command.@com.google.gwt.user.client.Command::execute()();
		});
		if (grid.@com.smartgwt.client.widgets.BaseWidget::isCreated()()) {
			grid.@com.smartgwt.client.widgets.BaseWidget::getJsObj()().addProperties({cellSelectionChanged: handler});
		} else {
			grid.@com.smartgwt.client.widgets.BaseWidget::getConfig()().cellSelectionChanged = handler;
		}
		return handler;
	}-*/;

	private static native void removeCellSelectionChanged(ListGrid grid, JavaScriptObject handler) /*-{
		if (grid.@com.smartgwt.client.widgets.BaseWidget::isCreated()()) {
			var self = grid.@com.smartgwt.client.widgets.BaseWidget::getJsObj()();
			if (self.cellSelectionChanged === handler) self.addProperties({cellSelectionChanged: null});
		} else {
			var config = grid.@com.smartgwt.client.widgets.BaseWidget::getConfig()();
			if (config.cellSelectionChanged === handler) delete config.cellSelectionChanged;
		}
	}-*/;
}
