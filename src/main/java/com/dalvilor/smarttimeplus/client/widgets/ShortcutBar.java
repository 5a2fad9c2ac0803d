/*
 * Builds a 250-pixel-wide side navigation bar as a SmartGWT section stack whose entries open tabs,
 * modal windows or actions on the owning SmartTimePlus object. The constructor only records the
 * parent, and CreateBar must then be called to lay out the sections. CreateBar reads localized
 * captions from the session's "UILang" map and uses browser cookies to decide which optional
 * sections and entries appear. Inside each section, icon buttons and caption labels are placed at
 * absolute pixel offsets by getIconButton and getLabel, with a running y coordinate that advances
 * per entry. The Reports section starts hidden; it is filled and revealed only when the
 * asynchronous request in createWebReports returns at least one row.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.CostOVView;
import com.dalvilor.smarttimeplus.client.views.MonthlyPlanner;
import com.dalvilor.smarttimeplus.client.views.VacationView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.Cursor;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickEvent;
import com.smartgwt.client.widgets.layout.events.SectionHeaderClickHandler;
import com.smartgwt.client.widgets.tab.Tab;
import com.smartgwt.client.widgets.tile.TileGrid;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

import java.util.Map;

public class ShortcutBar extends VLayout {
	
	/**
	 * Owner whose mainTabSet and On... methods the click handlers call; set by the constructor.
	 */
	SmartTimePlus parent = null;
	/**
	 * Static reference to the most recently constructed bar, assigned in the constructor; the code
	 * here only writes it.
	 */
	private static ShortcutBar instance = null;
	
	/**
	 * Caption map loaded from the session by CreateBar, keyed by message IDs; a key it lacks
	 * yields null, which each caption lookup replaces with a fixed fallback text.
	 */
	private Map<String, String> UILang = null;		
	SectionStack sectionStack = new SectionStack();
	/**
	 * Kept as a field rather than a local because the asynchronous callback in createWebReports
	 * adds report entries to it after CreateBar has returned.
	 */
	TileGrid scbWebreports = new TileGrid();
	/**
	 * Index of the Reports section inside sectionStack, used to hide it and later to show it. It
	 * starts at 1 because Overviews sits at 0 when no optional section is added. CreateBar sets it
	 * to 2 when the Webterminal section is added and raises it by one more for the project
	 * section, so with both sections present it is 3.
	 */
	int sectionreports = 1;

	/**
	 * Records which terminal currently sits in the Webterminal canvas: false for the clock
	 * terminal, true for the project terminal. The two header buttons read it so that neither adds
	 * a child that is already there.
	 */
	boolean terminalprojshown = false;
	private DBConnAsync rpc;

	/**
	 * Only stores references; no widget is built until CreateBar is called.
	 */
	public ShortcutBar(SmartTimePlus parent) {
		instance = this;
		this.parent = parent;		
	}

	/**
	 * Assembles every section of the bar in one pass and then starts the report request. The
	 * session must already hold the "UILang" map, because the caption lookups call get on it
	 * directly.
	 */
	public void CreateBar(){
		this.setHeight100();
		this.setWidth(250);

		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		
		// Content of the Overviews section; its entries are children placed by explicit left and
		// top values computed from posy.
		final TileGrid scbOverview = new TileGrid();
		scbOverview.setTileWidth(240);
		scbOverview.setTileHeight(60);
		scbOverview.setTitle("");  // Set titled string
		scbOverview.setWidth100();
		scbOverview.setHeight100();
		scbOverview.setStyleName("scbbackcolor_"+SmartTimePlus.getInstance().usedlayout);		

		// sizeicon is the horizontal offset from an entry to its caption, and sizepic is the
		// vertical step between entries. With posx 20 the caption's left edge is 90. Its top is
		// posy + 35 - 15 = posy + 20, so the first entry at y 10 gets its caption at y 30.
		int sizeicon = 70;
		int sizepic = 70;
		int posx = 20;
		int posy = 10;

		// The icon buttons are created here, but most of their click handlers are attached near
		// the end of the method, after all entries exist.
		final ImgButton buttondashboard = getIconButton("dashboard",posx,posy);
		scbOverview.addChild(buttondashboard);

		String label = UILang.get("ID000807");
		if ( label==null ){ label="Dashboard"; }

		// The caption label and the icon button each get their own handler. For most entries both
		// bodies are written out separately, so changing an entry's action means editing both
		// places.
		ClickHandler chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				  parent.OnDashboard();
		      }
		};

		Label save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);
    	save.setCursor(Cursor.HAND);		
		scbOverview.addChild(save);		

		// Each following entry sits 70 pixels lower: the dashboard is at y 10, the month overview
		// at 80 and the year overview at 150.
		posy+=sizepic;

		final ImgButton buttonmov = getIconButton("monthov",posx,posy);
		scbOverview.addChild(buttonmov);

		label = UILang.get("ID000003");
		if ( label==null ){ label="Monatsübersicht"; }

		// Looks up the tab by its fixed ID and creates it only when the tab set does not already
		// hold it, so repeated clicks select the existing tab instead of adding a duplicate.
		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
					String tabID = "monthov_tab";
					Tab tabmonthov = parent.mainTabSet.getTab(tabID);
					if (tabmonthov == null){
						tabmonthov = parent.CreateMonthOVTab();
						parent.mainTabSet.addTab(tabmonthov);
					}				
				parent.mainTabSet.selectTab( tabmonthov );
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);
    	save.setCursor(Cursor.HAND);		
		scbOverview.addChild(save);		

		posy+=sizepic;

		final ImgButton buttonyov = getIconButton("yearov",posx,posy);
		scbOverview.addChild(buttonyov);
			
		label = UILang.get("MPW009"); 
		if ( label==null ){ label="Jahresübersicht"; }
		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {

					String tabID = "yearov_tab";
					Tab tabyearov = parent.mainTabSet.getTab(tabID);
					if (tabyearov == null){
						tabyearov = parent.CreateYearOVTab();
						parent.mainTabSet.addTab(tabyearov);
					}				
				parent.mainTabSet.selectTab( tabyearov );
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);
    	save.setCursor(Cursor.HAND);		
		scbOverview.addChild(save);		

		// An extra 20-pixel gap, which places the correction assistant at y 240 instead of 220.
		posy+=20;
		
		posy+=sizepic;

		final ImgButton buttoncorr = getIconButton("corrassist",posx,posy);
		scbOverview.addChild(buttoncorr);
		
		label = UILang.get("MPW001"); 
		if ( label==null ){ label="Korrekturassistent"; }
		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
					String tabID = "correctionov_tab";
					Tab tabcorrectionov = parent.mainTabSet.getTab(tabID);
					if (tabcorrectionov == null){
						tabcorrectionov = parent.CreateCorrectionOVTab();
						parent.mainTabSet.addTab(tabcorrectionov);
					}				
				parent.mainTabSet.selectTab( tabcorrectionov );
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);
    	save.setCursor(Cursor.HAND);		
		scbOverview.addChild(save);

		// The same 20-pixel gap, placing the monthly planner at y 330.
		posy+=20;

		posy+=sizepic;
		
		final ImgButton buttonplanner = getIconButton("monthlyplanner",posx,posy);
		scbOverview.addChild(buttonplanner);
		
		label = UILang.get("MPW005"); 
		if ( label==null ){ label="Monatsplaner"; }
		chsave = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {

					// The tab is built here rather than by the parent. It gets an ID for later
					// lookup, a title padded with two non-breaking spaces, a fixed width of 150
					// and a close button, and its pane is read from mplannerLayout after
					// CreateView has run.
					String tabID = "monthplanner_tab";
					Tab tabplanner = parent.mainTabSet.getTab(tabID);
					if (tabplanner == null){
						tabplanner = new Tab();
						tabplanner.setID(tabID);
						String label = UILang.get("MPW005");
						if ( label==null ){ label="Monatsplaner"; }
						tabplanner.setTitle(label+"&nbsp;&nbsp;");
						tabplanner.setWidth(150);
						tabplanner.setCanClose(true);
						tabplanner.setCanClose(true);
						MonthlyPlanner monthlyplanner = new MonthlyPlanner();
						monthlyplanner.CreateView();
						tabplanner.setPane(monthlyplanner.mplannerLayout);
						parent.mainTabSet.addTab(tabplanner);
					}				
				parent.mainTabSet.selectTab( tabplanner );
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);
    	save.setCursor(Cursor.HAND);	
		scbOverview.addChild(save);

		posy+=sizepic;

		final ImgButton buttonvacationov = getIconButton("vacationov",posx,posy);
		scbOverview.addChild(buttonvacationov);

		label = UILang.get("ID000463"); 
		if ( label==null ){ label="Urlaubsübersicht"; }
		chsave = new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {

					// Same lookup-or-create pattern for the vacation overview, whose pane is
					// vacationLayout, read after CreateView.
					String tabID = "vacationov_tab";
					Tab tabvacov = parent.mainTabSet.getTab(tabID);
					if (tabvacov == null){
						tabvacov = new Tab();
						tabvacov.setID(tabID);
						String label = UILang.get("ID000463");
						if ( label==null ){ label="Urlaubsübersicht"; }
						tabvacov.setTitle(label+"&nbsp;&nbsp;");
						tabvacov.setWidth(150);
						tabvacov.setCanClose(true);
						VacationView vacationview = new VacationView();
						vacationview.CreateView();
						tabvacov.setPane(vacationview.vacationLayout);
						parent.mainTabSet.addTab(tabvacov);
					}				
				parent.mainTabSet.selectTab( tabvacov );
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);
    	save.setCursor(Cursor.HAND);
		scbOverview.addChild(save);		

		posy+=sizepic;
		
		final ImgButton buttonstatusov = getIconButton("statustable",posx,posy);
		scbOverview.addChild(buttonstatusov);
		
		label = UILang.get("MPW010");
		if ( label==null ){ label="Statustableau"; }
		
		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				  // The status, balance and list entries delegate entirely to parent methods, so
				  // no tab handling happens here.
				  parent.OnStatusTable();
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );	
		save.setCursor(Cursor.HAND);
    	save.addClickHandler(chsave);
		scbOverview.addChild(save);		
		
		posy+=sizepic;

		final ImgButton buttonbalanceov = getIconButton("balancetable",posx,posy);
		scbOverview.addChild(buttonbalanceov);
		
		label = UILang.get("ID0000808");
		if ( label==null ){ label="Saldotableau"; }
			
		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				  parent.OnBalanceTable();
		      }
		};
		  
		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);
    	save.setCursor(Cursor.HAND);
		scbOverview.addChild(save);		

		posy+=sizepic;

		final ImgButton buttonreportov = getIconButton("reports",posx,posy);
		scbOverview.addChild(buttonreportov);
		
		label = UILang.get("ID000077");
		if ( label==null ){ label="Listen"; }

		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {
				
				parent.OnReportList();
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);
    	save.setCursor(Cursor.HAND);	
		scbOverview.addChild(save);
		
		// After the list entry at y 610, posy moves to 700, which leaves a 20-pixel gap before the
		// optional application entry.
		posy+=sizepic;
		posy+=20;
		// The application entry appears whenever an "itfc" cookie exists, whatever its value; here
		// one handler object serves both the caption and the icon.
		if ( Cookies.getCookie("itfc") !=null ){
			final ImgButton buttonappl = getIconButton("appform",posx,posy);
			scbOverview.addChild(buttonappl);
				
			label = UILang.get("ID000748");
			if ( label==null ){ label="Antragswesen"; }
			
			chsave = new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {
					
					parent.OnApplicationOverview(0);
			      }
			};
 
			save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
	    	save.addClickHandler(chsave);	  
	    	save.setCursor(Cursor.HAND);
			scbOverview.addChild(save);
			
			posy+=sizepic;			

			buttonappl.addClickHandler( chsave );					
		}

		// Grid for the Reports section, styled like the other grids with the layout-specific class
		// name; its entries are added later by the report callback.
		scbWebreports.setTileWidth(210);
		scbWebreports.setTileHeight(50);
		scbWebreports.setTitle("");  // Set titled string
		scbWebreports.setWidth100();
		scbWebreports.setHeight100();
		scbWebreports.setStyleName("scbbackcolor_"+SmartTimePlus.getInstance().usedlayout);

		final TileGrid scbSettings = new TileGrid();
		scbSettings.setTileWidth(210);
		scbSettings.setTileHeight(50);
		scbSettings.setTitle("");  // Set titled string
		scbSettings.setWidth100();
		scbSettings.setHeight100();
		scbSettings.setStyleName("scbbackcolor_"+SmartTimePlus.getInstance().usedlayout);
 
		// Settings entries restart at y 10 and step by 85 (70 plus 15). This puts password at 10,
		// substitution at 95 and filter at 180, plus mask rights at 265 and the list generator at
		// 350 when those are shown.
		posy=10;
		final ImgButton buttonsetPassword = getIconButton("setpassword",posx,posy);		
   		scbSettings.addChild(buttonsetPassword);

		label = UILang.get("MPO002");
		if ( label==null ){ label="Passwort ändern"; }

		// Opens a modal 360 by 250 window that cannot be dragged or resized and holds a
		// ChangePassword form; the form is given the window itself.
		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {

				final Window window = new Window();
				String label = UILang.get("MPO002");
				if ( label==null ){ label="Passwort ändern"; }
				window.setTitle(label);
				window.setCanDragReposition(false);
				window.setCanDragResize(false);				
				final ChangePassword changepassword = new ChangePassword(window);
				changepassword.setPadding(10);
				changepassword.setWidth100();
				changepassword.setHeight100();
				window.setWidth(360);
				window.setHeight(250);
				window.setShowMinimizeButton(false);
				window.setIsModal(true);
				window.setShowModalMask(true);
				window.centerInPage();
				window.addItem(changepassword);
				window.show();
		      }
		};

		// Settings captions are not given a hand cursor, unlike the overview captions.
		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);    	
		scbSettings.addChild(save);
		
		posy+=15;

		posy+=sizepic;

		final ImgButton buttonsetSubst = getIconButton("substitutionsettings",posx,posy);		
   		scbSettings.addChild(buttonsetSubst);

		label = UILang.get("ID000772"); 
		if ( label==null ){ label="Vertretung"; }

		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {

				final SubstitutionSettingsWindow ssw = new SubstitutionSettingsWindow();
				ssw.show();
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);    	
		scbSettings.addChild(save);

		posy+=15;
		
		posy+=sizepic;

		final ImgButton buttonsetFilter = getIconButton("filter_b",posx,posy);		
		scbSettings.addChild(buttonsetFilter);

		label = UILang.get("ID000824");
		if ( label==null ){ label="Globaler Filter"; }

		chsave = new ClickHandler(){
			@Override
			public void onClick(ClickEvent event) {

				final FilterSettingsWindow fsw = new FilterSettingsWindow();
				fsw.show();
		      }
		};

		save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
    	save.addClickHandler(chsave);    	
		scbSettings.addChild(save);

		posy+=15;
		
		posy+=sizepic;
				
		// Mask rights and the list generator are offered only when the "sgroup" cookie equals "0".
		// CreateBar expects this cookie to be set, since its value is compared directly.
		if ( Cookies.getCookie("sgroup").equals("0") ){
			
			final ImgButton buttonMaskSetting = getIconButton("filter_b",posx,posy);		
			scbSettings.addChild(buttonMaskSetting);

			label = UILang.get("ID000825");
			if ( label==null ){ label="Maskenrechte"; }

			chsave = new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {
	
					final MaskSettingsWindow winModal = new MaskSettingsWindow();
					winModal.show();
			      }
			};

			save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
	    	save.addClickHandler(chsave);    	
			scbSettings.addChild(save);					
			
			posy+=15;
			
			posy+=sizepic;
	
			final ImgButton buttonReports = getIconButton("reports",posx,posy);		
			scbSettings.addChild(buttonReports); 	
			
			label = UILang.get("MPW007");
			if ( label==null ){ label="Listengenerator"; }

			chsave = new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {
	
					final ReportGeneratorWindow winModal = new ReportGeneratorWindow();						
					winModal.show();
			      }
			};

			save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );
	    	save.addClickHandler(chsave);
			scbSettings.addChild(save);
			
			posy+=15;
			
			posy+=sizepic;
			
			
			// Icon handlers for these two entries are attached inside the same condition, because
			// the buttons exist only here.
			buttonMaskSetting.addClickHandler( new ClickHandler(){
				@Override
				public void onClick(ClickEvent event) {
					
					final MaskSettingsWindow winModal = new MaskSettingsWindow();
					winModal.show();
				}			
			});	
			
			buttonReports.addClickHandler( new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
								
					final ReportGeneratorWindow winModal = new ReportGeneratorWindow();						
					winModal.show();
				}			
			});
		}
		
		// Icon handlers for the unconditional entries; each repeats the body of the matching
		// caption handler.
		buttondashboard.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				parent.OnDashboard();
			}			
		});
		
		buttonsetFilter.addClickHandler( new ClickHandler() {
					@Override
					public void onClick(ClickEvent event) {
						final FilterSettingsWindow fsw = new FilterSettingsWindow();
						fsw.show();
					}			
		});
		
		buttonmov.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
					String tabID = "monthov_tab";
					Tab tabmonthov = parent.mainTabSet.getTab(tabID);
					if (tabmonthov == null){
						tabmonthov = parent.CreateMonthOVTab();
						parent.mainTabSet.addTab(tabmonthov);
					}				
				parent.mainTabSet.selectTab( tabmonthov );
			}
		});

		buttoncorr.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
					String tabID = "correctionov_tab";
					Tab tabcorrectionov = parent.mainTabSet.getTab(tabID);
					if (tabcorrectionov == null){
						tabcorrectionov = parent.CreateCorrectionOVTab();
						parent.mainTabSet.addTab(tabcorrectionov);
					}				
				parent.mainTabSet.selectTab( tabcorrectionov );
			}
		});
		
		buttonyov.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
					String tabID = "yearov_tab";
					Tab tabyearov = parent.mainTabSet.getTab(tabID);
					if (tabyearov == null){
						tabyearov = parent.CreateYearOVTab();
						parent.mainTabSet.addTab(tabyearov);
					}				
				parent.mainTabSet.selectTab( tabyearov );
			}
		});

		buttonplanner.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {

					String tabID = "monthplanner_tab";
					Tab tabplanner = parent.mainTabSet.getTab(tabID);
					if (tabplanner == null){
						tabplanner = new Tab();
						tabplanner.setID(tabID);
						String label = UILang.get("MPW005");
						if ( label==null ){ label="Monatsplaner"; }
						tabplanner.setTitle(label+"&nbsp;&nbsp;");
						tabplanner.setWidth(150);
						tabplanner.setCanClose(true);
						tabplanner.setCanClose(true);
						MonthlyPlanner monthlyplanner = new MonthlyPlanner();
						monthlyplanner.CreateView();
						tabplanner.setPane(monthlyplanner.mplannerLayout);
						parent.mainTabSet.addTab(tabplanner);
					}				
				parent.mainTabSet.selectTab( tabplanner );
	      }			
		});

		buttonvacationov.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {

					String tabID = "vacationov_tab";
					Tab tabvacov = parent.mainTabSet.getTab(tabID);
					if (tabvacov == null){
						tabvacov = new Tab();
						tabvacov.setID(tabID);
						String label = UILang.get("ID000463");
						if ( label==null ){ label="Urlaubsübersicht"; }
						tabvacov.setTitle(label+"&nbsp;&nbsp;");
						tabvacov.setWidth(150);
						tabvacov.setCanClose(true);
						VacationView vacationview = new VacationView();
						vacationview.CreateView();
						tabvacov.setPane(vacationview.vacationLayout);
						parent.mainTabSet.addTab(tabvacov);
					}				
				parent.mainTabSet.selectTab( tabvacov );
      }			
		});

		buttonstatusov.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				parent.OnStatusTable();
      }			
		});

		buttonbalanceov.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				parent.OnBalanceTable();
      }			
		});
		
		buttonreportov.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				parent.OnReportList();				
            }			
		});		
		
		buttonsetPassword.addClickHandler( new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {				

				final Window window = new Window();
				String label = UILang.get("MPO002");
				if ( label==null ){ label="Passwort ändern"; }
				window.setTitle(label);
				window.setCanDragReposition(false);
				window.setCanDragResize(false);				
				final ChangePassword changepassword = new ChangePassword(window);
				changepassword.setPadding(10);
				changepassword.setWidth100();
				changepassword.setHeight100();
				window.setWidth(360);
				window.setHeight(250);
				window.setShowMinimizeButton(false);
				window.setIsModal(true);
				window.setShowModalMask(true);
				window.centerInPage();
				window.addItem(changepassword);
				window.show();
            }			
		});
		
		buttonsetSubst.addClickHandler( new ClickHandler() {
			@Override
			
			public void onClick(ClickEvent event) {				
				final SubstitutionSettingsWindow ssw = new SubstitutionSettingsWindow();
				ssw.show();
            }			
		});
		
		final ToolStrip toolStripVersion = new ToolStrip();
		toolStripVersion.setStyleName("scbbackcolor_"+SmartTimePlus.getInstance().usedlayout);
		toolStripVersion.setWidth("92%");
		VersionLabel version = new VersionLabel();
		version.setWidth100();
		version.setPadding(5);
		toolStripVersion.addMember(version);
		
		// MULTIPLE lets the stack keep several sections expanded at once; the header handler below
		// collapses them explicitly.
		sectionStack.setVisibilityMode(VisibilityMode.MULTIPLE);
		sectionStack.setWidth("92%");
		sectionStack.setHeight100();		
	
		// The project terminal is built up front so that the Webterminal header button handlers
		// can capture it.
		final ProjectTerminal terminalproj = new ProjectTerminal(false, sectionStack, parent);
			
		// Section captions are resolved here; the Reports section reuses key ID000077 but falls
		// back to a different text than the overview list entry.
		label = UILang.get("ST000844"); 
		if ( label==null ){ label="Webterminal"; }
		final SectionStackSection section1 = new SectionStackSection(label);

		label = UILang.get("ST000888"); 
		if ( label==null ){ label="Projektauswertungen"; }
		final SectionStackSection sectionproj = new SectionStackSection(label);
		
		label = UILang.get("ID000792"); 
		if ( label==null ){ label="Übersichten"; }
		final SectionStackSection section2 = new SectionStackSection(label);
		
		label = UILang.get("ID000077"); 
		if ( label==null ){ label="Reports"; }
		final SectionStackSection section3 = new SectionStackSection(label);
		
		label = UILang.get("ID000637");
		if ( label==null ){ label="Einstellungen"; }
		final SectionStackSection section4 = new SectionStackSection(label);

		// The Webterminal section is added first, at index 0, only when the "timezone" cookie
		// equals "0"; that cookie is also expected to be set. Setting sectionreports to 2 reflects
		// that Reports then sits behind Webterminal and Overviews.
		if ( Cookies.getCookie("timezone").equals("0") ){
			final String isProjectEnabled = Cookies.getCookie("pce");
		
			section1.setExpanded(false);
			final Canvas termCanvas = new Canvas();
			termCanvas.setHeight100();
			final CanvasClock terminal = new CanvasClock(false, sectionStack, parent);

			sectionStack.addSection(section1);
			sectionreports = 2;

			// When "pce" equals "1", two header controls let the user switch the Webterminal
			// canvas between the clock terminal and the project terminal.
			if ( isProjectEnabled!=null && isProjectEnabled.equals("1") ){
				ImgButton clockTerminalButton = new ImgButton();				
				clockTerminalButton.setSrc(SmartTimePlus.getInstance().layoutImgPath+"clock.png");
		        clockTerminalButton.setSize(16);
		        clockTerminalButton.setShowFocused(false);
		        clockTerminalButton.setShowRollOver(false);
		        clockTerminalButton.setShowDown(false);
		        clockTerminalButton.addClickHandler(new ClickHandler() {  //this gets executed when they click on the icon
		            public void onClick(ClickEvent event) {
		            	// Swaps the canvas children only when the project terminal is showing,
		            	// then expands Webterminal and collapses every other section.
		            	if ( terminalprojshown ){
		            		termCanvas.addChild(terminal);
		            		termCanvas.removeChild(terminalproj);
		            	}	            	
		            	terminalprojshown = false;
		            	section1.setExpanded(true);
		            	sectionproj.setExpanded(false);
		            	section2.setExpanded(false);
		            	section3.setExpanded(false);
		            	section4.setExpanded(false);
		            }
		        });

				ImgButton projTerminalButton = new ImgButton();				
				projTerminalButton.setSrc(SmartTimePlus.getInstance().layoutImgPath+"projectterm.png");
		        projTerminalButton.setSize(16);
		        projTerminalButton.setShowFocused(false);
		        projTerminalButton.setShowRollOver(false);
		        projTerminalButton.setShowDown(false);	      
		        projTerminalButton.addClickHandler(new ClickHandler() {  //this gets executed when they click on the icon
		            public void onClick(ClickEvent event) {
		            	// Mirror of the clock button: it swaps in the project terminal only if
		            	// that terminal is not already shown.
		            	if ( !terminalprojshown ){
		            		termCanvas.addChild(terminalproj);
		            		termCanvas.removeChild(terminal);
		            	}	            	
		            	terminalprojshown = true;
		            	section1.setExpanded(true);
		            	sectionproj.setExpanded(false);
		            	section2.setExpanded(false);
		            	section3.setExpanded(false);
		            	section4.setExpanded(false);
		            }
				});   		
		        section1.setControls(clockTerminalButton, projTerminalButton);		        
			}
			
			// The canvas starts with the clock terminal, which matches terminalprojshown being
			// false.
			termCanvas.addChild(terminal);			
			section1.addItem(termCanvas);
		}
		
		// The project section is added after Webterminal, if that is present, and before
		// Overviews, so it pushes the Reports index up by one.
		if( Cookies.getCookie("pce") != null && Cookies.getCookie("pce").equals("1") ){
			sectionproj.setExpanded(false);		
			
			final Canvas termproject = new Canvas();
			termproject.setStyleName("gradient");
			sectionproj.addItem(termproject);
			
			sectionStack.addSection(sectionproj);
			sectionreports++;
			
			// Entries inside the project canvas restart at y 15, so the cost entry, when present,
			// sits at 85.
			posy=15;
			String penabled = Cookies.getCookie("pce");
			if ( penabled !=null && penabled.equals("1") ){
					
				final ImgButton buttonprojectov = getIconButton("projreports",posx,posy);
				termproject.addChild(buttonprojectov);
					
				label = UILang.get("MPW000");
				if ( label==null ){ label="Auswertungen"; }
				
				chsave = new ClickHandler(){
					@Override
					public void onClick(ClickEvent event) {						
						parent.OnProjectList();
				      }
				};

				save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
		    	save.addClickHandler(chsave);    	
		    	save.setCursor(Cursor.HAND);
		    	termproject.addChild(save);	
				
				posy+=sizepic;
				
				buttonprojectov.addClickHandler( chsave );
				
				// The working-time distribution entry additionally requires the "ece" cookie to
				// equal "1".
				String costenabled = Cookies.getCookie("ece");
				if ( costenabled !=null && costenabled.equals("1") ){
						
					final ImgButton buttoncostov = getIconButton("proj_timeallocation",posx,posy);
					termproject.addChild(buttoncostov);
						
					label = UILang.get("ST000889");
					if ( label==null ){ label="Arbeitszeitverteilung"; }
					
					chsave = new ClickHandler() {
						@Override
						public void onClick(ClickEvent event) {
	
								// Same lookup-or-create tab pattern; here the CostOVView object
								// itself is the pane, and CreateView is not called.
								String tabID = "costview_tab";
								Tab tabcost = parent.mainTabSet.getTab(tabID);
								if (tabcost == null){
									tabcost = new Tab();
									tabcost.setID(tabID);
									String label = UILang.get("ST000889");
									if ( label==null ){ label="Arbeitszeitverteilung"; }
									tabcost.setTitle(label+"&nbsp;&nbsp;");
									tabcost.setWidth(150);
									tabcost.setCanClose(true);
									tabcost.setCanClose(true);
									CostOVView covv = new CostOVView();
									tabcost.setPane(covv);
									parent.mainTabSet.addTab(tabcost);
								}				
							parent.mainTabSet.selectTab( tabcost );
						}
					};
					
					save = getLabel(label,(posx+sizeicon),(posy + sizepic/2 - 15) );			
			    	save.addClickHandler(chsave);    	
			    	save.setCursor(Cursor.HAND);
			    	termproject.addChild(save);	
					
					posy+=sizepic;
					
					buttoncostov.addClickHandler( chsave );
					
				}
				
			}
			
		}	
		
		// Overviews starts expanded, and every other section starts collapsed.
		section2.setExpanded(true);
		section2.setCanCollapse(true);
		scbOverview.setTop(0);
		section2.addItem(scbOverview);		
		sectionStack.addSection(section2);

		section3.setExpanded(false);
		section3.setCanCollapse(true);
		scbWebreports.setTop(0);
		section3.addItem(scbWebreports);		
		sectionStack.addSection(section3);			

		// Reports is hidden before the request is sent and becomes visible only when the callback
		// finds at least one report. sectionreports must already count every section added above
		// it.
		sectionStack.hideSection(sectionreports);
		createWebReports();
		
		section4.setExpanded(false);
		section4.setCanCollapse(true);		
		scbSettings.setTop(0);
		section4.addItem(scbSettings);
		
		// Any header click calls setExpanded(false) on all five sections.
		sectionStack.addSectionHeaderClickHandler(new SectionHeaderClickHandler() {
			public void onSectionHeaderClick(SectionHeaderClickEvent event) {
				
				int stop = 0;
				
				section1.setExpanded(false);
				sectionproj.setExpanded(false);
				section2.setExpanded(false);
				section3.setExpanded(false);
				section4.setExpanded(false);
			}			
		});
		
		// Settings is added last, after the handler registration, so it ends up at the bottom of
		// the stack.
		sectionStack.addSection(section4);
		
		this.addChild(sectionStack);
		
	}	
	
	/**
	 * Returns a 187 by 58 image button at the given absolute position, loading iconName plus
	 * ".png" from the current layout's image path, with rollover images off. Callers may resize it
	 * afterwards, as the report list does.
	 */
	private ImgButton getIconButton(String iconName,int posx, int posy){
		
		ImgButton button = new ImgButton();
		button.setShowRollOver(false);
		button.setSrc(SmartTimePlus.getInstance().layoutImgPath+iconName+".png");
		button.setHeight(58);
		button.setWidth(187);
		button.setTop(posy);
		button.setLeft(posx);
	    
		return button;

	}

	/**
	 * Returns a left-aligned, vertically centered label of height 20 at the given position; the
	 * text is set as HTML contents inside a white-colored span.
	 */
	private Label getLabel(String text, int posx, int posy){		

		Label label = new Label();
		label.setAlign(Alignment.LEFT);
		label.setValign(VerticalAlignment.CENTER);
		label.setLeft(posx);
		label.setTop(posy);
		label.setContents("<span style='color: #ffffff'>"+text);
		label.setHeight(20);
		
        return label;

	}

	/**
	 * Creates the RPC proxy and requests the report list; the callback runs after CreateBar has
	 * returned and fills scbWebreports.
	 */
	private void createWebReports(){

	rpc = (DBConnAsync) GWT.create(DBConn.class);

	AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
	
	    public void onFailure(Throwable e) {
	    	
			// The exception message is used as a key into UILang. An unknown key or an empty
			// translation falls back to a generic text, which is shown through the application's
			// error button.
			String thrownError = UILang.get(e.getMessage());
	    	
			if(thrownError == null || thrownError.isEmpty()){
				thrownError = "Fallback error message. See errorlog for details.";
		    }
			
			SmartTimePlus stp = SmartTimePlus.getInstance();
			stp.ShowErrorButton(thrownError);

	    }
	    
	    @Override
		public void onSuccess(String[][] result) {	    
	    	
		// Each report row gets a 16-pixel icon and a caption, with rows 26 pixels apart, so three
		// reports sit at y 10, 36 and 62.
		int sizeicon = 16;
		int posx = 10;
		int posy = 10;
		
		int noreports = 0;
	    
    	// Each row is expected to hold a numeric report number in row[0] and the display name in
    	// row[1]; an empty result adds nothing and leaves the section hidden.
    	if (result.length > 0){
    		      
    	      for (String[] row : result) {		        		    	  

            		// The 187 by 58 size set by getIconButton is overridden to 16 by 16 here.
            		ImgButton buttonreportview = getIconButton("report",posx,posy);
        			buttonreportview.setHeight(sizeicon);
        			buttonreportview.setWidth(sizeicon);
        		    scbWebreports.addChild(buttonreportview);
    								
              		// The caption's left offset from getLabel is replaced by 10 + 16 + 10 = 36,
              		// and its width is fixed at 100.
              		Label label = getLabel(row[1],(posx+sizeicon),(posy) );
    				label.setLeft(posx+sizeicon+10);
    				label.setWidth(100);
    				
    				scbWebreports.addChild(label);
    				
            		// Captured as final locals so that each button's handler opens its own report;
            		// only the icon is clickable, because the caption gets no handler.
            		final int reportno =Integer.parseInt(row[0]);
            		final String reportname = row[1];
    		        
        			buttonreportview.addClickHandler( new ClickHandler() {
        				@Override
        				public void onClick(ClickEvent event) {
        						
        							parent.OnWebReport(reportno,reportname);
                	      }
        				
        			});            			
		        	    	        	      
            		posy+=sizeicon+10;
            		
            		noreports++;
		      }
		};
		
		// noreports ends equal to the number of rows, so the section is shown exactly when the
		// result has at least one row.
		if ( noreports>0 ){
			sectionStack.showSection(sectionreports);
		}
	       
      }
    };
	
	// The call returns immediately, and the results arrive through the callback.
	rpc.getReportsResult(callback);
	
	}

}
