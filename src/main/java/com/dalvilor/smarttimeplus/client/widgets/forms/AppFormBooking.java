/*
 * Builds a form for entering one time booking: a date, a masked HH:MM time, a function code, a
 * remark and a save button. Building the form starts four asynchronous server calls that fill the
 * function code, cost, project and work lists. Each call shows a loading window, and its callback
 * hides that window again. On save, the date and time are checked with regular expressions and
 * converted through Tools. They are then queued as one row in dbdata and sent with the remark
 * through writeApplications. The external flag decides what the form closes and refreshes after a
 * successful save.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.ApplicationView;
import com.dalvilor.smarttimeplus.client.views.Dashboard;
import com.dalvilor.smarttimeplus.client.widgets.AppFormWindow;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.DateItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppFormBooking extends DynamicForm {
	/**
	 * Label texts keyed by text id, read from the client session. Each label lookup in setupGUI
	 * falls back to a fixed German text when the key is missing.
	 */
	private Map<String, String> UILang = null;
	/**
	 * Re-created with GWT.create before every server call; calls already sent keep their own
	 * callback, so reassigning the field does not touch them.
	 */
	private DBConnAsync rpc;

	private SelectItem fct;
	private ComboBoxItem cost;
	private ComboBoxItem work;
	private ComboBoxItem project;
	private DateItem start;
	private TextItem time;
	private TextAreaItem description;
	/**
	 * Rows for writeApplications, each laid out as {"0", db date, user id, db time, function
	 * code}. It is cleared after a failed save and after a non-external success, so the next save
	 * sends only its own row.
	 */
	private ArrayList<String[]> dbdata = new ArrayList<String[]>();
	private ButtonItem saveButton;
	/**
	 * When true, a successful save destroys the form and its grandparent element and updates the
	 * main view, instead of refreshing the application view.
	 */
	private boolean external = false;
	/**
	 * Date preset in the date field; null means the current date.
	 */
	private Date realDate = null;
	public AppFormBooking() {
		this.realDate = null;
		setupGUI();
	}
	
	/**
	 * Expects eight digits, year then month then day; text that does not fit makes
	 * DateTimeFormat.parse throw, so the form is never built.
	 */
	public AppFormBooking(String date){
		DateTimeFormat dtf  = DateTimeFormat.getFormat("yyyyMMdd");
		realDate = dtf.parse(date);
		setupGUI();
	}

	/**
	 * The value maps of fct, cost, project and work arrive later through callbacks, so they are
	 * empty right after construction. Only start, time, fct, description and saveButton are placed
	 * on the form.
	 */
	private void setupGUI() {
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		setMargin(25);
		setNumCols(4);
		setCellPadding(5);
		setAutoFocus(false);
		
		// Datum View
		DateDisplayFormat dateDisplayFormat = DateDisplayFormat.TOEUROPEANSHORTDATE;
		String label = UILang.get("ID000271");
		if (label == null)
			label = "Datum";
		start = new DateItem("startDate", label);
		// A text field lets the user type freely, so the displayed value can be malformed and is
		// checked again in saveToDBandGrid.
		start.setUseTextField(true);
		start.setWidth(140);
		start.setColSpan(4);
		start.setDisplayFormat(dateDisplayFormat);
		start.setDateFormatter(dateDisplayFormat);
		if (realDate == null){
			start.setValue(new Date(System.currentTimeMillis()));
		}else{
			start.setValue(this.realDate);
		}

		start.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent e) {
				// Removes the error set by a failed save as soon as the user edits the field.
				clearFieldErrors("startDate", true);
			}
		});
		label = UILang.get("ID000081");
		if (label == null)
			label = "Zeit";

		time = new TextItem("time", label);
		// The mask fixes four digit positions around the colon, but values such as 25:10 still
		// pass it; the save check rejects those.
		time.setMask("00:00");
		time.setWidth(70);
		time.addChangedHandler(new ChangedHandler() {
			public void onChanged(ChangedEvent e) {
				clearFieldErrors("time", true);
			}
		});
		label = UILang.get("ID000084");
		if (label == null)
			label = "Funktionscode";
		fct = new SelectItem("fct", label);
		fct.setColSpan(4);
		fct.setWidth(150);
		fct.setDefaultToFirstOption(true);
		// Function code type 0 is the only type this form requests.
		fillFctList(0);
		fct.setDefaultToFirstOption(true);

		label = UILang.get("ID000280");
		if (label == null)
			label = "Kostenstelle";
		cost = new ComboBoxItem("cost", label);
		cost.setColSpan(4);
		label = UILang.get("ID000747");
		if (label == null)
			label = "Projekt";
		project = new ComboBoxItem("project", label);
		project.setColSpan(4);
		label = UILang.get("ID000138");
		if (label == null)
			label = "Arbeitsgang";
		work = new ComboBoxItem("work", label);
		work.setColSpan(4);

		fillLists();
		cost.setDefaultToFirstOption(true);
		cost.setWidth(250);
		work.setDefaultToFirstOption(true);
		work.setWidth(250);

		project.setDefaultToFirstOption(true);
		project.setWidth(250);

		label = UILang.get("ID000383");
		if (label == null)
			label = "Anmerkung";
		// Its text is not part of the rows; it travels as a separate remark argument of
		// writeApplications.
		description = new TextAreaItem(label);
		description.setWidth(300);
		description.setRowSpan(3);
		description.setColSpan(4);

		label = UILang.get("BBOK");
		if (label == null)
			label = "Übernehmen";
		saveButton = new ButtonItem("saveItem", label);
		saveButton.setAlign(Alignment.RIGHT);
		saveButton.setWidth(100);
		saveButton.setColSpan(2);
		saveButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				saveToDBandGrid();
			}
		});
		
		Cookies.getCookie("pce");
		setFields(new FormItem[] { start, time, fct, description, saveButton });
		setColWidths(new Object[] { 100, 200, 100, 200 });

	}
	
	/**
	 * onSuccess reads the flag when the save returns, so it must be set before that.
	 */
	public void setExternal(boolean ext){
		external = ext;
	}

	/**
	 * Fills the FCT select box
	 * 
	 * @param type function code type requested from the server
	 */
	private void fillFctList(int type) {
		// The result rows are [code, text]. The "0" entry with the none label is put first and so
		// leads the map. If a row also has code "0", its text replaces the none label but keeps
		// the first position, because a LinkedHashMap keeps insertion order on re-put.
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);

		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();

		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
			// The exception message is used as a text key to look up the text shown by the error
			// button.
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				String label = UILang.get("ID000085");
				if (label == null)
					label = "<kein>";
				listValues.put("0", label);
				for (String[] row : result) {
					listValues.put(row[0], row[1]);
				}
				fct.setSortField(1);
				fct.setValueMap(listValues);
				// Selects the leading none entry.
				fct.setValue(0);
				lw.hide();
			}
		};
		rpc.getFctCodes(type, callback);
	}

	/**
	 * Fills the cost, project and workset select boxes with data
	 */
	private void fillLists() {
		// The three calls are independent and their callbacks may arrive in any order; each
		// callback fills only its own item.
		fillCostList();
		fillProjList();
		fillWorkList();
	}

	/**
	 * fill the cost table
	 */
	private void fillCostList() {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				// Rows here map column 2 to column 1. The none entry under "0" is added after the
				// rows, so it ends up last unless a row already used key "0", in which case it
				// takes that row's slot with the none label.
				for (String[] row : result) {
					listValues.put(row[2], row[1]);
				}
				
				String label = UILang.get("ID000085");
				if (label == null)
					label = "<kein>";
				listValues.put("0", label);
				cost.setValueMap(listValues);
				// Makes the none entry the value whenever no other value is set.
				cost.setDefaultValue("0");
				lw.hide();
			}
		};
		rpc.getCostTable(callback);
	}

	/**
	 * fill the project list
	 */
	private void fillProjList() {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				// Same layout as the cost list: key from column 2, text from column 1, none entry
				// under "0" added last.
				for (String[] row : result) {
					listValues.put(row[2], row[1]);
				}
				String label = UILang.get("ID000085");
				if (label == null)
					label = "<kein>";
						
				listValues.put("0", label);
				project.setValueMap(listValues);
				project.setDefaultValue("0");
				lw.hide();
			}
		};
		rpc.getProjects(callback);
	}

	/**
	 * fill workset list
	 */
	private void fillWorkList() {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
			public void onFailure(Throwable e) {
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				// Same layout as the cost list: key from column 2, text from column 1, none entry
				// under "0" added last.
				for (String[] row : result) {
					listValues.put(row[2], row[1]);
				}
				String label = UILang.get("ID000085");
				if (label == null)
					label = "<kein>";
					
				listValues.put("0", label);
				work.setValueMap(listValues);
				work.setDefaultValue("0");
				lw.hide();
			}
		};
		rpc.getWorksets(callback);
	}

	/**
	 * saves the new booking to the database and add the application to the grid
	 * Check if date and time were inserted properly, before saving
	 */
	public void saveToDBandGrid() {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
		Tools tool = new Tools();
		String inputDate = start.getDisplayValue();
		// The unescaped dots match any character, so any separator is accepted. Days run 01 to 31,
		// months 01 to 12, and years 1900 to 2199. Day and month combinations such as 31.02 still
		// pass.
		final String regexDate = "(0[1-9]|[12][0-9]|3[01]).(0[1-9]|1[012]).((19|20|21)\\d\\d)";
		final String regexTime = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
		// The length check rejects one-digit days or months before the regex runs; two digits,
		// separator, two digits, separator, four digits gives exactly 10.
		if (inputDate == null || inputDate.length() != 10 || !inputDate.matches(regexDate)) {
			setFieldErrors("startDate", "Bitte geben Sie ein gültiges Datum ein!", true);
			lw.hide();
		} else {
			String dbdate = tool.convertToOutputDB(start.getDisplayValue());
			String dbtime = time.getDisplayValue();
			// An empty time field gives null here and is treated like a malformed time.
			if (dbtime == null || !dbtime.matches(regexTime)) {
				setFieldErrors("time", "Bitte geben Sie eine gültige Zeit ein!", true);
				lw.hide();
			} else {
				dbtime = tool.convertToDBTime(dbtime);
				String maid = (String) ClientSession.getObject("authuserid");
				String dbfct = fct.getValueAsString();
				project.getValueAsString();
				cost.getValueAsString();
				work.getValueAsString();
				Cookies.getCookie("pce");
				String[] dbfield = null;
				dbfield = new String[] { "0", dbdate, maid, dbtime, dbfct };
				dbdata.add(dbfield);
				// Stops a second click while the request runs. Failure and the non-external
				// success enable it again; the external path destroys the form instead.
				saveButton.disable();
				AsyncCallback<String> callback = new AsyncCallback<String>() {
					public void onFailure(Throwable e) {
						// Falls back to the raw exception message when no text exists under that
						// key.
						UILang = (Map<String, String>) ClientSession.getObject("UILang");
						// drop the unsaved row so a retry does not send it twice
						dbdata.clear();
						lw.hide();
						GWT.log(e.getMessage());
						String thrownError = UILang.get(e.getMessage());
						if (thrownError == null) thrownError = e.getMessage();
						SC.say(thrownError);
						saveButton.enable();
					}

					@Override
					public void onSuccess(String result) {
						if(external){
							// Removes the enclosing window element first, then the form itself,
							// then updates the main view.
							getParentElement().getParentElement().destroy();
							destroy();
							SmartTimePlus.getInstance().UpdateView(0);
						}else{
							dbdata.clear();
							ApplicationView appview = ApplicationView.getInstance();
							appview.updateOwn();
							saveButton.enable();
							AppFormWindow appwin = AppFormWindow.getInstance();
							appwin.destroy();
						}
						lw.hide();
						// Runs after either branch and reloads the dashboard's applications for
						// the logged-in user when a dashboard exists.
						Dashboard dashboard = Dashboard.getInstance();
						if(dashboard != null){
							dashboard.mawidget.getApps((String) ClientSession.getObject("authuserid"));
						}
						
					}
				};
				// Sends every queued row with type 0 and the remark text.
				rpc.writeApplications(dbdata, 0, description.getValueAsString(), callback);
			}
		}
	}
}
