package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Canvas;

import java.util.Map;

/**
 * Widget, erzeugt das Benachrichtigungsfenster mit den erhaltenen Nachrichten
 * Verwendet:	ClientSession, DBConn
 */

public class MessageWidget extends Canvas {
	/** übersetzung */
	private Map<String,String> UILang = null;
	/** stopft die daten */
	private DBConnAsync rpc;
	/** zuletzt zusammengesetzte Nachricht */
	public String msg;
	/** nachrichten gefunden? */
	public boolean foundmsg = false;
	/** Style-Name des Widgets */
	private String toolstripBlind;
	/** Style-Klasse der Nachrichtentabelle */
	private String table;

	/**
	 *	Konstruktor<br/>
	 *	Erstellt das Benachrichtigungspanel in Abhängigkeit vom verwendeten Layout.<br/>
	 *	Setzt die zugehörigen Styles, erledigt dann die Ausgabe.
	 */
	public MessageWidget() {
		setWidth100();
		setMargin(10);
		toolstripBlind = new StringBuilder("toolstripBlind_").append(SmartTimePlus.getInstance().usedlayout).toString();
		table = new StringBuilder("table_").append(SmartTimePlus.getInstance().usedlayout).toString();
		setStyleName(toolstripBlind);
		RefreshData();
	}

	public void RefreshData() {
		getMessage((String) ClientSession.getObject("authuserid"));
	}

	/**
	 *	Ermittelt die privaten Nachrichten des Mitarbeiters aus der DB.
	 */
	public void getMessage(String maid) {
		rpc = GWT.create(DBConn.class);
		AsyncCallback<String[][]> getaccountnames =  new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) { }
			public void onSuccess(String[][] result) {
				foundmsg = false;
				StringBuilder contents = new StringBuilder();
				for(String[] msg:result) {
					generateUserOutput(msg);
					contents.append(getContents());
					foundmsg = true;
				}
				setContents(contents.toString());
				if(foundmsg != true) {
				}
			}
		};
		rpc.getPrivateMsg(maid, getaccountnames);
	}

	/**
	 *	Erzeugt die Gesamtnachricht
	 */
	public void generateUserOutput(String[] msg) {
		UILang = (Map<java.lang.String, java.lang.String>) ClientSession.getObject("UILang");
		String label = UILang.get("ID000692");
		if (label==null) label = "Nachricht";
		String joinedmsg = "";
		joinedmsg = joinedmsg+msg[0];
		joinedmsg = joinedmsg+msg[1];
		joinedmsg = joinedmsg+msg[2];
		joinedmsg = joinedmsg+msg[3];
		this.msg = joinedmsg;
		joinedmsg = SafeHtmlUtils.htmlEscape(joinedmsg);
		joinedmsg = joinedmsg.replaceAll("\n","<BR>");
		joinedmsg = "<h2 class=\"dbLabel\">"+label+"</h2><table class=\""+table+"\"><tr><td>"+joinedmsg+"</td></tr></table>";
		setContents(joinedmsg);
	}
}
