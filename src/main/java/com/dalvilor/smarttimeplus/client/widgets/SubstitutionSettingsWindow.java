/*
 * Builds a movable, resizable window that hosts a substitution settings view, titled from the
 * session's UI language map with a German default. getInstance hands out one shared window, and
 * closing it destroys the window.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.views.SubstitutionSettingsView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;

import java.util.Map;

public class SubstitutionSettingsWindow extends Window {
	private Map<String, String> UILang;
	private static SubstitutionSettingsWindow instance = null;

	public static SubstitutionSettingsWindow getInstance() {
		if (instance == null)
			instance = new SubstitutionSettingsWindow();
		return instance;
	}

	public SubstitutionSettingsWindow() {
		// Direct construction also becomes the shared instance, so the latest window built is the
		// one getInstance returns.
		instance = this;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		// get label
		String label = UILang.get("ID000772");
		if (label == null) {
			label = "Vertretung";
		}

		// set window title and properties
		String title = label;
		setTitle(title);
		setWidth(400);
		setHeight(320);
		setCanDragReposition(true);
		setCanDragResize(true);
		centerInPage();
		addCloseClickHandler(new CloseClickHandler() {
			public void onCloseClick(CloseClickEvent event) {
				// The close button destroys the window instead of only hiding it.
				destroy();
			}
		});
		SubstitutionSettingsView ssv = new SubstitutionSettingsView();
		addItem(ssv);

	}

}
