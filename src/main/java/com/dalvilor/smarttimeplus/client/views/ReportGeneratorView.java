/*
 * Lays out a report generator view: a 250-pixel-wide ReportListGrid on the left and, on the right,
 * a ReportGeneratorGrid stacked above a ReportGeneratorForm. getInstance creates the view lazily,
 * and refresh updates the list and redraws.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.dalvilor.smarttimeplus.client.widgets.ReportGeneratorGrid;
import com.dalvilor.smarttimeplus.client.widgets.ReportListGrid;
import com.dalvilor.smarttimeplus.client.widgets.forms.ReportGeneratorForm;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

public class ReportGeneratorView extends Canvas {

	private static ReportGeneratorView instance = null;
	private ReportGeneratorGrid rpg;
	private ReportGeneratorForm rgf;
	private ReportListGrid rplg;

	/**
	 * The constructor also assigns instance, so the most recently constructed view is the one
	 * returned.
	 */
	public static ReportGeneratorView getInstance() {
		if (instance == null) {
			instance = new ReportGeneratorView();
		}
		return instance;
	}

	public ReportGeneratorView() {
		super();
		instance = this;

		setWidth100();

		rplg = new ReportListGrid();
		rplg.setWidth(250);
		rplg.setHeight100();
		rpg = new ReportGeneratorGrid();
		rpg.setWidth100();

		rgf = new ReportGeneratorForm();

		VLayout vLayout = new VLayout();
		HLayout hLayout = new HLayout();
		vLayout.setWidth100();

		hLayout.setWidth100();
		hLayout.setHeight100();

		vLayout.addMember(rpg);
		vLayout.addMember(rgf);

		vLayout.setMembersMargin(20);

		hLayout.addMember(rplg);
		hLayout.addMember(vLayout);

		hLayout.setMembersMargin(20);
		hLayout.setMargin(20);

		addChild(hLayout);
		draw();
	}
	public void refresh() {
		// The list grid's onAddList is called first, and the view is redrawn after it.
		rplg.onAddList();
		 redraw();
	}

}
