/*
 * Builds a centred login screen with a ticking clock and sends the entered credentials to the
 * server through the DBConn RPC service. Each constructor lays out the widgets, asks the server
 * for the current time and seeds a local clock from it, which a repeating timer then advances once
 * a second. On submit, OnLogin picks a password or card-number flow from crdswitch and calls
 * authenticateUser. The AuthenticationHandler stores the returned session values in cookies and
 * reloads the page in the chosen language, or shows the error it was given.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.rpc.IncompatibleRemoteServiceException;
import com.google.gwt.user.client.rpc.InvocationException;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.CanvasClock;
import com.dalvilor.smarttimeplus.client.widgets.VersionLabel;
import com.dalvilor.smarttimeplus.shared.AppException;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.events.ItemKeyPressEvent;
import com.smartgwt.client.widgets.form.events.ItemKeyPressHandler;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.Date;

/**
 * Horizontal layout holding a left spacer, the centred login column, a right spacer carrying the
 * clock, and a version label.
 */
public class LoginMask extends HLayout {
	
	/**
	 * Clock state shared by the server-time callback, the local-time fallback and the timer, which
	 * counts it forward from whichever value was set last.
	 */
	int hours = 0;
	int minutes = 0;
	int seconds = 0;
	private CanvasClock.DragLabel clockLabel = new CanvasClock.DragLabel();
	private CanvasClock.DragLabel stpLabel = new CanvasClock.DragLabel();
	private DBConnAsync rpc;
	private TextItem useraccount;
	private PasswordItem password;
	/**
	 * True only when built by the two-argument constructor; OnLogin then sends the card number
	 * with a fixed marker instead of reading the password field.
	 */
	private boolean crdswitch = false;
	/**
	 * Shared by both constructors and the key handler; holds the account field and, in the
	 * password layout, the password field and button.
	 */
	final DynamicForm form = new DynamicForm();

	/**
	 * Password layout. uistrings must hold at least two entries: index 1 is the account hint and
	 * index 0 the password hint.
	 */
	public LoginMask(String[] uistrings) {
		final VLayout vlayout = new VLayout();
		final Label frame = new Label();
		final Label top = new Label();
		final Label bottom = new Label();
		final Label left = new Label();
		final Label right = new Label();
		form.setWidth100();
		form.setNumCols(1);
		this.setHeight100();

		useraccount = new TextItem();
		useraccount.setName("useraccount");
		useraccount.setShowTitle(false);
		useraccount.setTextBoxStyle("boxinput");
		useraccount.setShowFocused(false);
		useraccount.setHint(uistrings[1]);
		useraccount.setShowHintInField(true);
		useraccount.setWidth("*");

		password = new PasswordItem();
		password.setName("password");
		password.setShowTitle(false);
		password.setTextBoxStyle("boxinput");
		password.setShowFocused(false);
		password.setHint(uistrings[0]);
		password.setShowHintInField(true);
		password.setWidth("*");

		// Pressing Enter in any form item submits exactly as the button does.
		form.addItemKeyPressHandler(new ItemKeyPressHandler() {

			public void onItemKeyPress(ItemKeyPressEvent event) {
				if (event.getKeyName().equals("Enter")) {
					OnLogin();
				}
			}

		});

		final ButtonItem loginButton = new ButtonItem("saveItem");
		loginButton.setWidth(300);
		loginButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				OnLogin();
			}

		});

		loginButton.setBaseStyle("boxbutton");
		loginButton.setName("Login");
		loginButton.setWidth(270);
		loginButton.setHeight(45);

		form.setMargin(20);
		// Item order sets the visual order in the one-column form: account, password, then the
		// button.
		form.setFields(new FormItem[]{useraccount, password, loginButton});

		// Background
		frame.setStyleName("logboxbg");
		frame.setBorder("1px solid #f6f6f6");
		frame.setAlign(Alignment.CENTER);
		frame.setShowShadow(true);
		frame.setShadowSoftness(10);
		frame.setShadowOffset(5);

		frame.setWidth(320);
		frame.setHeight(380);
		frame.addChild(form);
		frame.setMargin(0);
		vlayout.setWidth(320);
		vlayout.setHeight100();
		vlayout.setAlign(Alignment.CENTER);

		// The top and bottom spacers take half the height each, and left and right take half the
		// width each, which keeps the fixed-size frame centred.
		top.setWidth("50%");
		top.setHeight("50%");
		bottom.setWidth("50%");
		bottom.setHeight("50%");
		left.setWidth("50%");
		left.setHeight("50%");

		right.setWidth("50%");
		right.setHeight("100%");
		right.setBackgroundColor("transparent");

		vlayout.addMember(top);
		vlayout.addMember(frame);
		vlayout.addMember(bottom);
		
		VersionLabel vl = new VersionLabel();
		vl.setStyleName("versionLabel");
		

		this.addMember(left);
		this.addMember(vlayout);
		this.addMember(right);
		this.addMember(vl);

		this.setWidth100();

		// The callback overwrites the clock fields once the server answers; a malformed reply such
		// as one without two colons would throw inside onSuccess.
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = e.getMessage();
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(String result) {
				String[] clockAr = result.split(":");
				hours = Integer.parseInt(clockAr[0]);
				minutes = Integer.parseInt(clockAr[1]);
				seconds = Integer.parseInt(clockAr[2]);
				clockLabel.setContents(result);
			}
		};
		rpc.getServerTime(callback);

		// GWT RPC callbacks run later, so this check normally executes before onSuccess and the
		// clock first shows browser local time, replaced once the server reply arrives. A server
		// time in the midnight hour also leaves hours at 0.
		if (hours == 0) {
			DateTimeFormat mydate = DateTimeFormat.getFormat("HH:mm:ss");
			String time = mydate.format(new Date(System.currentTimeMillis()));
			clockLabel.setContents(time);
			clockLabel.setStyleName("clockLabel");
			String[] clockAr = time.split(":");
			hours = Integer.parseInt(clockAr[0]);
			minutes = Integer.parseInt(clockAr[1]);
			seconds = Integer.parseInt(clockAr[2]);
		}

		clockLabel.setHeight("20");
		clockLabel.setWidth("90%");
		clockLabel.setBackgroundColor("transparent");
		clockLabel.setAlign(Alignment.RIGHT);

		stpLabel.setContents("<h2 style=\"margin-left: 2px;\"><span style='color:white;font-size: 1.8em;vertical-align: top;horizontal-align: center;text-shadow: 2px 2px 5px #000000;font-weight:bold'>smart time plus</span></h2>");
		stpLabel.setHeight(50);
		stpLabel.setWidth(330);
		stpLabel.setBackgroundColor("#499bea");

		// Deferred so the timer starts only after the constructor has finished and the widgets are
		// in place.
		Scheduler.get().scheduleDeferred(new Command() {
			@Override
			public void execute() {
				startClock();
			}
		});

		// Offset of 100 places the form below stpLabel, which is 50 high and added to the same
		// frame.
		form.setTop(100);
		form.setLeft(10);
		frame.addChild(stpLabel);
		right.addChild(clockLabel);
	}

	/**
	 * Card layout: shows only the account field, used for a card number, so the password field
	 * stays unset and the frame is shorter. uistrings is not read here.
	 */
	public LoginMask(String[] uistrings, boolean cardSwitch) {
		crdswitch = cardSwitch;
		final VLayout vlayout = new VLayout();
		final Label frame = new Label();
		final Label top = new Label();
		final Label bottom = new Label();
		final Label left = new Label();
		final Label right = new Label();
		form.setWidth100();
		form.setNumCols(1);
		this.setHeight100();

		useraccount = new TextItem();
		useraccount.setName("useraccount");
		useraccount.setShowTitle(false);
		useraccount.setTextBoxStyle("boxinput");
		useraccount.setShowFocused(false);
		useraccount.setHint("Kartennummer");
		useraccount.setShowHintInField(true);
		useraccount.setWidth("*");

		form.addItemKeyPressHandler(new ItemKeyPressHandler() {

			public void onItemKeyPress(ItemKeyPressEvent event) {
				if (event.getKeyName().equals("Enter")) {
					OnLogin();
				}
			}

		});

		final ButtonItem loginButton = new ButtonItem("saveItem");
		loginButton.setWidth(300);
		loginButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				OnLogin();
			}

		});

		loginButton.setBaseStyle("boxbutton");
		loginButton.setName("Login");
		loginButton.setWidth(270);
		loginButton.setHeight(45);

		form.setMargin(20);
		// The password field and login button are left out, so Enter is the only way to submit in
		// this layout.
		form.setFields(new FormItem[]{useraccount});

		// Background
		frame.setStyleName("logboxbg");
		frame.setBorder("1px solid #f6f6f6");
		frame.setAlign(Alignment.CENTER);
		frame.setShowShadow(true);
		frame.setShadowSoftness(10);
		frame.setShadowOffset(5);

		frame.setWidth(320);
		// Shorter than the 380 of the password layout because only one field is shown.
		frame.setHeight(240);
		frame.addChild(form);
		frame.setMargin(0);
		vlayout.setWidth(320);
		vlayout.setHeight100();
		vlayout.setAlign(Alignment.CENTER);

		top.setWidth("50%");
		top.setHeight("50%");
		bottom.setWidth("50%");
		bottom.setHeight("50%");
		left.setWidth("50%");
		left.setHeight("50%");

		right.setWidth("50%");
		right.setHeight("100%");
		right.setBackgroundColor("transparent");

		vlayout.addMember(top);
		vlayout.addMember(frame);
		vlayout.addMember(bottom);
		
		VersionLabel vl = new VersionLabel();
		vl.setStyleName("versionLabel");
		

		this.addMember(left);
		this.addMember(vlayout);
		this.addMember(right);
		this.addMember(vl);

		this.setWidth100();

		rpc = (DBConnAsync) GWT.create(DBConn.class);
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = e.getMessage();
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(String result) {
				String[] clockAr = result.split(":");
				hours = Integer.parseInt(clockAr[0]);
				minutes = Integer.parseInt(clockAr[1]);
				seconds = Integer.parseInt(clockAr[2]);
				clockLabel.setContents(result);
			}
		};
		rpc.getServerTime(callback);

		// The same fallback as the password layout: the clock starts from local time until the
		// server time callback replaces it.
		if (hours == 0) {
			DateTimeFormat mydate = DateTimeFormat.getFormat("HH:mm:ss");
			String time = mydate.format(new Date(System.currentTimeMillis()));
			clockLabel.setContents(time);
			clockLabel.setStyleName("clockLabel");
			String[] clockAr = time.split(":");
			hours = Integer.parseInt(clockAr[0]);
			minutes = Integer.parseInt(clockAr[1]);
			seconds = Integer.parseInt(clockAr[2]);
		}

		clockLabel.setHeight("20");
		clockLabel.setWidth("90%");
		clockLabel.setBackgroundColor("transparent");
		clockLabel.setAlign(Alignment.RIGHT);

		stpLabel.setContents("<h2 style=\"margin-left: 2px;\"><span style='color:white;font-size: 1.8em;vertical-align: top;horizontal-align: center;text-shadow: 2px 2px 5px #000000;font-weight:bold'>smart time plus</span></h2>");
		stpLabel.setHeight(50);
		stpLabel.setWidth(330);
		stpLabel.setBackgroundColor("#499bea");

		Scheduler.get().scheduleDeferred(new Command() {
			@Override
			public void execute() {
				startClock();
			}
		});

		form.setTop(100);
		form.setLeft(10);
		frame.addChild(stpLabel);
		right.addChild(clockLabel);
	}

	/**
	 * Each tick adds one second with carry, so 23:59:59 becomes 00:00:00, and writes the value
	 * zero-padded to two digits.
	 */
	private void startClock() {
		Timer timer = new Timer() {
			
			public void run() {
				String zeroSeconds = "";
				String zeroMinutes = "";
				String zeroHours = "";

				// Only the unit that overflows resets; for example 10:59:30 just becomes 10:59:31,
				// while 10:59:59 resets seconds and minutes and becomes 11:00:00.
				if (seconds + 1 >= 60) {
					seconds = 0;
					if (minutes + 1 >= 60) {
						minutes = 0;
						seconds = 0;
						if (hours + 1 >= 24) {
							hours = 0;
							minutes = 0;
							seconds = 0;
						} else {
							hours++;
						}
					} else {
						minutes++;
					}
				} else {
					seconds++;
				}

				// Padding is a prefix string, so 9, 5 and 3 render as 09:05:03.
				if (hours < 10) {
					zeroHours = "0";
				}
				if (minutes < 10) {
					zeroMinutes = "0";
				}
				if (seconds < 10) {
					zeroSeconds = "0";
				}

				clockLabel.setContents("<h2 style=\"position: absolute; top: 10px; right: 10px; width: 80px;\"><span style='color:#48a6e4;font-size: 1em;horizontal-align: right;text-shadow: 1px 1px 2px #000;font-weight:bold'>"
						+ zeroHours
						+ hours
						+ ":"
						+ zeroMinutes
						+ minutes
						+ ":"
						+ zeroSeconds
						+ seconds
						+ "</span></h2>");
			}
		};
		// The timer is never cancelled, so it keeps updating clockLabel for as long as the page
		// stays loaded.
		timer.scheduleRepeating(1000);
	}

	/**
	 * Reads the form, rejects empty input with a message and otherwise starts one authenticateUser
	 * call answered by a new AuthenticationHandler.
	 */
	private void OnLogin() {
		String user = "";
		String pass = "";
		
		if(crdswitch) {
			// card login sends a fixed marker in place of a password
			pass = "#CRDAUTHNOTSECURE#";
			
			
			// getValueAsString is null for an untouched field, so user stays empty and the check
			// below reports it.
			if (useraccount.getValueAsString() != null) {
				user = useraccount.getValueAsString();
			}
	
			// pass is a non-empty constant in this branch, so only an empty card number triggers
			// the prompt.
			if (user.length() == 0 || pass.length() == 0) {
				SC.say("Bitte Kartennummer eingeben.");
			} else {
				AsyncCallback<String[]> callback = new AuthenticationHandler<String[]>();
				rpc.authenticateUser(user, pass, callback);
			}
		}  else {
	
			if (useraccount.getValueAsString() != null) {
				user = useraccount.getValueAsString();
			}
	
			if (password.getValueAsString() != null) {
				pass = password.getValueAsString();
			}
	
			// Both values must be non-empty; a missing field leaves its string empty and shows the
			// prompt instead of calling the server.
			if (user.length() == 0 || pass.length() == 0) {
				SC.say("Bitte Nutzernamen und Passwort eingeben.");
			} else {
				AsyncCallback<String[]> callback = new AuthenticationHandler<String[]>();
				rpc.authenticateUser(user, pass, callback);
			}
		}
		
	}

	/**
	 * Interprets the authenticateUser reply. The type parameter T is never used; the handled type
	 * is always String[].
	 */
	private class AuthenticationHandler<T> implements AsyncCallback<String[]> {

		public void onFailure(Throwable ex) {

			// Rethrowing lets the catch clauses sort the failure by type. The specific types are
			// tested before the final catch-all Throwable.
			try {
				throw ex;
			} catch (AppException e) {
				String thrownError = e.getMessage();
				// An AppException with an empty message falls back to the generic text so the
				// dialog is never blank.
				if (thrownError.isEmpty()) {
					SC.say("General database error. Please contact your administrator.");
				} else {
					SC.say(thrownError);
				}
			} catch (IncompatibleRemoteServiceException e) {
				SC.say("IncompatibleRemoteServiceException");
			} catch (InvocationException e) {
				SC.say("InvocationException - Konnte Datenbankobjekt nicht erzeugen.");
			} catch (Throwable e) {
				SC.say("He is dead Jim.");
			}

		}

		/**
		 * The reply is a status flag at index 0 followed by values. On success, indices 1 to 17
		 * are read, so the array must have at least 18 entries.
		 */
		public void onSuccess(String[] result) {
			// Only the flag "1" counts as success; any other value shows the message at index 1.
			if (result[0].equalsIgnoreCase("1")) {

				String urlparam = "";
				GWT.log("sid received");
				String sessionID = result[1];
				String upersid = result[2];
				String pw = result[3];
				String maname = result[4];
				String reception = result[5];
				String tz = result[6];
				String itfc = result[7];
				String lang = result[8];
				String emd = result[9];
				String eod = result[10];
				String enableCostEditing = result[11];
				String editStart = result[12];
				String enableProject = result[13];
				String sGroup = result[14];
				String login = result[15];
				String dpplan = result[16];
				String enablePTerm = result[17];

				// 1000 * 60 * 60 * 24 = 86,400,000 ms, so every cookie below expires one day after
				// login.
				final long DURATION = 1000 * 60 * 60 * 24;
				Date expires = new Date(System.currentTimeMillis() + DURATION);

				Cookies.setCookie("ncsidv7", sessionID, expires, null, "/",
						false);
				Cookies.setCookie("ncusid", upersid, expires, null, "/", false);
				Cookies
						.setCookie("ncusname", maname, expires, null, "/",
								false);
				Cookies.setCookie("rgstr", reception, expires, null, "/", false);
				Cookies.setCookie("timezone", tz, expires, null, "/", false);
				Cookies.setCookie("lang", lang, expires, null, "/", false);
				Cookies.setCookie("emd", emd, expires, null, "/", false);
				Cookies.setCookie("eod", eod, expires, null, "/", false);
				Cookies.setCookie("ece", enableCostEditing, expires, null, "/",
						false);
				Cookies.setCookie("editStart", editStart, expires, null, "/",
						false);
				Cookies
						.setCookie("pce", enableProject, expires, null, "/",
								false);
				Cookies.setCookie("sgroup", sGroup, expires, null, "/", false);
				Cookies.setCookie("lgid", login, expires, null, "/", false);
				Cookies.setCookie("dpplan", dpplan, expires, null, "/", false);
				Cookies.setCookie("pterm", enablePTerm, expires, null, "/",
						false);

				// The ncid cookie is written only when the server returns a non-empty value, so an
				// empty value does not replace an existing cookie.
				if (pw.length() > 0) {

					Cookies.setCookie("ncid", pw, expires, null, "/", false);
				}

				// A one-character or empty itfc value is skipped; it needs at least two characters
				// to be stored.
				if (itfc.length() > 1) {
					Cookies.setCookie("itfc", itfc, expires, null, "/", false);
				}


				// The reload URL keeps the gwt.codesvr and crdauth page parameters from the
				// current address.
				String baseurl = GWT.getHostPageBaseURL();
				String codesvr = Window.Location.getParameter("gwt.codesvr");
				String crdauth = Window.Location.getParameter("crdauth");
				String params = "";
				
				if (codesvr != null && !codesvr.isEmpty()) {
					params = "?gwt.codesvr=" + codesvr;
				}

				if (crdauth != null && !crdauth.isEmpty()) {
					if(codesvr != null && !codesvr.isEmpty()) {
						params = params + "&crdauth=1";
					} else {
						params = "?crdauth=1";
					}
				}
	
				// Maps the language code to its host page; any code not listed, including an empty
				// one, loads the default page.
				switch (lang) {
					case "lang1" : urlparam = "SmartTimePlus_en.html"; break;
					case "lang2" : urlparam = "SmartTimePlus_fi.html"; break;
					case "lang3" : urlparam = "SmartTimePlus_nl.html"; break;
					case "lang4" : urlparam = "SmartTimePlus_fr.html"; break;
					case "lang5" : urlparam = "SmartTimePlus_it.html"; break;
					default : urlparam = "SmartTimePlus.html"; break;
				}
				
				baseurl = baseurl.concat(urlparam);
				if (!params.isEmpty()) {
					baseurl = baseurl.concat(params);
				}
				

				// replace swaps the current history entry, so going back does not return to this
				// login page.
				Window.Location.replace(baseurl);

			} else {
				// Failure replies put their message at index 1, and it is shown as it was sent.
				SC.say(result[1]);
			}

		}

	};

}
