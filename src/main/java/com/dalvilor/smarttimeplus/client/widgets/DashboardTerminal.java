/*
 * Shows a dashboard tile for booking time with one button per function code, plus a final button
 * that sends the booking. The constructor asks the server for the function codes, and the form's
 * fields are only set once that reply arrives. Clicking a code button selects or deselects it
 * through setButtonStatus, which tracks one selection in buttonselected. The booking button sends
 * the selected code, or "0" when nothing is selected, then clears the selection and schedules a
 * view refresh.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.Map;

public class DashboardTerminal extends Canvas {
	private DBConnAsync rpc;
	@SuppressWarnings("unused")
	private SectionStack parent;
	@SuppressWarnings("unused")
	private SmartTimePlus pMainWnd;
	private DynamicForm termForm;
	@SuppressWarnings("unused")
	private ProjectTerminal pt;
	@SuppressWarnings("unused")
	private VLayout vL;
	/**
	 * Index into mcButton and buttonStatuses of the selected button, or -1 when none is selected.
	 */
	int buttonselected = -1;
	ButtonItem clockinoutButton = new ButtonItem("Buchen");
	/**
	 * Function code for each of the ten buttons, filled in by the server reply; entries left at -1
	 * have no row.
	 */
	int[] buttonStatuses = new int[] { -1,-1,-1,-1,-1,-1,-1,-1,-1,-1 } ;
	ButtonItem mcButton[] = new ButtonItem[]{ new ButtonItem(), 
												 new ButtonItem(), 
												 new ButtonItem(),
												 new ButtonItem(),
												 new ButtonItem(),
												 new ButtonItem(),
												 new ButtonItem(),
												 new ButtonItem(),
												 new ButtonItem(),
												 new ButtonItem() };
	/**
	 * Translation table for UI texts; each lookup below falls back to a built-in German text when
	 * a key is missing.
	 */
	private Map<String,String> UILang = ( Map<String,String> )ClientSession.getObject("UILang");
	
	public DashboardTerminal() {
		setWidth100();
		setMargin(12);
		setStyleName("dashboardTile_"+SmartTimePlus.getInstance().usedlayout);
		
		termForm = new DynamicForm();
		// Two columns: code buttons flow two per row because their start and end row flags are
		// off, and the booking button spans both columns.
		termForm.setNumCols(2);
		termForm.setMargin(3);
		termForm.setColWidths("*","*");
		termForm.setCellPadding(6);
		termForm.setAutoFocus(false);
		termForm.setWidth100();
		
		// Starts the asynchronous fetch; the booking button is set up below before the reply can
		// arrive and put it into the form.
		fillFctList();

		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
        String label = this.UILang.get("ID000744");
        if (label == null) label = "Buchen";
        clockinoutButton.setTitle(label);
        clockinoutButton.setHeight(30);
        clockinoutButton.setWidth("*");
        clockinoutButton.setColSpan(2);
        addChild(termForm);
		
		clockinoutButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Example: if button 3 is selected and its code is 12, "12" is sent; with no
				// selection "0" is sent.
				String code = "0";
				if (buttonselected >= 0)
					code = Integer.toString(buttonStatuses[buttonselected]);
				rpc = (DBConnAsync) GWT.create(DBConn.class);
		       	AsyncCallback <String> cb = new AsyncCallback<String>() {
					public void onFailure(Throwable e) {
				        String label = UILang.get("ST000869");
				        if (label == null) label = "Die Buchung konnte nicht übernommen werden!";
				        // The exception message is tried as a translation key first, so a server
				        // key is shown translated and anything else is shown as is.
				        String thrownError = UILang.get(e.getMessage());
				        if (thrownError == null) thrownError = e.getMessage();
				        SC.say(label+"<BR>" + thrownError);
					}

					public void onSuccess(String result) {
						// This exact reply marks a repeat lock; both branches then clear the
						// selection and refresh the main view after 2000 ms.
						if (result.equals("Wiederholsperre.")) {
					        String label = UILang.get("ID000133");
					        if (label == null) label = "Wiederholungspause";
					        SC.say(label);
		    				setButtonStatus(-1);
					        Timer timer = new Timer() {
					          public void run() { SmartTimePlus.getInstance().UpdateView(1); }
					        };
					        timer.schedule(2000);
						}
						else  {
					        String label = UILang.get("ST000867");
					        if (label == null) label = "Die Buchung wurde übernommen!";
					        SC.say(label);
		    				setButtonStatus(-1);
					        Timer timer = new Timer() {
					          public void run() { SmartTimePlus.getInstance().UpdateView(1); }
					        };
					        timer.schedule(2000);
						}
					}
		       	};
		       	String userid = (String)ClientSession.getObject("authuserid");
		       	rpc.putBookingMa(userid, code, "", "", cb);
			}
		});

	}
	
	/**
	 * Toggles the selection: it clears the mark on the current button, and passing the same index
	 * again leaves nothing selected. Example: with 2 selected, calling it with 2 gives -1, and
	 * calling it with 5 marks button 5 instead. Passing -1 just clears the selection.
	 */
	void setButtonStatus(int selectButton) {
		if (buttonselected>=0)
			mcButton[buttonselected].setIcon(null);
		if (buttonselected==selectButton)
			buttonselected = -1;
		else {
			buttonselected=selectButton;
			if (buttonselected>=0)
				mcButton[buttonselected].setIcon(SmartTimePlus.getInstance().layoutImgPath+"mark_button.png");
		}
	} 

	private void fillFctList() {
    	
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
    	AsyncCallback <ArrayList<String[]>> cb = new AsyncCallback<ArrayList<String[]>>() {
    		
    			public void onFailure(Throwable e) {
    				GWT.log(e.getMessage());
    		        String thrownError = UILang.get(e.getMessage());
    		        SmartTimePlus stp = SmartTimePlus.getInstance();
    		        stp.ShowErrorButton(thrownError);
    			}
    			
    			public void onSuccess(ArrayList<String[]> result) {
    				// Each row holds the function code in row[0] and the button title in row[1];
    				// row j fills button j.
    				int j=0;
    				for (String[] row : result) {
    					mcButton[j].setHeight(30);
    					// The index is copied into a local so the click handler keeps this
    					// button's own index.
    					int status=j;
	    				buttonStatuses[j] = Integer.parseInt(row[0]);
	    				mcButton[j].addClickHandler(new ClickHandler() {
							public void onClick(ClickEvent event) {
								setButtonStatus(status);
						   	}    					
	    				});	

	    				mcButton[j].setTitle(row[1]);

	    				mcButton[j].setStartRow(false);
	    				mcButton[j].setEndRow(false);
	    				mcButton[j].setWidth("*");
	    		    	j++;
    				}
					// Buttons without a row stay hidden.
					for (int i=j;i<10;i++) {
						mcButton[i].hide();
					}
					// Counts the codes above zero; the first that many buttons go into the form,
					// followed by the booking button. Example: three rows with codes 5, 7 and 9
					// give the fields b0, b1, b2 and the booking button.
					int noButtons = 0;

					for( int i=0; i<10; i++ ) {
						if (buttonStatuses[i]>0) {
							noButtons++;
						}
					}
					
					ButtonItem[] finalFields = new ButtonItem[noButtons+1];
					for (int i=0;i<noButtons; i++)
						finalFields[i] = mcButton[i];
					finalFields[noButtons] = clockinoutButton;

					termForm.setFields(finalFields); 
    			}
    			
    		};

       	rpc.getFctCodes(2,cb);
    }	
}
