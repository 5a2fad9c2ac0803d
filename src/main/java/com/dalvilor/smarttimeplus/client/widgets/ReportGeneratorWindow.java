/*
 * Shows a draggable, resizable report generator window of fixed size, centred on the page with a
 * 30-pixel header, and hosting a newly created report generator view. getInstance reuses the open
 * window; closing it clears that shared reference and destroys the window, so the next call builds
 * a fresh window with a fresh view.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.views.ReportGeneratorView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;

import java.util.HashMap;
import java.util.Map;

/*
 * List Generator Main Window
 */
public class ReportGeneratorWindow extends Window {
	
	private Map<String, String> UILang;
	/**
	 * The constructor also overwrites this, so a window built directly becomes the shared one.
	 */
	private static ReportGeneratorWindow instance=null;
	
	public static ReportGeneratorWindow getInstance() {
		if (instance == null) {
			  instance = new ReportGeneratorWindow();
	      }
		
		return instance;
    }
	
	public ReportGeneratorWindow() {

		instance = this;
		
		UILang = (Map) ClientSession.getObject("UILang");
	    
	    Map<String, Object> headerDefaults = new HashMap<String, Object>();
	    Integer newHeight = 30;
	    headerDefaults.put("height", newHeight);
	    setAttribute("headerDefaults", headerDefaults, true);
	    
	    String label = UILang.get("MPW007");
		if (label == null) label = "Listengenerator";
	    setTitle(label);
	    setWidth(810);
	    setHeight(500);
	    setCanDragReposition(true);
	    setCanDragResize(true);
	    centerInPage();  // center the window on the page
	    setBackgroundColor("#4b4b4b");
	    addCloseClickHandler(new CloseClickHandler() { 
	            public void onCloseClick(CloseClickEvent event) {
	                // The identity check stops an older window's close from clearing a newer
	                // window's reference.
	                if (instance == ReportGeneratorWindow.this) instance = null;
	                destroy();
	            }
	        });
	    
		ReportGeneratorView rgv = new ReportGeneratorView();
		addItem(rgv);
	}	
}
