/*
 * Stacks a project filter form of height 50 above a ProjectListGrid that fills the remaining
 * height, and draws the view at once.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.dalvilor.smarttimeplus.client.widgets.ProjectListGrid;
import com.dalvilor.smarttimeplus.client.widgets.forms.ProjectFilterForm;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.Map;

public class ProjectStatusView extends Canvas {
	
	private static ProjectStatusView instance = null;
	private Map<String, String> UILang = null;
	private ProjectListGrid plg;
	private ProjectFilterForm pff;
	private VLayout hl;
	
	/**
	 * Returns null until a ProjectStatusView has been constructed.
	 */
	public static ProjectStatusView getInstance() {
		return instance;
	}

	public ProjectStatusView() {
		super();
		instance = this;
		
		plg = new ProjectListGrid();
		// "*" gives the grid whatever height the 50-pixel form and the member margin leave over.
		plg.setHeight("*");
		
		pff = new ProjectFilterForm();
		pff.setHeight(50);
		
		hl = new VLayout();
		hl.setWidth100();
		hl.setHeight100();
		hl.setMembersMargin(10);
		hl.setMargin(0);
		hl.addMember(pff);
		hl.addMember(plg);
		
		setWidth100();
		setHeight100();	
		addChild(hl);
		
		this.draw();
	}
	
	
}
