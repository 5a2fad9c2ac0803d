/*
 * An empty tab set whose constructor ignores its persid argument.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.smartgwt.client.widgets.tab.TabSet;

public class ApplicationExtendedDataTabPane extends TabSet {

	public ApplicationExtendedDataTabPane(String persid) {
	}

}
