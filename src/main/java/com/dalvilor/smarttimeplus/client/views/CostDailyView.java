/*
 * Shows, for one given date, a daily cost grid backed by the ItemDailyCost data source above a
 * CostTimeForm for the same date. The two are stacked vertically with 25 pixels between them, and
 * the view draws itself as soon as it is built.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.dalvilor.smarttimeplus.client.widgets.CostDailyGrid;
import com.dalvilor.smarttimeplus.client.widgets.forms.CostTimeForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.ItemDailyCost;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.VStack;

import java.util.Date;
import java.util.Map;

public class CostDailyView extends Canvas {

	private CostDailyGrid cdlg;
	private Map<String,String> UILang = null;

	public CostDailyView(Date datum){
		UILang = (Map<String,String>) ClientSession.getObject("UILang");

		final DataSource dailyCostDS = ItemDailyCost.getInstance();

		final CostTimeForm ctf = new CostTimeForm(datum);

		cdlg = new CostDailyGrid(dailyCostDS,datum);
		cdlg.setHeight(250);

		VStack vStack = new VStack();
		vStack.setWidth100();
		vStack.setMembersMargin(25);
		vStack.setLayoutMargin(5);

        vStack.addMember(cdlg);
        vStack.addMember(ctf);

		addChild(vStack);
		// Because the canvas is drawn at construction, callers get a visible view without calling
		// draw themselves.
		draw();
	}

}
