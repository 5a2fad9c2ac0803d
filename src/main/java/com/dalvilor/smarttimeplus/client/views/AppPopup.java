/*
 * Shows a list of text lines in an animated, auto-hiding popup, one label per line, stacked
 * vertically.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.List;

public class AppPopup extends PopupPanel {
	
	public AppPopup(List<String> content){
		// Passing true makes the popup auto-hide, so a click outside it closes it.
		super(true);
		this.setAnimationEnabled(true);
		this.setStyleName("stn-popup");
		VerticalPanel liste = new VerticalPanel();
        // An empty list leaves the panel empty.
        for(String line : content){
        	liste.add(new Label(line));
        }
        this.setWidget(liste);
	}

}
