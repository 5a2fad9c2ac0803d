/*
 * Builds the application search bar: month arrows on either side of a date range, a type combo
 * box, a finished checkbox, and search and cancel buttons. filterApplications turns the range into
 * yyyyMMdd strings and passes them, with the type, the finished flag and the workedon flag, to
 * ApplicationView.filterApps, then reveals the cancel button. Cancel clears the fields, hides
 * itself and calls updateOwn on the view. The arrow buttons replace the range with a span starting
 * on the 1st of a month. The constructor stores itself in a static field that getInstance returns.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.ApplicationView;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.data.DateRange;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.widgets.form.SearchForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.CheckboxItem;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.DateRangeItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangeEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangeHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppSearchForm extends SearchForm {
	private Map<String,String>UILang =null;
	private ComboBoxItem fctName;
	private ComboBoxItem typeName;
	private ButtonItem findApp;
	private ButtonItem clearSearch;
	private ButtonItem prevButton;
	private ButtonItem nextButton;
	private DateRangeItem mdri;
	private CheckboxItem isFinished;
	private CheckboxItem workedon;
	private CheckboxItem ownapps;
	/**
	 * Holds the registration of the search button's own click handler.
	 */
	private 
	HandlerRegistration bHandle;

	/**
	 * Set by each constructor call, so getInstance returns the most recently built form.
	 */
	private static AppSearchForm instance=null;
	
	public AppSearchForm(){
		UILang = (Map<String,String>) ClientSession.getObject("UILang");
		instance=this;
		setTop(20);
		setCellPadding(4);
		setNumCols(10);

		// Ten widths, one for each of the ten columns set just above.
		setColWidths(new Object[]{15, 120, 15, 30, 90, 20, 120, 120, 100, 100});
		
		String label = UILang.get("ID000621");
		if(label==null){label = "Suchen";};
		
		findApp = new ButtonItem(label);
		findApp.setWidth(100);
		findApp.setEndRow(false);
		findApp.setStartRow(false);
		findApp.setIcon(SmartTimePlus.getInstance().layoutImgPath + "searchwhite.png");
		bHandle=findApp.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
		    	filterApplications();
			}
		});

		label = UILang.get("ID000130");
		if(label==null){label = "Abbruch";};
		clearSearch = new ButtonItem(label);
		clearSearch.setWidth(100);
		clearSearch.setEndRow(false);
		clearSearch.setStartRow(false);
		clearSearch.setAlign(Alignment.LEFT);
		clearSearch.setIcon(SmartTimePlus.getInstance().layoutImgPath + "no.png");
		clearSearch.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
		    	clearValues();
				// Hiding after clearing keeps the cancel button visible only while a search is
				// active. setSearchedState shows it again.
				clearSearch.hide();
				ApplicationView appview=ApplicationView.getInstance();
				appview.updateOwn();
			}
		});
    	
    	
    	// Hidden at first, since no search has run yet.
    	clearSearch.setVisible(false);

		label = UILang.get("ID000092");
		if(label==null){label = "Zeitraum";};
    	
		mdri=new DateRangeItem("range", label);
		mdri.setDateFormatter(DateDisplayFormat.TOEUROPEANSHORTDATE);
		// The range defaults to the current month so far: today is passed as the end, then the
		// same Date is moved to day 1 and passed as the start.
		java.util.Date today=new java.util.Date(System.currentTimeMillis());
		mdri.setToDate(today);
		today.setDate(1);
		mdri.setFromDate(today);

		label = UILang.get("ID000089");
		if(label==null){label = "Typ";};
    	
		typeName = new ComboBoxItem(label);
		typeName.setWidth(180);
		typeName.setPickListWidth(210);
		// Must run after typeName is created, because fillTypeList sets its value map.
		fillTypeList();

		label = UILang.get("ID000800");
		if(label==null){label = "abgeschlossene Anträge";};
    	
	    isFinished = new CheckboxItem("findAll");
	    isFinished.setTitle(label);
	    isFinished.setDefaultValue(false);
	    isFinished.setShouldSaveValue(false);

		label = UILang.get("ID000750");
		if(label==null){label = "Antragsgenehmigung";};
    	
	    workedon = new CheckboxItem("workedon");
	    workedon.setTitle(label);
	    workedon.setDefaultValue(false);
	    workedon.setShouldSaveValue(false);
	    workedon.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				// Each checkbox change sets the other box to the same value, so the two boxes are
				// kept equal.
				if (workedon.getValueAsBoolean())
				{
					ownapps.setValue(true);
				}
				else
				{
					ownapps.setValue(false);
				}
			}
		});
	    
		label = UILang.get("ID000749");
		if(label==null){label = "Eigene Anträge";};
    	
	    ownapps = new CheckboxItem("ownapps");
	    ownapps.setTitle(label);
	    ownapps.setDefaultValue(false);
	    ownapps.setShouldSaveValue(false);
	    ownapps.addChangeHandler(new ChangeHandler() {
			
			@Override
			public void onChange(ChangeEvent event) {
				if (ownapps.getValueAsBoolean())
				{
					workedon.setValue(true);
				}
				else
				{
					workedon.setValue(false);
				}
			}
		});
	    
	    
	    
		prevButton=new ButtonItem();
		label = UILang.get("ID000058");
		if(label==null){label = "Vorheriger Monat";};
		
		prevButton.setPrompt(label);
		prevButton.setBaseStyle("toolStripButton");
		prevButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_left.png");
		prevButton.setWidth(25);
		prevButton.setAlign(Alignment.RIGHT);
		prevButton.setEndRow(false);
		prevButton.setStartRow(false);
		prevButton.addClickHandler(new ClickHandler() {
 			public void onClick(ClickEvent event) {
				 OnPrevButton();
 			}
		});

 		nextButton=new ButtonItem();
		label = UILang.get("ID000059");
		if(label==null){label = "Nächster Monat";};
		nextButton.setPrompt(label);
		
	    nextButton.setBaseStyle("toolStripButton");
	    nextButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_right.png");
		nextButton.setWidth(25);
		nextButton.setAlign(Alignment.LEFT);
		nextButton.setEndRow(false);
		nextButton.setStartRow(false);
		nextButton.addClickHandler(new ClickHandler() {
 			public void onClick(ClickEvent event) {
				 OnNextButton();
 			}
		});
		

		// Item order decides the left-to-right layout across the ten columns.
		setItems(prevButton, mdri, nextButton, typeName, isFinished, findApp, clearSearch);

	}
	
	public static AppSearchForm getInstance(){
		if(instance==null){
			instance=new AppSearchForm();
		}
		return instance;
	}
	
	public ComboBoxItem getItemNameField(){
		return fctName;
	}

	/**
	 * Adds a handler alongside the one registered in the constructor, so a click runs both.
	 */
	public void addFindListener(ClickHandler handler){
		findApp.addClickHandler(handler);
	}
	
	/**
	 * With an empty range both dates stay null and are passed on as null. Otherwise each end is
	 * formatted as yyyyMMdd, with a four-digit year, a two-digit month and a two-digit day.
	 */
	public void filterApplications(){
		Tools tools=new Tools();
		String dbsdate=null,dbedate=null;

		DateRange dr=mdri.getValue();
		if(dr!=null){
			Date start=dr.getStartDate();
			Date end=dr.getEndDate();
			dbsdate=DateTimeFormat.getFormat("yyyyMMdd").format(start);
			dbedate=DateTimeFormat.getFormat("yyyyMMdd").format(end);
		}
		// The combo's value is a key from fillTypeList ("0", "3", "7" or "9"), not its label.
		String type=typeName.getValueAsString();
	    boolean finished=isFinished.getValueAsBoolean();
	    boolean editor=workedon.getValueAsBoolean();
	    // Runs before the view is filtered, so the cancel button is shown even if filtering fails.
	    setSearchedState();
		ApplicationView appview=ApplicationView.getInstance();
		appview.filterApps(dbsdate,dbedate,type,finished,editor);
	}

	private void fillTypeList(){
		// A LinkedHashMap keeps the pick list in insertion order. Its keys are the type codes that
		// filterApplications sends.
		LinkedHashMap<String,String>listValues=new LinkedHashMap<String,String>();

		String label = UILang.get("ID000795");
		if(label==null){label = "Buchungsantrag";};
		listValues.put("0", label);

		label = UILang.get("ID000796");
		if(label==null){label = "Abwesenheitsantrag";};
		listValues.put("3", label);

		label = UILang.get("ID000753");
		if(label==null){label = "Buchungsstornierung";};
		listValues.put("7", label);

		label = UILang.get("ID000797");
		if(label==null){label = "Abwesenheitsstornierung";};
		listValues.put("9", label);
		
		typeName.setValueMap(listValues);
	}
	
	public void setSearchedState(){
		clearSearch.show();
	}
	
	/**
	 * True checks the own box and clears the processing box, and false does the reverse. The two
	 * boxes end up opposite, unlike after a change event on either box.
	 */
	public void setOwn(boolean editorSwitch){
		if(editorSwitch){
			ownapps.setValue(true);
			workedon.setValue(false);
		}
		else{
			ownapps.setValue(false);
			workedon.setValue(true);
		}
	}
	
	/**
	 * Expects the range item to hold a value. The new range runs from the 1st up to the day before
	 * the current start, within that day's month. A start on the 15th therefore gives the 1st to
	 * the 14th of the same month.
	 */
	public void OnPrevButton(){
		String datestart; String newend;
		Date dstart;
		Tools tool=new Tools();
		
		DateRange dr=mdri.getValue();
	    
	    dstart=dr.getStartDate();
	    datestart=DateTimeFormat.getFormat("yyyyMMdd").format(dstart);
	    // the day before the current start is the last day of the previous month
	    newend=tool.prevday(datestart);
	    
	    // java.util.Date wants the year minus 1900 and a zero-based month. A string ending "0430"
	    // gives month index 3 and end day 30.
	    int year=Integer.parseInt(newend.substring(0,4))-1900;
	    int month=Integer.parseInt(newend.substring(4,6))-1;
	    int startday=1;
	    int endday=Integer.parseInt(newend.substring(6,8));
	    
	    
	    Date start = new Date(year,month,startday);
	    Date end = new Date(year,month,endday);

	    DateRange drnew=new DateRange();
	    drnew.setStartDate(start);
	    drnew.setEndDate(end);
	    
	    mdri.setValue(drnew);
		
	  }
	
	/**
	 * Expects the range item to hold a value. The new range covers the whole month that contains
	 * the day after the current end. An end on a month's last day therefore moves the range to all
	 * of the following month.
	 */
	public void OnNextButton(){
		String dateend; String newstart; 
		Date dend;
		Tools tool=new Tools();
		
		DateRange dr=mdri.getValue();
	    
	    dend=dr.getEndDate();
	    dateend=DateTimeFormat.getFormat("yyyyMMdd").format(dend);
	    newstart=tool.nextday(dateend);

	    
	    int year=Integer.parseInt(newstart.substring(0,4));
	    int month=Integer.parseInt(newstart.substring(4,6));
	    int startday=1;
	    // getDaysofMonth is called with the one-based month and the full year, before the
	    // conversion below.
	    int endday=tool.getDaysofMonth(month,year);
	    // convert to the zero-based month and 1900-based year of java.util.Date
	    month--;
	    year=year-1900;

	    Date start = new Date(year,month,startday);
	    Date end = new Date(year,month,endday);

	    DateRange drnew=new DateRange();
	    drnew.setStartDate(start);
	    drnew.setEndDate(end);
	    
	    mdri.setValue(drnew);
		
	  }
	
}
