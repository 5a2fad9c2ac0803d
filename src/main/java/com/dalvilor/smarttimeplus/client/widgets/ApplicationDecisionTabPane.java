/*
 * Shows the application selected in an ApplicationListGrid across four tabs and lets the user
 * approve or reject it. Tab 0 is a read-only viewer with a print button, tab 1 an editor form with
 * approve and reject buttons, tab 2 a daily bookings grid and tab 3 a vacation entitlement view.
 * Selecting a tab calls updateDetails(), which reads the grid's current selection, while
 * updateDetails(String) also loads bookings or entitlement for a person. A decision goes to the
 * server through the DBConn RPC, and on success the row is removed, the panes are reset and the
 * dashboard's list is reloaded. Every caption comes from the session's UILang map, with a literal
 * fallback when a key is missing.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.Dashboard;
import com.dalvilor.smarttimeplus.shared.ClientSession;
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
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tab.TabSet;
import com.smartgwt.client.widgets.tab.events.TabSelectedEvent;
import com.smartgwt.client.widgets.tab.events.TabSelectedHandler;
import com.smartgwt.client.widgets.viewer.DetailViewer;

import java.util.HashMap;
import java.util.Map;

public class ApplicationDecisionTabPane extends TabSet {
	/**
	 * Label texts keyed by IDs, read once from ClientSession in the constructor; each lookup falls
	 * back to a hard-coded caption when the key is absent.
	 */
	private Map<String, String> UILang = null;
	
	/**
	 * Created anew on each decideApplication call.
	 */
	private DBConnAsync rpc;

	private DetailViewer itemViewer;
	private DynamicForm editorForm;
	private Label editorLabel;

	private ButtonItem saveButton, delButton;
	private TextItem datum, time, maname, fct;
	private TextAreaItem description;

	private HiddenItem itemID;
	/**
	 * Panes of tabs 3 and 2; only updateDetails(String) fills them with data.
	 */
	VacationSingleView vsv;
	Tab detailTab, bkTab;
	DailyBookingsGrid dbg;
	
	private ApplicationListGrid applicationListGrid;

	HLayout addInfo = new HLayout();

	/**
	 * The same data source backs both the read-only viewer and the editor form, and the grid is
	 * the single source of the selected record.
	 */
	public ApplicationDecisionTabPane(DataSource appitemDS, ApplicationListGrid applicationListGrid) {
		vsv = new VacationSingleView();
		dbg = new DailyBookingsGrid("");
		
		// UILang is dereferenced below without a null check, so the session must already hold
		// "UILang" when this is constructed.
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		setHeight(315);

		this.applicationListGrid = applicationListGrid;

		itemViewer = new DetailViewer();
		itemViewer.setDataSource(appitemDS);
		itemViewer.setWidth100();
		itemViewer.setMargin(10);
		// A blank empty message keeps the viewer visually empty when its data is cleared.
		itemViewer.setEmptyMessage(" ");

		HLayout details = new HLayout();
		details.setAlign(VerticalAlignment.TOP);
		details.setMembersMargin(5);

		ImgButton printImg = new ImgButton();
		printImg.setShowDown(false);
		printImg.setShowRollOver(false);
		printImg.setLayoutAlign(Alignment.CENTER);
		// The first call sets horizontal alignment, this one vertical, so both apply.
		printImg.setLayoutAlign(VerticalAlignment.TOP);
		printImg.setSrc(SmartTimePlus.getInstance().layoutImgPath + "printer.png");
		printImg.setHeight(16);
		printImg.setWidth(16);
		printImg.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				Canvas.showPrintPreview(itemViewer);
			}
		});

		details.addMember(printImg);
		details.addMember(itemViewer);

		editorLabel = new Label();
		editorLabel.setWidth100();
		editorLabel.setHeight100();
		editorLabel.setAlign(Alignment.CENTER);
		// Placeholder put into tab 1 when there is no record to edit.
		editorLabel.setContents(" ");

		editorForm = new DynamicForm();
		editorForm.setWidth(650);
		editorForm.setMargin(10);
		editorForm.setNumCols(6);
		editorForm.setCellPadding(5);
		editorForm.setAutoFocus(false);
		editorForm.setDataSource(appitemDS);

		itemID = new HiddenItem("itemID");

		String label = UILang.get("ID000091");
		if (label == null) {
			label = "Name";
		}
		maname = new TextItem("editName", label);
		// Name, date, function code and time are read-only; only the info text area is editable,
		// and its value is sent as the comment with the decision.
		maname.disable();
		datum = new TextItem("dateValues");
		datum.disable();


		description = new TextAreaItem("info");
		description.setWidth(300);
		description.setRowSpan(2);
		
		
		label = UILang.get("ID000084");
		if (label == null) {
			label = "Funktionscode";
		}
		fct = new TextItem("fct", label);
		fct.disable();
		
		label = UILang.get("ID000081");
		if (label == null) {
			label = "Zeit";
		}
		time = new TextItem("time", label);
		time.disable();



		label = UILang.get("ID000776");
		if (label == null) {
			label = "Genehmigen";
		}
		saveButton = new ButtonItem("saveItem", label);
		saveButton.setAlign(Alignment.LEFT);
		saveButton.setWidth(110);
		saveButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "yes.png");
		// Turning off start and end row keeps both buttons side by side on one form row.
		saveButton.setEndRow(false);
		saveButton.setStartRow(false);

		saveButton.addClickHandler(new com.smartgwt.client.widgets.form.fields.events.ClickHandler() {

			@Override
			public void onClick(com.smartgwt.client.widgets.form.fields.events.ClickEvent event) {
				decideApplication(true);
			}
		});
		
		label = UILang.get("ID000777");
		if (label == null) {
			label = "Ablehnen";
		}

		delButton = new ButtonItem("delItem", label);
		delButton.setAlign(Alignment.LEFT);
		delButton.setWidth(110);
		delButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "no.png");
		delButton.setEndRow(false);
		delButton.setStartRow(false);

		delButton.addClickHandler(new com.smartgwt.client.widgets.form.fields.events.ClickHandler() {
			@Override
			public void onClick(com.smartgwt.client.widgets.form.fields.events.ClickEvent event) {
				decideApplication(false);
			}
		});

		editorForm.setFields(new FormItem[] { maname, datum, description, fct, time, saveButton, delButton });

		label = UILang.get("IDB0004");
		if (label == null) {
			label = "Details";
		}
		Tab viewTab = new Tab(label);
		viewTab.setWidth(70); // this property sets the initial tab size, even if the title is shorter
		viewTab.setPane(details);

		label = UILang.get("BBEDIT");
		if (label == null) {
			label = "Bearbeiten";
		}
		Tab editTab = new Tab(label);
		editTab.setWidth(70); // this property sets the initial tab size, even if the title is shorter

		editTab.setPane(editorForm);

		
		label = UILang.get("ID000325");
		if (label == null) {
			label = "Urlaubsanspruch";
		}
		detailTab = new Tab(label);
		detailTab.setWidth(70);
		detailTab.setPane(vsv);

		
		label = UILang.get("ID000079");
		if (label == null) {
			label = "Buchungen";
		}
		bkTab = new Tab(label);
		bkTab.setWidth(70);
		dbg.setWidth100();
		dbg.setHeight(300);
		bkTab.setPane(dbg);

		// Tab indices are fixed by this order: 0 details, 1 editor, 2 bookings, 3 entitlement;
		// clearDetails and both updateDetails methods branch on these numbers.
		setTabs(new Tab[] { viewTab, editTab, bkTab, detailTab });
		// The no-argument updateDetails does not reload bookings or entitlement; those need
		// updateDetails(String).
		addTabSelectedHandler(new TabSelectedHandler() {

			@Override
			public void onTabSelected(TabSelectedEvent event) {
				updateDetails();
			}
		});

	}

	/**
	 * On tab 0 the viewer is emptied; otherwise a category record opens a new editor record
	 * prefilled with its categoryName, and null puts the blank label into tab 1.
	 */
	public void clearDetails(Record selectedCategoryRecord) {
		int selectedTab = getSelectedTabNumber();
		if (selectedTab == 0) {
			// The cast selects the Record[] overload of setData.
			itemViewer.setData((Record[]) null);
		} else {
			if (selectedCategoryRecord != null) {
				updateTab(1, editorForm);
				Map<String, String> initialValues = new HashMap<String, String>();
				initialValues.put("category", (String) selectedCategoryRecord.getAttribute("categoryName"));
				editorForm.editNewRecord(initialValues);
			} else {
				updateTab(1, editorLabel);
			}
		}
	}

	/**
	 * Any tab other than 0 takes the editor branch, so tabs 1, 2 and 3 all refill the editor here.
	 */
	public void updateDetails() {
		Record selectedRecord = applicationListGrid.getSelectedRecord();
		
		int selectedTab = getSelectedTabNumber();
		if (selectedTab == 0) {
			// With no selection the array holds a single null element.
			itemViewer.setData(new Record[] { selectedRecord });

		} else {
			if (selectedRecord == null) {
				updateTab(1, editorLabel);
				return;
			}
			updateTab(1, editorForm);
			editorForm.editRecord(selectedRecord);

			// This expects the selected record to have a status attribute; with no selection the
			// editor tab shows the blank label instead.
			String status = selectedRecord.getAttribute("status");

			String label = UILang.get("ID000755");
			if (label == null) {
				label = "Offen";
			}

			// Example: if UILang has no ID000755, a status of "Offen" enables both buttons and any
			// other status disables them, so only open applications can be decided.
			if (!status.equals(label)) {
				delButton.disable();
				saveButton.disable();
			} else {
				delButton.enable();
				saveButton.enable();
			}
		}

	}

	
	/**
	 * persid names the person whose bookings or entitlement are loaded; it comes from the caller,
	 * not from the record.
	 */
	public void updateDetails(String persid) {
		Record selectedRecord = applicationListGrid.getSelectedRecord();
		
		int selectedTab = getSelectedTabNumber();
		
		if (selectedTab == 0) {
			itemViewer.setData(new Record[] { selectedRecord });

			// typeInt is compared as a string, so this branch expects a selected record that
			// carries it.
			String type = selectedRecord.getAttribute("typeInt");
			
			// types 3 and 9 show the vacation entitlement, all others the daily bookings
			if (type.equals("3") || type.equals("9")) {
				vsv.setPersid(persid);
				vsv.generateData();
			} else {

				
				// dbstart is passed to the bookings grid as the date to load.
				String date= selectedRecord.getAttribute("dbstart");
				dbg.getCalcData(persid, date);
			}
			
		} else if (selectedTab == 2) {
			String type = selectedRecord.getAttribute("typeInt");
			
			if (type.equals("3") || type.equals("9")) {
				vsv.setPersid(persid);
				vsv.generateData();
			} else {

				
				String date= selectedRecord.getAttribute("dbstart");
				dbg.getCalcData(persid, date);
			}
			
		} else {
			// Tabs 1 and 3 land here: the editor and its buttons are refreshed as in
			// updateDetails(), then the entitlement or bookings pane is reloaded by the same type
			// rule.
			updateTab(1, editorForm);
			editorForm.editRecord(selectedRecord);

			String status = selectedRecord.getAttribute("status");

			String label = UILang.get("ID000755");
			if (label == null) {
				label = "Offen";
			}

			if (!status.equals(label)) {
				delButton.disable();
				saveButton.disable();
			} else {
				delButton.enable();
				saveButton.enable();
			}
			String type = selectedRecord.getAttribute("typeInt");
			
			if (type.equals("3") || type.equals("9")) {
				vsv.setPersid(persid);
				vsv.generateData();
			} else {

				String date= selectedRecord.getAttribute("dbstart");				
				dbg.getCalcData(persid, date);
			}

		}

	}
	
	/**
	 * dec is true for approve and false for reject.
	 */
	private void decideApplication(boolean dec) {
		rpc = (DBConnAsync) GWT.create(DBConn.class);

		// The logged-in user's ID is sent as the deciding user.
		String maid = (String) ClientSession.getObject("authuserid");
		
		// The row and its ID are read before the call; the row leaves the grid once the server
		// answers. A non-numeric itemID makes parseInt throw before anything is sent.
		final Record record = applicationListGrid.getSelectedRecord();
		int recnum = Integer.parseInt(record.getAttribute("itemID"));
		AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				// The exception message is first tried as a UILang key, so a server message that
				// is a label ID is shown translated, anything else verbatim.
				String thrownError = UILang.get(e.getMessage());
				if (thrownError == null) {
					thrownError = e.getMessage();
				}
				SC.say(thrownError);
			}

			@Override
			public void onSuccess(Boolean result) {
				// A false result means the application changed on the server in the meantime; the
				// notice is shown, but the row is still removed below in either case.
				if (!result) {
					String label = UILang.get("ID000811");
					if (label == null) {
						label = "Der Antrag wurde inzwischen geändert, bearbeitet oder gelöscht. Die Ansicht wird aktualisiert.";
					}
					SC.say(label);
				}
				applicationListGrid.removeData(record);
				// Passing null empties the viewer on tab 0 or shows the blank label in the editor
				// tab otherwise.
				clearDetails(null);

				Dashboard dashboard = Dashboard.getInstance();
				// The dashboard may not exist; when it does, its application widget is reloaded
				// for the same user.
				if (dashboard != null) {

					dashboard.oawidget.getApps((String) ClientSession.getObject("authuserid"));
				}
			}
		};

		// Sends the item number, the decision, the deciding user and the info text; the callback
		// handles the answer asynchronously.
		rpc.decideApplication(recnum,dec,maid,description.getValueAsString(), callback);

	}
}
