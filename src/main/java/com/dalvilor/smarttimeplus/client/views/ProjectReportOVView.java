/*
 * Builds a report view from a SectionStack with two sections. The first holds the project filter
 * form and an employee dropdown, and the second holds the ProjectReportGrid with the totals. The
 * constructor needs createDefaultData to run before createDefaultLayout, because the layout puts
 * the already created grid into its section. updateData asks the grid to reload, and getGrid and
 * getEDWF give other classes access to the widgets.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.event.shared.HandlerRegistration;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.ProjectReportGrid;
import com.dalvilor.smarttimeplus.client.widgets.forms.ProjectReportFilterForm;
import com.dalvilor.smarttimeplus.client.widgets.forms.ProjectSelectFilterForm;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.Map;

public class ProjectReportOVView extends VLayout {

	/**
	 * Mask identifier passed to the employee dropdown.
	 */
	final static String MASKID = "MASK000007";
	private Map<String, String> UILang = null;
	private static ProjectReportOVView instance = null;
	private EmployeeDropdownWithFilter edwf;
	private ProjectReportFilterForm projSearchForm;
	private ProjectSelectFilterForm projLoadForm;
	private SectionStackSection loadSection;

	private SectionStackSection filterSection;
	private SectionStackSection gridSection;
	private SectionStack mainLayout;
	private HandlerRegistration bHandle;
	private ProjectReportGrid projGrid;
	private ImgButton printImg;

	public ProjectReportOVView() {
		super();
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		instance = this;

		this.setWidth100();
		this.setHeight100();
		this.setLayoutMargin(20);
		this.setMembersMargin(10);

		// Must come first: createDefaultLayout hands projGrid to gridSection, and projGrid would
		// still be null otherwise.
		createDefaultData();
		createDefaultLayout();

		addMember(mainLayout);

		draw();
	}

	public static ProjectReportOVView getInstance() {
		if (instance == null) {
			instance = new ProjectReportOVView();
		}
		return instance;
	}

	public EmployeeDropdownWithFilter getEDWF() {
		return edwf;
	}

	public void createDefaultLayout() {

		VLayout fstack = new VLayout();
		fstack.setAlign(Alignment.LEFT);
		fstack.setWidth100();
		fstack.setHeight(165);

		projSearchForm = new ProjectReportFilterForm();

		// MA Filter dropdown
		edwf = new EmployeeDropdownWithFilter(MASKID);
		// The dropdown is added with addChild, not addMember, so these absolute coordinates place
		// it over the filter area inside fstack.
		edwf.setLeft(405);
		edwf.setTop(60);

		fstack.addChild(projSearchForm);
		fstack.addChild(edwf);

		String label = UILang.get("ID000853");
		if (label == null)
			label = "Auswahl und Filter";
		filterSection = new SectionStackSection(label);
		filterSection.setExpanded(true);

		filterSection.setItems(fstack);

		label = UILang.get("ID000286");
		if (label == null)
			label = "Summen";
		gridSection = new SectionStackSection(label);
		gridSection.setExpanded(true);
		gridSection.setItems(projGrid);

		mainLayout = new SectionStack();
		mainLayout.setAlign(Alignment.LEFT);
		// MULTIPLE lets both sections stay expanded at the same time.
		mainLayout.setVisibilityMode(VisibilityMode.MULTIPLE);

		mainLayout.setAnimateSections(true);
		mainLayout.setSections(filterSection, gridSection);

	}

	public void createDefaultData() {
		projGrid = new ProjectReportGrid();
		projGrid.setHeight100();
	}

	/**
	 * Only delegates to the grid; this view holds no data of its own.
	 */
	public void updateData() {
		projGrid.UpdateGrid();
	}

	public ProjectReportGrid getGrid() {
		return projGrid;
	}

}
