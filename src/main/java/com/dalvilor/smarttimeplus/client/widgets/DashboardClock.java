/*
 * Shows a running HH:mm:ss clock in a label. The constructor seeds the hour, minute and second
 * counters from the browser time and defers startClock. startClock's timer advances the counters
 * once a second, carrying seconds into minutes and minutes into hours. It periodically replaces
 * them with the time from getServerTime.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.layout.SectionStack;

import java.util.Date;
import java.util.Map;

public class DashboardClock extends Canvas {

  /**
   * The displayed time; advanced on each local tick and overwritten by every successful server
   * sync.
   */
  int hours = 0;
  int minutes = 0;
  int seconds = 0;
  /**
   * Set only by a server sync; the constructor's local time variable shadows it.
   */
  String time = "00:00:00";

private DBConnAsync rpc;
  private DragLabel clockLabel = new DragLabel();
  private DragLabel clockbottomLabel = new DragLabel();
  private SectionStack parent;
  private SmartTimePlus pMainWnd;	//Parent Main Window
  private Map<String, String> UILang = (Map<String, String>) ClientSession.getObject("UILang");
  
  
  public DashboardClock() {
    setMaxHeight(120);

    DateTimeFormat mydate = DateTimeFormat.getFormat("HH:mm:ss");
    String time = mydate.format(new Date(System.currentTimeMillis()));
    clockLabel.setContents("<h2 class=\"dbClock\">" + time + "</h2>");
    String [] clockAr = time.split(":");
    hours = Integer.parseInt(clockAr[0]);
    minutes = Integer.parseInt(clockAr[1]);
    seconds = Integer.parseInt(clockAr[2]);

    // Deferred so the timer starts after the constructor has added and drawn the label.
    Scheduler.get().scheduleDeferred(new Command() {

      public void execute() {
        startClock();
      }

    });
    
    addChild(clockLabel);      
    draw();
  }

		/**
		 * Full-width, 50-pixel, centered label with dragging turned off, used for the clock text.
		 */
		public static class DragLabel extends Label {
			public DragLabel() {
				setTop(0);
				setLeft(0); 
				setWidth100();
				setContents("");
				setHeight(50);
				setAlign(Alignment.CENTER);
				setPadding(0);
				setShowEdges(false);
				setKeepInParentRect(true);
				setCanDragReposition(false);
			}
		}
  
  private void startClock() {
	
	  Timer t = new Timer() {
	    // Ticks with sync 0 to 59 count locally; at 60 the tick syncs instead and sync becomes 1.
	    // The first sync is on tick 61, then every 60th tick.
	    int sync = 0;
	      @Override
	      public void run() {
	    	    if (sync < 60) {
		          String zeroSeconds = "";
		          String zeroMinutes = "";
		          String zeroHours = "";		    	  
		    	  // Carries ripple upward, e.g. 12:59:59 becomes 13:00:00 and 23:59:59 wraps to
		    	  // 00:00:00.
		    	  if ((seconds + 1) >= 60) {
		    		  seconds = 0;
		    		  if ((minutes + 1) >= 60) {
		    			  minutes = 0;
		    			  seconds = 0;
		    			  if ((hours + 1) >= 24) {
		    				  hours = 0;
		    				  minutes = 0;
		    				  seconds = 0;
		    			  }
		    			  else {
		    				  hours++;
		    			  }
		    		  } else {
		    			  minutes++;
		    		  }
		    	  } else {
		    		  seconds++;
		    	  }

		          // Single digits get a leading zero, e.g. 9 shows as "09".
		          if (hours < 10) {
		            zeroHours = "0";
		          }
		          if (minutes < 10) {
		            zeroMinutes = "0";
		          }
		          if (seconds < 10) {
		        	    zeroSeconds = "0";
		          }
		        clockLabel.setContents("<h2 class=\"dbClock\">" + zeroHours + hours + ":" + zeroMinutes + minutes 
		            + ":" + zeroSeconds + seconds + "</h2>");	  
	    	    } else {
	    	    	// Resynchronise with the server time once a minute
	    	    	sync = 0;
	    	 	    rpc = (DBConnAsync) GWT.create(DBConn.class);
	    		    // The reply must be "H:M:S" with three integer parts. A failure is only
	    		    // logged, and local counting resumes on the next tick.
	    		    AsyncCallback<String> callback = new AsyncCallback<String>() {
	    		      public void onFailure(Throwable e) 
	    		           { 
	    		            GWT.log(e.getMessage());
	    		           } 


	    		      @Override
	    		      public void onSuccess(String result) 
	    		           {
				          String [] clockAr = result.split(":");
				          hours = Integer.parseInt(clockAr[0]);
				          minutes = Integer.parseInt(clockAr[1]);
				          seconds = Integer.parseInt(clockAr[2]);
				          time = result;
				          clockLabel.setContents("<h2 class=\"dbClock\">" + time + "</h2>");
	    		       }
	    		     };
	    		     
	    		     rpc.getServerTime(callback);
	    	    }
	    	    sync++;
	      	    
	      }
	    };

	  // Fires every 1000 ms.
	  t.scheduleRepeating(1000);
	}

}
