/*
 * A filter bar with two checkboxes, both checked at start, and a refresh button. Clicking the
 * button reads both checkbox values and has the CorrectionGrid instance regenerate its data for
 * its current date with those two filters. Labels come from the session's text map, with German
 * fallbacks.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.CorrectionGrid;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.Map;

/**
 * Filter form for the correction grid
 */
public class CorrectionForm extends DynamicForm {
	private CheckboxItem kernzeit;
	private CheckboxItem buchung;
	private ButtonItem refreshGrid;
	private Map<String, String> UILang = null;

	public CorrectionForm() {
		
		// The text map must already be in the session, since every label lookup calls get on it.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		setNumCols(6);
		setCellPadding(5);
		setAutoFocus(false);
		setAlign(Alignment.LEFT);
		setWidth(400);
		// kernzeit checkbox
		String label = UILang.get("ST000903");
		if(label == null)
			label = "Kernzeitverletzung";
		// The form field names are hard2 and hard15; on click the values are read straight from
		// the items.
		kernzeit = new CheckboxItem("hard2", label);
		kernzeit.setHeight(25);
		kernzeit.setValue(true);

		// buchung checkbox
		label = UILang.get("ST000905");
		if(label == null)
			label = "ungerade Anzahl Buchungen";
		buchung = new CheckboxItem("hard15", label);
		buchung.setHeight(25);
		buchung.setValue(true);

		// refresh button
		label = UILang.get("BBREFRESH");
		if(label == null)
			label = "Aktualisieren";
		refreshGrid = new ButtonItem("show");
		refreshGrid.setTitle(label);
		refreshGrid.setEndRow(false);
		refreshGrid.setStartRow(false);
		refreshGrid.setIcon(SmartTimePlus.getInstance().layoutImgPath + "refresh_w.png");
		refreshGrid.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				CorrectionGrid cg = CorrectionGrid.getInstance();
				boolean kern = kernzeit.getValueAsBoolean();
				boolean buch = buchung.getValueAsBoolean();
				// Passes the grid's own date back, so only the two filter flags change between
				// refreshes.
				cg.generateData(cg.date, kern, buch);
			}

		});

		// add items
		setFields(new FormItem[] { kernzeit, buchung, refreshGrid });

	}

}
