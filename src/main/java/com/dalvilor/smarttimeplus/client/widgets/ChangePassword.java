/*
 * Shows two password fields and an icon save button as the content of the given Window. The save
 * button and the Enter key both run OnChangePassword. It sends the new password for the session's
 * "authuserid" only when both fields hold the same text. The server's answer goes to
 * AuthenticationHandler, which shows a message and, on success, destroys the parent Window. Every
 * visible text is looked up in the session's UILang map and falls back to a built-in German text
 * when the key is missing.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.KeyPressEvent;
import com.smartgwt.client.widgets.events.KeyPressHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.PasswordItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.Map;

public class ChangePassword extends HLayout {
	
	/**
	 * Handles the reply to writePW. A failure only shows the error text and leaves the window open
	 * so the user can try again. Success confirms the change and closes the surrounding window.
	 */
	private class AuthenticationHandler<T>
	implements AsyncCallback<String> {
		
		@Override
		public void onFailure(
				Throwable ex) {
			String label = UILang.get("MAC090");
			if (label == null)
				label = "Fehler beim Ändern der Daten!";

			SC.say(label);
		}

		@Override
		public void onSuccess(String result) {
			String label = UILang.get("ID000804");
			if (label == null)
				label = "Ihr Passwort wurde geändert.";
			SC.say(label);
			
			// The handler reaches the enclosing instance's parent, so destroying it removes this
			// whole layout along with the Window it was built for.
			parent.destroy();

		}
	}

	private Map<String, String> UILang = null;
	private CanvasClock.DragLabel stpLabel = new CanvasClock.DragLabel();
	  
	private DBConnAsync rpc;
	private Map<String, String> UIMsg = (Map<String, String>) ClientSession.getObject("UIMsg");
	final DynamicForm form = new DynamicForm();
	
	Window parent;

	public ChangePassword(Window parent) {
		this.parent = parent;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		VLayout mainVL = new VLayout();

		Label tabSettings = new Label();
		Label tabManage = new Label();
		Label tabView = new Label();
		Label tabPersinfo = new Label();
		Label tabExport = new Label();

		PasswordItem userpassword1 = new PasswordItem();
		userpassword1.setName("userpassword1");
		// The same lookup pattern is used for each label: a missing UILang key gives null, which
		// is replaced by the German fallback.
		String label = UILang.get("ID000317");

		if (label == null)
			label = "Neues Paßwort";

		userpassword1.setTitle(label);
		// The title is hidden and the same text is shown as a hint inside the empty field, so each
		// field explains itself without a label column.
		userpassword1.setShowTitle(false);
		userpassword1.setHint(label);
		userpassword1.setShowHintInField(true);
		userpassword1.setDefaultValue("");
		userpassword1.setWrapTitle(false);
		userpassword1.setWidth(285);

		PasswordItem userpassword2 = new PasswordItem();
		userpassword2.setName("userpassword2");
		label = UILang.get("ID000294");

		if (label == null)
			label = "Paßwort bestätigen";

		userpassword2.setTitle(label);
		userpassword2.setShowTitle(false);
		userpassword2.setHint(label);
		userpassword2.setShowHintInField(true);
		userpassword2.setDefaultValue("");
		userpassword2.setWrapTitle(false);
		// This forces the confirmation field onto a new row. The save button (startRow false) then
		// sits in the second column beside it.
		userpassword2.setStartRow(true);
		userpassword2.setWidth(285);

		form.setTop(20);
		form.setLeft(30);
		form.setWidth(360);
		form.setNumCols(2);
		// The first column takes the remaining width for the password fields, and the fixed
		// 33-pixel second column holds the 31-pixel save button.
		form.setColWidths("*", 33);

		form.setStyleName("windowBackground_" + SmartTimePlus.getInstance().usedlayout);
		
		// Enter submits the same way as the save button, so both paths share one validation and
		// RPC call.
		addKeyPressHandler(new KeyPressHandler() {
			public void onKeyPress(KeyPressEvent event) {
				if (event.getKeyName().equals("Enter")) {
					OnChangePassword();
				}
			}
		});

		label = UILang.get("BBSAVE");
		if (label == null)
			label = "Übernehmen";
		ButtonItem savePassword = new ButtonItem("save");
		savePassword.setStartRow(false);
		savePassword.setTooltip(label);
		savePassword.setWidth(31);
		savePassword.setIcon(SmartTimePlus.getInstance().layoutImgPath + "save_white.png");
		savePassword.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				OnChangePassword();
			}
		});

		form.setFields(new FormItem[] { userpassword1, userpassword2, savePassword });

		addChild(form);

		setWidth100();
		setHeight100();
		// The RPC proxy is created once per widget and reused for every save attempt.
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		setStyleName("windowBackground_" + SmartTimePlus.getInstance().usedlayout);
	}

	/**
	 * Reads both fields by name and compares them with case-sensitive equals. A mismatch only
	 * shows a message and sends nothing. An exact match sends the first value once as the new
	 * password.
	 */
	private void OnChangePassword() {
		String userpassword1 = form.getValueAsString("userpassword1");
		String userpassword2 = form.getValueAsString("userpassword2");
		if (!userpassword1.equals(userpassword2)) {
			String label = UILang.get("MSG016");
			if (label == null)
				label = "Bestätigung des Passworts ist inkorrekt!!";

			SC.say(label);
		} else {
			AsyncCallback<String> callback = new AuthenticationHandler<String>();
			// The password is written for the authenticated user ("authuserid"), not for
			// "currentuserid", which other widgets use for the selected employee.
			rpc.writePW((String) ClientSession.getObject("authuserid"), userpassword1, callback);
		}
	}

}
