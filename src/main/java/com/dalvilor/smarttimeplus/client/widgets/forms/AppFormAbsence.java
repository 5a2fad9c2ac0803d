package com.dalvilor.smarttimeplus.client.widgets.forms;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The <code>AppFormAbsence</code> class provides an interface to make applications for absences like 
 * vacation, hollidays, notice ot sick leave. Within the class it is possible to make applications
 * for more than one day.
 * Before sending the application data to the server, it´s checked the validity of the data and user input.
 *  
 */
public class AppFormAbsence extends DynamicForm
{
	/**
	 * Language strings must already be in ClientSession when the form is built. Every label below
	 * falls back to a German default when its key is missing.
	 */
	private Map <String, String> UILang = null;
	
	private DBConnAsync rpc;
	private SelectItem fct;
	private TextItem time;
	private TextAreaItem description;
	/**
	 * Holds the single row sent by one save. Every callback path clears it, so a later save never
	 * resends an earlier row.
	 */
	private ArrayList<String[]> dbdata = new ArrayList<String[]>();
	private DateItem start;
	private DateItem end;
	private ButtonItem saveButton;
	/**
	 * Maps each function code to the first character of its third column from getFctCodes.
	 * checkFCTforTime reads this map.
	 */
	private Map<String,String> fctabscalc = new HashMap<String,String>();
	/**
	 * The external and inline flags only decide how the form is closed or reset after a successful
	 * save.
	 */
	private boolean external = false;
	private boolean inline = false;
	/**
	 * Creates a new instance of this class. Keep en mind, that this is only possible
	 * if the language strings have been loaded before.
	 */
	public AppFormAbsence()
	{
		
		// Get language strings from client session
		UILang = (Map <String, String>) ClientSession.getObject("UILang");
		setMargin(25);
		setNumCols(4);
		setCellPadding(5);
		setAutoFocus(false);
		
		
		// Startdate
		
		DateDisplayFormat dateDisplayFormat = DateDisplayFormat.TOEUROPEANSHORTDATE;
		String label = UILang.get("ID000010");
		if(label==null) label = "Beginn";
		start = new DateItem("startDate", label);
		label = UILang.get("ID000011");
		if(label==null) label = "Ende";
		end = new DateItem("endDate", label);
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
				clearFieldErrors("startDate",true);
				// Changing the start copies it into the end. A one-day absence then needs one
				// edit, but an end set earlier is overwritten.
				end.setValue(start.getValue());
			}
		});
		
		// Enddate
		
		end.setUseTextField(true);
		end.setWidth(140);
		end.setColSpan(4);
		end.setDisplayFormat(dateDisplayFormat);
		end.setDateFormatter(dateDisplayFormat);
		end.setValue(new Date(System.currentTimeMillis()));
		end.addChangedHandler(new ChangedHandler()
		{
			@Override
			public void onChanged(ChangedEvent e)
			{
				clearFieldErrors("endDate",true);
			}
		});
		
	
	
	
		// Start time
		label = UILang.get("ID000478");
		if(label==null) label = "Zeit";
		time = new TextItem("time", label);
		// Mask allows only four digits, shown as HH:MM.
		time.setMask("00:00");
		time.setWidth(80);
		// Stays disabled until a code whose flag is "5" or "6" is chosen.
		time.disable();

		
		// Absencecode
		
				
		label = UILang.get("ID000084");
		if(label==null) label = "Funktionscode";
				
		fct = new SelectItem("fct",label);
		fct.setColSpan(4);
		fct.setWidth(200);
		fct.setDefaultToFirstOption(true);
		// Asynchronous call. The value map arrives after the constructor returns, so fct is empty
		// until then.
		fillFctList(4);
		fct.addChangedHandler(new ChangedHandler()
		{
			public void onChanged(ChangedEvent e)
			{
				checkFCTforTime();
				clearFieldErrors("fct",true);
			}
		});
		
		
		// Text area for application text
		
		label = UILang.get("ID000383");
		if(label==null) label = "Anmerkung";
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
		setFields(start, end, time, fct, description, saveButton);
		setColWidths(100, 200, 100, 200);

		
	}
	
	/**
	 * Sets the beginn of an absence to the selected date
	 * @param	date		The selected date
	 */
	public void setStart(String date)
	{
		// Expects eight digits in year, month, day order, the same pattern as setEnd.
		Date startdate = DateTimeFormat.getFormat("yyyyMMdd").parse(date);
		start.setValue(startdate);
	}
	
	/**
	 * Sets the end of an absence to the selected date
	 * @param	date		The selected date
	 */
	public void setEnd(String date)
	{
		Date enddate = DateTimeFormat.getFormat("yyyyMMdd").parse(date);
		end.setValue(enddate);
	}
	
	/**
	 * Sets an indicator, if this form is executed outside the usual context
	 * @param	ext		The indicator
	 */
	public void setExternal(boolean ext)
	{
		external = ext;
	}
	
	/**
	 * Sets an indicator, if this form is executed inline
	 * @param	inl		The indicator
	 */
	public void setInline(boolean inl)
	{
		inline = inl;
	}
	
	/**
	 * Fills the selectitem with all applicable type of absence codes
	 * @param	type	The application type we filter for
	 */	
	private void fillFctList(int type)
	{
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = GWT.create(DBConn.class);
	
		final LinkedHashMap <String, String> listValues = new LinkedHashMap <String, String>();
		
		AsyncCallback<ArrayList<String[]>> callback = new AsyncCallback<ArrayList<String[]>>()
		{
			public void onFailure(Throwable e)
			{
					GWT.log(e.getMessage());
					lw.hide();
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();
					stp.ShowErrorButton(thrownError);
			}
			
			@Override
			public void onSuccess(ArrayList<String[]> result)
			{
				String label = UILang.get("ID000802");
				if(label==null) label =  "Funktionscode wählen...";
				// Placeholder with key "0" is put first so it is the default option.
				// saveToDBandGrid rejects "0".
				listValues.put("0", label);
				for(String [] row : result)
				{
					listValues.put(row[0], row[1]);
					// Only the first character of the flag column is kept. Only "5" and "6" change
					// the form.
					fctabscalc.put(row[0], row[2].substring(0, 1));
				}
				fct.setValueMap(listValues);
				fct.setValue(0);
				lw.hide();
			}	
		};
		rpc.getFctCodes(type, callback);
	}
	
	/**
	 * Checks, if a selected absence code is used for calculating absences, or if
	 * a time value must be delivered
	 */
	private void checkFCTforTime()
	{
		String code =  fct.getValueAsString();
		// A missing code gives a null flag and disables the time field.
		if("5".equals(fctabscalc.get(code)) || "6".equals(fctabscalc.get(code)))
		{
			time.enable();
		}
		else
		{
			time.disable();
		}	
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
		// Disabled to block double submission. Every exit below re-enables it, except the external
		// non-inline success, which destroys the form.
		saveButton.disable();
		
		
		String inputDate  = start.getDisplayValue();
		String inputDate2 = end.getDisplayValue();
		// Accepts day 01–31, month 01–12, years 1900–2199. Combined with the length-10 check this
		// means the dd.mm.yyyy display form.
		String regexDate = "(0[1-9]|[12][0-9]|3[01]).(0[1-9]|1[012]).((19|20|21)\\d\\d)";
		// Check start date for valid format dd.mm.yyyy
		if( !(inputDate==null || inputDate.length()!=10 || !(inputDate.matches(regexDate))) )
		{
			// Check end date for valid format dd.mm.yyyy
			if( !(inputDate2==null || inputDate2.length()!=10 || !(inputDate2.matches(regexDate))) )
			{
				Date startDate = (Date) start.getValue();	
				Date endDate = (Date) end.getValue();
				// Reversed dates are swapped and flagged, but nothing is saved. The user must
				// press the button again.
				if(startDate.after(endDate))
				{
					start.setValue(endDate);
					end.setValue(startDate);
					setFieldErrors("startDate","Der Beginn lag nach dem Ende. Daten getauscht.",true);
					setFieldErrors("endDate","Der Beginn lag nach dem Ende. Daten getauscht.",true);
					lw.hide();
					saveButton.enable();
				}
				else
				{
					// Convert date to database format
					String dbsdate = tool.convertToOutputDB(start.getDisplayValue());
					String dbedate = tool.convertToOutputDB(end.getDisplayValue());
					String dbtime = time.getDisplayValue();
					// An empty or disabled time field is sent as an empty string.
					if(dbtime!=null && !dbtime.isEmpty() && !Boolean.TRUE.equals(time.isDisabled()))
					{
						// If a start time is added, convert to database format
						dbtime = tool.convertToDBTime(dbtime);
					}
					else
					{
						dbtime="";
					}
					String maid = (String)ClientSession.getObject("authuserid");
					String info = description.getValueAsString();
					String dbfct = fct.getValueAsString();
					// "0" is the placeholder entry, so no code was chosen.
					if(dbfct.equals("0"))
					{
						String label = UILang.get("ID000802");
						if(label==null) label =  "Funktionscode wählen...";
						setFieldErrors("fct",label,true);
						lw.hide();
						saveButton.enable();
					}
					else
					{
						// Row layout: "0", start, end, user id, time, function code. The server is
						// called with application type 3.
						String [] dbfield = {"0", dbsdate ,dbedate ,maid ,dbtime ,dbfct};
						// Fill the database data only with one line, because it could be an 
						// application for to days and this can be made as one
						dbdata.add(dbfield);
						
						AsyncCallback<String> callback = new AsyncCallback<String>()
						{
							public void onFailure(Throwable e)
							{
									UILang = (Map <String, String>) ClientSession.getObject("UILang");
									GWT.log(e.getMessage());
									lw.hide();
									String thrownError = e.getMessage();
									SC.say(thrownError);
									dbdata.clear();
									saveButton.enable();
							}
							
							@Override
							public void onSuccess(String result)
							{
								// The warning only informs the user. Both results still run the
								// normal success flow below.
								if(result.equals("<warning>[001]"))
								{
									String label = UILang.get("ID000843");
									if(label==null) label =  "Hinweis: Ihr Antrag überschreitet Ihr Urlaubskontingent.";
									SC.say(label);
								}
								else if(result.equals("<error>[001]"))
								{
									String label = UILang.get("ID000844");
									if(label==null) label =  "Fehler: Ihr Antrag überschreitet Ihr Urlaubskontingent und wird automatisch storniert.";
									SC.say(label);
								}
								// Inline keeps the form and resets it. Otherwise the form's
								// grandparent canvas and the form itself are destroyed, so nothing
								// may touch them afterwards.
								if(external==true)
								{
									if(inline)
									{
										dbdata.clear();
										reset();
										saveButton.enable();
									}
									else
									{
										dbdata.clear();
										getParentElement().getParentElement().destroy();
										destroy();
									}
									SmartTimePlus stp = SmartTimePlus.getInstance();
									stp.UpdateView(0);
								}
								else
								{
									// Outside the external context the own-applications list is
									// refreshed and the shared AppFormWindow is closed.
									dbdata.clear();
									ApplicationView appview = ApplicationView.getInstance();
									appview.updateOwn();
									saveButton.enable();
									AppFormWindow appwin = AppFormWindow.getInstance();
									appwin.destroy();
								}
								lw.hide();
								Dashboard dashboard = Dashboard.getInstance();
								// The dashboard may not exist. Its applications list is reloaded
								// for the logged-in user.
								if (dashboard!=null)
								{
									dashboard.mawidget.getApps((String) ClientSession.getObject("authuserid"));
								}
							}	
						};
						rpc.writeApplications(dbdata,3,info,callback);
					}
				}
			}
			else
			{
				setFieldErrors("endDate","Bitte geben Sie ein gültiges Datum ein!",true);
				lw.hide();
				saveButton.enable();
			}
		}
		else
		{
			setFieldErrors("startDate","Bitte geben Sie ein gültiges Datum ein!",true);
			lw.hide();
			saveButton.enable();
		}
	}
	
}
