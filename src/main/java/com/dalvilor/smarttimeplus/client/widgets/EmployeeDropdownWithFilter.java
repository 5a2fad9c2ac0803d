/*
 * Shows an employee selection box next to a button that opens the filter settings window for one
 * view mask. updateData builds the list of choices from the session's user: either from the roster
 * ids the user may see, or from the employee list saved for the mask, filtered or not. It then
 * preselects the current employee, or a fallback. When the filter changes, filterWasSet or
 * filterWasRemoved switches the button icon, rebuilds the list and refreshes the view that belongs
 * to the mask. Each constructor stores itself in the static instance, so getInstance returns the
 * one built last.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.BalanceColumnView;
import com.dalvilor.smarttimeplus.client.views.CorrectionAssistantView;
import com.dalvilor.smarttimeplus.client.views.CostOVView;
import com.dalvilor.smarttimeplus.client.views.MonthOVView;
import com.dalvilor.smarttimeplus.client.views.MonthlyPlanner;
import com.dalvilor.smarttimeplus.client.views.ProjectReportOVView;
import com.dalvilor.smarttimeplus.client.views.ReportListView;
import com.dalvilor.smarttimeplus.client.views.StatusColumnView;
import com.dalvilor.smarttimeplus.client.views.VacationView;
import com.dalvilor.smarttimeplus.client.views.YearOVView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.widgets.IButton;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.layout.HLayout;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class EmployeeDropdownWithFilter extends HLayout {

	private SelectItem nameItem;
	private DynamicForm form;
	private IButton fButton;
	private	Map<String,String> UILang = null; 
	private String selectedMask = null;
	private static EmployeeDropdownWithFilter instance = null;
	
	/**
	 * Builds a widget with no mask only when none has been constructed yet.
	 */
	public static EmployeeDropdownWithFilter getInstance() {
		if ( instance == null ) instance = new EmployeeDropdownWithFilter();
		return ( instance );
	}

	/**
	 * The mask id chooses which saved employee list is used, how wide the widget is and which view
	 * is refreshed after filtering.
	 */
	public EmployeeDropdownWithFilter( final String maskid ) {
		selectedMask = maskid;
		
		instance = this;
		
		UILang = ( Map<String,String> )ClientSession.getObject( "UILang" );
		
		nameItem = new SelectItem();
		nameItem.setWidth(200);
		nameItem.setSortField(0);
		nameItem.setShowTitle(false);

		// Fires after the value is stored and passes the selected id and its shown name on to the
		// main application.
		nameItem.addChangedHandler( new ChangedHandler() {
			public void onChanged( final ChangedEvent event ) {
				OnNameChanged( (String) event.getValue() , event.getItem().getDisplayValue() );
			}
		} );
				

		String label = UILang.get( "ID000851" );
		if ( label == null ) label = "Mitarbeiterauswahl";
		fButton = new IButton( label );
		fButton.setShowRollOver( true );
		fButton.setIcon( SmartTimePlus.getInstance().layoutImgPath + "filteron.png" );
		fButton.setMargin( 0 );
		fButton.setPadding( 0 );
		fButton.setWidth( 160 );
		label = UILang.get( "ID000852" );
		if ( label == null ) label = "Wählen Sie hier die anzuzeigenden Mitarbeiter aus.";
		fButton.setTooltip( label );
		fButton.setShowDownIcon( true );
		fButton.addClickHandler( new ClickHandler() {
			public void onClick( final com.smartgwt.client.widgets.events.ClickEvent event ) {
				showFilterWindow();
			}
		} );

		updateData();

		form = new DynamicForm();
		form.setPadding( 0 );
		form.setMargin( 0 );
		form.setCellPadding( 1 );
		form.setNumCols( 2 );
		form.setFields( new FormItem[]{ nameItem } );

		// Masks 3, 4, 5, 6, 7 and 10 hide the name box and shrink the widget to 60 pixels wide,
		// leaving only the filter button; mask 7 also sets a height of 45. All other masks use 260
		// pixels.
		switch( selectedMask ) {
			case "MASK000001":
				setWidth( 260 );
				break;
			case "MASK000002":
				setWidth( 260 );
				break;
			case "MASK000003":
				nameItem.setWidth( 5 );
				nameItem.setVisible( false );
				setWidth( 60 );
				break;
			case "MASK000004":
				nameItem.setWidth( 5 );
				nameItem.setVisible( false );
				setWidth( 60 );
				break;
			case "MASK000005":
				nameItem.setWidth( 5 );
				nameItem.setVisible( false );
				setWidth( 60 );
				break;
			case "MASK000006":
				nameItem.setWidth( 5 );
				nameItem.setVisible( false );
				setWidth( 60 );
				break;
			case "MASK000007":
				nameItem.setWidth( 5 );
				nameItem.setVisible( false );
				setWidth( 60 );
				setHeight( 45 );
				break;
			case "MASK000008":
				setWidth( 260 );
				break;
			case "MASK000009":
				setWidth( 260 );
				break;
			case "MASK000010":
				nameItem.setWidth( 5 );
				nameItem.setVisible( false );
				setWidth( 60 );
				break;
			default:
				setWidth( 260 );
				break;
		}

		setMembersMargin( 5 );
		setLayoutMargin( 5 );
		addMember( fButton );
		addMember( form );
	}

	
	/**
	 * Builds a widget with no mask, so updateData takes the roster path, and the filter window
	 * gets a null mask.
	 */
	public EmployeeDropdownWithFilter() {
		
		instance = this;
		
		UILang = ( Map<String,String> )ClientSession.getObject( "UILang" );
		
		nameItem = new SelectItem();
		nameItem.setWidth( 200 );
		nameItem.setSortField(0);
		nameItem.setShowTitle( false );
		
		// This variant reacts to the change event, which fires before the new value is stored;
		// event.getValue supplies the new value.
		nameItem.addChangeHandler( new ChangeHandler() {
			public void onChange( final ChangeEvent event ) {
				OnNameChanged( (String) event.getValue() , event.getItem().getDisplayValue() );
			}
		} );
				

		String label = UILang.get( "ID000851" );
		if ( label == null ) label = "Mitarbeiterauswahl";
		fButton = new IButton( label );
		fButton.setShowRollOver( true );
		fButton.setIcon( SmartTimePlus.getInstance().layoutImgPath + "filteron.png" );
		fButton.setIconOrientation( "right" );
		fButton.setMargin( 0 );
		fButton.setPadding( 0 );
		fButton.setWidth( 160 );
		label = UILang.get( "ID000852" );
		if ( label == null ) label = "Wählen Sie hier die auswählbaren oder anzuzeigenden Mitarbeiter aus.";
		fButton.setTooltip( label );
		fButton.setShowDownIcon( true );
		fButton.addClickHandler( new ClickHandler() {
			public void onClick( final com.smartgwt.client.widgets.events.ClickEvent event ) {
				showFilterWindow();
			}
		} );

		updateData();

		form = new DynamicForm();
		form.setPadding( 0 );
		form.setMargin( 0 );
		form.setCellPadding( 1 );
		form.setNumCols( 2 );
		form.setFields( new FormItem[]{ nameItem } );

		setWidth( 250 );
		setMembersMargin( 5 );
		setLayoutMargin( 5 );
		addMember( fButton );
		addMember( form );
	}

	public void showFilterWindow() {
		FilterSettingsWindow fsw = new FilterSettingsWindow( selectedMask );
		fsw.show();
	}


	public void OnNameChanged( final String currentuserid, final String currentusername ) {
		SmartTimePlus.getInstance().OnNameChanged( currentuserid , currentusername );
	}


	/**
	 * Rebuilds the choices, mapping employee id to display name, and selects a default. The
	 * default starts as currentuserid, or authuserid when that is empty. If it is missing from the
	 * list, another employee is chosen.
	 */
	public void updateData() {
		LinkedHashMap<String,String> valueMap = new LinkedHashMap<String,String>();

		User authuser = ( User )ClientSession.getObject( "authuser" );
		Map<String,EmployeeList> masksettings = authuser.getMaskSettings();
		String defaultuser = (String)ClientSession.getObject( "currentuserid" );
		String authuserid = (String)ClientSession.getObject( "authuserid" );
		// if there is no user in 'currentuserid', set as default from 'authuserid'
		if ( defaultuser.isEmpty() ) defaultuser = authuserid;
		// Entries are separated by "#" and each holds a display part and an id joined by "~".
		// Sorting the whole strings orders the list by the display part first.
		String[] ids = authuser.getFilteredIdstoshow().split( "#" );
		Arrays.sort( ids );
		boolean isset = false;

		EmployeeList el = null;
		
		// Without a mask, an empty employee list is made so the roster path below is taken.
		if ( selectedMask == null ) {
			el = new EmployeeList();
			el.setIsEmpty();
		}
		else el = masksettings.get( selectedMask );
		if ( el.isEmptyList() ) {

			boolean userInList = false;
			int i = 0;
			String saveFirstUser = "";
			for ( String s : ids ) {
				if ( !s.isEmpty() ) {
					String[] sx = s.split( "~" );
					// if found ...
					if ( sx[1].equals( defaultuser ) ) {
						// ... use as default user for later selection in name field 
						defaultuser = sx[1];
						userInList = true;
					}
					// if not found, but this is the first user ...
					else if ( !userInList && saveFirstUser.isEmpty() ) {
						// ... then keep this roster id ...
						saveFirstUser = sx[1];
					}
					valueMap.put( sx[1], sx[0] );
					i++;
				}
			}
			// When the default id is not among the entries, the first entry after sorting is used,
			// or "" when there are no entries.
			if ( !userInList ) {
				// if not found, use first user in list from the saved ids as default selection in the name field
				defaultuser = saveFirstUser;
			}
		}
		else {
			Map<String,String> employees = null;
			// A filtered list also switches the button to the active filter icon.
			if ( el.isFiltered() ) {
				filterSetImg();
				employees = el.getFilteredEmployees();
			} else employees = el.getEmployees();
				
			// if default user not in list ...
			if ( !employees.containsKey( defaultuser ) ) {
				// ... then select the first user
				defaultuser = employees.entrySet().iterator().next().getKey();
			}
			valueMap = new LinkedHashMap<String,String>( employees );
		}
		if ( isset ) filterSetImg();
		// The value map has to be set before the value, so the default id can be shown with its
		// name.
		nameItem.setValueMap( valueMap );
		nameItem.setValue( defaultuser );
	}


	/**
	 * The redraw makes the new icon appear.
	 */
	public void filterSetImg() {
		fButton.setIcon( SmartTimePlus.getInstance().layoutImgPath + "filteroff.png" );
		fButton.redraw();
	}


	public void filterRemovedImg() {
		fButton.setIcon( SmartTimePlus.getInstance().layoutImgPath + "filteron.png" );
		fButton.redraw();
	}


	/**
	 * The list is rebuilt before the view is refreshed, so the view reads the new selection.
	 */
	public void filterWasSet() {
		filterSetImg();
		updateData();
		updateActiveView();
	}


	public void filterWasRemoved() {
		filterRemovedImg();
		updateData();
		updateActiveView();
	}

	/**
	 * Returns the employee id, which is the value map's key and not the shown name.
	 */
	public String getSelectedEmployee() {
		return nameItem.getValueAsString();
	}

	/**
	 * Refreshes the singleton view that belongs to the mask; nothing happens without a mask or for
	 * an unknown mask.
	 */
	public void updateActiveView() {
		if ( selectedMask != null ) {
			// Refresh active view
			switch( selectedMask ) {
				case "MASK000001":
					MonthOVView mov = MonthOVView.getInstance();
					// Keeps the first six characters of the current grid date and appends "01", so
					// "abcdef15" becomes "abcdef01".
					mov.UpdateAllGrids( mov.mogriddata.date.substring( 0 , 6 ) + "01" );
					break;
				case "MASK000002":
					YearOVView yov = YearOVView.getInstance();
					yov.UpdateView();
					break;
				case "MASK000003":
					MonthlyPlanner mop = MonthlyPlanner.getInstance();
					mop.generateData( mop.date );
					break;
				case "MASK000004":
					VacationView vcv = VacationView.getInstance();
					vcv.generateData();
					break;
				case "MASK000005":
					StatusColumnView sv = StatusColumnView.getInstance();
					sv.UpdateView();
					break;
				case "MASK000006":
					BalanceColumnView bv = BalanceColumnView.getInstance();
					bv.UpdateView();
					break;
				case "MASK000007":
					ProjectReportOVView pov = ProjectReportOVView.getInstance();
					pov.updateData();
					break;
				case "MASK000008":
					CostOVView cov = CostOVView.getInstance();
					cov.UpdateView();
					break;
				case "MASK000009":
					// For this mask the view instance is only fetched and no update is called.
					ReportListView.getInstance();
					break;
				case "MASK000010":
					CorrectionAssistantView cav = CorrectionAssistantView.getInstance();
					cav.UpdateList();
					break;
				default:
					break;
				
			}
		}
	}

}
