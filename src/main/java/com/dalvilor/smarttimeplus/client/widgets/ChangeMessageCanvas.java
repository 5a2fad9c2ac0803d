/*
 * Shows remark messages for one person and date in a fixed-width box with a blue heading. setVars
 * stores the person id and date, and RefreshData or getMessage then fetches the message rows
 * through RPC. Rows are escaped and joined into msg, and the result is written into YearOVView's
 * cmc box, which wipes into view. A failed or empty reply hides that box and sets foundmsg to
 * false.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.views.YearOVView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.AnimationEffect;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.Map;

public class ChangeMessageCanvas extends VLayout {
	
	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	public String msg;
	
	/**
	 * True once a reply with at least one row has been rendered; a failure or an empty reply
	 * resets it.
	 */
	public boolean foundmsg = false;
	
	private String persid = null;
	private String date = null;
	
	public Canvas top;
	public Canvas text;
	
	private boolean year = false;
		
	public ChangeMessageCanvas() {
		UILang = (Map<String, String>)ClientSession.getObject("UILang");
		String label = UILang.get("ID000383");
		
		if(label == null)
		{
			label = "Bemerkung";
		}
		
		setWidth(260);
		setBorder("1px solid lightgray");
		
		top = new Canvas();
		top.setContents("<span style=\"color: #fff\"><strong>" + label + "</strong></span>");
		
		text = new Canvas();

		
		top.setBackgroundColor("#47a7e3");
		
		text.setPadding(10);
		top.setPadding(10);
		
		top.setHeight(35);
		
		setPadding(0);
		
		
	
		addMember(top);
		addMember (text);
	
		redraw();
		
		// Fetches nothing here, since persid is still null until setVars is called.
		RefreshData();
	}
	
	public void RefreshData()
	{
		// Skipped while no person is set; date is sent as stored, even if null.
		if(persid != null) getMessage();
	}
	
	/**
	 * Marks the box as the year view's. Either way YearOVView's cmc, not this instance, is
	 * updated or hidden.
	 */
	public void setMask(boolean year){
		this.year = year;
	}
	
	public void setVars(String persid, String date)
	{
		this.date = date;
		this.persid = persid;
	}
	
	public void getMessage(){
		rpc = GWT.create(DBConn.class);
		AsyncCallback<String[][]> getMessage = new AsyncCallback<String[][]>()
		{
			public void onFailure(Throwable e) {
				foundmsg = false;
				if(year)
				{
					YearOVView.getInstance().cmc.hide();
				}
				else
				{
					YearOVView.getInstance().cmc.hide();
				}
			}

			@Override
			public void onSuccess(String[][] result) {
				// A null or zero-length reply is handled like a failure.
				if(result == null || result.length < 1)
				{
					foundmsg = false;
					if(year)
					{
						YearOVView.getInstance().cmc.hide();
					}
					else
					{
						YearOVView.getInstance().cmc.hide();
					}
				}
				else
				{
					// Each row is added under the rows before it.
					ChangeMessageCanvas.this.msg = "";
					for(String[] msg: result)
					{
						generateUserOutput(msg);
						foundmsg = true;
					}
				}
			}
		};
		
		rpc.getChgMsgSingle(persid, date, getMessage);
	}
	
	public void generateUserOutput(String[] msg)
	{
		String joinedmsg = "";
		// Example: the row {x, "Info", "a\nb"} becomes "<strong>Info:</strong> a<BR>b<br>"; msg[0]
		// is not read.
		if(msg[1] != null && !msg[1].isEmpty())
		{
			// msg[1] is an optional bold heading and msg[2] is the body. A null body is shown
			// as empty.
			joinedmsg = "<strong>" + SafeHtmlUtils.htmlEscape(msg[1]) + ":</strong> " + SafeHtmlUtils.htmlEscape(msg[2] == null ? "" : msg[2]) + "<br>";
		}
		else
		{
			joinedmsg = SafeHtmlUtils.htmlEscape(msg[2] == null ? "" : msg[2]) + "<br>";
		}
		
		// Runs after escaping, which keeps line breaks as they are, so the BR tags added here stay
		// markup.
		joinedmsg = joinedmsg.replaceAll("\n", "<BR>");
		
		// Appends, so the caller must reset msg before the first row.
		this.msg += joinedmsg;
		
		if(year)
		{
			YearOVView.getInstance().cmc.text.setContents(this.msg);
			YearOVView.getInstance().cmc.redraw();
			YearOVView.getInstance().cmc.animateShow(AnimationEffect.WIPE);
		}
		else
		{
			YearOVView.getInstance().cmc.text.setContents(this.msg);
			YearOVView.getInstance().cmc.redraw();
			YearOVView.getInstance().cmc.animateShow(AnimationEffect.WIPE);
		}
	}
	
}
