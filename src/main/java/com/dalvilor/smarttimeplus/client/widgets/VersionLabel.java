package com.dalvilor.smarttimeplus.client.widgets;

import com.smartgwt.client.widgets.Label;

public class VersionLabel extends Label {

    
    /**
     * Label mit Copyright- und Versionsangabe.
     */
    public VersionLabel() {
        super();
        // The version and build text is hard-coded and must be edited here for each release.
        setContents("<span style=\"font-family:Verdana;font-size:0.65em;color:#666\";>"+"&copy"+" Example Time Systems Inc.<br>Version: 8.5<br>Release 1.1.2 Build 001</span>");
    }
    
    
    
}
