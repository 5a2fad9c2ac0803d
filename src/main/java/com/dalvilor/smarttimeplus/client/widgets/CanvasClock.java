/*
 * Shows a ticking clock, a grid of status-code buttons and a booking button inside a SmartGWT
 * canvas. The fields hours, minutes and seconds start from the server time or the browser clock.
 * startClock then advances them locally once a second and reloads them from the server every 300
 * ticks. fillFctList loads the status codes, lays out the buttons and adds the children, and
 * setButtonStatus tracks which button is chosen. The booking button sends the chosen code, or "0",
 * for the session user, shows the outcome, clears the choice and asks the main window to refresh
 * view 1 two seconds later.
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
import com.smartgwt.client.types.DragAppearance;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.SectionStack;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CanvasClock extends Canvas {
	/**
	 * Clock state shared by the timer and the server-time callbacks; the timer advances these
	 * fields and re-renders the label from them on each tick.
	 */
	int hours = 0;
	int minutes = 0;
	int seconds = 0;
	/**
	 * Last server time string, written by server replies and shown as is on a resync tick.
	 */
	String time = "00:00:00";
	private DBConnAsync rpc;
	private DragLabel clockLabel = new DragLabel();
	private DragLabel clockbottomLabel = new DragLabel();
	private SectionStack parent;
	private SmartTimePlus pMainWnd;
	/**
	 * Index into mcButton of the chosen status button, or -1 when none is chosen; the booking
	 * handler sends buttonStatuses at this index.
	 */
	int buttonselected=-1;
	IButton clockinoutButton = new IButton("Buchen");
	/**
	 * Status code per button slot; -1 marks a slot with no loaded code, and only slots holding a
	 * code above zero are added as children.
	 */
	int buttonStatuses[] = new int[]{-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
	IButton mcButton[] = new IButton[]{new IButton(),new IButton(),new IButton(),new IButton(),new IButton(),new IButton(),new IButton(),new IButton(),new IButton(),new IButton()};
	
	/**
	 * Translated UI texts by key; each lookup below falls back to a German literal when the key is
	 * missing.
	 */
	private Map<String,String> UILang = (Map<String, String>) ClientSession.getObject("UILang");

	/**
	 * Seeds the clock from the browser's local time and starts ticking after the current event
	 * finishes; no buttons, booking handler or RPC proxy are set up here.
	 */
	public CanvasClock(){
		DateTimeFormat mydate = DateTimeFormat.getFormat("HH:mm:ss");
		String time = mydate.format(new Date(System.currentTimeMillis()));
		clockLabel.setContents(time);
		String[] clockAr = time.split(":");
		hours=Integer.parseInt(clockAr[0]);
		minutes=Integer.parseInt(clockAr[1]);
		seconds=Integer.parseInt(clockAr[2]);
		Scheduler.get().scheduleDeferred(new Command(){
			public void execute(){
				startClock();
			}
		});
	}
	
	/**
	 * Full widget: loads the status buttons, asks the server for its time, wires the booking
	 * button and starts the clock.
	 */
	public CanvasClock(boolean offline,SectionStack parentss,SmartTimePlus mainWnd){
		fillFctList();
		parent=parentss;
		pMainWnd=mainWnd;
	    rpc = GWT.create(DBConn.class);
		AsyncCallback<String> callback = new AsyncCallback<String>(){

			@Override
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
			}

			@Override
			public void onSuccess(String result) {
				String[] clockAr = result.split(":");
				hours=Integer.parseInt(clockAr[0]);
				minutes=Integer.parseInt(clockAr[1]);
				seconds=Integer.parseInt(clockAr[2]);
				time=result;
				clockLabel.setContents(result);
			}
		};
		// The reply arrives asynchronously and overwrites the clock fields and label whenever it
		// comes.
		rpc.getServerTime(callback);
		setWidth100();
		clockLabel.setDragAppearance(DragAppearance.OUTLINE);
		clockbottomLabel.setDragAppearance(DragAppearance.OUTLINE);
		// Until the asynchronous reply arrives, hours keeps its initial 0, so the label and fields
		// are filled from the browser clock in the meantime.
		if (hours == 0){
			DateTimeFormat mydate = DateTimeFormat.getFormat("HH:mm:ss");
			String time = mydate.format(new Date(System.currentTimeMillis()));
			clockLabel.setContents(time);
			clockLabel.setStyleName("clockLabel");
			String[] clockAr = time.split(":");
			hours=Integer.parseInt(clockAr[0]);
			minutes=Integer.parseInt(clockAr[1]);
			seconds=Integer.parseInt(clockAr[2]);
		}
		
		clockLabel.setHeight(50);
		clockbottomLabel.setTop(50);
		clockbottomLabel.setHeight(150);
		String label = UILang.get("ID000744");
		if (label == null){
			label="Buchen";
		}
		clockinoutButton.setTitle(label);
		clockinoutButton.setHeight(30);
		clockinoutButton.setLeft(10);
		clockinoutButton.setWidth(205);
		// Books the chosen status code for the logged-in user: with no button chosen the code is
		// "0", otherwise for example buttonselected 1 holding status 5 sends "5".
		clockinoutButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				String code="0";
				if (buttonselected>=0){
					code = Integer.toString(buttonStatuses[buttonselected]);
				}
				rpc = GWT.create(DBConn.class);
				AsyncCallback<String> callback = new AsyncCallback<String>(){

					@Override
					public void onFailure(Throwable e) {
						String label = UILang.get("ST000869");
						if (label == null){
							label="Die Buchung konnte nicht übernommen werden!";
						}
						// The error message doubles as a translation key; an untranslated message
						// is shown as is.
						String thrownError = UILang.get(e.getMessage());
						if (thrownError == null) thrownError = e.getMessage();
						SC.say(label+"<BR>"+thrownError);
					}

					@Override
					public void onSuccess(String result) {
						// The server answers with this literal when a repeated booking is blocked;
						// any other reply counts as success.
						if (result.equals("Wiederholsperre.")){
							String label = UILang.get("ID000133");
							if (label == null){
								label="Wiederholungspause";
							}
							SC.say(label);
							parent.collapseSection(0);
							// Passing -1 removes the mark from the chosen button and resets
							// buttonselected to -1.
							setButtonStatus(-1);
							Timer timer = new Timer() {
								@Override
								public void run() {
									pMainWnd.UpdateView(1);
								}
							};
							// After 2000 ms the main window is asked to refresh view 1.
							timer.schedule(2000);

						}else{
							String label = UILang.get("ST000867");
							if (label == null){
								label="Die Buchung wurde übernommen!";
							}
							SC.say(label);
							parent.collapseSection(0);
							setButtonStatus(-1);
							Timer timer = new Timer() {
								@Override
								public void run() {
									pMainWnd.UpdateView(1);
								}
							};
							timer.schedule(2000);
						}
					}
				};
				rpc.putBookingMa((String) ClientSession.getObject("authuserid"), code, "", "",callback);
			}
		});
		
		Scheduler.get().scheduleDeferred(new Command(){
			public void execute(){
				startClock();
			}
		});
	}
	
	/**
	 * Same booking setup without a section stack or server-time request; the main window comes
	 * from SmartTimePlus.getInstance(), and parent stays null, so the collapse calls are guarded.
	 * startClock is not scheduled here.
	 */
	public CanvasClock(boolean offline){
		fillFctList();
		pMainWnd = SmartTimePlus.getInstance();
	    rpc = GWT.create(DBConn.class);
			
		setWidth100();
		clockLabel.setDragAppearance(DragAppearance.OUTLINE);
		clockbottomLabel.setDragAppearance(DragAppearance.OUTLINE);
		
		String label = UILang.get("ID000744");
		if (label == null){
			label="Buchen";
		}
		clockinoutButton.setTitle(label);
		clockinoutButton.setHeight(30);
		clockinoutButton.setLeft(10);
		clockinoutButton.setWidth(205);
		clockinoutButton.addClickHandler(new ClickHandler(){
			public void onClick(ClickEvent event) {
				String code="0";
				if (buttonselected>=0){
					code = Integer.toString(buttonStatuses[buttonselected]);
				}
				rpc = GWT.create(DBConn.class);
				AsyncCallback<String> callback = new AsyncCallback<String>(){

					@Override
					public void onFailure(Throwable e) {
						String label = UILang.get("ST000869");
						if (label == null){
							label="Die Buchung konnte nicht übernommen werden!";
						}
						String thrownError = UILang.get(e.getMessage());
						if (thrownError == null) thrownError = e.getMessage();
						SC.say(label+"<BR>"+thrownError);
					}

					@Override
					public void onSuccess(String result) {
						if (result.equals("Wiederholsperre.")){
							String label = UILang.get("ID000133");
							if (label == null){
								label="Wiederholungspause";
							}
							SC.say(label);
							if (parent != null){
								parent.collapseSection(0);
							}
							setButtonStatus(-1);
							Timer timer = new Timer() {
								@Override
								public void run() {
									pMainWnd.UpdateView(1);
								}
							};
							timer.schedule(2000);

						}else{
							String label = UILang.get("ST000867");
							if (label == null){
								label="Die Buchung wurde übernommen!";
							}
							SC.say(label);
							if (parent != null){
								parent.collapseSection(0);
							}
							setButtonStatus(-1);
							Timer timer = new Timer() {
								@Override
								public void run() {
									pMainWnd.UpdateView(1);
								}
							};
							timer.schedule(2000);
						}
					}
				};
				rpc.putBookingMa((String) ClientSession.getObject("authuserid"), code, "", "",callback);
			}
		});
	}
	
	/**
	 * Toggles the choice: choosing the chosen button again clears it, and choosing another moves
	 * the mark. Example: with buttonselected 2, a call with 2 gives -1 and no icon, a call with 4
	 * marks button 4, and a call with -1 clears any mark.
	 */
	void setButtonStatus(int selectButton){
		if (buttonselected>=0){
			mcButton[buttonselected].setIcon(null);
		}
		if (buttonselected==selectButton){
			buttonselected=-1;
		}else{
			buttonselected=selectButton;
			if (buttonselected>=0){
				mcButton[buttonselected].setIcon(SmartTimePlus.getInstance().layoutImgPath+"mark_button.png");
			}
		}
	}
	
	/**
	 * Ticks once a second with no stop. sync counts ticks: while it is below 300 the time advances
	 * locally, and at 300 it is reset and server time is requested.
	 */
	private void startClock(){
		new Timer(){
			int sync=0;
			boolean gotTime=false;
			@Override
			public void run(){
				if (sync<300){
					String zeroSeconds="";
					String zeroMinutes="";
					String zeroHours="";
					// Carries overflow up the fields: 23:59:59 becomes 00:00:00, and 10:59:59
					// becomes 11:00:00.
					if (seconds+1>=60){
						seconds=0;
	
					if (minutes+1>=60){
						minutes=0;
						seconds=0;
					if (hours+1>=24){
						hours=0;
						minutes=0;
						seconds=0;
					}else{
						hours++;
					}
					}else{
						minutes++;
					}
					}else{
						seconds++;
					}
					// Pads single digits, so 7:5:3 renders as 07:05:03.
					if(hours<10)zeroHours="0";
					if(minutes<10)zeroMinutes="0";
					if(seconds<10)zeroSeconds="0";
					clockLabel.setContents("<h2><i><span style='color:white;font-size: 2em;vertical-align: top;text-shadow: 5px 5px 5px #000000;font-weight:bold'>"+zeroHours+hours+":"+zeroMinutes+minutes+":"+zeroSeconds+seconds+"</span></i></h2>");
				}else{
					// resync with the server time every 300 ticks
					sync=0;
					// The reply sets gotTime and the clock fields; the following ticks render from
					// those fields.
					rpc = GWT.create(DBConn.class);
					AsyncCallback<String> callback = new AsyncCallback<String>(){

						@Override
						public void onFailure(Throwable e) {
							GWT.log(e.getMessage());
						}

						@Override
						public void onSuccess(String result) {
							gotTime=true;
							String[] clockAr = result.split(":");
							hours=Integer.parseInt(clockAr[0]);
							minutes=Integer.parseInt(clockAr[1]);
							seconds=Integer.parseInt(clockAr[2]);
							time=result;
						}
					};
					rpc.getServerTime(callback);
					// The request just sent answers later, so this check sees gotTime from an
					// earlier reply; when it is set, the raw server string is shown once and the
					// flag is cleared.
					if(gotTime)
					{
						clockLabel.setContents("<h2><i><span style='color:white;font-size: 2em;vertical-align: top;text-shadow: 5px 5px 5px #000000;font-weight:bold'>"+time+"</span></i></h2>");
						gotTime=false;
					}
				}
				// Runs on both branches, so after a resync sync is 1 and the next resync comes 300
				// ticks later.
				sync++;
			}
		}.scheduleRepeating(1000);

	}
	
	/**
	 * Requests the status codes and builds the layout when they arrive: the clock label, the
	 * buttons holding a code above zero, and the booking button below them. Each row is read as a
	 * code followed by a title.
	 */
	private void fillFctList(){
	    rpc = GWT.create(DBConn.class);
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>(){

			@Override
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				// The error message is used as the translation key for the error button.
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				int i=0;
				int x=10;
				int y=95;
				// Places buttons in two columns at x 10 and 115, starting at y 95 and moving down
				// 35 after every second button: buttons 0 and 1 share y 95, and button 2 goes to
				// 10,130.
				for (String[] row:result){
					mcButton[i].setWidth(98);
					mcButton[i].setHeight(30);
					// Copied to a final local so each click handler selects its own slot index.
					final int status = i;
					buttonStatuses[i]=Integer.parseInt(row[0]);
					mcButton[i].addClickHandler(new ClickHandler(){
						public void onClick(ClickEvent event) {
							setButtonStatus(status);
						}
					});
					mcButton[i].setLeft(x);
					mcButton[i].setRight(x+98);
					mcButton[i].setTop(y);
					mcButton[i].setTitle(row[1]);
					i++;
					
					// two buttons per row
					if( (i%2) == 0 )
					{
						x=10;
						y += 35;
					}
					else
					{
						x=115;
					}
				}
				
				// Slots without a row are hidden, and their status stays -1.
				while (i<10){
					mcButton[i].hide();
					i++;
				}
				addChild(clockLabel);
				int noButtons=0;
				for (i=0;i<10;i++){
					if (buttonStatuses[i]>0){
						addChild(mcButton[i]);
						noButtons++;
					}
				}
				// Puts the booking button below the last button row: with 3 buttons, 3/2 + 3%2 = 2
				// rows, so top is 105 + 70 = 175.
				clockinoutButton.setTop(105+35*((noButtons/2)+noButtons%2));
				addChild(clockinoutButton);
				setHeight100();
				setStyleName("scbbackcolor_"+SmartTimePlus.getInstance().usedlayout);
			}
		};
		rpc.getFctCodes(2,callback);
	}
	
	/**
	 * Full-width, 50-pixel-high centered label placed at the parent's top-left; it stays inside
	 * the parent and can't be dragged to a new place.
	 */
	public static class DragLabel extends Label{
		public DragLabel(){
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
}
