/*
 * Lets the user assign the remaining time balance of a day to a cost center, project and work
 * step, and saves each such entry through the DBConn service. The constructor builds the date
 * field, the time field, the three pick lists and the save button. It then sends asynchronous
 * calls that fill the lists and load the day's remaining balance into the time field. Changing the
 * date, or saving, refreshes the shared CostDailyGrid and reloads the balance. The balance string
 * that putRemainingTime caches in availabletime is what saveToDBandGrid checks the requested time
 * against, so a balance must have loaded before any save can pass.
 */
package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.CostDailyGrid;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.SortDirection;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.DateItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * getInstance returns the most recently constructed form, or null before any has been built.
 */
public class CostTimeForm extends DynamicForm
{
	// Laden der UI-Texte
	private Map<String, String> UILang = null;
	/**
	 * Reassigned to a fresh service proxy at the start of every method that talks to the server;
	 * no call relies on an earlier proxy.
	 */
	private DBConnAsync rpc;
	private ComboBoxItem cost, project, work;
	private DateItem start;
	private TextItem time;
	private ButtonItem saveButton;
	private Tools tool = new Tools();
	/**
	 * Raw balance string from the last successful lookup whose reply had no minus sign; it stays
	 * null until such a reply arrives, and null makes the save's numeric check fail.
	 */
	private String availabletime;
	private static CostTimeForm instance=null;

    public static CostTimeForm getInstance()
    {
        return instance;
    }   
	  
	/**
	 * Registers itself as the static instance before anything else, builds all fields for the
	 * given day, and starts the list and balance requests.
	 */
	public CostTimeForm(Date datum) 
	  {
	    instance=this;
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
	    setMargin(10);
	    setNumCols(4); // Reservierte Spaltenzahl
	    setCellPadding(8);
	    setAutoFocus(false);
	    setWidth100();
	    
	    // The day as digits in year-month-day order with no separators, used only for the first
	    // balance lookup; later lookups take the day from the date field's display text instead.
	    DateTimeFormat dbdate = DateTimeFormat.getFormat("yyyyMMdd");
	    String date = dbdate.format(datum);
	    
	    // +++++ Init Datum +++++
	    // Standard für das Datumsfeld
	    DateDisplayFormat dateDisplayFormat = DateDisplayFormat.TOEUROPEANSHORTDATE;
	    // Vorbelegung mit dem übergebenen Datum
	    String label = UILang.get("ID000271"); // Datum
	    if (label == null) {label = "Datum";}
	    start = new DateItem("date",label);
	    start.setUseTextField(true);
	    start.setWidth(150);
	    start.setDisplayFormat(dateDisplayFormat);
	    start.setDateFormatter(dateDisplayFormat);
	    start.setValue(datum);
	    // +++++ Init Datum END +++++
	    
	    start.addChangedHandler(new ChangedHandler() {
			// Runs after the user edits the date. An empty value is ignored. A day later than now
			// is reset to today, with an error shown on the time field. In either remaining case
			// the grid and the balance are reloaded for the field's current day.
			public void onChanged(ChangedEvent event) 
	          {
	    		// Holds the current time of day too, so any selected value later than this instant
	    		// counts as future.
	    		Date heute = new Date(System.currentTimeMillis()); // aktuelles Datum
	    		Date selected = start.getValueAsDate();
	    		if (selected == null)
	    			{
	    			  return;
	    			}
	    		if (selected.after(heute))
	    			{
	    	   		  String label = UILang.get("ID000828");
	    			  if(label == null) {label = "Zeiten k\u00f6nnen nur bis zum aktuellen Tag verteilt werden. Datum zur\u00fcgesetzt.";}
	    	   		  setFieldErrors("time", label, true);
	    	   		  start.setValue(heute);
	    	    	  // Read after the reset, so the grid and the balance follow today's date
	    	    	  // rather than the rejected one.
	    	    	  String dbdate = tool.convertToOutputDB(start.getDisplayValue()); // Datum fuer Grid und DB
	    	          CostDailyGrid cdc = CostDailyGrid.getInstance();
	    	          cdc.UpdateGrid(dbdate);
	    	          putRemainingTime(dbdate);
	    	          // Runs before the balance reply arrives; if that reply contains a minus
	    	          // sign, its callback disables the button again afterwards.
	    	          saveButton.enable();
	    			}
	    		else
	    			{
	    	    	  String dbdate = tool.convertToOutputDB(start.getDisplayValue()); // Datum fuer Grid und DB
	    	          CostDailyGrid cdc = CostDailyGrid.getInstance();
	    	          cdc.UpdateGrid(dbdate);
	    	          putRemainingTime(dbdate);
	    	          saveButton.enable();
	    			}
	          }
	        });

	    label = UILang.get("ID000081"); // Zeit
	    if (label == null) {label = "Zeit";}
	    time = new TextItem("time",label);
	    // The mask limits entry to two digit pairs separated by a colon; the save check treats an
	    // untouched 00:00 as no time entered.
	    time.setMask("00:00");
	    time.setWidth(90);
	    // List Kostenstellen list
	    label = UILang.get("ID000280"); // Kostenstelle
	    if (label == null) {label = "Kostenstelle";}
	    cost = new ComboBoxItem("cost",label);
	    // compareTo of an enum constant with itself yields 0, so this sorts the pick list by field
	    // index 0.
	    cost.setSortField(SortDirection.ASCENDING.compareTo(SortDirection.ASCENDING));
	    cost.setColSpan(4);
	    cost.setPickListWidth(450);
	    // Only entries from the loaded value map can become the value; typed text not in the map
	    // is not kept.
	    cost.setAddUnknownValues(false);
	    // List Projekte
	    label = UILang.get("ID000747"); // Projekt
	    if (label == null) {label = "Projekt";}
	    project = new ComboBoxItem("project",label);
	    project.setSortField(SortDirection.ASCENDING.compareTo(SortDirection.ASCENDING));
	    project.setColSpan(4);
	    project.setPickListWidth(450);
	    project.setAddUnknownValues(false);
	    // List Arbeitsgänge
	    label = UILang.get("ID000138"); // Arbeitsgang
	    if (label == null) {label = "Arbeitsgang";}
	    work = new ComboBoxItem("work",label);
	    work.setSortField(SortDirection.ASCENDING.compareTo(SortDirection.ASCENDING));
	    work.setColSpan(4);
	    work.setPickListWidth(450);
	    work.setAddUnknownValues(false);

	    // Both calls return at once and their replies arrive after the constructor has finished,
	    // so saveButton, created further down, already exists when the balance callback uses it.
	    fillLists();	
		putRemainingTime(date);
		
	    // Set after the list requests are sent; the value maps and "0" defaults are applied later,
	    // inside the callbacks.
	    cost.setDefaultToFirstOption(true);
	    cost.setWidth(250);
	    work.setDefaultToFirstOption(true);
	    work.setWidth(250);
	    project.setDefaultToFirstOption(true);
	    project.setWidth(250);
	    // Button
	    label = UILang.get("BBOK"); // Übernehmen
	    if (label == null) {label = "\u00dcbernehmen";}
	    saveButton  = new ButtonItem("saveItem", label);
	    saveButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "ok.png");
	    saveButton.setAlign(Alignment.RIGHT);
	    saveButton.setWidth(160);
	    saveButton.addClickHandler(new ClickHandler()
	        {
	            public void onClick(ClickEvent event)
	            {   
	              saveToDBandGrid();
	            }
	        });
	    saveButton.setStartRow(true);
	    // With four columns, cost, project and work each span a full row, and the button starts
	    // its own row.
	    setFields(new FormItem[] { start,time, cost, project, work, saveButton });   
	    setColWidths(100,200,100,200);
	  }

	  /**
	   * Three independent requests; their replies may arrive in any order, since each one fills
	   * only its own combo box.
	   */
	  private void fillLists ()
	  {
		fillCostList();
		// -------------------
		fillProjList();
		// -------------------
		fillWorkList();
	  }

	/**
	 * Looks up the employee's own cost center and makes it the default of the cost list; it is
	 * called only from the cost list callback, so the value map is already in place.
	 */
	private void setCostToUser ()
	{
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
	   rpc = GWT.create(DBConn.class);
    // Prefers the user currently being viewed and falls back to the logged-in user when that value
    // is null or empty.
    String maid = (String) ClientSession.getObject("currentuserid");
    if (maid == null || maid.isEmpty())
    {
    	maid = (String) ClientSession.getObject("authuserid");
    }  
    //Set up the callback object
	final AsyncCallback<String> callback = new AsyncCallback<String>() {
	  public void onFailure(Throwable e) 
	  {
		lw.hide();
	    GWT.log(e.getMessage());
		// The exception message is used as a key into the UI texts to find the text to show.
		String thrownError = UILang.get(e.getMessage());
		SmartTimePlus stp = SmartTimePlus.getInstance();
		stp.ShowErrorButton(thrownError);
	  }

	@Override
	public void onSuccess(String result) 
	{
	    // null, "-1" and an empty reply all fall back to "0", the <kein> entry; any other reply
	    // becomes the default as it is.
	    if (result == null)
	    {
	   		cost.setDefaultValue("0");	// SELECT-Listen brauchen String-Referenzen
	    }
	    else if (!"-1".equals(result) && !result.isEmpty())
	    {	
			cost.setDefaultValue(result);	// SELECT-Listen brauchen String-Referenzen
	    }
		else
		{
			cost.setDefaultValue("0");	// SELECT-Listen brauchen String-Referenzen
		}
	    lw.hide();
	}
	};
	//Make the call to the database
	rpc.getCostOfEmployee(maid, callback);			
	}
	
	/**
	 * Loads every cost center into the cost combo box, then chains setCostToUser so that the
	 * user's own cost center replaces the "0" default.
	 */
	private void fillCostList ()
	{
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		//The data.
		rpc = GWT.create(DBConn.class);
	    final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();	// SELECT-Listen brauchen Maps
	    //Set up the callback object
	 	final AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
		  public void onFailure(Throwable e) 
		  {
			lw.hide();
		    GWT.log(e.getMessage());
			String thrownError = UILang.get(e.getMessage());
			SmartTimePlus stp = SmartTimePlus.getInstance();
			stp.ShowErrorButton(thrownError);
		  }

		@Override
		public void onSuccess(ArrayList<String[]> result) 
		{
		    for (String[] row: result) 
		    {
		        // Column 2 of each row becomes the stored key and column 1 the shown text; a later
		        // row with the same key replaces the earlier text.
		        listValues.put(row[2],row[1]);
		    }
			String label = UILang.get("ID000085"); // <kein>
			if (label == null) {label = "<kein>";}
	        // Added after the server rows, so the LinkedHashMap lists it last, unless a row
	        // already used key "0", in which case only that entry's text is replaced and its
	        // position stays.
	        listValues.put("0",label);
	        cost.setValueMap(listValues); 
			cost.setDefaultValue("0");	// SELECT-Listen brauchen String-Referenzen
			setCostToUser ();
		    lw.hide();
		}
		};
		//Make the call to the database
		rpc.getCostTable(callback);			
	}
	
	/**
	 * Same pattern as the cost list, applied to projects but without a per-user default, so the
	 * project list starts on "0".
	 */
	private void fillProjList ()
	{
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();	
		//The data.
	   rpc = GWT.create(DBConn.class);
	   final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
	    //Set up the callback object
	 	final AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
		  public void onFailure(Throwable e) 
		  {
			lw.hide();
		    GWT.log(e.getMessage());
			String thrownError = UILang.get(e.getMessage());
			SmartTimePlus stp = SmartTimePlus.getInstance();
			stp.ShowErrorButton(thrownError);
		  }

		@Override
		public void onSuccess(ArrayList<String[]> result) 
		{
		    for (String[] row: result) 
		    {
		        listValues.put(row[2],row[1]);
		    }
			String label = UILang.get("ID000085"); // <kein>
			if (label == null) {label = "<kein>";}
	        listValues.put("0",label);
	        project.setValueMap(listValues); 
	        project.setDefaultValue("0");	// SELECT-Listen brauchen String-Referenzen
		    lw.hide();
		}
		};
		//Make the call to the database
		rpc.getProjects(callback);				
	}
	
	/**
	 * Same pattern again for work steps, which default to "0".
	 */
	private void fillWorkList ()
	{
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		//The data.
	   rpc = GWT.create(DBConn.class);
	   final LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();
	    //Set up the callback object
	 	final AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>() {
		  public void onFailure(Throwable e) 
		  {
			lw.hide();
		    GWT.log(e.getMessage());
			String thrownError = UILang.get(e.getMessage());
			SmartTimePlus stp = SmartTimePlus.getInstance();
			stp.ShowErrorButton(thrownError);
		  }

		@Override
		public void onSuccess(ArrayList<String[]> result) 
		{
		    for (String[] row: result) 
		    {
		        listValues.put(row[2],row[1]);
		    }
			String label = UILang.get("ID000085"); // <kein>
		    if (label == null) {label = "<kein>";}
		    listValues.put("0",label);
		    work.setValueMap(listValues); 
		    work.setDefaultValue("0");	// SELECT-Listen brauchen String-Referenzen
		    lw.hide();
		}
		};
		//Make the call to the database
		rpc.getWorksets(callback);				
	}

	/**
	 * Fetches the user's unassigned balance for the given day, fills the time field with it and
	 * caches the raw value for the save check; it runs at construction, after every date change
	 * and after every successful save.
	 */
	public void putRemainingTime(String date) 
	{
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
	    String maid = (String) ClientSession.getObject("currentuserid");
	    if (maid == null || maid.isEmpty())
	    {
	    	maid = (String) ClientSession.getObject("authuserid");
	    }
		//Set up the callback object
		final AsyncCallback<String> callback = new AsyncCallback<String>() 
		{
			public void onFailure(Throwable e) 
			{
				lw.hide();
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}
			
			public void onSuccess(String result) 
			{
				Tools tool = new Tools();
			       	// A minus anywhere in the reply means nothing can be assigned: save is
			       	// disabled and availabletime keeps its earlier value.
			       	if(result.contains("-"))	// Kostenstelle belasten nicht erlaubt
			       	{
			       		String label = UILang.get("ID000829");
			       		if(label == null) {label = "Kein zuordenbares Saldo am gewaehlten Tag.";}
			       		SC.say(label);
			    		saveButton.disable();
			       	}
			       	else
			       	{
	       			// Kept unconverted because saveToDBandGrid parses it as an integer.
	       			availabletime = result;
			       		String htime = tool.convertToTime(result); 
			    		time.setValue(htime);
			       	}
				lw.hide();
			}
		};
		//Make the call to the database
		rpc.getRemainingBalance(maid, date, callback);					
		
	}
	  
	/**
	 * True only if the whole string parses as an int; null, empty text, a colon-separated time or
	 * a value beyond the int range all give false, because Integer.parseInt throws
	 * NumberFormatException for each.
	 */
	public static boolean isNumeric(String str) {
	  try 
	  {
	    @SuppressWarnings("unused")
	    int d = Integer.parseInt( str );
	  } catch (NumberFormatException nfe) {
	    return false;
	  }
	  return true;
	}

	/**
	 * Checks the form in a fixed order and stops at the first failure, hiding the loading window
	 * and marking the field; only a fully valid entry is written, after which the grid and the
	 * balance are reloaded.
	 */
	public void saveToDBandGrid()
	{
    	// Removes errors left from the previous attempt before the new checks run.
    	clearFieldErrors("time",true);
    	clearFieldErrors("cost",true);
    	clearFieldErrors("work",true);
    	clearFieldErrors("project",true);
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();		
		rpc = GWT.create(DBConn.class);
		String dbdate = tool.convertToOutputDB(start.getDisplayValue()); // Datum  fuer DB
	    String dbtime = time.getDisplayValue();
		Date heute = new Date(System.currentTimeMillis()); // aktuelles Datum
		Date selected = start.getValueAsDate();
		// An empty date returns without any message.
		if (selected == null)
			{
			  lw.hide();
			  return;
			}
		if (selected.after(heute))
			{
	   		  String label = UILang.get("ID000828");
			  if(label == null) {label = "Zeiten k\u00f6nnen nur bis zum aktuellen Tag verteilt werden. Datum zur\u00fcgesetzt.";}
	   		  setFieldErrors("time", label, true);
	   		  lw.hide();
	   		  return;
			}
		// 00:00 is the masked field's untouched state, so it counts as no time entered.
		if (dbtime == null || dbtime.equals("00:00"))
	    {
		   		  String label = UILang.get("ID000832");
		      	  if(label == null) {label = "Bitte eine Zeit angeben!";}
		   		  setFieldErrors("time", label, true);
				  lw.hide();
		   		  return;
	    }
	    String swork = work.getValueAsString();
	    String scost = cost.getValueAsString();
	    String sproject = project.getValueAsString();
		// Project, work and cost are all required: any one that is missing or left at "0" (<kein>)
		// flags all three fields with the same text.
		if (sproject == null || sproject.isEmpty() || sproject.equals("0"))
		{
			String label = UILang.get("ID000830");
        	if(label == null) {label = "Bitte mindestens einen Posten auswaehlen!";}
         	setFieldErrors("cost", label, true);
         	setFieldErrors("work", label, true);
         	setFieldErrors("project", label, true);
			lw.hide();
         	return;
		}
		if (swork == null  || swork.isEmpty() || swork.equals("0") )
	       	{
				String label = UILang.get("ID000830");
	        	if(label == null) {label = "Bitte mindestens einen Posten auswaehlen!";}
	         	setFieldErrors("cost", label, true);
	         	setFieldErrors("work", label, true);
	         	setFieldErrors("project", label, true);
				lw.hide();
	         	return;
	       	}
		if (scost == null  || scost.isEmpty() || scost.equals("0"))
	       	{
				String label = UILang.get("ID000830");
	        	if(label == null) {label = "Bitte mindestens einen Posten auswaehlen!";}
	         	setFieldErrors("cost", label, true);
	         	setFieldErrors("work", label, true);
	         	setFieldErrors("project", label, true);
				lw.hide();
	         	return;
	       	}
		dbtime = tool.convertToDBTime(dbtime,false); // Zeit fuer Grid UND DB
		// Fails when no usable balance has loaded yet, for example while availabletime is still
		// null.
		if (!isNumeric(availabletime))
		{
	   		String label = UILang.get("ID000829");
			if(label == null) {label = "Kein zuordenbares Saldo am gewaehlten Tag.";}
	   		setFieldErrors("time", label, true);
			lw.hide();
	   		return;
		}
		// Both values are compared as plain integers. A cached balance of 120 and a converted
		// request of 150 is rejected, and the message shows the balance converted back through
		// convertToTime.
		if (Integer.parseInt(availabletime) < Integer.parseInt(dbtime)) // nicht genug Zeit übrig
		{
	   		String label = UILang.get("ID000831");
			if(label == null) {label = "Maximal verwendbare Zeit: ";}
	   		setFieldErrors("time",label+tool.convertToTime(availabletime), true);
			lw.hide();
	   		return;
		}
    	String maid = (String) ClientSession.getObject("currentuserid");
    	if (maid == null || maid.isEmpty())
    	{
    		maid = (String) ClientSession.getObject("authuserid");
    	}
		// The order in which the write call receives the fields: user, day, cost center, project,
		// work step, time.
		String [] dbfield = {maid, dbdate, scost, sproject, swork, dbtime};
		// Stays disabled while the write is pending; both callbacks enable it again.
		saveButton.disable();					
		//Set up the callback object
		final AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
		  public void onFailure(Throwable e) 
		  {
			lw.hide();
		    GWT.log(e.getMessage());
			String thrownError = UILang.get(e.getMessage());
			if (thrownError == null) {thrownError = e.getMessage();}
			SC.say(thrownError);
			saveButton.enable();
		  }
		// The Boolean result is not inspected; any successful reply refreshes the grid and the
		// balance for the saved day.
		public void onSuccess(Boolean result) 
		{
			lw.hide();
			CostDailyGrid cdg = CostDailyGrid.getInstance();
			cdg.UpdateGrid(dbdate);
			putRemainingTime(dbdate);
			saveButton.enable();
		}
		};
		//Make the call to the database
		rpc.writeCostData(dbfield,callback);							
	}
}
