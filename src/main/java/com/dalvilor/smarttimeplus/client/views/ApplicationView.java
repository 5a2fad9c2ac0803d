/*
 * Builds the screen for listing and handling applications: a top row of mode buttons, a toolstrip
 * with the search form, and a two-section stack holding the list above a details pane. Switching
 * between own applications, editing and filtered results rebuilds the list grid, its details pane
 * and both sections, then swaps them into slots 0 and 1 of the stack. Click handlers read the
 * itemList, pane and section fields when they fire, so they always act on whatever the latest
 * switch installed. Labels come from a session dictionary, with German text used when a key is
 * missing.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.event.shared.HandlerRegistration;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.AppFormWindow;
import com.dalvilor.smarttimeplus.client.widgets.AppSearchForm;
import com.dalvilor.smarttimeplus.client.widgets.ApplicationDecisionTabPane;
import com.dalvilor.smarttimeplus.client.widgets.ApplicationDetailTabPane;
import com.dalvilor.smarttimeplus.client.widgets.ApplicationListGrid;
import com.dalvilor.smarttimeplus.client.widgets.CategoryTreeGrid;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.ItemApplication;
import com.smartgwt.client.data.Criteria;
import com.smartgwt.client.data.DataSource;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.State;
import com.smartgwt.client.types.VisibilityMode;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.grid.events.CellContextClickEvent;
import com.smartgwt.client.widgets.grid.events.CellContextClickHandler;
import com.smartgwt.client.widgets.grid.events.CellSavedEvent;
import com.smartgwt.client.widgets.grid.events.CellSavedHandler;
import com.smartgwt.client.widgets.grid.events.RecordClickEvent;
import com.smartgwt.client.widgets.grid.events.RecordClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.LayoutSpacer;
import com.smartgwt.client.widgets.layout.SectionStack;
import com.smartgwt.client.widgets.layout.SectionStackSection;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.menu.Menu;
import com.smartgwt.client.widgets.menu.MenuItem;
import com.smartgwt.client.widgets.menu.events.MenuItemClickEvent;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

import java.util.Map;

public class ApplicationView extends VLayout {
	
	/**
	 * Label dictionary read from the client session; must be present before construction, because
	 * every label lookup calls get on it.
	 */
	private Map<String,String> UILang=null;

    private AppSearchForm appSearchForm;
    private CategoryTreeGrid categoryTree;
    /**
     * Current list grid; replaced by each mode switch and by filterApps, so findItems filters
     * whichever grid was built last.
     */
    private ApplicationListGrid itemList;
    private ApplicationDetailTabPane applicationDetailTabPane;
    private ApplicationDecisionTabPane applicationDecisionTabPane;
    /**
     * Context menu for the editing grid, rebuilt every time an editing grid is created.
     */
    private Menu itemListMenu;
    /**
     * Details section, rebuilt with each switch; it always sits at index 1 of rightSideLayout.
     */
    private SectionStackSection itemDetailsSection;
    private SectionStackSection findSection;
    private SectionStackSection ownApp;
    private SectionStackSection otherApp;
    
    private HLayout formAppSplit;
    private IButton showAppWindow;

    private IButton showOwnApp;

    private IButton showEditApp;
    /**
     * Section stack that always holds exactly two sections: the list at index 0 and details at
     * index 1.
     */
    private SectionStack rightSideLayout;
    private HLayout nestedLayout;
    private HandlerRegistration bHandle;

    
    // Singleton
    private static ApplicationView instance=null;
	private ToolStrip toolStrip;
    
    /**
     * Creates the view lazily on first call; because the constructor also assigns instance, a view
     * built with new becomes the one returned here.
     */
    public static ApplicationView getInstance(){
    	if(instance==null)
    		instance=new ApplicationView();
    	return instance;
    }
    
    
    /**
     * Returns the own-application details pane current at call time; createOwn and the non-editor
     * branch of filterApps replace it.
     */
    public ApplicationDetailTabPane getdetailPane(){
    	return applicationDetailTabPane;
    }
    
	/**
	 * The session stores the dictionary as a plain object, so the cast to Map is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public ApplicationView() {    	
    	//Create Locale Dictionary
    	UILang=(Map<String,String>) ClientSession.getObject("UILang");
        instance=this;
        setWidth100();
        setHeight100();
        setLayoutMargin(20);
        setMembersMargin(10);
        
        // put it all together
    	createOwn();
    	// createOwn must run first: createDefaultLayout puts ownApp and itemDetailsSection into
    	// the stack, and both would still be null otherwise.
    	createDefaultLayout();
  	
    	// Members stack top to bottom: mode buttons, search toolstrip, then list and details.
    	addMember(nestedLayout);
    	addMember(toolStrip);
    	addMember(rightSideLayout);
    	
        draw();
        
    }

	/**
	 * Returns to own-applications mode: rebuilds the own grid and pane, sets the search form to
	 * own mode, marks the own button as pressed and swaps in the new sections.
	 */
	public void updateOwn() {
		createOwn();
		AppSearchForm searchform = AppSearchForm.getInstance();
		searchform.setOwn(true);
	  	showEditApp.setState(State.STATE_UP);
	  	showEditApp.setIcon(null);
	  	showOwnApp.setState(State.STATE_DOWN);
	  	showOwnApp.setIcon(SmartTimePlus.getInstance().layoutImgPath+"mark_button.png");
    	// Index 1 is removed before index 0; removing 0 first would shift details to index 0 and
    	// the second call would find no section at 1.
    	rightSideLayout.removeSection(1);
    	rightSideLayout.removeSection(0);
    	rightSideLayout.addSection(ownApp, 0);
    	rightSideLayout.addSection(itemDetailsSection, 1);
	}

	public void createOwn() {
        // The shared application data source is handed to the details pane so it works on the same
        // records as the grid.
        final DataSource appitemsDS = ItemApplication.getInstance();
        // Argument 0 is used for the own-applications grid here; switchToEditing builds its grid
        // with 1.
        itemList = new ApplicationListGrid(0);
        // The pane and section named in these handlers are assigned further down; that works
        // because the fields are read only when a click or save fires.
        itemList.addRecordClickHandler(new RecordClickHandler() {
            public void onRecordClick(RecordClickEvent event) {
                applicationDetailTabPane.updateDetails();
                itemDetailsSection.setExpanded(true);
            }
        });
        itemList.addCellSavedHandler(new CellSavedHandler() {
            public void onCellSaved(CellSavedEvent event) {
            	applicationDetailTabPane.updateDetails();
                itemDetailsSection.setExpanded(true);
            }
        });
        String label=UILang.get("ID000749");
        // Falls back to the built-in German label when the dictionary has no entry for the key.
        if(label==null)label="Eigene Anträge";
        ownApp = new SectionStackSection(label);
        ownApp.setItems(itemList);
        ownApp.setExpanded(true);
        applicationDetailTabPane = new ApplicationDetailTabPane(appitemsDS,itemList);
        label=UILang.get("IDB0004");
        if(label==null)label="Details";
        itemDetailsSection = new SectionStackSection(label);
        itemDetailsSection.setItems(applicationDetailTabPane);
        // Details stay collapsed until a record is clicked or a cell is saved.
        itemDetailsSection.setExpanded(false);

	}
	
	/**
	 * Builds the top button row, the search toolstrip and the section stack; it places the
	 * sections made by createOwn, so it must run after it.
	 */
	public void createDefaultLayout(){
        nestedLayout = new HLayout();
        nestedLayout.setWidth100();
        nestedLayout.setHeight(30);
	  	nestedLayout.setMembersMargin(10);
        nestedLayout.setAlign(Alignment.LEFT);
		String label=UILang.get("BBADD");
		if(label==null)label="Hinzufügen";
	  	showAppWindow = new IButton(label);
	  	showAppWindow.setIcon(SmartTimePlus.getInstance().layoutImgPath+"add.png");
	  	showAppWindow.addClickHandler(new ClickHandler() {
	  	     public void onClick(ClickEvent event) {
	         	// Each click opens a new AppFormWindow rather than reusing an earlier one.
	         	AppFormWindow winModal = new AppFormWindow();
	         	winModal.show();
	  	     }
	  	});
	  	
	  	label=UILang.get("ID000749");
		if(label==null)label="Eigene Anträge";
        showOwnApp = new IButton(label);
        showOwnApp.setShowRollOver(false);
        showOwnApp.setShowDown(true);
        // The own button starts pressed with the marker icon, matching the own list the stack
        // shows at start.
        showOwnApp.setState(State.STATE_DOWN);
        showOwnApp.setIcon(SmartTimePlus.getInstance().layoutImgPath+"mark_button.png");
        showOwnApp.setWidth(165);
	  	bHandle = showOwnApp.addClickHandler(new ClickHandler() {
	  	     public void onClick(ClickEvent event) {
	  	    	updateOwn();
	  	     }
	  	});
	  	
	  	label=UILang.get("ID000750");
		if(label==null)label="Antragsbearbeitung";
        showEditApp = new IButton(label);
        showEditApp.setShowRollOver(true);
        showOwnApp.setShowDown(true);
        showEditApp.setState(State.STATE_UP);
        showEditApp.setWidth(165);
	  	bHandle = showEditApp.addClickHandler(new ClickHandler() {
	  	     public void onClick(ClickEvent event) {
	  	    	switchToEditing();
	  	     }
	  	});
	  	
	  	nestedLayout.addMember(showAppWindow);
	  	
	  	// The spacer takes up the free width, so the add button stays left and the two mode
	  	// buttons sit at the right.
	  	nestedLayout.addMember(new LayoutSpacer());
  	         
      
        nestedLayout.addMember(showOwnApp);
        nestedLayout.addMember(showEditApp);

        
	  	appSearchForm = new AppSearchForm();        
	  	appSearchForm.setHeight(40);
	  	// The search form starts in own mode, in step with the initial list.
	  	appSearchForm.setOwn(true);
	  	
        toolStrip = new ToolStrip();
        toolStrip.setWidth100();
        toolStrip.setAlign(Alignment.LEFT);
        toolStrip.addMember(appSearchForm);

        rightSideLayout = new SectionStack();
        // MULTIPLE lets the list and details sections be expanded at the same time.
        rightSideLayout.setVisibilityMode(VisibilityMode.MULTIPLE);
        rightSideLayout.setAnimateSections(true);
        // The list at index 0 and details at index 1 is the layout that every later section swap
        // relies on.
        rightSideLayout.setSections(ownApp,itemDetailsSection);
        
        
	}

	/**
	 * Enters editing mode: flips the button states, sets the search form to non-own mode, builds a
	 * grid with argument 1 and a decision pane, then replaces both sections.
	 */
	public void switchToEditing() {
		showEditApp.setState(State.STATE_DOWN);
		showEditApp.setIcon(SmartTimePlus.getInstance().layoutImgPath+"mark_button.png");
		showOwnApp.setState(State.STATE_UP);
		showOwnApp.setIcon(null);
		AppSearchForm searchform = AppSearchForm.getInstance();
		searchform.setOwn(false);  			
        final DataSource appItemDS = ItemApplication.getInstance();
        itemList = new ApplicationListGrid(1);
        itemList.addRecordClickHandler(new RecordClickHandler() {
            public void onRecordClick(RecordClickEvent event) {
            	// The clicked record's persid is passed so the decision pane can load details for
            	// that person.
            	String persid=event.getRecord().getAttribute("persid");
                applicationDecisionTabPane.updateDetails(persid);
                itemDetailsSection.setExpanded(true);
            }
        });
        itemList.addCellSavedHandler(new CellSavedHandler() {
            public void onCellSaved(CellSavedEvent event) {
            	applicationDecisionTabPane.updateDetails();
                itemDetailsSection.setExpanded(true);
            }
        });
        // The menu is built before the context-click handler is added; the handler reads
        // itemListMenu each time it fires.
        setupContextMenuEditing();
        itemList.addCellContextClickHandler(new CellContextClickHandler() {
            public void onCellContextClick(CellContextClickEvent event) {
                itemListMenu.showContextMenu();
                // Cancelling the event stops the default context menu from showing on top of the
                // custom one.
                event.cancel();
            }
        });
        String label=UILang.get("ID000750");
        if(label==null)label="Antragsbearbeitung";
        otherApp = new SectionStackSection(label);
        otherApp.setItems(itemList);
        otherApp.setExpanded(true);
        applicationDecisionTabPane = new ApplicationDecisionTabPane(appItemDS,itemList);
        label=UILang.get("IDB0004");
        if(label==null)label="Details";
        itemDetailsSection = new SectionStackSection(label);
        itemDetailsSection.setItems(applicationDecisionTabPane);
        itemDetailsSection.setExpanded(false);
    	// Same removal order as in updateOwn: index 1 first, so index 0 is still the list section
    	// when it is removed.
    	rightSideLayout.removeSection(1);
    	rightSideLayout.removeSection(0);
    	rightSideLayout.addSection(otherApp, 0);
    	rightSideLayout.addSection(itemDetailsSection, 1);

	}

	private void setupContextMenu() {
        itemListMenu = new Menu();
        itemListMenu.setCellHeight(22);  
        String label=UILang.get("IDB0004");
        if(label==null)label="Details";
        MenuItem detailsMenuItem = new MenuItem(label, "silk/application_form.png");
        detailsMenuItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {
            public void onClick(MenuItemClickEvent event) {
            	applicationDetailTabPane.selectTab(0);
            	applicationDetailTabPane.updateDetails();
            }       
        });
        label=UILang.get("BBEDIT");
        if(label==null)label="Bearbeiten";
        MenuItem editMenuItem = new MenuItem(label, "demoApp/icon_edit.png");
        editMenuItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {  
            public void onClick(MenuItemClickEvent event) {  
            	applicationDetailTabPane.selectTab(1);
            	applicationDetailTabPane.updateDetails();
            }  
        });
        label=UILang.get("BBDELETE");
        if(label==null)label="Löschen";
        MenuItem deleteMenuItem = new MenuItem(label, "silk/delete.png");
        deleteMenuItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {
            public void onClick(MenuItemClickEvent event) {
            	applicationDetailTabPane.removeApplication();
            }        
        });
        itemListMenu.setData(new MenuItem[]{  
                detailsMenuItem, editMenuItem, deleteMenuItem  
            });  
    }
	
	/**
	 * Builds a two-item menu for the decision pane: Details selects tab 0 and Edit selects tab 1,
	 * and each then refreshes the pane.
	 */
	private void setupContextMenuEditing() {
        itemListMenu = new Menu();
        itemListMenu.setCellHeight(22);  
        String label=UILang.get("IDB0004");
        if(label==null)label="Details";
        MenuItem detailsMenuItem = new MenuItem(label, "silk/application_form.png");
        detailsMenuItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {
            public void onClick(MenuItemClickEvent event) {
            	applicationDecisionTabPane.selectTab(0);
            	applicationDecisionTabPane.updateDetails();
            }        
        });
        label=UILang.get("BBEDIT");
        if(label==null)label="Bearbeiten";
        MenuItem editMenuItem = new MenuItem(label, "demoApp/icon_edit.png");
        editMenuItem.addClickHandler(new com.smartgwt.client.widgets.menu.events.ClickHandler() {  
            public void onClick(MenuItemClickEvent event) {  
            	applicationDecisionTabPane.selectTab(1);
            	applicationDecisionTabPane.updateDetails();
            }  
        });
        itemListMenu.setData(new MenuItem[]{  
                detailsMenuItem, editMenuItem  
            });  
    }
	
	/**
	 * Rebuilds the grid with a date range, type and finished flag, then installs it in editing
	 * mode when editor is true and in own mode otherwise. The button states and the search form
	 * are left as they are.
	 */
	public void filterApps(String dbsdate, String dbedate,String type, boolean finished, final boolean editor) {
  
        final DataSource appitemsDS = ItemApplication.getInstance();
		// This constructor applies the filter values when the grid is created, unlike the
		// mode-switch grids built from a single int.
		itemList= new ApplicationListGrid(dbsdate,dbedate,type,finished,editor);
		
        if(editor){
        	itemList.addRecordClickHandler(new RecordClickHandler() {
        		public void onRecordClick(RecordClickEvent event) {
        			applicationDecisionTabPane.updateDetails();
        			itemDetailsSection.setExpanded(true);
        		}
        	});

        	itemList.addCellSavedHandler(new CellSavedHandler() {
        		public void onCellSaved(CellSavedEvent event) {
        			applicationDecisionTabPane.updateDetails();
        			itemDetailsSection.setExpanded(true);
        		}
        	});
  
        	// Finished applications get no context menu, so right-clicking them opens nothing.
        	if(!finished){
        		setupContextMenuEditing();
        		itemList.addCellContextClickHandler(new CellContextClickHandler() {
        			public void onCellContextClick(CellContextClickEvent event) {
        				itemListMenu.showContextMenu();
        				event.cancel();
        			}
        		});
        	}
        	
        	// From here the editor branch matches the second half of switchToEditing: new list
        	// section, decision pane, details section, then the swap into slots 0 and 1.
        	String label=UILang.get("ID000750");
    		if(label==null)label="Antragsbearbeitung";
        	otherApp = new SectionStackSection(label);
        	otherApp.setItems(itemList);
        	otherApp.setExpanded(true);
        	applicationDecisionTabPane = new ApplicationDecisionTabPane(appitemsDS,itemList);
    		label=UILang.get("IDB0004");
    		if(label==null)label="Details";
        	itemDetailsSection = new SectionStackSection(label);
        	itemDetailsSection.setItems(applicationDecisionTabPane);
        	itemDetailsSection.setExpanded(false);
        	rightSideLayout.removeSection(1);
        	rightSideLayout.removeSection(0);
        	rightSideLayout.addSection(otherApp, 0);
        	rightSideLayout.addSection(itemDetailsSection, 1);
        }
        else{
        	// The non-editor branch rebuilds the own-mode grid handlers, detail pane and sections
        	// the same way createOwn does, but around the filtered grid.
        	itemList.addRecordClickHandler(new RecordClickHandler() {
        		public void onRecordClick(RecordClickEvent event) {
        			applicationDetailTabPane.updateDetails();
        			itemDetailsSection.setExpanded(true);
        		}
        	});
        	itemList.addCellSavedHandler(new CellSavedHandler() {
        		public void onCellSaved(CellSavedEvent event) {
        			applicationDetailTabPane.updateDetails();
        			itemDetailsSection.setExpanded(true);
        		}
        	});
        	String label=UILang.get("ID000749");
        	if(label==null)label="Eigene Anträge";
        	ownApp = new SectionStackSection(label);
        	ownApp.setItems(itemList);
        	ownApp.setExpanded(true);
        	applicationDetailTabPane = new ApplicationDetailTabPane(appitemsDS,itemList);
    		label=UILang.get("IDB0004");
    		if(label==null)label="Details";
        	itemDetailsSection = new SectionStackSection(label);
        	itemDetailsSection.setItems(applicationDetailTabPane);
        	itemDetailsSection.setExpanded(false);
        	rightSideLayout.removeSection(1);
        	rightSideLayout.removeSection(0);
        	rightSideLayout.addSection(ownApp, 0);
        	rightSideLayout.addSection(itemDetailsSection, 1);
        }
        	
	}
    
    /**
     * Filters the application list by the search form values and/or the given category
     */
    public void findItems(String categoryName) {
        // check if special form item is set, to determine between form based search
        // or tree based search
        String formValue = appSearchForm.getValueAsString("findInCategory");
        // categoryTree may be null, and then no tree selection is taken into account.
        ListGridRecord selectedCategory = categoryTree != null ? categoryTree.getSelectedRecord() : null;
    	Criteria findValues;
        // When the form field is set and a tree category is selected, the form criteria are used
        // with the selected category's name, which replaces the categoryName argument.
        if (formValue != null && selectedCategory != null) {
        	categoryName = selectedCategory.getAttribute("categoryName");
        	findValues = appSearchForm.getValuesAsCriteria();
        	findValues.addCriteria("category", categoryName);
        } else {
            // without a category name only the form values are used
            if (categoryName == null) {
            	// With no category, only the form values filter the list.
            	findValues = appSearchForm.getValuesAsCriteria();
            } else {
            	// Otherwise the form is ignored. For example, findItems("A") with an empty
            	// findInCategory field filters on category = "A" alone.
            	findValues = new Criteria();
            	findValues.addCriteria("category", categoryName);
            	
            }
        }
        // Filters whichever grid was built last, own or editing.
        itemList.filterData(findValues);
        // The details pane is cleared with the tree selection, which is null when no category is
        // selected or there is no tree.
        applicationDetailTabPane.clearDetails(selectedCategory);
    }

	
	
}
