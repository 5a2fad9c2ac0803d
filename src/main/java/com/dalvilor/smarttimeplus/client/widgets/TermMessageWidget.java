/*
 * Shows today's terminal message for the logged-in user in a full-width canvas. Loading starts in
 * the constructor and can be repeated with RefreshData. Each message received is rendered as a
 * heading plus an escaped, one-cell table and replaces the canvas contents. CSS class names carry
 * the current layout name as a suffix.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.widgets.Canvas;

import java.util.Date;
import java.util.Map;

public class TermMessageWidget extends Canvas {

	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	public String msg;
	public boolean foundmsg = false;
	private String toolstripBlind;
	private String table;


	public TermMessageWidget(){
		
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		setWidth100();
		setMargin(10);
		
		// The layout suffix is read once here, so later layout changes do not restyle this widget.
		toolstripBlind = "toolstripBlind_" + SmartTimePlus.getInstance().usedlayout;
		table = "table_" + SmartTimePlus.getInstance().usedlayout;
		
		setStyleName(toolstripBlind);
		setWidth100();
		
		RefreshData();
	}

	public void RefreshData() {
		String maid = (String) ClientSession.getObject("authuserid");
		getMessage(maid);
	}

	/**
	 * Gets the message and shows them in the according Canvas
	 * 
	 * @param maid id of the employee whose messages are loaded
	 */
	public void getMessage(String maid) {

		rpc = (DBConnAsync)GWT.create(DBConn.class);


		DateTimeFormat mydate = DateTimeFormat.getFormat("yyyyMMdd");
		// The date is taken from the client clock as yyyyMMdd.
		String heute = mydate.format(new Date(System.currentTimeMillis()));


		AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				String label = UILang.get("ID000555");
				if(label==null){label="Globale Nachricht";}
				// On failure only the heading is shown, with no message text.
				setContents("<h2 class=\"dbLabel\">" + label + "</h2>");
			}
			@Override
			public void onSuccess(String[][] result) {
				String label = UILang.get("ID000555");
				if(label==null){label="Terminalnachricht";}
				// Each message overwrites the contents, so the last one stays shown; foundmsg is
				// set but never reset here.
				for(String[] msg : result){
					generateUserOutput(msg);
					foundmsg = true;
				}

				if(!foundmsg){
				}
			}
		};
		rpc.getTermMsg(maid,heute,getaccountnames);
	}

	public void generateUserOutput(String[] msg){

		String label = UILang.get("ID000555");
		if(label==null){label="Globale Nachricht";}
		
		// The first four elements are joined with no separator, so the array needs at least four
		// entries. The unescaped text is kept in msg.
		String joinedmsg = msg[0]+msg[1]+msg[2]+msg[3];
		this.msg = joinedmsg;
		// Escaping happens before newlines become <BR>, so those tags stay markup while the
		// message text itself cannot inject HTML.
		joinedmsg = SafeHtmlUtils.htmlEscape(joinedmsg).replaceAll("\n", "<BR>");

		joinedmsg = "<h2 class=\"dbLabel\">" + label + "</h2><table class=\""+table+"\"><tr><td>"+joinedmsg+"</td></tr></table>";

		setContents(joinedmsg);

	}

}
