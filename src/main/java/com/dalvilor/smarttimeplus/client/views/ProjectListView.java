/*
 * Fills the view with a ProjectFullListgrid bound to the DSProjekt data source and draws it at
 * once.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.dalvilor.smarttimeplus.client.widgets.ProjectFullListgrid;
import com.dalvilor.smarttimeplus.shared.DSProjekt;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.widgets.Canvas;

import java.util.Map;

public class ProjectListView extends Canvas {
	
	private static ProjectListView instance = null;
	private Map<String, String> UILang = null;
	private ProjectFullListgrid pflg;
	
	/**
	 * Returns null until the constructor has run; it never creates a view itself.
	 */
	public static ProjectListView getInstance() {
		return instance;
	}

	public ProjectListView() {
		super();
		instance = this;

		DataSource projektDS = DSProjekt.getInstance();
		pflg = new ProjectFullListgrid(projektDS);

			
		pflg.setHeight100();
		pflg.setWidth100();
		
		setWidth100();
		setHeight100();	
		
		addChild(pflg);
		
		this.draw();
	}
	
	
}
