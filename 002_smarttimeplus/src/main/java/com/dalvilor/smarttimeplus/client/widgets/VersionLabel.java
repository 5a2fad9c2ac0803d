package com.dalvilor.smarttimeplus.client.widgets;

import com.smartgwt.client.widgets.Label;

public class VersionLabel extends Label{
	
	//styling of SMARTTIME version label
	public VersionLabel(){
		
		// The text is set once here as inline-styled HTML, so changing it means editing this
		// string.
		setContents("<span style=\"font-family:Verdana;font-size:0.65em;color:#666\";>&copy Example Software Ltd<br>Version: 8.6<br>Release 1.0 Build 001</span>");
		
		
	}

}
