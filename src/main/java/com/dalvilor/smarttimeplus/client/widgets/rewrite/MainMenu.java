/*
 * Canvas subclass whose constructors pass straight through to Canvas, with optional ID.
 */
package com.dalvilor.smarttimeplus.client.widgets.rewrite;

import com.smartgwt.client.widgets.Canvas;

public class MainMenu extends Canvas{
		
	public MainMenu() {
		super();
	}

	public MainMenu(String ID) {
		super(ID);
	}
	
}
