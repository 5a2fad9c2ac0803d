/*
 * Builds a settings screen with a row of boxed buttons, a thin styled toolbar, and an area below
 * them that shows one settings view at a time. Nothing is built until CreateView runs; before
 * that, only the empty settingsArea exists. Each button's click handler creates a new view and
 * swaps it into settingsArea, replacing whatever was there. The sgroup cookie decides which
 * buttons appear.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.user.client.Cookies;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

import java.util.Map;

public class SettingsView extends VLayout
{
	/**
	 * Filled from the client session in CreateView. Each button title looks up a key here and
	 * falls back to a German default when the key is missing.
	 */
	private Map<String, String> UILang = null;
	/** static reference */
	private static SettingsView instance = null;
	
	public SmartTimePlus parent;
	
	/**
	 * Shared by all four click handlers. Each handler removes member 0 before adding its view, so
	 * the area holds at most one settings view.
	 */
	HLayout settingsArea = new HLayout();
	
	/** Build the settings buttons and the settings area */
	public void CreateView()
	{
		/* read language */
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
    	instance = this;
    	this.parent = parent;
    	
    	// 2nd top toolbar for button setup
    	ToolStrip topBar = new ToolStrip();
    	topBar.setWidth100();
    	topBar.addFill();
    	topBar.setAlign(Alignment.LEFT);
    	// The style name is toolstripBlind_ followed by the current layout value from the
    	// SmartTimePlus instance.
    	topBar.setStyleName("toolstripBlind_"+SmartTimePlus.getInstance().usedlayout);
    	
		HLayout explorerButtónLayout = new HLayout();
		explorerButtónLayout.setMembersMargin(20);
		explorerButtónLayout.setWidth(320);
		explorerButtónLayout.setHeight(1);
		explorerButtónLayout.setPadding(20);
		
		
		final IButton globalFilter = new IButton();
		String label = this.UILang.get("ID000824");
		if(label == null)
			label = "Globaler Filter";
		globalFilter.setTitle(label);
		globalFilter.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				FilterSettingsView fs = new FilterSettingsView();
				// On the first click the area is empty, and this check skips the removal. A new
				// view is created on every click, so the state of the previous view is dropped.
				if(settingsArea.getMembers().length > 0)
					settingsArea.removeMember(settingsArea.getMember(0));
				settingsArea.addMember(fs);
			}
		});
		
		// generate button
		final IButton maskSettings = new IButton();
		label = this.UILang.get("ID000825");
		if(label == null)
			label = "Maskenrechte";
		maskSettings.setTitle(label);
		maskSettings.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				MaskSettingsView msv = new MaskSettingsView();
				if(settingsArea.getMembers().length > 0)
					settingsArea.removeMember(settingsArea.getMember(0));
				settingsArea.addMember(msv);
			}
		});
		
		final IButton substitution = new IButton();
		label = this.UILang.get("SW00006");
		if(label == null)
			label = "Vertreter";
		substitution.setTitle(label);
		substitution.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				SubstitutionSettingsView ssv = new SubstitutionSettingsView();
				if(settingsArea.getMembers().length > 0)
					settingsArea.removeMember(settingsArea.getMember(0));
				settingsArea.addMember(ssv);
			}
		});
		

		final IButton reportgen = new IButton();
		label = this.UILang.get("ID000552");
		if(label == null)
			label = "Reportgenerator";
		reportgen.setTitle(label);
		reportgen.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				ReportGeneratorView rgv = new ReportGeneratorView();
				if(settingsArea.getMembers().length > 0)
					settingsArea.removeMember(settingsArea.getMember(0));
				settingsArea.addMember(rgv);
			}
		});
		
		globalFilter.setWidth100();
		globalFilter.setOpacity(80);
		VLayout boxLayout1 = getBox();
		boxLayout1.addMember(globalFilter);
		
		maskSettings.setWidth100();
		maskSettings.setOpacity(80);
		VLayout boxLayout2 = getBox();
		boxLayout2.addMember(maskSettings);
		
		substitution.setWidth100();
		substitution.setOpacity(80);
		VLayout boxLayout3 = getBox();
		boxLayout3.addMember(substitution);
		
		reportgen.setWidth100();
		reportgen.setOpacity(80);
		VLayout boxLayout4 = getBox();
		boxLayout4.addMember(reportgen);
		
		explorerButtónLayout.setWidth100();
		// A value of "0" shows four boxes in the order global filter, mask rights, report
		// generator, substitution. Any other value shows only global filter and substitution, and
		// the other two buttons are built but never added.
		if(Cookies.getCookie("sgroup").equals("0"))
			explorerButtónLayout.setMembers(new Canvas[]{boxLayout1, boxLayout2, boxLayout4, boxLayout3});
		else
			explorerButtónLayout.setMembers(new Canvas[]{boxLayout1, boxLayout3});
		topBar.setHeight(5);
		// Members stack top to bottom as button row, toolbar, then settings area, which is sized
		// to full width and height.
		addMember(explorerButtónLayout);
		addMember(topBar);
		addMember(settingsArea);
		settingsArea.setWidth100();
		settingsArea.setHeight100();
	}
	
	/**
	 * Each call returns a new, empty box styled with a gradient. The caller adds the button to it.
	 */
	VLayout getBox()
	{
		VLayout boxLayout = new VLayout();
		boxLayout.setStyleName("explorerButtonBoxGradient");

		boxLayout.setWidth(200);

		Label boxLabel = new Label();
		boxLabel.setWidth(200);
		boxLabel.setHeight(1);
		boxLabel.setAlign(Alignment.CENTER);
		boxLabel.setValign(VerticalAlignment.CENTER);
		// the label is prepared but not added to the box

		boxLayout.setMembersMargin(30);
		// This replaces the earlier width of 200, so every box ends up 220 wide.
		boxLayout.setWidth(220);
		boxLayout.setHeight(1);
		boxLayout.setPadding(20);

		return boxLayout;
	}

}
