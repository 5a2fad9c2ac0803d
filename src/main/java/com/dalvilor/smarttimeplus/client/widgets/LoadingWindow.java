/*
 * Shows a small dialog with a loading image and no header, then hides it again by itself. The
 * constructor draws it and hides it. ShowWindow shows it and starts a timer that hides it three
 * seconds later.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.user.client.Timer;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.widgets.Dialog;

public class LoadingWindow extends Dialog {
	
	private static LoadingWindow instance	= null;
	
	private Timer timeoutTimer	= null;
	
	/**
	 * Static factory method
	 * 
	 * @return LoadingWindow
	 */
	public static LoadingWindow getInstance() {
		if (instance == null)
			instance = new LoadingWindow();
		
		return instance;
	}

	public LoadingWindow() {
		instance	= this;
		
		this.setWidth(60);
		this.setHeight(10);
		this.setOverflow(Overflow.HIDDEN);
		this.setShowHeader(false);
		this.setShowStatusBar(false);
		this.setLayoutMargin(0);
	    this.setAutoSize(true);
	    this.setStyleName("loader");
	    this.setMessage("<img src=\"images/stp_light/ajax-loader.gif\"/>");
	    this.draw();
	    this.hide();
	}
	
	public void ShowWindow() {
		this.show();
		
		StartTimeoutTimer();
	}
	
	void StartTimeoutTimer() {
		// Cancelling the earlier timer stops it from hiding the window early, so each call
		// restarts the countdown.
		if (timeoutTimer != null)
			timeoutTimer.cancel();
		
		// The timer is scheduled to repeat every 3000 ms, but run cancels it after the first hide,
		// so it fires once.
		Timer t = new Timer() {

	        public void run() {
	        	LoadingWindow.this.hide();
	        	this.cancel();
	        }
	    };

	    // Schedule the timer
	    t.scheduleRepeating(3000);
	    timeoutTimer = t;
		
	}

}
