/*
 * Shows one pending substitution application for the signed-in user, with approve and reject
 * buttons, and reports the decision to the server. fillSubstList loads the user's applications,
 * renders the first one as escaped HTML in a label and remembers its record number. saveToDB sends
 * the decision for that record and then calls fillSubstList again, so the next application, if
 * any, takes its place. The shared loading window is shown while either call runs. The hasApp flag
 * tracks whether this widget's field has been added to AppInfoSplit.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.Application;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.VStack;

import java.util.ArrayList;
import java.util.Map;

public class EmployeeSubst extends Canvas {

	private DynamicForm form;
	private ButtonItem save;
	private ButtonItem delete;
	private Map<String, String> UILang = null;
	private Label substlabel;
	private Label headerLabel;
	private DBConnAsync rpc;
	/**
	 * Record number of the application on display; set by fillSubstList and sent by saveToDB, and
	 * null until a load returns at least one application.
	 */
	private String recnumSave;
	/**
	 * True while the substitution field is a member of AppInfoSplit, so it is inserted only once
	 * and removed when the list comes back empty.
	 */
	public boolean hasApp = false;

	public EmployeeSubst() {

		setPosition("relative");
		setMargin(12);
		setWidth100();

		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		form = new DynamicForm();

		VStack vStack = new VStack();
		vStack.setMembersMargin(5);
		vStack.setPadding(10);
		vStack.setWidth100();

		form.setNumCols(2);
		form.setCellPadding(5);
		form.setAutoFocus(false);

		setStyleName("windowBackground_"+SmartTimePlus.getInstance().usedlayout);

		form.setAlign(Alignment.CENTER);

		substlabel = new Label();
		substlabel.setPadding(4);
		substlabel.setAlign(Alignment.CENTER);
		substlabel.setValign(VerticalAlignment.CENTER);
		substlabel.setWrap(false);
		substlabel.setWidth100();
		substlabel.draw();
		
		substlabel.setBackgroundColor("#f1f1f1");
		substlabel.setBorder("1px solid #d0d0d0");
		
		String label;
		
		// A missing UILang key falls back to a fixed German button text.
		label = UILang.get("ID000776");
		if (label == null)
			label = "Genehmigen";
		save = new ButtonItem("saveItem", label);
		save.setIcon(SmartTimePlus.getInstance().layoutImgPath + "ok.png");
		save.setStartRow(true);
		save.setEndRow(false);

		save.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
					// The approve button passes true, and the reject button below passes false.
					saveToDB(true);
			}
		});

		label = UILang.get("ID000777");
		if (label == null)
			label = "Ablehnen";
		delete = new ButtonItem("delItem", label);
		delete.setIcon(SmartTimePlus.getInstance().layoutImgPath + "no.png");

		delete.setStartRow(false);
			
		delete.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
					saveToDB(false);
			}
		});

		form.setFields(new FormItem[] { save, delete });

		vStack.addMember(substlabel);
		vStack.addMember(form);
		addChild(vStack);
	}

	public void fillSubstList() {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();

		rpc = (DBConnAsync) GWT.create(DBConn.class);
		// The signed-in user's id from the session identifies whose applications are listed and
		// who decides on them.
		String maid = (String) ClientSession.getObject("authuserid");

		AsyncCallback<ArrayList<Application>> callback = new AsyncCallback<ArrayList<Application>>() {
			@Override
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				// The server message is used as a UILang key, and the raw message is shown when no
				// translation exists.
				stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());
				save.enable();
			}

			@Override
			public void onSuccess(ArrayList<Application> result) {

				// The first non-empty result inserts the field at position 0 of AppInfoSplit,
				// later non-empty results only redraw, and an empty result removes the field.
				if (result.size() > 0) {
					if (hasApp)
						{
						hasApp = true;
						EmployeeSubst.this.redraw();
						}
					else {
						hasApp = true;
						AppInfoSplit.getInstance().addMember(AppInfoSplit.getInstance().substField, 0);	
					}
				} 
				else
					{
					hasApp = false;
					AppInfoSplit.getInstance().removeMember(AppInfoSplit.getInstance().substField);					
					}

				// With an empty result the loop never runs, so the label is cleared and recnumSave
				// keeps its previous value.
				String text = "";
				for (Application app : result) {
					text = text.concat("<h2 style=\"font-size: 14px; font-weight: bold;text-align:left;color: #616161; margin: 5px; padding: 5px;\">" + escape(app.getMA()) + ": <br/>"
							+ escape(app.getStart()) + " - " + escape(app.getEnd()) + " " + escape(app.getFct()) + "</h2><br/>");
					// Only the first application is listed, and the buttons decide on it; the reload
					// after the decision lists the next one.
					recnumSave = app.getrecNum();
					break;
				}

				substlabel.setContents(text);
				substlabel.redraw();
				
				lw.hide();
			}
		};

		rpc.getEmployeeSubstApp(maid, callback);
	}

	/**
	 * String.valueOf turns null into "null", so a missing field shows as that text instead of
	 * throwing.
	 */
	private static String escape(Object value) {
		return SafeHtmlUtils.htmlEscape(String.valueOf(value));
	}

	public void saveToDB(boolean yes) {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();

		rpc = (DBConnAsync) GWT.create(DBConn.class);
		String maid = (String) ClientSession.getObject("authuserid");
		
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			@Override
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus.getInstance().ShowErrorButton(thrownError != null ? thrownError : e.getMessage());
				// The list reloads after a failed decision too, so the label shows what the server
				// still has pending.
				fillSubstList();
			}

			@Override
			public void onSuccess(Boolean result) {
				
				lw.hide();
				fillSubstList(); 
			}
		};

		rpc.decideSubstitution(maid, recnumSave, yes, callback);
	}

}
