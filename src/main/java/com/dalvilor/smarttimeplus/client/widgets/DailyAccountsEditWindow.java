/*
 * Window that shows an AccountDailyView for a given date under a title from key ID000037. It has a
 * 30-pixel header, can be dragged and resized, and is destroyed on close. Every constructor stores
 * the new window in instance.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.views.AccountDailyView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;

import java.util.HashMap;
import java.util.Map;

public class DailyAccountsEditWindow extends Window {

	private Map<String, String> UILang;
	private static DailyAccountsEditWindow instance = null;

	/**
	 * Builds with the no-argument constructor when no window exists; that window gets no title,
	 * size or content of its own.
	 */
	public static DailyAccountsEditWindow getInstance() {
		if (instance == null) {
			instance = new DailyAccountsEditWindow();
		}
		return instance;
	}

	public DailyAccountsEditWindow(){
		instance = this;
	    redraw();
	}

	/**
	 * The date string is passed unchanged to AccountDailyView.
	 */
	public DailyAccountsEditWindow(String date){
		instance = this;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

    	Map<String, Object> headerDefaults = new HashMap<String, Object>();		
		Integer newHeight = 30;
		headerDefaults.put("height", newHeight);
		setAttribute("headerDefaults", headerDefaults, true);
		
		String label = UILang.get("ID000037");
		if (label == null){label = "Summen";}
	    setTitle(label);  
	    setWidth(680);
	    setHeight(500);
	    setCanDragReposition(true);  
	    setCanDragResize(true);
	    centerInPage();
	    addCloseClickHandler(new CloseClickHandler() {  
            public void onCloseClick(CloseClickEvent event) {  
                destroy();  
            }  
        });
	    
	    AccountDailyView adv = new AccountDailyView(date);
		addItem(adv);
	}
}
