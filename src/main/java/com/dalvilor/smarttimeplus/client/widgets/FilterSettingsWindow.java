/*
 * Modal, draggable and resizable window that holds a FilterSettingsView. One constructor builds
 * the default view and the other passes a mask id on to the view. Each constructor records the new
 * window as the static instance. Closing clears that reference only if it still points to this
 * window, then destroys it, so the next getInstance builds a fresh window.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.views.FilterSettingsView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;

import java.util.Map;

public class FilterSettingsWindow extends Window {

	/**
	 * Set by both constructors and cleared on close.
	 */
	private static FilterSettingsWindow instance = null;
	private Map<String, String> UILang = null;
	
	public static FilterSettingsWindow getInstance()
	{
		if(instance==null)
			instance = new FilterSettingsWindow();
		return instance;
	}
	
	public FilterSettingsWindow()
	{
		instance = this;
		
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		String label = UILang.get("ID000066");
		if (label == null)
			label = "Filtereinstellungen";

		setTitle(label);
		setWidth(900);
		setHeight(610);
		setCanDragReposition(true);
		setCanDragResize(true);
		centerInPage();
		setIsModal(true);
		addCloseClickHandler(new CloseClickHandler() {

			@Override
			public void onCloseClick(CloseClickEvent event) 
			{

				// The identity check keeps the reference of a newer window when an older one is
				// closed.
				if (instance == FilterSettingsWindow.this)
					instance = null;
				FilterSettingsWindow.this.destroy();
			}
		});

		FilterSettingsView fsv = new FilterSettingsView();
		addItem(fsv);
		
	
	}
	
	public FilterSettingsWindow(String maskid)
	{
		instance = this;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		String label = UILang.get("ID000066");
		if (label == null)
			label = "Filtereinstellungen";

		setTitle(label);
		setWidth(900);
		setHeight(610);
		setCanDragReposition(true);
		setCanDragResize(true);
		centerInPage();
		setIsModal(true);
		addCloseClickHandler(new CloseClickHandler() {

			@Override
			public void onCloseClick(CloseClickEvent event) 
			{

				if (instance == FilterSettingsWindow.this)
					instance = null;
				FilterSettingsWindow.this.destroy();
			}
		});

		// The mask id goes to the view, which decides which mask's settings are edited.
		FilterSettingsView fsv = new FilterSettingsView(maskid);
		
		addItem(fsv);
	}
	


}
