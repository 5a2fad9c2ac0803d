/*
 * Boots the browser client, restores or validates the login session, and then builds the main
 * screen: a top tool strip, a side menu and a closable tab set holding the views. The startup
 * chain is a series of asynchronous calls: onModuleLoad, then setupGUI, then either
 * initUInotlogged (login mask) or initSession, then getUser, then initLanguage, then LoadMainView.
 * Each step starts the next only from its success callback. Once the screen exists, the On*
 * methods open a tab or reuse an existing one, matched by its fixed ID. UpdateView and the
 * tab-selected handler share the refreshview flags so that hidden tabs are refreshed lazily when
 * they are next selected. A repeating timer keeps the server session alive, and OnLogout clears
 * the listed cookies and reloads the page.
 */
package com.dalvilor.smarttimeplus.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.UmbrellaException;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.InvocationException;
import com.google.gwt.user.client.ui.RootPanel;
import com.dalvilor.smarttimeplus.client.views.ApplicationView;
import com.dalvilor.smarttimeplus.client.views.BalanceView;
import com.dalvilor.smarttimeplus.client.views.CorrectionAssistantView;
import com.dalvilor.smarttimeplus.client.views.CostOVView;
import com.dalvilor.smarttimeplus.client.views.Dashboard;
import com.dalvilor.smarttimeplus.client.views.LoginMask;
import com.dalvilor.smarttimeplus.client.views.MonthOVView;
import com.dalvilor.smarttimeplus.client.views.MonthlyPlanner;
import com.dalvilor.smarttimeplus.client.views.ProjectReportOVView;
import com.dalvilor.smarttimeplus.client.views.ReportListView;
import com.dalvilor.smarttimeplus.client.views.ReportView;
import com.dalvilor.smarttimeplus.client.views.SettingsView;
import com.dalvilor.smarttimeplus.client.views.StatusColumnView;
import com.dalvilor.smarttimeplus.client.views.StatusView;
import com.dalvilor.smarttimeplus.client.views.YearOVView;
import com.dalvilor.smarttimeplus.client.widgets.MainMenu;
import com.dalvilor.smarttimeplus.client.widgets.ReportGrid;
import com.dalvilor.smarttimeplus.shared.AppException;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.TabBarControls;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.FocusChangedEvent;
import com.smartgwt.client.widgets.events.FocusChangedHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.Layout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides the application viewport.
 * Uses the Canvas.ID convention for IDs of SmartGWT components.
 * MDI tab set.
 */

public class SmartTimePlus implements EntryPoint {

	/**
	 * Handles the result of a logout request: on success all session cookies
	 * are removed and the page is reloaded.
	 */
	private class LogHandler<T> implements AsyncCallback<Boolean> {

		/**
		 * Rethrows the received exception so that the catch clauses below can pick a message by
		 * exception type; only an AppException can show a specific text.
		 */
		public void onFailure(Throwable ex) {
			try {
	            throw ex;
	          } catch (IncompatibleRemoteServiceException e) {
	            // this client is not compatible with the server
	            SC.say("Fallback error message. See errorlog for details.");
	          } catch (InvocationException e) {
	            // the call didn't complete cleanly
	            SC.say("Fallback error message. See errorlog for details.");
	          } catch (AppException e) {
				// The AppException message is used as a key into the UI text map; the map stays
				// null until LoadMainView has run, so a failure before that always shows the
				// fallback text.
				String thrownError = UILang != null ? UILang.get(e.getMessage()) : null;
				if (thrownError != null && !thrownError.isEmpty()) {
					SC.say(thrownError);
				} else {
					SC.say("Fallback error message. See errorlog for details.");
				}
	          } catch (Throwable e) {
	            // last resort -- a very unexpected exception
	            SC.say("Fallback error message. See errorlog for details.");
	          }
		}

		public void onSuccess(Boolean result) {
			// A false result leaves cookies and page untouched, so the user stays on the current
			// screen.
			if (result) {
				String[] cookies = new String[] {"ncsidv7", "ncusid", "ncidarray", "ncid", "ncusname", "rgstr", "timezone", "itfc", "lang", "pce", "emd", "eod", 
						"ece", "editStart","sgroup","lgid", "dpplan","pterm"};
				for (String cookie : cookies) {
					// Cookies are removed with path "/", so only cookies set on the root path are
					// cleared by this loop.
					Cookies.removeCookie(cookie, "/");
				}
				// Reloading restarts the module from onModuleLoad; with the user-id cookie gone,
				// setupGUI then has to ask the server to validate the session.
				Window.Location.reload();
			}
		}
	}
	


	/**
	 * Holds every opened view as a tab; the Create* and On* methods look tabs up by ID here, so
	 * each tab ID must stay unique.
	 */
	public TabSet mainTabSet;
	private HLayout topPane;
	private HLayout leftSuperPane;
	private Canvas centerPane;

	/**
	 * Hidden at start and shown by ShowErrorButton; clicking it displays the stored errorMessage.
	 */
	public ImgButton errorButton = new ImgButton();	
	/**
	 * One-shot auto-hide for the error button; ShowErrorButton schedules it and run() hides the
	 * button again.
	 */
	Timer timerErrorButton = new Timer() {
		public void run() {
			errorButton.hide();
			cancel();
		}
	};
	public String errorMessage;
	private DBConnAsync rpc;
	private SessionMngAsync rps;
	public boolean filteron = false;
	public boolean nostatswitch = false;
	/**
	 * Read from a cookie when the object is created and may be null; onModuleLoad replaces null
	 * with a default.
	 */
	public String usedlayout = Cookies.getCookie("nclayout");
	public String statusLayout = Cookies.getCookie("statuslayout");
	/**
	 * If the layout cookie is missing, this initializer yields "stp_null/"; onModuleLoad
	 * recomputes the path after defaulting usedlayout.
	 */
	public String layoutImgPath = "stp_"+usedlayout+"/";	
	MonthOVView monthovview = null;
	CorrectionAssistantView correctionview = null;	
	YearOVView yearovview = new YearOVView();
	StatusColumnView statuscview = new StatusColumnView(this);
	StatusView statusview = new StatusView(this);
	BalanceView balanceview = new BalanceView(this);	
	Dashboard dashboard;
	SettingsView settingsview = null;
	CostOVView costview = null;
	ReportListView repview = null;
	ProjectReportOVView projov = null;
	/**
	 * Singleton handle; initSession assigns the entry-point object here, so later getInstance
	 * calls return the instance GWT started.
	 */
	private static SmartTimePlus instance = null;
	/**
	 * UI text map keyed by text ID; copied from ClientSession in LoadMainView and null before
	 * then, which is why the early error handlers check it for null.
	 */
	private Map<String, String> UILang = null;
	private Logger logger = Logger.getLogger("");
	
	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static SmartTimePlus getInstance() {
		if (instance == null) {
			instance = new SmartTimePlus();
		}
		return instance;
	}

	public ArrayList<String> myholidays;
	/**
	 * Stale flags read by the tab-selected handler: index 0 month overview, 1 year overview, 2
	 * status table, 3 dashboard, 4 balance table.
	 */
	public boolean[] refreshview = new boolean[5];

	/**
	 * This is the entry point method.
	 */
	public void onModuleLoad() {
		// layout setup. 
		if (usedlayout == null) {
			// A missing layout cookie falls back to the "light" style set, which also drives the
			// image path and style names.
			usedlayout = "light";	
		}

		// A missing cookie selects the column status view; the status switches below also send any
		// value other than "square" to the column view.
		if (statusLayout == null) {
			statusLayout = "column";	
		}		
		// Recomputed after defaulting, so images always resolve under a real layout folder.
		layoutImgPath = "stp_"+usedlayout+"/";
		// Logs uncaught exceptions
		GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {

			public void onUncaughtException(Throwable e) {
				// Event dispatch can wrap the real exception in an UmbrellaException; unwrapping
				// logs the actual cause instead of the wrapper.
				Throwable cause = unwrap(e);
				logger.log(Level.SEVERE, "Ex caught!", cause);
			}

			public Throwable unwrap(Throwable e) {
				if(e instanceof UmbrellaException) {
					UmbrellaException ue = (UmbrellaException) e;
					// Only an umbrella with exactly one cause is unwrapped, recursively; one with
					// several causes is logged as it stands, so none of them is lost.
					if (ue.getCauses().size() == 1) {
						return unwrap(ue.getCauses().iterator().next());
					}
				}
				return e;
			}
		});

		setupGUI();
	}



	private void setupGUI() {
		Cookies.getCookie("ncsidv7");
		// A user-id cookie, when present, marks a login that was already authenticated, and it
		// lets the client skip the server session check.
		String upersid = Cookies.getCookie("ncusid");

		if (upersid == null) {
			rps = GWT.create(SessionMng.class);
			AsyncCallback<String> callback = new AsyncCallback<String>() {
				public void onFailure(Throwable e) {
					initUInotlogged();
					GWT.log(e.getMessage());                
				}

				// A null result means the server has no valid session for this browser, so the
				// login mask is shown; a failed call also ends at the login mask.
				public void onSuccess(String result) {
					if (result == null) {
						initUInotlogged();
					} else {
						ClientSession.addObject("authuserid", result);
						// The cookie is deleted once its value has been copied into ClientSession,
						// so a reload cannot reuse it.
						Cookies.removeCookie("ncusid");
						initSession();

					}
				}
			};

			rps.validateSession(callback);
		} else {
			// Marks this session as coming from the cookie path, before initSession loads the
			// user.
			ClientSession.addObject("crdauth", "1");   
			ClientSession.addObject("authuserid", upersid);
			Cookies.removeCookie("ncusid");
			initSession();
		}
	}

	public void initUInotlogged() {


		// Clears stored sessions without waiting; the empty success callback means the login mask
		// does not depend on this call finishing.
		rps = GWT.create(SessionMng.class);
		AsyncCallback<Boolean> callbackS = new AsyncCallback<Boolean>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());                
			}

			public void onSuccess(Boolean result) {

			}
		};

		rps.clearSessionsInDB(callbackS);

		rpc = GWT.create(DBConn.class);

		// Loads default values for the login mask; the mask is built only after they arrive.
		AsyncCallback<String[]> callback = new AsyncCallback<String[]>() {
			public void onFailure(Throwable e) {
				// send the error message to console
				GWT.log(e.getMessage());
				// On this path UILang has not been filled in yet, so in practice the fallback text
				// is what gets shown.
				String thrownError = UILang != null ? UILang.get(e.getMessage()) : null;
				if (thrownError == null || thrownError.isEmpty()) { 
					thrownError = "Fallback error message. See errorlog for details.";
				} 
				SC.say(thrownError);
			}

			public void onSuccess(String[] result) {
				Canvas localmain = new Canvas();
				localmain.setWidth100();
				localmain.setHeight100();
				// The login canvas takes the same layout style as the main screen.
				localmain.setStyleName("stp_" + usedlayout);
				String value = Window.Location.getParameter("crdauth");
				LoginMask logmask;
				// When a "crdauth" URL parameter is present, the mask is built with the extra true
				// flag; otherwise the one-argument constructor is used.
				if (value != null) {
				logmask = new LoginMask(result, true);
				} else {
					logmask = new LoginMask(result);
				}
				localmain.addChild(logmask);	
				// The login mask is drawn on a standalone canvas, not inside the main layout,
				// which does not exist yet.
				localmain.draw();	
			}
		};
		rpc.getDefaults(callback);
	}


	public void  initSession () {   

		// set global vars for calling class
		instance = this;

		// The user id comes either from the cookie or from validateSession, both stored in
		// ClientSession before this call.
		String maid = (String) ClientSession.getObject("authuserid");  
		// An empty id cannot identify a user, so the session is ended through OnLogout instead of
		// loading a user.
		if (!maid.isEmpty()) {
			rpc = GWT.create(DBConn.class);
			AsyncCallback<User> callback = new AsyncCallback<User>() {
				// If the user cannot be loaded, the session is destroyed and the page reloads to
				// the login state.
				public void onFailure(Throwable e) {
					OnLogout();
				}
				public void onSuccess(User result) {
					// The login id and the current id start equal; OnNameChanged later changes
					// only currentuserid, so views can show another person while authuserid keeps
					// the logged-in user.
					ClientSession.addObject("authuser", result);
					ClientSession.addObject("authuserid", result.getMAID());
					ClientSession.addObject("currentuserid", result.getMAID());
					ClientSession.addObject("currentusername", Cookies.getCookie("ncusname"));
					// The three calls run in parallel with no order among them; only initLanguage
					// leads on to building the main view.
					resetSubstitutionRights(result.getMAID());
					initEnvVars();
					initLanguage();
				}
			};
			// The language cookie is passed along with the id when the user is loaded.
			rpc.getUser(maid, Cookies.getCookie("lgid"), callback);
		} else {
			OnLogout();
		}


	}
	private void initEnvVars() {
		rpc = GWT.create(DBConn.class);
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			public void onFailure(Throwable e) {
				// send the error message to console
				GWT.log(e.getMessage());
				String thrownError = UILang != null ? UILang.get(e.getMessage()) : null;
				if (thrownError == null || thrownError.isEmpty()) { 
					thrownError = "Fallback error message. See errorlog for details.";
				} 
				SC.say(thrownError);
			}

			public void onSuccess(Boolean result) {
				// The server flag is stored as returned; nothing in this class waits for it before
				// building views.
				nostatswitch = result; 
			}
		};
		rpc.getEnvVars(callback);

	}

	/**
	 * Replaces myholidays with the free days of the given person and year once the call returns;
	 * until then the field keeps its earlier value, which may be null.
	 */
	public void loadHolidays(String maid, String year) {
		rpc = GWT.create(DBConn.class);
		AsyncCallback<ArrayList<String>> callback = new AsyncCallback<ArrayList<String>>() {
			public void onFailure(Throwable e) {
				// send the error message to console
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				if (thrownError == null || thrownError.isEmpty()) { 
					thrownError = "Fallback error message. See errorlog for details.";
				} 
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(ArrayList<String> result) {
				myholidays = result;
			}
		};
		rpc.getfreeDays(maid, year, callback);		
	}


	/**
	 * Loads the UI language texts, then the holidays of the current year
	 * and the main view.
	 */
	public void initLanguage()
	{
		String lang = Cookies.getCookie("lang");
		rpc = GWT.create(DBConn.class);
		AsyncCallback<Map<String,String>> callback = new AsyncCallback<Map<String,String>>() {
			public void onFailure(Throwable e) {
				// send the error message to console
				GWT.log(e.getMessage());
				String thrownError = UILang != null ? UILang.get(e.getMessage()) : null;
				if (thrownError == null || thrownError.isEmpty()) { 
					thrownError = "Fallback error message. See errorlog for details.";
				} 
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(Map<String,String> result) {
				// The text map has to be in ClientSession before LoadMainView, because
				// LoadMainView reads it from there into UILang.
				ClientSession.addObject("UILang", result);
				String maid = (String) ClientSession.getObject("authuserid");
				Date currtime = new Date();
				// Only the current calendar year's holidays are loaded at startup, as a four-digit
				// year string.
				String year = DateTimeFormat.getFormat("yyyy").format(currtime);
				loadHolidays(maid, year);
				// The holiday request is not awaited, so the main view may be built before
				// myholidays is set.
				LoadMainView();
			}
		};
		rpc.getUILang(lang, callback);

	}

	public void resetSubstitutionRights(String persid) {
		rpc = GWT.create(DBConn.class);
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			public void onFailure(Throwable e) {
				// send the error message to console
				GWT.log(e.getMessage());
				String thrownError = UILang != null ? UILang.get(e.getMessage()) : null;
				if (thrownError == null || thrownError.isEmpty()) { 
					thrownError = "Fallback error message. See errorlog for details.";
				} 
				SC.say(thrownError);
			}

			public void onSuccess(Boolean result) {
			}
		};
		rpc.resetSubRights(persid, callback);		
	}
	private void startSessionTimer() {

		// Runs every five minutes (5 * 60 * 1000 = 300000 ms), from LoadMainView, for as long as
		// the page stays open.
		final Timer time = new Timer() {

			public void run() {
				//execute the Session update == extend session
				rps = GWT.create(SessionMng.class);
				// Relies on initSession having stored the User under "authuser" before the main
				// view started this timer.
				User user = (User)ClientSession.getObject("authuser");
				AsyncCallback<Boolean> session = new AsyncCallback<Boolean>() {
					public void onFailure(Throwable e) {
						GWT.log(e.getMessage());

					}

					public void onSuccess(Boolean result) {
						// A false reply means the server no longer accepts the session, so the
						// user is logged out; a failed call is only logged.
						if (!result) {

							OnLogout();
						}
					}
				};
				rps.updateSessionInDB(user.getLoginName(), session);

			}
		};
		time.scheduleRepeating(5 * 60 * 1000);


	}

	public void LoadMainView() {   
		// Copies the text map loaded by initLanguage; every Create* method after this uses
		// UILang.get for tab titles.
		UILang = (Map<String,String>)ClientSession.getObject("UILang");

		dashboard = new Dashboard(this);

		// Anonymous subclass with an instance initializer, so the ID is set while the layout is
		// being constructed.
		final VLayout main = new VLayout() {{
			setID("nc_Smarttimeplus_1_0");

		}};
		main.addFocusChangedHandler(new FocusChangedHandler() {

			@Override
			public void onFocusChanged(FocusChangedEvent event) {
				if(event.getHasFocus()){
					GWT.log("Gained Focus");
				} else {
					GWT.log("Lost Focus");
				}
			}
		});
		ToolStrip topBar = new ToolStrip();
		topBar.setHeight(33);    
		topBar.setWidth100();
		topBar.setStyleName("stp_" + usedlayout); 
		topBar.addSpacer(6); 

		ImgButton sgwtHomeButton = new ImgButton();
		// initSession has already set instance to this object, so getInstance() here returns the
		// current layout path.
		sgwtHomeButton.setSrc(getInstance().layoutImgPath + "stp7.png");
		sgwtHomeButton.setWidth(24);
		sgwtHomeButton.setHeight(24);
		sgwtHomeButton.setPrompt("smart time plus webclient");
		sgwtHomeButton.setHoverStyle("interactImageHover");
		sgwtHomeButton.setShowRollOver(false);
		sgwtHomeButton.setShowDownIcon(false);
		sgwtHomeButton.setShowDown(false);
		sgwtHomeButton.addClickHandler(new ClickHandler() {
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {

				// Opens the vendor page in a browser window named "sgwt", reusing it on later
				// clicks.
				Window.open("http://www.vendor.example", "sgwt", null);

			}
		});
		topBar.addMember(sgwtHomeButton);
		topBar.addSpacer(6);
		Label title = new Label("smart time plus");
		title.setStyleName("stpTitle_"+usedlayout);
		title.setWidth(160);
		topBar.addMember(title);
		// The fill pushes the following error and logout buttons to the right edge of the bar.
		topBar.addFill();

		ImgButton logOutButton = new ImgButton();
		logOutButton.setWidth(24);
		logOutButton.setHeight(24);
		logOutButton.setSrc(getInstance().layoutImgPath + "logout.png");
		logOutButton.setShowFocused(false);
		logOutButton.setShowFocusedIcon(false);
		logOutButton.setPrompt("Logout");
		logOutButton.setHoverWidth(110);
		logOutButton.addClickHandler(new ClickHandler() {
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				OnLogout();

			}
		});

		errorButton.setWidth(16);
		errorButton.setHeight(16);
		errorButton.setSrc(getInstance().layoutImgPath + "exclamation.png");
		errorButton.setShowFocused(false);
		errorButton.setShowFocusedIcon(false);
		errorButton.setShowRollOver(false);
		errorButton.setPrompt("Exceptions");
		errorButton.setHoverWidth(110);
		errorButton.addClickHandler(new ClickHandler() {
			public void onClick(com.smartgwt.client.widgets.events.ClickEvent event) {
				SC.say(errorMessage);
			}
		});

		// Hidden until ShowErrorButton reports a failure.
		errorButton.hide();
		topBar.addMember(errorButton);
		topBar.addSpacer(40);
		topBar.addMember(logOutButton);
		topBar.addSpacer(10);

		main.setWidth100();
		main.setHeight100();		
		final VLayout featureExplorer = new VLayout();   
		featureExplorer.setLayoutMargin(5);
		featureExplorer.setWidth100();	
		featureExplorer.setHeight100();


		// vertical organization of components
		topPane = new HLayout();
		topPane.setHeight100();
		topPane.setOverflow(Overflow.HIDDEN);		

		leftSuperPane = new HLayout();

		mainTabSet = new TabSet();
		mainTabSet.setPaneMargin(0);
		Layout paneContainerProperties = new Layout();	
		paneContainerProperties.setLayoutMargin(0);
		paneContainerProperties.setLayoutTopMargin(0);
		mainTabSet.setShowEdges(false);
		mainTabSet.setPaneContainerProperties(paneContainerProperties);
		mainTabSet.setWidth100();
		mainTabSet.setHeight100();
		// refresh views that were marked as outdated when their tab gets selected
		mainTabSet.addTabSelectedHandler(new TabSelectedHandler() {	
			
			public void onTabSelected(TabSelectedEvent event) {
				String statusLayout;
				Tab selectedTab = event.getTab();
				String tabid = selectedTab.getID();
				// A stale month overview is reloaded from the first of the month of its stored
				// date: the first six characters are kept and "01" is appended.
				if (tabid.equals("monthov_tab") && refreshview[0]) {
					monthovview.UpdateAllGrids(monthovview.mogriddata.date.substring(0, 6)+"01");
				}	
				if (tabid.equals("yearov_tab") && refreshview[1]) {
					yearovview.UpdateView();
				}
				if (tabid.equals("statusov_tab") && refreshview[2]) {					
					statusLayout = SmartTimePlus.this.statusLayout;
					// Only a value whose hash matches the case constant and that equals "square"
					// updates the square view; every other value, including hash collisions,
					// updates the column view.
					switch (statusLayout.hashCode()) {
					case -894674659: // "square"
						if (!statusLayout.equals("square")) {
							statuscview.UpdateView();
						} else {
							statusview.UpdateView();
						}
						break;
					default:
						statuscview.UpdateView();						
						break;
					}					
				}
				if (tabid.equals("dashboard_tab") && refreshview[3]) {
					dashboard.UpdateStatuses();
				}
				if (tabid.equals("balanceov_tab") && refreshview[4]) {
					balanceview.UpdateView();
				}
				// A tab can carry its own history token; otherwise the tab ID becomes the token.
				// Passing false records the entry without firing a history event.
				String historyToken = selectedTab.getAttribute("historyToken");
				if (historyToken != null) {
					History.newItem(historyToken, false);
				} else {
					History.newItem(tabid, false);
				}
			}       
		});

		LayoutSpacer layoutSpacer = new LayoutSpacer();
		layoutSpacer.setWidth(5);
		// Scroll and picker controls keep every tab reachable when many tabs are open; the spacer
		// adds 5 pixels after them.
		mainTabSet.setTabBarControls(TabBarControls.TAB_SCROLLER, TabBarControls.TAB_PICKER, layoutSpacer);
		mainTabSet.setTabBarThickness(40);
		HLayout mainPanel = new HLayout();
		mainPanel.setHeight100();
		mainPanel.setWidth100();	


		topPane.addMember(leftSuperPane);
		featureExplorer.addMember(topPane);



		main.addMember(featureExplorer);
		// Below 1024 by 768 pixels the layout stops shrinking.
		main.setMinHeight(768);
		main.setMinWidth(1024);

		// The notice is added only when the Firebug debugger is detected.
		if (SC.hasFirebug()) {
			Label label = new Label();
			label.setWidth100();
			label.setHeight(50);
			label.setValign(VerticalAlignment.CENTER);
			label.setAlign(Alignment.CENTER);
			label.setContents(
					"Firebug can make the Showcase run slow. For the best performance, we suggest disabling "
							+ "Firebug for this site.");

			com.smartgwt.client.widgets.Window fbWindow = new com.smartgwt.client.widgets.Window();
			fbWindow.setTitle("Firebug Detected");
			fbWindow.setWidth100();
			fbWindow.setHeight(80);
			fbWindow.addItem(label);
			fbWindow.setRedrawOnResize(true);
			main.addMember(fbWindow);
		}

		main.setStyleName("mainbackcolor_"+usedlayout);
		// The main layout is drawn before the menu and tab set are added to leftSuperPane; members
		// added to a drawn layout are drawn as they are added.
		main.draw();

		// Removes the loading element from the page, if it exists, once the real UI is on screen.
		RootPanel p = RootPanel.get("loadingWrapper");

		if (p != null) {
			RootPanel.getBodyElement().removeChild(p.getElement());
		}
		MainMenu mainmenu = new MainMenu(this);
		mainmenu.setWidth(250);
		leftSuperPane.addMember(mainmenu);
		leftSuperPane.addMember(mainTabSet);
		
		// The session timer starts only after the screen exists, because it reads the User stored
		// by initSession.
		startSessionTimer();
		// The dashboard is the tab opened on startup.
		OnDashboard();		
	}

	/**
	 * Changes the displayed person without touching the login identity, then refreshes views as
	 * update kind 0.
	 */
	public void OnNameChanged(String currentuserid) {
		ClientSession.addObject("currentuserid",currentuserid);
		UpdateView(0);
	}
	public void OnNameChanged(String currentuserid, String currentusername) {
		ClientSession.addObject("currentuserid",currentuserid);
		ClientSession.addObject("currentusername",currentusername);
		UpdateView(0);
	}
	/**
	 * Kind 0 follows a change of displayed person and kind 1 a change to the current person's
	 * data: open tabs that may be stale are flagged, and the selected tab is refreshed at once.
	 * Kinds 2, 3 and any other value do nothing.
	 */
	public void UpdateView(int updateview) {
		String statusLayout;
		switch(updateview) {
		case 0: 
			// Flags are set only for tabs that are open; a tab opened later is built fresh anyway.
			if (mainTabSet.getTab("monthov_tab") != null) {
				refreshview[0] = true;
			}			
			if (mainTabSet.getTab("yearov_tab") != null) {
				refreshview[1] = true;
			}
			Tab selectedTab = mainTabSet.getSelectedTab();
			// With no selected tab there is nothing to refresh now; the flags set above still
			// apply once a tab is selected.
			if (selectedTab == null) {
				break;
			}
			String tabid = selectedTab.getID();
			if (tabid.equals("monthov_tab")) {
				monthovview.UpdateAllGrids(monthovview.mogriddata.date.substring(0, 6)+"01");
			}	 
			if (tabid.equals("yearov_tab")) {
				yearovview.UpdateView();
			}
			// A contains test is used because report tab IDs carry the report number as a suffix.
			if (tabid.contains("webreport_tab")) {
				// The pane is cast back to its view type, so this relies on webreport tabs always
				// holding a ReportView, as CreateWebReportTab sets up.
				ReportView reportview = (ReportView) mainTabSet.getTab(tabid).getPane();
				reportview.UpdateGrid(reportview.date);				
			}
			if (tabid.contains("costview_tab")) {
				CostOVView costview = (CostOVView) mainTabSet.getTab(tabid).getPane();
				costview.UpdateView();				
			}
			if (tabid.equals("statusov_tab")) {	    		   
				statusLayout = SmartTimePlus.this.statusLayout;
				switch (statusLayout.hashCode()) {
				case -894674659: // "square":
					if (!statusLayout.equals("square")) {
						statuscview.UpdateView();
					} else {
						statusview.UpdateView();
					}
					break;
				default:
					statuscview.UpdateView();
					break;
				}
			}
			if (tabid.equals("balanceov_tab")) {
				balanceview.UpdateView();
			}
			if (tabid.equals("correctionov_tab")) {
				correctionview.UpdateList();
			}
			if (tabid.equals("monthplanner_tab")) {
				// The monthly planner and report grid are reached through their own getInstance
				// methods and reloaded with the date they stored last.
				MonthlyPlanner mpl = MonthlyPlanner.getInstance();
				String date = mpl.date;
				mpl.generateData(date);
			}
			if (tabid.equals("reportlist_tab")) {
				ReportGrid rg = ReportGrid.getInstance();
				rg.UpdateGrid(rg.savedDate);
			}
			break;
		case 1:
			// Kind 1 also flags the status, dashboard and balance tabs, but not the year overview.
			if (mainTabSet.getTab("monthov_tab") != null) {
				refreshview[0] = true;
			}
			if (mainTabSet.getTab("statusov_tab") != null) {
				refreshview[2] = true;
			}
			if (mainTabSet.getTab("dashboard_tab") != null) {
				refreshview[3] = true;
			}
			if (mainTabSet.getTab("balanceov_tab") != null) {
				refreshview[4] = true;
			}
			selectedTab = mainTabSet.getSelectedTab();
			if (selectedTab == null) {
				break;
			}
			tabid = selectedTab.getID();			
			if (tabid.equals("monthov_tab")) {
				monthovview.UpdateAllGrids(monthovview.mogriddata.date.substring(0, 6)+"01");
			}	
			if (tabid.equals("statusov_tab")) {
				statusLayout = this.statusLayout;
				switch(statusLayout.hashCode()) {
				case -894674659: // "square":
					if (!statusLayout.equals("square")) {
						statuscview.UpdateView();
					} else {
						statusview.UpdateView();						
					}
					break;
				default:
					statuscview.UpdateView();
					break;
				}
			}
			if (tabid.equals("dashboard_tab")) {
				dashboard.UpdateStatuses();
			}
			if (tabid.equals("balanceov_tab")) {
				balanceview.UpdateView();
			}
			if (tabid.equals("balanceov_tab")) {
				balanceview.UpdateView();
			}
			
			if (tabid.equals("projectreport_tab")) {
				projov.updateData();
			}
			break;
			
		case 2:
			break;
		case 3:
			break;
		}

	}


	//////////////////////
	// Tab creation
	public Tab CreateMonthOVTab() {


		// A new month view is created each time the tab is built, replacing the field that
		// UpdateView and the tab handler refresh.
		monthovview = new MonthOVView();
		Tab tabmonthov = new Tab();
		tabmonthov.setID("monthov_tab");
		String label = UILang.get("ID000003");
		if (label == null) {
			// Each Create method falls back to a built-in German title when the text map has no
			// entry for its key.
			label = "Monatsübersicht";
		}
		// Two non-breaking spaces pad the title.
		tabmonthov.setTitle(label +"&nbsp;&nbsp;");
		tabmonthov.setWidth(150);
		tabmonthov.setCanClose(true);
		monthovview.CreateView(this);
		tabmonthov.setPane(monthovview.monthLayout);				

		return tabmonthov;
	}
	public Tab CreateCorrectionOVTab() {


		correctionview = new CorrectionAssistantView();		
		Tab correctionov = new Tab();
		correctionov.setID("correctionov_tab");
		String label = UILang.get("MPW001");
		if (label == null) {
			label = "Korrekturassistent";
		}
		correctionov.setTitle(label +"&nbsp;&nbsp;");
		correctionov.setWidth(150);
		correctionov.setCanClose(true);
		correctionov.setPane(correctionview);				

		return correctionov;
	}

	public Tab CreateYearOVTab() {

		Tab tabyearov = new Tab();
		tabyearov.setID("yearov_tab");
		String label = UILang.get("MPW009");
		if (label == null) {
			label = "Jahresübersicht";
		}
		tabyearov.setTitle(label +"&nbsp;&nbsp;");
		tabyearov.setWidth(150);
		tabyearov.setCanClose(true); 
		yearovview.CreateView(this);
		tabyearov.setPane(yearovview.yearOVLayout);

		return tabyearov;
	}

	/**
	 * Which status view the tab holds is chosen by statusLayout; UpdateView makes the same choice,
	 * so the two stay in step.
	 */
	public Tab CreateStatusOVTab() {
		Tab tabstatusov = new Tab();
		tabstatusov.setID("statusov_tab");
		String label = UILang.get("MPW010");
		if (label == null) {
			label = "Statustableau";
		}
		tabstatusov.setTitle(label);
		tabstatusov.setWidth(150);
		tabstatusov.setCanClose(true);
		String statusLayout = this.statusLayout;
		switch (statusLayout.hashCode()) {
		// The cases fall through when the equals test fails, so a hash collision falls on to the
		// next check and finally to the column view.
		case -1354837162: // "column":
			if (statusLayout.equals("column")) {
				statuscview.CreateView();
				VLayout statuslayout = new VLayout();
				statuslayout.addMember(statuscview);
				tabstatusov.setPane(statuscview);
				break; 
			}
		case -894674659: // "square":
			if (statusLayout.equals("square")) {
				statusview.CreateView();
				VLayout statuslayout = new VLayout();
				statuslayout.addMember(statusview);
				tabstatusov.setPane(statusview);
				break;
			}
		default:
			statuscview.CreateView();
			VLayout statuslayout = new VLayout();
			statuslayout.addMember(statuscview);
			tabstatusov.setPane(statuscview);
			break;
		}
		return tabstatusov;
	}
	public Tab CreateBalanceOVTab() {
		Tab tabbalanceov = new Tab();
		tabbalanceov.setID("balanceov_tab");
		String label = UILang.get("ID0000808");
		if (label == null) {
			label = "Saldotableau";
		}
		tabbalanceov.setTitle(label);
		tabbalanceov.setWidth(150);
		tabbalanceov.setCanClose(true);
		balanceview.CreateView();
		tabbalanceov.setPane(balanceview);

		return tabbalanceov;
	}
	
	public Tab CreateProjectOVTab() {

		Tab tabprojectov = new Tab();
		tabprojectov.setID("projectreport_tab");
		String label = UILang.get("ST000934");
		if (label == null) {
			label = "Projektlisten";
		}
		tabprojectov.setTitle(label);
		tabprojectov.setWidth(150);
		tabprojectov.setCanClose(true); 
		projov = new ProjectReportOVView();
		tabprojectov.setPane(projov);
		return tabprojectov;
	}
	public Tab CreateReportListOVTab() {
		Tab reportlistov = new Tab();
		reportlistov.setID("reportlist_tab");
		String label = UILang.get("ID000077");
		if (label == null) {
			label = "Listen";
		}
		reportlistov.setTitle(label);
		reportlistov.setWidth(150);
		reportlistov.setCanClose(true);
		ReportListView replist = new ReportListView();
		reportlistov.setPane(replist);
		return reportlistov;
	}
	
	/**
	 * The ID carries the report number, so reports 3 and 7 get "webreport_tab3" and
	 * "webreport_tab7" and each opens as its own tab.
	 */
	public Tab CreateWebReportTab(int reportno, String reportname)  {

		Tab tabwebreport = new Tab();
		tabwebreport.setID("webreport_tab"+ Integer.toString(reportno));
		tabwebreport.setTitle(reportname);
		tabwebreport.setWidth(150);
		tabwebreport.setCanClose(true);
		ReportView reportview = new ReportView();
		reportview.CreateView(this, reportno);
		tabwebreport.setPane(reportview);

		return tabwebreport;
	}
	/**
	 * Like the other On* methods, this creates and adds the tab only if its ID is not found, then
	 * selects it, so repeated calls never duplicate a tab.
	 */
	public void OnDashboard() {    
		String tabID = "dashboard_tab";    
		Tab tabdashboard = mainTabSet.getTab(tabID); 
		if (tabdashboard == null){
			tabdashboard = new Tab();
			tabdashboard.setID("dashboard_tab");
			String label = UILang.get("ID0000807");
			if (label == null) {
				label = "Dashboard";
			}
			tabdashboard.setTitle(label + "&nbsp;&nbsp;");  
			tabdashboard.setWidth(150);
			tabdashboard.setCanClose(true);
			tabdashboard.setAttribute("titleStyle", "tabTest");
			// The Dashboard object is created once in LoadMainView; closing and reopening the tab
			// calls CreateView again on that same object.
			dashboard.CreateView(); 
			tabdashboard.setPane(dashboard);
			mainTabSet.addTab(tabdashboard);
		}        
		mainTabSet.selectTab(tabdashboard);    
	}


	public void OnStatusTable() {
		String tabID = "statusov_tab";

		Tab tabstatusov = mainTabSet.getTab(tabID);
		if (tabstatusov == null){
			tabstatusov = CreateStatusOVTab();
			mainTabSet.addTab(tabstatusov);
		}

		mainTabSet.selectTab(tabstatusov);
	}
	
	public void OnBalanceTable() {
		String tabID = "balanceov_tab";

		Tab tabbalanceov = mainTabSet.getTab(tabID);
		if (tabbalanceov == null){
			tabbalanceov = CreateBalanceOVTab();
			mainTabSet.addTab(tabbalanceov);
		}

		mainTabSet.selectTab(tabbalanceov);
	}

	public void OnProjectList() {
		String tabID = "projectreport_tab";

		Tab tabprojectov = mainTabSet.getTab(tabID);
		if (tabprojectov == null){
			tabprojectov = CreateProjectOVTab();
			mainTabSet.addTab(tabprojectov);
		}

		mainTabSet.selectTab(tabprojectov);
	}
	

	public void OnCorrectionView() {
		String tabID = "correctionov_tab";

		Tab correctionov = mainTabSet.getTab(tabID);
		if (correctionov == null){
			correctionov = CreateCorrectionOVTab();
			mainTabSet.addTab(correctionov);
		}

		mainTabSet.selectTab(correctionov);
	}
	
	public void OnReportList() {
		String tabID = "reportlist_tab";

		Tab reportlistov = mainTabSet.getTab(tabID);
		if (reportlistov == null){
			reportlistov = CreateReportListOVTab();
			mainTabSet.addTab(reportlistov);
		}

		mainTabSet.selectTab(reportlistov);

	}
	
	public void OnWebReport(int reportno, String reportname) {
		String tabID = "webreport_tab"+ Integer.toString(reportno);
		Tab tabwebreport = mainTabSet.getTab(tabID);
		if (tabwebreport == null){
			tabwebreport = CreateWebReportTab(reportno, reportname);
			mainTabSet.addTab(tabwebreport);
		}
		mainTabSet.selectTab(tabwebreport);
	}
	/**
	 * Page 0 shows the user's own entries and page 1 switches to editing; any other page only
	 * opens or selects the tab.
	 */
	public void OnApplicationOverview(int page) {
		String tabID = "application_tab";
		Tab tabappl = mainTabSet.getTab(tabID);
		if (tabappl == null){
			tabappl = new Tab();
			tabappl.setID(tabID);
			String label = UILang.get("ID000748");
			if (label == null) {
				label = "Antragswesen";
			}
			tabappl.setTitle(label +"&nbsp;&nbsp;");
			tabappl.setWidth(150);
			tabappl.setCanClose(true);
			ApplicationView appview = new ApplicationView();
			tabappl.setPane(appview);
			mainTabSet.addTab(tabappl);
		}
		mainTabSet.selectTab(tabappl);
		// The view is reached through ApplicationView.getInstance, not through the appview local
		// created when the tab was built.
		ApplicationView appview = ApplicationView.getInstance();	
		switch (page) {
		case 0:
			appview.updateOwn();
			break;
		case 1:
			appview.switchToEditing();
			break;
		}
	}
	public void OnSettings() {
		String tabID = "settings_tab";

		Tab tabsettings = mainTabSet.getTab(tabID);
		if (tabsettings == null){
			tabsettings = new Tab();
			tabsettings.setID("settings_tab");
			String label = UILang.get("ID000637");
			if (label == null) {
				label = "Einstellungen";
			}
			tabsettings.setTitle(label +"&nbsp;&nbsp;");
			tabsettings.setWidth(150);
			tabsettings.setCanClose(true);
			settingsview = new SettingsView();
			settingsview.CreateView();
			tabsettings.setPane(settingsview);
			mainTabSet.addTab(tabsettings);
		}
		mainTabSet.selectTab(tabsettings);
	}

	/**
	 * Only asks the server to destroy the session; clearing cookies and reloading happen in
	 * LogHandler when the server confirms.
	 */
	public void OnLogout() {
		SessionMngAsync rpc = GWT.create(SessionMng.class);
		AsyncCallback<Boolean> callback = new LogHandler<Boolean>();
		rpc.destroySession(callback);

	}
	public void ShowErrorButton(String msg) { 
		// A null message falls back to the generic text, so clicking the button always has
		// something to show.
		errorMessage = msg != null ? msg : "Fallback error message. See errorlog for details."; 
 		errorButton.show();
		// Each new error schedules the hide again for 10000 ms, so the button stays visible for
		// ten seconds after the latest error.
		timerErrorButton.schedule(10000);
	}
	public TabSet getTabset() {
		return this.mainTabSet;		
	}
	 


}
