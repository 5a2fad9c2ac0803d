package com.dalvilor.smarttimeplus.client.views;

import com.dalvilor.smarttimeplus.client.widgets.WorkFullListgrid;
import com.dalvilor.smarttimeplus.shared.DSArbeitsgang;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.widgets.Canvas;

/**
 * Picker of working steps for the project evaluation filter, the counterpart of ProjectListView
 * and CostListView.
 */
public class WorkListView extends Canvas {

	public WorkListView() {
		final DataSource workDS = DSArbeitsgang.getInstance();

		WorkFullListgrid wflg = new WorkFullListgrid(workDS);

		wflg.setHeight100();
		wflg.setWidth100();

		setWidth100();
		setHeight100();

		this.addChild(wflg);

		draw();
	}

}
