/*
 * Builds a small form for adding a project, work step or cost centre entry, and sends the chosen
 * type key, a code and a name to the addProjects RPC. The type select maps the keys "projects",
 * "works" and "cost" to translated labels, and the chosen key is passed as the table argument. On
 * success the ProjectTerminal dropdowns are refreshed, a new project is also made active, and the
 * enclosing window is destroyed; on failure the form stays open.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.shared.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.widgets.ProjectTerminal;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AddProjects extends DynamicForm {
	private Map<String, String> UILang = null;
	private DBConnAsync rpc;
	private String date;
	private SelectItem what;
	private TextItem code;
	private TextItem name;
	private ArrayList<String[]> dbdata = new ArrayList<String[]>();
	Window parent;
	
	public AddProjects(Window parent){
		this.parent = parent;
		this.date = date;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		Date currtime = new Date();	
		DateTimeFormat fm = DateTimeFormat.getFormat("yyyy.MM.dd");
		// The suggested code is the current date in the form yyyy.MM.dd, a hyphen and the
		// logged-in user id; the user can overwrite it before saving.
		String gencode = fm.format(currtime)+"-"+(String) ClientSession.getObject("authuserid");
		setNumCols(4);
		setCellPadding(5);
	    setAutoFocus(false);
	    setPadding(15);
	    String label = UILang.get("xxx");
	    if (label == null) label = "Typ";
		what = new SelectItem("what",label);
	    LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
		label = UILang.get("ID000747");
		if (label == null) label = "Projekt";
	    valueMap.put("projects",label);
		label = UILang.get("ID000138");
		if (label == null) label = "Arbeitsgang";
	    valueMap.put("works",label);
		label = UILang.get("ID000139");
		if (label == null) label = "Kostenstelle";
	    valueMap.put("cost",label);
	    what.setValueMap(valueMap);
	    // Preselects the 'projects' key, which is what getValue returns and what saveToDBandGrid
	    // sends as the table.
	    what.setValue("projects");
	    what.setColSpan(4);
	    what.setWidth(200);
		label = UILang.get("xxx");
		if (label == null) label = "Code";
		code = new TextItem("code");  
	    code.setTitle(label);
	    code.setValue(gencode);
		code.setWidth(200);
		label = UILang.get("xxx");
		if (label == null) label = "Name";
		name = new TextItem("name");
	    name.setTitle(label);
	    name.setWidth(300);
	    // With four columns of widths 100, 200, 100 and 200, the select spans a whole row, the
	    // code takes a title cell and a value cell, and startRow puts the name on its own row.
	    name.setStartRow(true);
	    label = UILang.get("BBOK");
	    if (label == null) label = "Übernehmen";
	    final ButtonItem saveButton = new ButtonItem("saveItem", label);
	    saveButton.setAlign(Alignment.LEFT);
	    saveButton.setWidth(100);
	    saveButton.setColSpan(4);
	    saveButton.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) {  
            	saveToDBandGrid();
            }  
	    });
		setFields(what,code,name,saveButton);
		setColWidths(100,200,100,200);
	}

	public void saveToDBandGrid(){
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		final Tools t = new Tools();
		String dbdate = date;
		// The select's value is the map key ('projects', 'works' or 'cost'), not the displayed
		// label.
		final String table = (String) what.getValue();
		final String enteredCode = code.getValueAsString();
		final String enteredName = name.getValueAsString();
	    AsyncCallback<String> callback = new AsyncCallback<String>() {

		public void onFailure(Throwable e) {
			String label = UILang.get("ID000846");
			if (label == null) label = "Die Eingaben konnte nicht gespeichert werden!";
			String thrownError = UILang.get(e.getMessage());
			if (thrownError == null) thrownError = e.getMessage();
			// The second line of the message is the error translated through UILang when its
			// message is itself a key, otherwise the raw message.
			SC.say(label+"<BR>"+thrownError);
			}

		@Override
		public void onSuccess(String result) {
			// Only for projects is the returned string passed to setNewProjectActive; the
			// dropdowns are refreshed for every type.
			if (table.equals("projects")) ProjectTerminal.getInstance().setNewProjectActive(result);
			ProjectTerminal.getInstance().updateDropdowns();
			parent.destroy();
			}
		};
        rpc.addProjects(table, enteredCode, enteredName, callback);
	}

}
