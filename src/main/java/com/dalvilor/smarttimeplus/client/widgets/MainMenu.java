/*
 * Builds the application's left navigation panel: a header with a title label and user picture, a
 * user menu button, and a grid of navigation entries. Each grid record's "img" value is both its
 * icon filename and the action key that the grid's click handler switches on to open, reuse or
 * trigger views on the parent SmartTimePlus. Some entries appear only when the "itfc" or "pce"
 * cookies allow it. Layout and status-display choices are written to cookies and then the page is
 * reloaded, because this panel reads those settings only while it is being built.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.user.client.Cookies;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.CostOVView;
import com.dalvilor.smarttimeplus.client.views.MonthlyPlanner;
import com.dalvilor.smarttimeplus.client.views.VacationView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.ListGridFieldType;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Img;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.IMenuButton;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.MenuItemSeparator;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;
import com.smartgwt.client.widgets.tab.Tab;

import java.util.Date;
import java.util.Map;

/**
 * The whole panel is assembled in the constructor; the only behaviour after construction comes
 * from the grid overrides and click handlers registered there.
 */
public class MainMenu extends VLayout {

	/**
	 * Holds the one hover overlay currently shown; getRollOverCanvas detaches the previous overlay
	 * before it builds a new one.
	 */
	private HLayout rollOverCanvas;
	private ListGridRecord rollOverRecord;
	/**
	 * Receives every navigation call and owns mainTabSet, where tabs are looked up by fixed IDs.
	 */
	SmartTimePlus parent;
	/**
	 * Assigned near the end of the constructor; the user picture's click handler reads it, which
	 * is fine because no click can arrive before construction finishes.
	 */
	IMenuButton menuButton;

	/**
	 * Scratch slot that getCellCSSText overwrites for each cell it styles.
	 */
	private ListGridRecord gridecord;
	/**
	 * Translation map keyed by text IDs; each lookup falls back to a built-in German or English
	 * text when the key is missing. The map must already be stored in ClientSession under "UILang"
	 * before construction, because get is called on it with no null check.
	 */
	private Map<String, String> UILang = null;
	/**
	 * Set to the most recently constructed MainMenu.
	 */
	private static MainMenu instance = null;
	
	public MainMenu(SmartTimePlus parent) {
		
		instance = this;
		this.parent = parent;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		final NCListGrid menuGrid = new NCListGrid() {

			@Override
			protected String getCellCSSText(ListGridRecord record, int rowNum,int colNum) {

				// Looks up the record by row number instead of using the record parameter.
				gridecord = getRecord(rowNum);
				String separator = gridecord.getAttribute("separator");

				// Separator rows have no image or name, so they collapse to a zero-height cell
				// with a bottom border and draw a thin line between groups.
				if (separator != null && !separator.isEmpty())
					return "border-bottom: 1px solid #96a0aa;\theight: 0px";
				else {
					return super.getCellCSSText(record, rowNum, colNum);
				}
			}

			// Replaces the grid's default hover overlay with the row's hover icon. For example,
			// the "monthov" row in the "dark" layout gets "stp_dark/monthov_h.png".
			protected Canvas getRollOverCanvas(Integer rowNum, Integer colNum) {
				rollOverRecord = getRecord(rowNum);
				// Only one overlay may stay attached, so the previous one is removed from its
				// parent before a new one is made.
				if (rollOverCanvas != null && rollOverCanvas.getParentElement() != null) 
					rollOverCanvas.getParentElement().removeChild(rollOverCanvas);
				String filename = rollOverRecord.getAttribute("img");

				// Rows without an image, such as separators, keep the grid's default rollover
				// behaviour.
				if (filename != null && !filename.isEmpty()) {
					rollOverCanvas = new HLayout(1);
					rollOverCanvas.setSnapTo("L");
					rollOverCanvas.setWidth(47); 
					rollOverCanvas.setHeight(30);

					ImgButton editImg = new ImgButton();  
					editImg.setShowDown(false);  
					editImg.setShowRollOver(false);  
					editImg.setSrc("stp_"+SmartTimePlus.getInstance().usedlayout+"/" + filename + "_h.png");
					editImg.setHeight100();
					editImg.setWidth100();

					// With a width of 47 and a left margin of 19, about 28 pixels remain for the
					// button, which fills that space through setWidth100 and setHeight100.
					rollOverCanvas.setLayoutLeftMargin(19);
					rollOverCanvas.addMember(editImg);
					return rollOverCanvas;
				}
				else
					return super.getRollOverCanvas(rowNum, colNum);
			}
		};

		menuGrid.setCanSort(false);
		menuGrid.setShowRollOverCanvas(true);
		menuGrid.setShowHeaderContextMenu(false);
		menuGrid.setShowHeaderMenuButton(false);
		menuGrid.setEmptyMessage("");

		menuGrid.setShowRecordComponents(true);          
		menuGrid.setShowRecordComponentsByCell(true);

		menuGrid.setShowAllRecords(true);

		ListGridField imageField = new ListGridField("img", " ");
		imageField.setType(ListGridFieldType.IMAGE);
		// The image cell value becomes a path with this prefix and suffix, so "dashboard" renders
		// "stp_<layout>/dashboard.png" at 30 pixels.
		imageField.setImageURLPrefix("stp_"+SmartTimePlus.getInstance().usedlayout+"/");
		imageField.setImageURLSuffix(".png");
		imageField.setImageSize(30);
		imageField.setAlign(Alignment.RIGHT);
		imageField.setWidth(50);

		menuGrid.setShowHeader(false);

		// No record sets "gap", so this column is an empty 20-pixel spacer between icon and text.
		ListGridField gap = new ListGridField("gap", "");
		gap.setAlign(Alignment.LEFT);
		gap.setWidth(20);

		// Counts the filled slots of gridrows; the count becomes the final data length.
		int row = 0;

		ListGridField nameField = new ListGridField("nameField", "");
		nameField.setAlign(Alignment.LEFT);


		menuGrid.setFields(imageField, gap, nameField);
		menuGrid.setCanResizeFields(false);

		// Fourteen slots fit the largest menu: eight fixed entries, a separator, the correction
		// assistant, the optional application entry, and the optional separator plus two project
		// entries. With neither cookie present only ten slots are used.
		ListGridRecord[] gridrows = new ListGridRecord[14];

		menuGrid.setBaseStyle("menuGridStyle_"+SmartTimePlus.getInstance().usedlayout);

		// Every entry repeats the same pattern: an "img" action key and a translated "nameField",
		// with a fallback when the translation is missing.
		ListGridRecord record = new ListGridRecord();
		record.setAttribute("img", "dashboard");
		String label = UILang.get("ID0000807");
		if (label == null)
			label = "Dashboard";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;

		record = new ListGridRecord();
		record.setAttribute("img", "monthov");
		label = UILang.get("ID000003");
		if (label == null)
			label = "Monats\u00fcbersicht";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;

		record = new ListGridRecord();
		record.setAttribute("img", "yearov");
		label = UILang.get("MPW009");
		if (label == null)
			label = "Jahres\u00fcbersicht";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;

		record = new ListGridRecord();
		record.setAttribute("img", "monthlyplanner");
		label = UILang.get("MPW005");
		if (label == null)
			label = "Monatsplaner";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;

		record = new ListGridRecord();
		record.setAttribute("img", "vacationov");
		label = UILang.get("ID000463");
		if (label == null)
			label = "Urlaubs\u00fcbersicht";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;

		
		record = new ListGridRecord();
		record.setAttribute("img", "statustable");
		label = UILang.get("MPW010");
		if (label == null)
			label = "Statustableau";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;		

		record = new ListGridRecord();
		record.setAttribute("img", "balancetable");
		label = UILang.get("ID0000808");
		if (label == null)
			label = "Saldotableau";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;
		
		record = new ListGridRecord();
		record.setAttribute("img", "reports");
		label = UILang.get("ID000077");
		if (label == null)
			label = "Listen";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;

		// A separator record has no "img", so the click handler ignores it and getCellCSSText
		// draws it as a line.
		record = new ListGridRecord();
		record.setAttribute("separator", "gridseparator");
		gridrows[row] = record;
		row++;
		
		// Any value of the "itfc" cookie enables the application-forms entry; only its presence is
		// checked.
		if (Cookies.getCookie("itfc") != null) {
			record = new ListGridRecord();
			record.setAttribute("img", "appform");
			label = UILang.get("ID000748");
			if (label == null)
				label = "Antragswesen";
			record.setAttribute("nameField", label);
			gridrows[row] = record;
			row++;
		} 
		
		record = new ListGridRecord();
		record.setAttribute("img", "corrassist");
		label = UILang.get("MPW001");
		if (label == null)
			label = "Korrekturassistent";
		record.setAttribute("nameField", label);
		gridrows[row] = record;
		row++;
		
		String penabled = Cookies.getCookie("pce");
		// The project section appears only when "pce" is exactly "1".
		if (penabled != null && penabled.equals("1")) {
			record = new ListGridRecord();
			record.setAttribute("separator", "gridseparator");
			gridrows[row] = record;
			row++;		
			
			record = new ListGridRecord();
			record.setAttribute("img", "projreports");
			label = UILang.get("ST000934");
			if (label == null)
				label = "Projektlisten";
			record.setAttribute("nameField", label);
			gridrows[row] = record;
			row++;

			record = new ListGridRecord();
			record.setAttribute("img", "proj_timeallocation");
			label = UILang.get("ST000935");
			// The <BR> breaks this fallback label onto two lines inside the grid cell.
			if (label == null)
				label = "Projektbezogene<BR>Arbeitszeitverteilung";
			record.setAttribute("nameField", label);
			gridrows[row] = record;
			row++;
		}

		menuGrid.addRecordClickHandler(new RecordClickHandler() {

			@Override
			public void onRecordClick(RecordClickEvent event) {

				// The action comes from the first selected record's "img" value, not from the
				// event.
				ListGridRecord[] sel = menuGrid.getSelectedRecords();
				String action = sel[0].getAttribute("img");
				// Separator rows carry no action and end here; keys that no case matches also do
				// nothing.
				if (action == null)
					return;
				switch (action) {

				case "dashboard":
					parent.OnDashboard();
					break;
				case "monthov":
					// tabID is declared in this case and reused by later cases, since all cases
					// share the switch's scope. Every tab case looks up its fixed ID, creates and
					// adds the tab only if it is absent, and then selects it. Repeated clicks
					// therefore reuse the open tab, and a tab closed by the user is built again on
					// the next click.
					String tabID = "monthov_tab";
					Tab tabmonthov = parent.mainTabSet.getTab(tabID);

					if(tabmonthov==null) {
						tabmonthov = parent.CreateMonthOVTab();
						parent.mainTabSet.addTab(tabmonthov);
					}
					parent.mainTabSet.selectTab(tabmonthov);                   
					break; 

				case "yearov":
					tabID = "yearov_tab";
					Tab tabyearov = parent.mainTabSet.getTab(tabID);

					if(tabyearov==null) {
						tabyearov = parent.CreateYearOVTab();
						parent.mainTabSet.addTab(tabyearov);
					}
					parent.mainTabSet.selectTab(tabyearov);   					
					break;
					
				case "monthlyplanner":
					tabID = "monthplanner_tab";
					Tab tabplanner = parent.mainTabSet.getTab(tabID);

					if(tabplanner==null) {
						tabplanner = new Tab();
						tabplanner.setID(tabID);
						String label = UILang.get("MPW005");
						if (label == null)
							label = "Monatsplaner";
						// Two non-breaking spaces are appended to the HTML title, as in the other
						// tabs created here.
						tabplanner.setTitle(label+"&nbsp;&nbsp;");
						tabplanner.setWidth(150);
						tabplanner.setCanClose(true);
						tabplanner.setCanClose(true);
						MonthlyPlanner monthlyplanner = new MonthlyPlanner();
						// CreateView runs before mplannerLayout is read for the pane, so the view
						// is built before it is attached.
						monthlyplanner.CreateView();
						tabplanner.setPane(monthlyplanner.mplannerLayout);
						parent.mainTabSet.addTab(tabplanner);
					}
					parent.mainTabSet.selectTab(tabplanner);   					
					break;

				case "vacationov":
					tabID = "vacationov_tab";
					Tab tabvacov = parent.mainTabSet.getTab(tabID);

					if(tabvacov==null) {
						tabvacov = new Tab();
						tabvacov.setID(tabID);
						String label = UILang.get("ID000463");
						if (label == null)
							label = "Urlaubs\u00fcbersicht";
						tabvacov.setTitle(label+"&nbsp;&nbsp;");
						tabvacov.setWidth(150);
						tabvacov.setCanClose(true);
						VacationView vacationview = new VacationView();
						// As with the planner, vacationLayout is read only after CreateView has
						// built the view.
						vacationview.CreateView();
						tabvacov.setPane(vacationview.vacationLayout);
						parent.mainTabSet.addTab(tabvacov);
					}
					parent.mainTabSet.selectTab(tabvacov);   					
					break;
				
				case "corrassist":
					tabID = "correctionov_tab";
					Tab tabcorrectionov = parent.mainTabSet.getTab(tabID);
					if(tabcorrectionov==null) {
						tabcorrectionov = parent.CreateCorrectionOVTab();
						parent.mainTabSet.addTab(tabcorrectionov);
					}
					parent.mainTabSet.selectTab(tabcorrectionov);  
					break;
					
				case "appform":
					parent.OnApplicationOverview(0);
					break;
					
				case "reports":
					parent.OnReportList();
					break;
					
				case "projreports":
					parent.OnProjectList();
					break;

				case "proj_timeallocation":
					tabID = "costview_tab";
					Tab tabcost = parent.mainTabSet.getTab(tabID);

					if(tabcost==null) {
						tabcost = new Tab();
						tabcost.setID(tabID);
						// The tab title uses key "ST000889", not the grid label's key "ST000935",
						// so the tab and its menu entry can show different texts.
						String label = UILang.get("ST000889");
						if (label == null)
							label = "Arbeitszeitverteilung";
						tabcost.setTitle(label+"&nbsp;&nbsp;");
						tabcost.setWidth(150);
						tabcost.setCanClose(true);
						tabcost.setCanClose(true);
						CostOVView covv = new CostOVView();
						tabcost.setPane(covv);
						parent.mainTabSet.addTab(tabcost);
					}
					parent.mainTabSet.selectTab(tabcost);
					break;

				case "statustable":
					parent.OnStatusTable();
					break;
					
				case "balancetable":
					parent.OnBalanceTable();
					break;
				}
			}
		});


		menuGrid.setRecordComponentHeight(40);
		// Trims the array to the filled count so no null slots reach the grid.
		menuGrid.setData(java.util.Arrays.copyOf(gridrows, row));
		
		// Any layout other than "light" falls to the default and gets the dark background.
		switch (SmartTimePlus.getInstance().usedlayout) {
				case "light":
					menuGrid.setBodyBackgroundColor("#e0e1dd");
					break;
					
				case "dark":
				default:
					menuGrid.setBodyBackgroundColor("#38414a");
					break;
		}
		
		menuGrid.setOverflow(Overflow.HIDDEN);
		menuGrid.redraw();

		VLayout vlayout = new VLayout();
		vlayout.setStyleName("nc_bluelabel");
		Label blue = new Label("smart time plus");
		blue.setValign(VerticalAlignment.CENTER);
		blue.setAlign(Alignment.CENTER);
		blue.setStyleName("nc_bluelabel");
		blue.setHeight(40);
		blue.setWidth100();
		blue.setAlign(Alignment.CENTER);
		vlayout.addMember(blue);
		// The user picture and menu icons always come from "stp_light", whatever the active
		// layout.
		Img image = new Img("stp_light/userpic_l.png", 48, 48);

		image.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Clicking the picture opens the same menu that menuButton shows, as a context
				// menu.
				menuButton.getMenu().showContextMenu();
			}
		});
		image.setTop(125);        
		image.setLeft(100);
		image.setStyleName("nc_bluelabel");
		image.setLayoutAlign(Alignment.CENTER);
		vlayout.addMember(image);
		Menu menu = new Menu();


		menu.setShowShadow(false);

		// The variable label is reused here for the user-menu texts.
		label = UILang.get("ST000933");
		if (label == null)
			label = "Logout";

		MenuItem logOutItem = new MenuItem(label, "stp_light/logout.png", "");	

		label = UILang.get("ID000637");
		if (label == null)
			label = "Einstellungen";

		MenuItem settingsItem = new MenuItem(label, "stp_light/gear.png", "");
		
		label = UILang.get("MPO002");
		if (label == null)
			label = "Passwort \u00e4ndern";

		MenuItem changePasswordItem = new MenuItem(label, "stp_light/password.png", "");

		label = UILang.get("ST000932");
		if (label == null)
			label = "Layout";

		MenuItem layoutStyle = new MenuItem(label, "stp_light/layout.png", "");

		Menu layoutSubMenu = new Menu();  

		// Create a sub menu  
		label = UILang.get("ST000928");
		if (label == null)
			label = "Hell";

		MenuItem layoutlight = new MenuItem(label);
		
		label = UILang.get("ST000927");
		if (label == null)
			label = "Dunkel";

		MenuItem layoutdark = new MenuItem(label);

		// Checks the submenu entry that matches the current layout; an unknown value checks
		// "dark".
		switch (SmartTimePlus.getInstance().usedlayout) {
		case "light":
			layoutlight.setChecked(true);
			break;

		case "dark":
		default:
			layoutdark.setChecked(true);
			break;
		}

		layoutSubMenu.setItems(new MenuItem[] {layoutlight, layoutdark});  

		layoutStyle.setSubmenu(layoutSubMenu);
		
		label = UILang.get("MPW010");
		if (label == null)
			label = "Statustableau";

		MenuItem statusStyle = new MenuItem(label, "stp_light/layout.png", "");

		Menu statusSubMenu = new Menu();  

		// Create a sub menu  
		label = UILang.get("ID000848");
		if (label == null)
			label = "Spaltendarstellung";

		MenuItem statusc = new MenuItem(label);
		
		label = UILang.get("ID000849");
		if (label == null)
			label = "Lampentableau";

		MenuItem statuss = new MenuItem(label);

		// Any status layout other than "square" checks the column entry.
		switch (SmartTimePlus.getInstance().statusLayout) {
		case "square":
			statuss.setChecked(true);
			break;

		case "column":
		default:
			statusc.setChecked(true);
			break;
		}

		statusSubMenu.setItems(new MenuItem[] {statusc, statuss});  

		statusStyle.setSubmenu(statusSubMenu);

		settingsItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {

			@Override
			public void onClick(MenuItemClickEvent event) {
				SmartTimePlus.getInstance().OnSettings();
			}
		});
		
		logOutItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {

			@Override
			public void onClick(MenuItemClickEvent event) {
				SmartTimePlus.getInstance().OnLogout();
			}
		});

		changePasswordItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {

			@Override
			public void onClick(MenuItemClickEvent event) {
				final Window window = new Window();
				String label = UILang.get("MPO002");
				if (label == null)
					label = "Passwort \u00e4ndern";
				window.setTitle(label);
				window.setCanDragReposition(false);
				window.setCanDragResize(false);
				final ChangePassword changepassword = new ChangePassword(window);
				
				changepassword.setPadding(10);
				changepassword.setWidth100();
				changepassword.setHeight100();
				window.setWidth(450);
				window.setHeight(200);
				window.setShowMinimizeButton(false);
				window.setIsModal(true);
				window.setShowModalMask(true);
				window.centerInPage();
				window.addItem(changepassword);
				window.show();
			}
		});		

		layoutlight.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {

			@Override
			public void onClick(MenuItemClickEvent event) {

				// 1000*60*60*24*2 = 172,800,000 ms is computed in int arithmetic, which does not
				// overflow, and is then widened to long. The cookie has path "/" and the secure
				// flag false. The reload is needed because this class reads usedlayout only once,
				// during construction.
				long DURATION = 1000 * 60 * 60 * 24 * 2; // 2 days
				Date expires = new Date(System.currentTimeMillis() + DURATION);
				Cookies.setCookie("nclayout", "light", expires,null,"/",false);
				com.google.gwt.user.client.Window.Location.reload();
			}
		});		

		layoutdark.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {

			@Override
			public void onClick(MenuItemClickEvent event) {

				// Same two-day "nclayout" cookie as above, set to "dark", followed by a reload.
				long DURATION = 1000 * 60 * 60 * 24 * 2; // 2 days
				Date expires = new Date(System.currentTimeMillis() + DURATION);
				Cookies.setCookie("nclayout", "dark", expires,null,"/",false);
				com.google.gwt.user.client.Window.Location.reload();	
			}
		});		

		statusc.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {

			@Override
			public void onClick(MenuItemClickEvent event) {

				// Writes the status display choice to the "statuslayout" cookie with the same
				// two-day expiry, then reloads so the choice takes effect.
				long DURATION = 1000 * 60 * 60 * 24 * 2; // 2 days
				Date expires = new Date(System.currentTimeMillis() + DURATION);
				Cookies.setCookie("statuslayout", "column", expires,null,"/",false);
				com.google.gwt.user.client.Window.Location.reload();
			}
		});		

		statuss.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {

			@Override
			public void onClick(MenuItemClickEvent event) {

				// Same as the column choice, but stores "square".
				long DURATION = 1000 * 60 * 60 * 24 * 2; // 2 days
				Date expires = new Date(System.currentTimeMillis() + DURATION);
				Cookies.setCookie("statuslayout", "square", expires,null,"/",false);
				com.google.gwt.user.client.Window.Location.reload();	
			}
		});		

		
		final MenuItemSeparator separator = new MenuItemSeparator();  
		
		// When nostatswitch is set, the status-display submenu is left out; the other items keep
		// their order.
		if (SmartTimePlus.getInstance().nostatswitch) {
		menu.setItems(
				changePasswordItem,
				settingsItem,
				layoutStyle,
				separator,
				logOutItem);										
		}
		else {			
			menu.setItems(
					changePasswordItem,
					settingsItem,
					layoutStyle,
					statusStyle,
					separator,
					logOutItem);					

		}
		
		// The button caption is the "ncusname" cookie value, or null if that cookie is absent.
		menuButton = new IMenuButton(Cookies.getCookie("ncusname"), menu);
		menuButton.setWidth100();
		menuButton.setAlign(Alignment.CENTER);
		menu.setWidth(251);
		vlayout.setHeight(130);
		// The order of these addMember calls fixes the vertical order: header, user menu button,
		// navigation grid.
		addMember(vlayout);
		addMember(menuButton);
		addMember(menuGrid);
		setOverflow(Overflow.HIDDEN);
	}	

	
}
