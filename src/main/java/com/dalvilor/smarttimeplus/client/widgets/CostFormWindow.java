/*
 * Opens a draggable, resizable window whose title comes from the translation map, holding a
 * CostDailyView for either today or a given yyyyMMdd date. Each constructor stores the new window
 * in instance, and clicking close destroys the window.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.dalvilor.smarttimeplus.client.views.CostDailyView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CostFormWindow extends Window {
	private Map<String, String> UILang;
	private static CostFormWindow instance = null;

	/**
	 * Returns the last window built, or builds one for today's date if none exists yet.
	 */
	public static CostFormWindow getInstance() {
		if (instance == null) {
			instance = new CostFormWindow();
		}
		return instance;
	}

	public CostFormWindow(){
		instance = this;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
    	Date datum = new Date(System.currentTimeMillis());
    	
        // Raises the window header to 30 pixels through the headerDefaults attribute.
        Map<String, Object> headerDefaults = new HashMap<String, Object>();		
		Integer newHeight = 30;
		headerDefaults.put("height", newHeight);
		setAttribute("headerDefaults", headerDefaults, true);
		
		String label = UILang.get("ST000889");
		if (label == null){label = "Arbeitszeitverteilung";}
		setTitle(label);  
		setWidth(950);
		setHeight(585);
		setCanDragReposition(true);  
		setCanDragResize(true);
		// Only this constructor makes the window modal and masks the page behind it.
		setIsModal(true);
		setShowModalMask(true);
		centerInPage();
		addCloseClickHandler(new CloseClickHandler() {  
			public void onCloseClick(CloseClickEvent event) {  
				destroy();  
			}  
		});
		
		CostDailyView cdv = new CostDailyView(datum);
		addItem(cdv);
	}
       
	/**
	 * The date must be in yyyyMMdd form; parseStrict throws on any other text. This window is not
	 * made modal.
	 */
	public CostFormWindow(String date){
		instance = this;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
    	DateTimeFormat format = DateTimeFormat.getFormat("yyyyMMdd");
    	Date datum = format.parseStrict(date);
    	
		Map<String, Object> headerDefaults = new HashMap<String, Object>();
		Integer newHeight = 30;
		headerDefaults.put("height", newHeight);
		setAttribute("headerDefaults", headerDefaults, true);
		
		String label = UILang.get("ST000889");
		if (label == null){label = "Arbeitszeitverteilung";}
		setTitle(label);  
		setWidth(950);
		setHeight(585);
		setCanDragReposition(true);  
		setCanDragResize(true);
		centerInPage();
		addCloseClickHandler(new CloseClickHandler() {  
			public void onCloseClick(CloseClickEvent event) {  
				destroy();  
			} 
		});
		
		// The view is built from the parsed Date, not from the string.
		CostDailyView cdv = new CostDailyView(datum);
		addItem(cdv);
	}
}
