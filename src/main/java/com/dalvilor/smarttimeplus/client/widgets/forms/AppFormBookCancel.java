package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.views.ApplicationView;
import com.dalvilor.smarttimeplus.client.views.Dashboard;
import com.dalvilor.smarttimeplus.client.widgets.AppFormWindow;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.DateDisplayFormat;
import com.smartgwt.client.types.MultipleAppearance;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.DateItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.SelectItem;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The <code>AppFormBookCancel</code> class provides an interface to make applications to 
 * cancel booking values. The user selects one of the bookings of a chosen day.
 * Before sending the application data to the server, it´s checked the validity of the data and user input.
 *  
 */
public class AppFormBookCancel extends DynamicForm
{
	private Map <String, String> UILang = null;
	private SelectItem bookings;
	private DateItem start;
	private TextAreaItem description;
	private DBConnAsync rpc;
	private ArrayList<String[]> dbdata = new ArrayList<String[]>();
	private ButtonItem saveButton;
	/**
	 * Text currently shown as the select's placeholder value. saveToDBandGrid compares the
	 * selection against it to detect that no real booking was chosen.
	 */
	private String bookingslabel;
	
	/**
	 * Creates a new instance of this class. Keep en mind, that this is only possible
	 * if the language strings have been loaded before.
	 */
	public AppFormBookCancel()
	{
		// Get language strings from client session
		UILang = (Map <String, String>) ClientSession.getObject("UILang");
		setMargin(25);
		setNumCols(4);
		setCellPadding(5);
		setAutoFocus(false);
		
		
		// Startdate
		
		DateDisplayFormat dateDisplayFormat = DateDisplayFormat.TOEUROPEANSHORTDATE;
		String label = UILang.get("ID000271");
		if(label==null) label = "Datum";
		// The label doubles as the item name, since no separate name is given.
		start = new DateItem(label);
		start.setUseTextField(true);
		start.setWidth(140);
		start.setColSpan(4);
		start.setDisplayFormat(dateDisplayFormat);
		start.setDateFormatter(dateDisplayFormat);
		start.setValue(new Date(System.currentTimeMillis()));
		start.addChangedHandler(new ChangedHandler()
		{
			public void onChanged(ChangedEvent e)
			{
				Tools tool = new Tools();
				// Each date change reloads that day's bookings for the logged-in user.
				String date = tool.convertToOutputDB(start.getDisplayValue());
				String maid = (String)ClientSession.getObject("authuserid");
				fillBookList(maid,date);
			}
		});
		
		
		// Hit list

		bookingslabel = UILang.get("ID000752");
		if(bookingslabel==null) bookingslabel = "Buchungsantrag";
		bookings = new SelectItem("bookings",bookingslabel);
		bookings.setMultiple(false);
		bookings.setMultipleAppearance(MultipleAppearance.GRID);
		bookings.setColSpan(4);
		bookings.setWidth(250);
		bookings.setDefaultToFirstOption(true);
	
		bookings.addChangedHandler(new ChangedHandler()
		{
			@Override
			public void onChanged(ChangedEvent e)
			{
				clearFieldErrors("bookings",true);
			}
		});
		
	
		// Text area for application text
		
		label = UILang.get("ID000383");
		if(label==null) label = "Bemerkung";
		description = new TextAreaItem(label);
		description.setWidth(300);
		description.setRowSpan(3);
		description.setColSpan(4);
		
		// Button to save app to database
		
		label = UILang.get("BBOK");
		if(label==null) label = "Übernehmen";
		saveButton = new ButtonItem("saveItem",label);
		saveButton.setAlign(Alignment.RIGHT);
		saveButton.setWidth(100);
		saveButton.setColSpan(2);
		saveButton.addClickHandler(new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				saveToDBandGrid();
			}
		});
		
		setFields(start, bookings, description, saveButton);
		setColWidths(100, 200, 100, 200);

		Tools tool = new Tools();
		DateTimeFormat dbdate = DateTimeFormat.getFormat("yyyyMMdd");
		// Today in yyyyMMdd, the date form passed to getBookings.
		String heute = dbdate.format(new Date(System.currentTimeMillis()));
		String maid = (String)ClientSession.getObject("authuserid");
		
		// Starting to get the applications for today
		fillBookList(maid,heute);
	}
	
	/**
	 * Fills the selectitem with all days bookings of this user
	 * @param	maid	Mitarbeiter ID of this user
	 * @param	date	The date we retrieve the bookings for
	 */
	private void fillBookList(String maid, String date)
	{
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
	
		// A fresh map per call, so bookings of a previously shown day do not remain.
		final LinkedHashMap <String, String> listValues = new LinkedHashMap <String, String>();
		
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>()
		{
			public void onFailure(Throwable e)
			{
					GWT.log(e.getMessage());
					lw.hide();
					String label = UILang.get("ID000788");
					if(label==null) label =  "Keine Buchung an diesem Tag.";
					bookings.clearValue();
					bookings.setValueMap(listValues);
					bookings.setValue(label);
					// A failed load is shown the same way as a day without bookings.
					bookingslabel = label;
			}
			
			@Override
			public void onSuccess(ArrayList<String[]> result)
			{
				bookings.clearValue();
				if(!result.isEmpty())
				{
					for(String [] row : result)
					{
						// Key is the record id sent on save. The displayed text joins the second
						// and third columns with " - ".
						listValues.put(row[0], (row[1]+" - "+row [2]));
					}
					bookings.setValueMap(listValues);
					String label = UILang.get("ID000803");
					if(label==null) label =  "Buchung auswählen...";
					// The placeholder is set as the value, not added as an option. A save without
					// choosing leaves this text as the value.
					bookings.setValue(label);
					bookingslabel = label;
				}
				else
				{
					String label = UILang.get("ID000788");
					if(label==null) label =  "Keine Buchung an diesem Tag.";
					bookings.setValueMap(listValues);
					bookings.setValue(label);
					bookingslabel = label;
				}
				lw.hide();
			}	
		};
		rpc.getBookings(maid,date,callback);
	}
	
	/**
	 * Saves the entered data to the database, if the data is valid and manages the GUI
	 */
	public void saveToDBandGrid()
	{
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		
		rpc = GWT.create(DBConn.class);
		
		Tools tool = new Tools();
		saveButton.disable();
		String dbdate = tool.convertToOutputDB(start.getDisplayValue());
		// Keeps the first six characters. Given eight digits in yyyyMMdd order, this is the year
		// and month.
		dbdate = dbdate.substring(0,6);  // only the yearmonth is needed
		
		String recid = bookings.getValueAsString();
		
		// Row layout: "0", booking record id, year-month.
		String [] dbfield = {"0", recid ,dbdate};
		// The row is added before validation, so the rejecting branch must clear it.
		dbdata.add(dbfield);

		// The value still contains the placeholder text, so no booking was selected.
		if(recid.contains(bookingslabel))
		{
			setFieldErrors("bookings","Bitte eine gültige Buchung wählen!",true);
			dbdata.clear();
			lw.hide();
			saveButton.enable();
		}
		else
		{
			AsyncCallback<String> callback = new AsyncCallback<String>()
			{
				public void onFailure(Throwable e)
				{
					lw.hide();
					GWT.log(e.getMessage());
					// The error message is used as a language key. An unknown key shows the
					// message itself.
					String thrownError = UILang.get(e.getMessage());
					if(thrownError==null) thrownError = e.getMessage();
					SC.say(thrownError);
					dbdata.clear();
					saveButton.enable();
				}
			
				@Override
				public void onSuccess(String result)
				{
					lw.hide();
					dbdata.clear();
					ApplicationView appview = ApplicationView.getInstance();
					appview.updateOwn();
					saveButton.enable();
					AppFormWindow appwin = AppFormWindow.getInstance();
					appwin.destroy();
					Dashboard dashboard = Dashboard.getInstance();
					if (dashboard!=null)
					{
						// The user id comes from the session here, not from the cookie.
						String maid = (String)ClientSession.getObject("authuserid");
						dashboard.mawidget.getApps(maid);
					}
				}	
			};
			// Application type 7, with the remark text sent separately from the row.
			rpc.writeApplications(dbdata,7,description.getValueAsString(),callback);
		}
	}
	
}
