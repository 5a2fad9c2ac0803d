/*
 * A centred label with a two-pixel border in the given colour on a white background.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Label;

public class SummaryField extends Label {
	
	public SummaryField(){
		
	}
	
	public SummaryField(String name, int counter, String color){
		setAlign(Alignment.CENTER);
		setBorder("2px solid " + color);
		setBackgroundColor("#ffffff");
	}

}
