/*
 * Shows one text area for the comment on a single date and saves it through the DBConn RPC
 * service. The constructor builds the form and then calls getComment, which loads any stored
 * comment. A successful load fills the text area and sets updatecomment, so the save button then
 * calls updatComment (setChMsg) instead of saveToDBandGrid (addComment). Both save paths show a
 * message, destroy the enclosing window and, two seconds later, refresh the month overview grids
 * for the same date.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.MonthOVView;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.Map;

public class AddFormComment extends DynamicForm {
	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	private String date;
	private TextAreaItem description;
	private ArrayList<String[]> dbdata = new ArrayList<String[]>();
	Window parent;
	/**
	 * Starts false and becomes true only in the success callback of getComment; it decides which
	 * RPC the save button uses.
	 */
	boolean updatecomment = false;
	
	public AddFormComment(Window parent, String date){
		this.parent = parent;
		this.date = date;
		// UI texts come from the session map; each lookup below falls back to a German default
		// when its key is missing.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		setNumCols(1);
		setCellPadding(5);
	    setAutoFocus(false);
	    setTitleOrientation(TitleOrientation.TOP);
		DateDisplayFormat dateDisplayFormat = DateDisplayFormat.TOEUROPEANSHORTDATE;
		String label = UILang.get("ID000271");
		if (label == null) label = "Datum";
		label = UILang.get("ID000383");
		if (label == null) label = "Anmerkung";
		setGroupTitle(label);
	    setAttribute("groupBorderCSS", "1px solid lightgray", true);
		description = new TextAreaItem(label);
	    description.setWidth(330);
	    description.setRowSpan(3);
	    description.setColSpan(4);
	    description.setShowTitle(false);
	    label = UILang.get("BBOK");
	    if (label == null) label = "Übernehmen";
	    final ButtonItem saveButton = new ButtonItem("saveItem", label);
	    saveButton.setAlign(Alignment.RIGHT);
	    saveButton.setIcon(SmartTimePlus.getInstance().layoutImgPath+"ok.png");
	    saveButton.setWidth(150);
	    saveButton.setColSpan(4);
	    saveButton.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) {  
            	// The choice is made at click time, not in the constructor, because getComment
            	// answers asynchronously and may set updatecomment after the form is built.
            	if (updatecomment) updatComment();
            	else saveToDBandGrid();
            }  
	    });
		setFields(description,saveButton);
		getComment();
	}
	private void getComment(){
    	final LoadingWindow lw = LoadingWindow.getInstance();
    	lw.ShowWindow();
    	final DBConnAsync rpc = (DBConnAsync) GWT.create(DBConn.class);
        String ncusid = (String) ClientSession.getObject("currentuserid");
        // The comment belongs to the selected user ('currentuserid'); when that is unset or empty,
        // the logged-in user ('authuserid') is used instead, while usid is the logged-in user in
        // every case.
        if (ncusid == null || ncusid.isEmpty()) ncusid = (String) ClientSession.getObject("authuserid");
		final String usid = (String) ClientSession.getObject("authuserid");
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {

		public void onFailure(Throwable e) {
			lw.hide();
			GWT.log(e.getMessage());
			String thrownError = UILang.get(e.getMessage());
			}

		@Override
		public void onSuccess(String[][] result) {
			lw.hide();
			// Only the first cell of the first row is taken as the stored comment text.
			description.setValue(result[0][0]);
			updatecomment = true;
			}
		};
	    rpc.getChgMsg(ncusid, usid, date, callback);
	}
	
	public void saveToDBandGrid(){
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		final Tools t = new Tools();
		String dbdate = date;
		String remark = (String) description.getValue();
	    String ncusid = (String) ClientSession.getObject("currentuserid");
	    if (ncusid == null || ncusid.isEmpty()) ncusid = (String) ClientSession.getObject("authuserid");
		rpc = (DBConnAsync) GWT.create(DBConn.class);
        String usid = (String) ClientSession.getObject("authuserid");
	    AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {

		public void onFailure(Throwable e) {
			String label = UILang.get("ID000826");
			if (label == null) label = "Der Kommentar konnte nicht gespeichert werden!";
			String thrownError = UILang.get(e.getMessage());
			if (thrownError == null) thrownError = e.getMessage();
			SC.say(label+"<BR>"+thrownError);
			}

		@Override
		public void onSuccess(Boolean result) {
			String label = UILang.get("ID000827");
			if (label == null) label = "Der Kommentar wurde eingetragen!";
			SC.say(label);
			// The enclosing window is destroyed at once; the grid refresh runs later from the
			// timer, 2000 ms after the success answer.
			parent.destroy();
			Timer timer = new Timer() {
			      @Override
			      public void run() {
			    	  MonthOVView.getInstance().UpdateAllGrids(date);
			      }
			    };
			timer.schedule(2000);
			}
		};
        // This path runs only while updatecomment is false, that is when getComment has not
        // returned successfully.
        rpc.addComment(ncusid, usid, dbdate, remark, callback);
	}
	public void updatComment(){
		String dbdate = date;
		String remark = (String) description.getValue();
	    String ncusid = (String) ClientSession.getObject("currentuserid");
	    if (ncusid == null || ncusid.isEmpty()) ncusid = (String) ClientSession.getObject("authuserid");
		rpc = (DBConnAsync) GWT.create(DBConn.class);
        String usid = (String) ClientSession.getObject("authuserid");
	    AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {

		public void onFailure(Throwable e) {
			String label = UILang.get("");
			if (label == null) label = "Der Kommentar konnte nicht gespeichert werden!";
			String thrownError = UILang.get(e.getMessage());
			if (thrownError == null) thrownError = e.getMessage();
			SC.say(label+"<BR>"+thrownError);
			}

		@Override
		public void onSuccess(Boolean retval) {
			String label = UILang.get("ID000827");
			if (label == null) label = "Der Kommentar wurde eingetragen!";
			SC.say(label);
			parent.destroy();
			Timer timer = new Timer() {
			      @Override
			      public void run() {
			    	  MonthOVView.getInstance().UpdateAllGrids(date);
			      }
			    };
			timer.schedule(2000);
			}
		};
        // Unlike getChgMsg and addComment, setChMsg receives the logged-in user id before the
        // target user id.
        rpc.setChMsg(usid, ncusid, dbdate, remark, callback);
	}

}
