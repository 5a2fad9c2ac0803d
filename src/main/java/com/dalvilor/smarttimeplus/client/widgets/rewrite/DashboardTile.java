/*
 * Canvas subclass whose constructors only pass through to Canvas, with or without an ID.
 */
package com.dalvilor.smarttimeplus.client.widgets.rewrite;

import com.smartgwt.client.widgets.Canvas;

public class DashboardTile extends Canvas{
	
	public DashboardTile() {
		super();
	}

	public DashboardTile(String ID) {
		super(ID);
	}

	
}
