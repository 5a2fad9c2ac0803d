/*
 * Canvas subclass whose constructors only pass through to Canvas, with or without an ID.
 */
package com.dalvilor.smarttimeplus.client.widgets.rewrite;

import com.smartgwt.client.widgets.Canvas;

public class MainMenuItem extends Canvas{
		
	public MainMenuItem() {
		super();
	}

	public MainMenuItem(String ID) {
		super(ID);
	}
	
}
