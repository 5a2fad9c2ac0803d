/*
 * Builds a draggable, resizable window whose tab set holds four request forms, one per tab. Each
 * caption comes from the UILang map kept in the client session and falls back to a German default
 * when the key is missing. The constructor stores itself in a static field that getInstance
 * returns, creating a window only when none has been stored yet. Clicking close destroys the
 * window.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.widgets.forms.AppFormAbsCancel;
import com.dalvilor.smarttimeplus.client.widgets.forms.AppFormAbsence;
import com.dalvilor.smarttimeplus.client.widgets.forms.AppFormBookCancel;
import com.dalvilor.smarttimeplus.client.widgets.forms.AppFormBooking;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Side;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;

import java.util.HashMap;
import java.util.Map;

public class AppFormWindow extends Window {
	private Map<String,String>UILang;
	/**
	 * Overwritten by every constructor call, so it holds the most recently built window, whether
	 * it came from getInstance or from a direct new.
	 */
	private static AppFormWindow instance=null;
	
	public static AppFormWindow getInstance(){
		if(instance==null){
			instance=new AppFormWindow();
		}
		return instance;
	}
	
	public AppFormWindow() {
		// Assigned at the start so a window built with new also becomes the one getInstance
		// returns.
		instance=this;
		UILang = (Map<String,String>) ClientSession.getObject("UILang");
		
		// The header height goes in as a raw headerDefaults attribute, so the header is created 30
		// pixels high.
		Map<String, Object> headerDefaults = new HashMap<String, Object>();
		Integer newHeight = 30;
		headerDefaults.put("height", newHeight);
		setAttribute("headerDefaults", headerDefaults, true);

		TabSet appTabSet = new TabSet();
		appTabSet.setTabBarPosition(Side.TOP);
		appTabSet.setWidth100();
		appTabSet.setHeight(480);
		

		// Each caption follows the same pattern: look up the key and use the German text when the
		// map has no entry for it.
		String label = UILang.get("ID000795");
		if(label==null){label = "Buchungsantrag";};
		Tab tTab1 = new Tab(label);
		
		AppFormBooking bookform = new AppFormBooking();
		tTab1.setPane(bookform);

		label = UILang.get("ID000796");
		if(label==null){label = "Abwesenheitsantrag";};
		Tab tTab2 = new Tab(label);
		
		AppFormAbsence absform = new AppFormAbsence();
		tTab2.setPane(absform);

		label = UILang.get("ID000753");
		if(label==null){label = "Buchungsstornierung";};
		Tab tTab3 = new Tab(label);
		
		AppFormBookCancel bookformcnc = new AppFormBookCancel();
		tTab3.setPane(bookformcnc);
		
		label = UILang.get("ID000797");
		if(label==null){label = "Stornierungsantrag";};
		Tab tTab4 = new Tab(label);
		
		AppFormAbsCancel absformcnc = new AppFormAbsCancel();
		tTab4.setPane(absformcnc);

		// Tabs appear in the order they are added: booking, absence, booking cancellation, then
		// cancellation request.
		appTabSet.addTab(tTab1);
		appTabSet.addTab(tTab2);
		appTabSet.addTab(tTab3);
		appTabSet.addTab(tTab4);
		
		label = UILang.get("BBADD");
		if(label==null){label = "Hinzufügen";};
		setTitle(label);
		// The window is 40 pixels taller than the 480-pixel tab set, which leaves room for the
		// header.
		setWidth(800);
		setHeight(520);
		setCanDragReposition(true);
		setCanDragResize(true);
		centerInPage();
		addCloseClickHandler(new CloseClickHandler() {

			@Override
			public void onCloseClick(CloseClickEvent event) {
				// Destroying rather than hiding discards the four forms, so showing the window
				// again needs a new instance.
				destroy();

			}
		});

		addItem(appTabSet);
	}

}
