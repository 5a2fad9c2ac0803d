/*
 * A Smart GWT panel where the logged-in user picks an employee from a dropdown and a date, saves
 * or deletes a substitution, and sees the current substitution entries in a framed label above the
 * form. The constructor builds the form and then starts two asynchronous RPC calls: one fills the
 * employee dropdown, the other renders the stored entries and shows or hides the delete button.
 * Save and delete each send the session's "authuserid" to the server, and on success call
 * fillSubstList again to refresh the label. Each call shows the shared LoadingWindow instance and
 * hides it in both success and failure callbacks.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.MultipleAppearance;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.DateItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.VStack;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class SubstitutionSettingsView extends Canvas{

	private SelectItem ma;
	private DynamicForm form;
	private DateItem date;
	private ButtonItem save;
	private ButtonItem delete;
	/**
	 * Read from the client session. Every label lookup below falls back to a German default when
	 * its key is missing.
	 */
	private Map<String, String> UILang = null;
	private Label substlabel;
	/**
	 * Shared by all four RPC methods, and each of them reassigns it with GWT.create before making
	 * its call.
	 */
	private DBConnAsync rpc;
	

	@SuppressWarnings("unchecked")
	public SubstitutionSettingsView() {
		
		this.UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		form = new DynamicForm();
		
		final VStack vStack = new VStack();
		
		this.setLayoutAlign(Alignment.CENTER);
		
		vStack.setWidth(600);
		vStack.setHeight(400);
		
		vStack.setMembersMargin(15);
		vStack.setLayoutMargin(15);
		
		form.setNumCols(4);
		form.setCellPadding(5);
		
		form.setAutoFocus(false);
		
		substlabel = new Label();
		
		substlabel.setHeight(30);
		substlabel.setWidth(450);
		substlabel.setPadding(4);

		substlabel.setAlign(Alignment.CENTER);
		substlabel.setValign(VerticalAlignment.CENTER);
		substlabel.setWrap(false);
		substlabel.setShowEdges(true);
		
		substlabel.draw();
		
		DateDisplayFormat dateDisplayFormat = DateDisplayFormat.TOEUROPEANSHORTDATE;
		
		String label = UILang.get("ID000271");
		if (label == null) label =  "Datum" ;
		
		date = new DateItem(label);
		date.setUseTextField(true);
		date.setWidth(160);
		date.setColSpan(4);
		date.setDisplayFormat(dateDisplayFormat);
		date.setDateFormatter(dateDisplayFormat);
		// Defaults to the current day.
		date.setValue(new Date(System.currentTimeMillis()));
		
		
		String malabel = UILang.get("ID000772");
		if(malabel == null) {malabel = "Vertretung";}
			
		// The value map set in fillEmployeeList uses MAIDs as keys and usernames as display text,
		// so getValueAsString in saveToDB returns the selected MAID.
		ma = new SelectItem("ma", malabel);
		ma.setSortField(0);
		ma.setMultiple(false);
		ma.setMultipleAppearance(MultipleAppearance.GRID);
		ma.setColSpan(4);
		ma.setWidth(250);
		// Preselects the first option once the value map arrives.
		ma.setDefaultToFirstOption(true);
		
		label = UILang.get("BBOK");
		if (label == null) label = "Übernehmen";
		
		save = new ButtonItem("saveItem", label);
		
		save.setIcon(SmartTimePlus.getInstance().layoutImgPath +"ok.png");
		save.setStartRow(true);
		save.setEndRow(false);
		
		save.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				saveToDB();
			}
		});
		
		label = UILang.get("BBDELETE");
		if (label == null) label = "Löschen";
		
		delete = new ButtonItem("delItem", label);
		
		delete.setIcon(SmartTimePlus.getInstance().layoutImgPath +"no.png");
		delete.setStartRow(false);
		
		delete.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				delFromDB();
			}
		});
		
		// Stays hidden until fillSubstList receives at least one entry.
		delete.setVisible(false);
		
		form.setFields(new FormItem[]{date, ma, save, delete});	
		form.setColWidths(100, 200, 100, 200);
		
		vStack.addMember(substlabel);
		vStack.addMember(form);
		
		this.addChild(vStack);
		
		// Both requests are asynchronous and may complete in either order. Each hides the same
		// LoadingWindow when it finishes.
		fillEmployeeList();
		fillSubstList();
		
		this.draw();
		
	}
	
	public void fillEmployeeList(){
		
		final LoadingWindow lw = LoadingWindow.getInstance();
		
		lw.ShowWindow();
		
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		final LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
		
		final AsyncCallback<ArrayList<User>> callback = new AsyncCallback<ArrayList<User>>() {
			@Override
			public void onFailure(Throwable e) {
				
				lw.hide();
				GWT.log(e.getMessage());
				
				// The exception message is used as the translation key. A message with no entry in
				// UILang yields null.
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
				
				// Re-enables save even though this load never disabled it, so a failed load leaves
				// the form usable.
				save.enable();
				
			}

			@Override
			public void onSuccess(ArrayList<User> result) {
				
				for (User user : result) {
					// The LinkedHashMap keeps the server's order. A repeated MAID overwrites the
					// earlier username.
					valueMap.put(user.getMAID(), user.getUsername());
				}
				
				ma.setValueMap(valueMap);
				
				lw.hide();
				
			}
		};
		
		rpc.getMaList(null, callback);
	}
	
	public void fillSubstList(){
		
		final LoadingWindow lw = LoadingWindow.getInstance();
		
		lw.ShowWindow();
		
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		String maid = (String) ClientSession.getObject("authuserid");
		
		final AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
			@Override
			public void onFailure(Throwable e) {
				
				lw.hide();
				GWT.log(e.getMessage());
				
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
				
				save.enable();
				
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				
				String malabel = UILang.get("ID000772");
				// The delete button is shown only when the server returns at least one entry.
				if (result.size() > 0){
			
					delete.show();
				} else {
					delete.hide();
				}
				
				if(malabel == null) {malabel = "Vertretung";}
				
				String tilllabel = UILang.get("ID000319");
				if (tilllabel == null) tilllabel = "bis";
								
				String text = "";
				
				for (String[] subst : result) {
					// Index 2 is rendered as the substitute's name and index 3 as the "till"
					// value. Both are HTML-escaped because they are inserted into markup, so "A<B"
					// becomes "A&lt;B". A null element is printed as the literal text "null".
					String substName = subst[2] == null ? "null" : SafeHtmlUtils.htmlEscape(subst[2]);
					String substTill = subst[3] == null ? "null" : SafeHtmlUtils.htmlEscape(subst[3]);
					// Each entry appends one h2 block. An empty result leaves text as "", which
					// clears the label.
					text = text.concat("<h2 style=\"color: #157fcc; margin: 5px;\">"+malabel+": <br/>"+substName+" - "+tilllabel+" "+substTill+"</h2><br/>");
				}
				
				substlabel.setContents(text);
				substlabel.redraw();
				
				lw.hide();
				
			}
		};
		
		rpc.getSubstData(maid, callback);
	}
	
	public void delFromDB(){
		
		final LoadingWindow lw = LoadingWindow.getInstance();
		
		lw.ShowWindow();
		
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		new Tools();
		
		// Save stays disabled until one of the callbacks re-enables it.
		save.disable();
		
		String maid = (String) ClientSession.getObject("authuserid");
		
		final AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			@Override
			public void onFailure(Throwable e) {
				
				lw.hide();
				GWT.log(e.getMessage());
				
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
				
				save.enable();
				
			}

			@Override
			public void onSuccess(Boolean result) {
							
				lw.hide();
				fillSubstList();
				
				save.enable();
				redraw();
				
			}
		};
		
		// Deletion is keyed only by the logged-in user's id, not by any entry selected in the
		// form.
		rpc.remSubstDatawithID(maid, callback);
		
	}
	
	public void saveToDB(){
		
		final LoadingWindow lw = LoadingWindow.getInstance();
		
		lw.ShowWindow();
		
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		Tools tool = new Tools();
		
		save.disable();
		
		// The date is taken from the field's displayed text, in the European short-date format set
		// in the constructor, and converted by Tools.convertToOutputDB into the string that is
		// sent to the server.
		String dbdate = tool.convertToOutputDB(date.getDisplayValue());
		// Null if no employee is selected, for example before the employee list has loaded.
		String substid = ma.getValueAsString();
		
		String maid = (String) ClientSession.getObject("authuserid");
		
		final AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onFailure(Throwable e) {
				
				lw.hide();
				GWT.log(e.getMessage());
				
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
				
				save.enable();
				
			}

			@Override
			public void onSuccess(String result) {
							
				lw.hide();
				// Reloads the entries so the label and the delete button match what is now stored.
				fillSubstList();
				
				save.enable();
				redraw();
				
			}
		};
		
		rpc.putSubstData(maid, substid, dbdate, callback);
		
	}
}
