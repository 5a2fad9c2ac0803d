/*
 * A SmartGWT tab set that shows, or lets the user edit, the record currently selected in an
 * ApplicationListGrid. Tab 0 holds a read-only DetailViewer and tab 1 holds an edit form, and
 * selecting either tab runs updateDetails against the grid's current selection. On the edit tab,
 * the record's typeInt decides which function-code list is fetched and which fields stay editable,
 * and the inProgress flag locks all of them. The save and delete buttons send the form values or
 * the record's itemID to the DBConn service. A successful delete removes the grid row, and a
 * successful save refreshes ApplicationView.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.ApplicationView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.data.Record;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.HiddenItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.viewer.DetailViewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ApplicationDetailTabPane extends TabSet {
	/**
	 * Labels from the session's language map; a missing key returns null and each lookup below
	 * falls back to a hard-coded German label.
	 */
	private Map<String, String> UILang = null;
	/**
	 * Replaced by a fresh proxy at the start of every RPC method; the nested planned-entries
	 * callback reads this field later, so it uses whichever proxy was created last.
	 */
	private DBConnAsync rpc;

	private DetailViewer itemViewer;
	private DynamicForm editorForm;
	private Label editorLabel;
	private ButtonItem saveButton;
	private ButtonItem delButton;
	private TextItem datum;
	private TextItem time;
	private TextAreaItem description;
	private HiddenItem itemID;
	private SelectItem fct;
	
	private ApplicationListGrid applicationListGrid;

	/**
	 * This widget displays details for items in the ApplicationListGrid.
	 * 
	 * @param appitemDS
	 *            DataSource for the items and their details
	 * @param applicationListGrid
	 */
	public ApplicationDetailTabPane(
			DataSource appitemDS,
			final ApplicationListGrid applicationListGrid) {

		// ClientSession must already hold a map under "UILang", since every label lookup below
		// dereferences it.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		setHeight(315);

		this.applicationListGrid = applicationListGrid;

		itemViewer = new DetailViewer();
		itemViewer.setDataSource(appitemDS);
		itemViewer.setWidth100();
		// A single space replaces the viewer's default empty-list text, so a cleared viewer shows
		// blank.
		itemViewer.setEmptyMessage(" ");

		HLayout details = new HLayout();
		details.setAlign(VerticalAlignment.TOP);
		details.setMembersMargin(5);

		ImgButton printImg = new ImgButton();
		printImg.setShowDown(false);
		printImg.setShowRollOver(false);
		printImg.setLayoutAlign(Alignment.CENTER);
		printImg.setLayoutAlign(VerticalAlignment.TOP);
		printImg.setSrc(SmartTimePlus.getInstance().layoutImgPath
				+ "printer.png");
		printImg.setHeight(16);
		printImg.setWidth(16);
		printImg.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Only the viewer is previewed, so the print button itself is not printed.
				Canvas.showPrintPreview(itemViewer);
			}
		});

		details.addMember(printImg);
		details.addMember(itemViewer);

		editorLabel = new Label();
		editorLabel.setWidth100();
		editorLabel.setHeight100();
		editorLabel.setAlign(Alignment.CENTER);
		// Shown in the edit tab instead of the form when clearDetails gets no category record.
		editorLabel.setContents(" ");

		editorForm = new DynamicForm();
		editorForm.setWidth(650);
		editorForm.setMargin(10);
		editorForm.setNumCols(4);
		editorForm.setCellPadding(5);
		editorForm.setAutoFocus(false);

		// Binding the form to the same DataSource lets editRecord and editNewRecord fill fields by
		// name: "dateValues", "info", "fct" and "time".
		editorForm.setDataSource(appitemDS);

		itemID = new HiddenItem("itemID");
		// For type "3" records this field holds a "start - end" range, which updateApplication
		// splits on '-'.
		datum = new TextItem("dateValues");
		
		description = new TextAreaItem("info");
		description.setWidth(300);
		description.setRowSpan(3);

		String label = UILang.get("ID000084");
		if (label == null) label = "Funktionscode";
		fct = new SelectItem("fct", label);
		fct.setWidth(200);
		
		label = UILang.get("ID000081");
		if (label == null) label = "Zeit";
		time = new TextItem("time", label);
		
		label = UILang.get("BBOK");
		if (label == null) label = "Übernehmen";
		saveButton = new ButtonItem("saveItem", label);
		saveButton.setAlign(Alignment.LEFT);
		saveButton.setWidth(100);
		saveButton.setEndRow(false);
		saveButton.setStartRow(false);
		saveButton.addClickHandler(new com.smartgwt.client.widgets.form.fields.events.ClickHandler() {
			public void onClick(
					com.smartgwt.client.widgets.form.fields.events.ClickEvent event) {
				updateApplication();
			}
		});
		
		label = UILang.get("BBDELETE");
		if (label == null) label = "Löschen";
		delButton = new ButtonItem("delItem", label);
		delButton.setAlign(Alignment.LEFT);
		delButton.setWidth(100);
		delButton.setEndRow(false);
		delButton.setStartRow(false);
		delButton.addClickHandler(new com.smartgwt.client.widgets.form.fields.events.ClickHandler() {
			public void onClick(
					com.smartgwt.client.widgets.form.fields.events.ClickEvent event) {
				removeApplication();
			}
		});

		editorForm.setFields(datum, description, fct, time,  saveButton, delButton);

		label = UILang.get("IDB0004");
		if (label == null) label = "Details";
		Tab viewTab = new Tab(label);
		viewTab.setWidth(70);
		viewTab.setPane(details);

		label = UILang.get("BBEDIT");
		if (label == null) label = "Bearbeiten";
		Tab editTab = new Tab(label);
		editTab.setWidth(70);
		editTab.setPane(editorForm);

		// Index 0 is the view tab and index 1 the edit tab; clearDetails and updateDetails branch
		// on these numbers.
		setTabs(viewTab, editTab);

		// Each tab switch reloads that tab from the grid's current selection.
		addTabSelectedHandler(new TabSelectedHandler() {
			public void onTabSelected(TabSelectedEvent event) {
				updateDetails();
			}
		});
	}

	/**
	 * On the view tab this empties the viewer. On the edit tab, a category record restores the
	 * form and starts a new record prefilled with its categoryName; null swaps in the blank label,
	 * which is what removeApplication does after a delete.
	 */
	public void clearDetails(Record selectedCategoryRecord) {
		int selectedTab = getSelectedTabNumber();
		if (selectedTab == 0) {
			itemViewer.setData((Record[]) null);
		} else {
			if (selectedCategoryRecord != null) {
				updateTab(1, editorForm);
				Map initialValues = new HashMap();
				initialValues.put("category", selectedCategoryRecord.getAttribute("categoryName"));
				editorForm.editNewRecord(initialValues);
			} else {
				updateTab(1, editorLabel);
			}
		}
	}

	/**
	 * Does nothing when the grid has no selection. On the view tab it shows the record as the
	 * viewer's only row; on the edit tab it loads the record into the form and sets the field
	 * states.
	 */
	public void updateDetails() {
		final Record selectedRecord = applicationListGrid.getSelectedRecord();
		int selectedTab = getSelectedTabNumber();
		if (selectedTab == 0) {
			if (selectedRecord != null) {
				final String apptype = selectedRecord.getAttribute("typeInt");
				switch (apptype) {
				case "0":
					break;
				case "9":
					break;
				case "3":
					break;
				case "7":
					break;
				}
				
				itemViewer.setData(new Record[] { selectedRecord });
			}
		} else {
			if (selectedRecord != null) {
				final String apptype = selectedRecord.getAttribute("typeInt");
				final String appfct = selectedRecord.getAttribute("fctcode");
				updateTab(1, editorForm);
				// The form gets its values before the async list fill, whose callback then
				// replaces the select's value map and sets the function code again.
				editorForm.editRecord(selectedRecord);
				// Types "3" and "0" open every field, while "9" and "7" open only the description
				// and the buttons; inProgress locks everything, and any other type leaves the
				// states as the previous record left them.
				switch (apptype) {
				case "3":
					// List type 1 has no "none" entry, so the record's code is selected as it is.
					fillFctList(1, appfct);
					if (selectedRecord.getAttributeAsBoolean("inProgress") == true) {
						delButton.disable();
						saveButton.disable();
						time.disable();
						datum.disable();
						description.disable();
						fct.disable();
					} else {
						delButton.enable();
						saveButton.enable();
						time.enable();
						datum.enable();
						description.enable();
						fct.enable();
					}
					break;
				case "0":
					String fctc = appfct;
					// An empty code becomes "0", the key of the "none" entry that fillFctList adds
					// for list type 0.
					if (fctc.isEmpty()) fctc = "0";
					fillFctList(0, fctc);
					if (selectedRecord.getAttributeAsBoolean("inProgress") == true) {
						delButton.disable();
						saveButton.disable();
						time.disable();
						datum.disable();
						description.disable();
						fct.disable();
					} else {
						delButton.enable();
						saveButton.enable();
						time.enable();
						datum.enable();
						description.enable();
						fct.enable();
					}
					break;
				case "9":
					if (selectedRecord.getAttributeAsBoolean("inProgress") == true) {
						delButton.disable();
						saveButton.disable();
						time.disable();
						datum.disable();
						description.disable();
						fct.disable();
					} else {
						delButton.enable();
						saveButton.enable();
						time.disable();
						datum.disable();
						description.enable();
						fct.disable();
					}
					break;
				case "7":
					if (selectedRecord.getAttributeAsBoolean("inProgress") == true) {
						delButton.disable();
						saveButton.disable();
						time.disable();
						datum.disable();
						description.disable();
						fct.disable();
					} else {
						delButton.enable();
						saveButton.enable();
						time.disable();
						datum.disable();
						description.enable();
						fct.disable();
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Asynchronous: it fetches rows of [code, label] for the given type, builds the select's value
	 * map from them and then selects fctcode. A failure is reported through ShowErrorButton.
	 */
	private void fillFctList(final int type, final String fctcode) {
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		// Insertion order keeps the "none" entry first, followed by the server's rows in order; a
		// repeated code keeps its first position but takes the last label.
		final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
		
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				// The exception message is used as a UILang key; an unknown message is shown as it is.
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());
			}

			@Override
			public void onSuccess(ArrayList<String[]> result) {
				if (type == 0) {
					String label = UILang.get("ID000085");
					if (label == null) label = "<kein>";
					listValues.put("0", label);
				}
				for (String[] row : result) {
					listValues.put(row[0], row[1]);
				}
				
				fct.setValueMap(listValues);
				fct.setValue(fctcode);
				fct.setValue(fctcode);
			}
		};
		rpc.getFctCodes(type, callback);
	}

	/**
	 * Needs a selected grid record whose itemID parses as an int. Only a TRUE result removes the
	 * row and clears the edit tab; FALSE changes nothing on screen.
	 */
	public void removeApplication() {
		rpc = (DBConnAsync) GWT.create(DBConn.class);

		String apptype = applicationListGrid.getSelectedRecord().getAttribute("typeInt");
		int recnum = Integer.parseInt(applicationListGrid
				.getSelectedRecord().getAttribute("itemID"));

		// Captured now, so the callback removes the record that was actually deleted even if the
		// selection changes in between.
		final Record removedRecord = applicationListGrid.getSelectedRecord();
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SC.say(thrownError != null ? thrownError : e.getMessage());
			}

			@Override
			public void onSuccess(Boolean result) {
				if (Boolean.TRUE.equals(result)) {
					applicationListGrid.removeData(removedRecord);
					clearDetails(null);
				}
			}
		};
		rpc.deleteApplication(recnum, apptype, callback);
	}

	/**
	 * Builds the column map for the selected record's type, marks invalid fields on the form and
	 * sends nothing when any check fails.
	 */
	public void updateApplication() {
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		final Tools tool = new Tools();
		final HashMap<String, String> dbvalues = new HashMap<String, String>();

		boolean errorsHappened = false;

		String apptype = applicationListGrid.getSelectedRecord().getAttribute("typeInt");
		int recnum = Integer.parseInt(applicationListGrid
				.getSelectedRecord().getAttribute("itemID"));
		
		String dbinfo;
		
		switch (apptype) {
			case "0":
				// convertToOutputDB signals a bad date with "ERRORDATE". The time is checked only
				// when the date is valid, so at most one error shows at a time; a null time counts
				// as invalid.
				String dbsdate = tool.convertToOutputDB(datum.getDisplayValue());
				String dbtime = tool.convertToDBTime(time.getDisplayValue());
				if (dbsdate.equals("ERRORDATE")) {
					editorForm.setFieldErrors("dateValues", "Bitte geben Sie ein gültiges Datum ein!", true);
					errorsHappened = true;
				} else {
					if (dbtime == null) {
						editorForm.setFieldErrors("time", "Bitte geben Sie eine gültige Zeit ein!", true);
						errorsHappened = true;
					}
				}
				
				String dbfct = fct.getValueAsString();
				String dbinfo1 = description.getValueAsString();
				dbvalues.put("datefrom", dbsdate);
				dbvalues.put("timefrom", dbtime);
				dbvalues.put("fct", dbfct);
				dbvalues.put("info", dbinfo1);
				break;
			case "3":
				// A display value such as "A - B" splits into "A " and " B", trimmed below; parts
				// beyond the second are ignored.
				String[] dates = datum.getDisplayValue().split("-");
				String dbedate;
				
				if (dates.length < 2) {
					editorForm.setFieldErrors("dateValues", "Bitte geben Sie ein gültiges Datum ein!", true);
					errorsHappened = true;
					// Placeholders keep both variables assigned; errorsHappened already blocks any
					// RPC.
					dbsdate = "error";
					dbedate = "error";
				} else {
					dbsdate = tool.convertToOutputDB(dates[0].trim());
					dbedate = tool.convertToOutputDB(dates[1].trim());
				}
				
				String checkTime = time.getDisplayValue();
				
				if (dbsdate == null || dbsdate.equals("ERRORDATE")) {
					editorForm.setFieldErrors("dateValues", "Bitte geben Sie ein gültiges Datum ein!", true);
					errorsHappened = true;
				} else {
					if (dbedate == null || dbedate.equals("ERRORDATE")) {
						editorForm.setFieldErrors("dateValues", "Bitte geben Sie ein gültiges Datum ein!", true);
						errorsHappened = true;
					} else {
						if (checkTime != null) {
							// Accepts H:MM or HH:MM from 0:00 to 23:59, so "7:05" passes and
							// "24:00" fails; an empty time is allowed.
							String regexTime = "([01]?[0-9]|2[0-3]):[0-5][0-9]";
							if (!checkTime.equals("") && !checkTime.matches(regexTime)) {
								errorsHappened = true;
								editorForm.setFieldErrors("time", "Bitte geben Sie eine gültige Zeit ein!", true);
							}
						}
					}
				}
				
				dbtime = tool.convertToDBTime(checkTime);
				dbfct = fct.getValueAsString();
				dbinfo1 = description.getValueAsString();
				dbvalues.put("datefrom", dbsdate);
				dbvalues.put("dateto", dbedate);
				dbvalues.put("timefrom", dbtime);
				dbvalues.put("fct", dbfct);
				dbvalues.put("info", dbinfo1);
				
				// Final copies for the nested callbacks; the local fct shadows the field from here
				// to the end of this case.
				final String start = dbsdate;
				final String end = dbedate;
				final String fct = dbfct;
				final String maid = (String) ClientSession.getObject("authuserid"); 
				
				// replace the planned entries of the original range (the list's "start - end" of the
				// edited record) with the new range; nothing is sent while a field has an error
				String[] orgDates = applicationListGrid.getSelectedRecord().getAttributeAsString("dateValues").split("-");
				// Adding the new range starts only inside the removal's onSuccess, so additions
				// follow removals, and it runs whatever Boolean the removal returns.
				AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
					@Override
					public void onFailure(Throwable e) {
						String thrownError = UILang.get(e.getMessage());
						SC.say(thrownError != null ? thrownError : e.getMessage());
					}

					@Override
					public void onSuccess(Boolean result) {
						AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
							@Override
							public void onFailure(Throwable e) {
								String thrownError = UILang.get(e.getMessage());
								SC.say(thrownError != null ? thrownError : e.getMessage());
							}

							@Override
							public void onSuccess(Boolean result) {
								
							}
						};
						rpc.addPlannedEntries(start, end, fct, maid, callback);
					}
				};
				// The grid's original dateValues must hold a '-'-separated pair. This chain and
				// the updateApplication call below run independently, so their completion order is
				// not fixed.
				if (!errorsHappened) rpc.removePlannedEntries(tool.convertToOutputDB(orgDates[0].trim()), tool.convertToOutputDB(orgDates[1].trim()), maid, callback);
				break;
			// Types "7" and "9" and any unknown type send only the description.
			case "7":
				dbinfo = description.getValueAsString();
				dbvalues.put("info", dbinfo);
				break;
			case "9":
				dbinfo = description.getValueAsString();
				dbvalues.put("info", dbinfo);
				break;
			default:
				dbinfo = description.getValueAsString();
				dbvalues.put("info", dbinfo);
				break;
		}			

		if (!errorsHappened) {
			AsyncCallback<String> callback = new AsyncCallback<String>() {
				public void onFailure(Throwable e) {
					GWT.log(e.getMessage());
					String thrownError = UILang.get(e.getMessage());
					SC.say(thrownError != null ? thrownError : e.getMessage());
				}

				@Override
				public void onSuccess(String result) {
					// "<warning>[001]" and "<error>[001]" each show a quota message; any other
					// result shows nothing, and the own-applications view is refreshed in every
					// case.
					if (result.equals("<warning>[001]")) {
						String label = UILang.get("ID000843");
						if (label == null) label = "Hinweis: Ihr Antrag überschreitet Ihr Urlaubskontingent.";
						SC.say(label);
					} else if (result.equals("<error>[001]")) {
						String label = UILang.get("ID000844");
						if (label == null) label = "Fehler: Ihr Antrag überschreitet Ihr Urlaubskontingent und wird automatisch storniert.";
						SC.say(label);
						
					}
					ApplicationView appview = ApplicationView.getInstance();
					appview.updateOwn();
				}
			};
			rpc.updateApplication(recnum, dbvalues, callback);
		}
	}
}
