package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.client.widgets.StatusWidget;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.HeaderControls;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.HeaderControl;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.KeyPressEvent;
import com.smartgwt.client.widgets.events.KeyPressHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.IconClickEvent;
import com.smartgwt.client.widgets.form.fields.events.IconClickHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;
import com.smartgwt.client.widgets.toolbar.ToolStripButton;

import java.util.Map;

public class StatusColumnView extends VLayout
{
	/** Hardcoded mask-ID for employee dropdown */
	final static String MASKID = "MASK000005";

	/** Static reference to access instance in other classes */
	private static StatusColumnView instance = null;

	/** Employee dropdown widget for topbar */
	private EmployeeDropdownWithFilter edwf;
	
	/** Buttons */	
	private ImgButton buttonrefresh;

	/** Localization - UI language strings */
	private Map<String, String> UILang = null;

	private TextItem searchItem;

	int filter = -1;

	public String filtername = "";

	StatusFrame statusFrame;
	SmartTimePlus parent;

	public int page = 0;

	/** DB connection object (async)  */
	private DBConnAsync rpc;
	
	/** Switch for different tables */
	private boolean dprot = false;

	/** New lower layout */
	private StatusWidget sw_in;
	private StatusWidget sw_out;
	private StatusWidget sw_outday;
	private StatusWidget sw_missing;
	private VLayout in,out,outday,missing;
	
	/** Constructor with reference to parent SmartTimePlus frame */
	public StatusColumnView(SmartTimePlus parent)
	{
		this.parent = parent;

		// Read Setup for dprot switch 
		getSetup(); 
	}

	/** Return instance (singleton) */
	public static StatusColumnView getInstance()
	{
		return instance;
	}

	/** Return access to employee dropdown widget for other views */
	public EmployeeDropdownWithFilter getEDWF()
	{
		return edwf;
	}

	/** Query database and update view */
	public void CreateView()
	{
		// Singleton
		instance = this;
		
		this.setMargin(10);

		/** read language */
		UILang = (Map<String, String>) ClientSession.getObject("UILang");

		// Setup top toolbar with employee dropdown box, a text filter and a refresh button
		ToolStrip layout = new ToolStrip();
		layout.setTop(5);
		layout.setHeight(30);
		layout.setWidth100();

		/** Filter bar
		 */
		DynamicForm form = new DynamicForm();
		form.setWidth(300);
		form.setTop(20);
		form.setLeft(230);
		form.setHeight100();
		form.setAlign(Alignment.RIGHT);

		// Search Form Item
		String label = UILang.get("ID000621");
		if (label == null)
			label = "Suche";
		searchItem = new TextItem("namefilter", label);
		searchItem.setTitleOrientation(TitleOrientation.LEFT);
		searchItem.setColSpan(2);
		searchItem.setWidth(300);
		searchItem.setAlign(Alignment.RIGHT);
		searchItem.setTitleAlign(Alignment.RIGHT);

		final PickerIcon findIcon = new PickerIcon(PickerIcon.SEARCH);
		searchItem.setIcons(findIcon);
		searchItem.addIconClickHandler(new IconClickHandler()
		{
			public void onIconClick(IconClickEvent event)
			{
				FormItemIcon icon = event.getIcon();
				if (icon.getSrc().equals(findIcon.getSrc()))
				{
					page = 0;
					filter = -1;
					filtername = (String) searchItem.getValue();
					statusFrame.UpdateData();
				}
			}
		});

		// Enter key starts the search from anywhere in the view
		addKeyPressHandler(new KeyPressHandler()
		{
			@Override
			public void onKeyPress(KeyPressEvent event)
			{
				if (event.getKeyName().equals("Enter"))
				{
					filtername = (String) searchItem.getValue();
					if (filtername != null && !filtername.isEmpty())
					{
						page = 0;
						filter = -1;
						filtername = (String) searchItem.getValue();
						statusFrame.UpdateData();
					}
				}
			}
		});

		form.setFields(new FormItem[] { searchItem });
		form.setTitleOrientation(TitleOrientation.LEFT);

		/** Refresh button */
		label = UILang.get("BBREFRESH");
		if (label == null)
			label = "Aktualisieren";
		buttonrefresh = new ImgButton();
		buttonrefresh.setHeight(16);
		buttonrefresh.setWidth(16);
		buttonrefresh.setSrc(SmartTimePlus.getInstance().layoutImgPath + "refresh.png");
		buttonrefresh.setTitle("");
		buttonrefresh.setPrompt(label);
		buttonrefresh.setShowRollOver(false);
		buttonrefresh.setAlign(Alignment.LEFT);
		buttonrefresh.addClickHandler(new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				filtername = "";
				searchItem.setValue("");
				UpdateView();
			}
		});
		buttonrefresh.setLayoutAlign(Alignment.CENTER);

		// The employee dropdown
		edwf = new EmployeeDropdownWithFilter(MASKID);

		// build view
		layout.addSpacer(60);
		layout.addMember(buttonrefresh);
		layout.addFill();
		layout.addMember(form);
		layout.addFill();
		layout.addMember(edwf);
		layout.addSpacer(10);
		layout.draw();
		addChild(layout);

		statusFrame = new StatusFrame();
		addChild(statusFrame);
 
		// Query DB and generate the data
		UpdateView();
	}

	public void UpdateView()
	{
		/** Refresh the data and redraw */
		statusFrame.UpdateData();
		// Mark the main view as refreshed
		parent.refreshview[2] = false;
	}

	/** Each status is a separate database query
	 	Subgraphs: 4/2 graphs, each with its personal pagination switches, entriestable and refresh button */
	
	public class StatusFrame extends HLayout
	{
		public String date = "";
		public int rows = 0;

		private String[][]userdata;

		// todo - ablesen aus db mit defaultwert fuer jede liste
		int maxNoRows = 50;
		
		/** Constructor */
		public StatusFrame()
		{
			setWidth100();
			// todo - make flexible
			setHeight("93%");
			setMargin(20);
			setTop(60);
			setMembersMargin(20);
			setBackgroundColor("#fafafa");

			// need one grid instance for each subgraph, each with all subvariables, (status, maxNoRows, page, rows, userdatainstance)
			if(dprot)
			{
				// status 1=in, status 4 = out
				sw_in = new StatusWidget(1);
				sw_out = new StatusWidget(4);
				in = setupColumn(sw_in);
				out = setupColumn(sw_out);
				addMember(in);
				addMember(out);
			}
			else
			{
				// status 1=in, out(3), outday(2), missing(0) 
				sw_in = new StatusWidget(1);
				sw_out = new StatusWidget(3);
				sw_outday = new StatusWidget(2);
				sw_missing = new StatusWidget(0);
				in = setupColumn(sw_in);
				out = setupColumn(sw_out);
				outday = setupColumn(sw_outday);
				missing = setupColumn(sw_missing);
				addMember(in);
				addMember(out);
				addMember(outday);
				addMember(missing);
			}			
		}

		/** Query DB and draw the data */
		public void UpdateData()
		{
			LoadingWindow lw = LoadingWindow.getInstance();
			lw.ShowWindow();
						
			// Update content of the subwindows
			sw_in.UpdateGridData();
			sw_out.UpdateGridData();
			if(!dprot)
			{
				sw_outday.UpdateGridData();
				sw_missing.UpdateGridData();			
			}
			
			// Reset the filter
			filtername = "";
		}
	}

	/** Draw functions for each subwindow of layout */
	private VLayout setupColumn(final StatusWidget sw)
	{
		String dashboardTile = "dashboardTile_"+SmartTimePlus.getInstance().usedlayout;
		sw.setStyleName(dashboardTile);
		
		ClickHandler clickHandlerUpdateStatusTable = new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				sw.UpdateGridData();
			}
		};
		
		// Previous table page
		ClickHandler clickHandlerPrevStatusTable = new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				if(sw.page > 0)
					sw.page--;
				sw.UpdateGridData();
			}
		};
		// Next table page
		ClickHandler clickHandlerNextStatusTable = new ClickHandler()
		{
			@Override
			public void onClick(ClickEvent event)
			{
				int currentlen = sw.gridrows.length;
				if(currentlen >= sw.maxNoRows)
					sw.page++;
				sw.UpdateGridData();
			}
		};
		
		String label ="";
		// Headings
		switch(sw.status)
		{
		case 0:
			label = UILang.get("ID000352");
			if (label == null)
				label = "Abwesend";
			break;
		case 1:
			label = UILang.get("ID000349");
			if (label == null)
				label = "Anwesend";
			break;
		case 2:
			label = UILang.get("ID000350");
			if (label == null)
				label = "Abwesend mit Funktionscode";
			break;
		case 3:
			label = UILang.get("ID000351");
			if (label == null)
				label = "Abwesend (Haus verlassen)";
			break;
		case 4:
			label = UILang.get("ID000352");
			if (label == null)
				label = "Abwesend";
			break;
		default:
			break;
		}
		
		/* Topbars */
		final ToolStrip toolStripStatus = new ToolStrip();
		toolStripStatus.setWidth100();
		toolStripStatus.setStyleName("toolstripBlind");
				
		Label title = new Label();
		title.setContents(label);
		title.setWidth(220);
		title.setStyleName("toolstripLabel_small");
		// add to toolbar
		toolStripStatus.addMember(title);
		
		toolStripStatus.addFill();
		
		// Buttons
		label = UILang.get("BBREFRESH");
		if (label == null)
			label = "Aktualisieren";
		
		ToolStripButton refreshButton = new ToolStripButton();
		refreshButton.setPrompt(label);
		refreshButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "refresh.png");
		refreshButton.addClickHandler(clickHandlerUpdateStatusTable);
		toolStripStatus.addButton(refreshButton);
				
		label = UILang.get("ST000830");
		if (label == null)
			label = "Vorherige Seite";
		
		ToolStripButton prevButton = new ToolStripButton();
		prevButton.setPrompt(label);
		prevButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_left.png");
		prevButton.addClickHandler(clickHandlerPrevStatusTable);
		toolStripStatus.addButton(prevButton);
				
		label = UILang.get("ST000831");
		if (label == null)
			label = "Nächste Seite";

		ToolStripButton nextButton = new ToolStripButton();
		nextButton.setPrompt(label);
		nextButton.setIcon(SmartTimePlus.getInstance().layoutImgPath + "arrow_right.png");
		nextButton.addClickHandler(clickHandlerNextStatusTable);
		toolStripStatus.addButton(nextButton);
		
		// return column
		VLayout ret = new VLayout();
		ret.addMember(toolStripStatus);
		ret.addMember(sw);	
		
		return ret;	
	}
	
	private void getSetup()
	{
		// create async rpc object
		rpc = GWT.create(DBConn.class);
		
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>()
		{
			@Override
			public void onFailure(Throwable e)
			{
				GWT.log(e.getMessage());
				// Get exception or error
				String thrownError = UILang.get(e.getMessage());

				// Display in error consumer
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			@Override
			public void onSuccess(String[][] result)
			{
				if(result[0][0] != null && !result[0][0].isEmpty() &&result[0][0].equals("1"))
					dprot = true;
			}
		};
		// execute async DB query
		rpc.getDProtSetup(callback);
	}

	/** Function for message window callback */
	public void OnEditPersonalInformation(String persid)
	{
		/** Create modal window */
		final Window winModal = new Window();

		final DynamicForm form = new DynamicForm();
		final TextAreaItem textItem = new TextAreaItem();

		final String maid = persid;

		ClickHandler clickHandlerSaveMsg = new ClickHandler()
		{
		     public void onClick(ClickEvent event)
		     {
		    	 form.getValues();
		    	 String information = (String) textItem.getValue();
		    	 if (information == null)
		    		 information = "";
		    	 final DBConnAsync rpc = GWT.create(DBConn.class);
		    	 
		    	 int len = information.length();
		    	 
		    	 /** Split into up to four chunks of 250 characters */
		    	 String[] msg = new String[] { "", "", "", "" };
		    	 for (int i = 0; i < len && i / 250 < msg.length; i += 250)
		    	 {
		    		msg[i/250] = information.substring(i, Math.min(len, i + 250));
		    	 }
		    
		    	// check if exists
		    	 AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>()
					{
						public void onFailure(Throwable e)
						{
							// Get exception or error
							String thrownError = UILang.get(e.getMessage());

							// Display in error consumer
							SmartTimePlus stp = SmartTimePlus.getInstance();
							stp.ShowErrorButton(thrownError);
						}

						public void onSuccess(String[][] result)
						{
							boolean ins_switch = false;
							if(result.length == 0)
								ins_switch = true;
							// insert when no message exists yet, otherwise update
							AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>()
							{
								@Override
								public void onFailure(Throwable e)
								{
									/* show error */
							    	String thrownError = UILang.get(e.getMessage());
							    	if (thrownError == null) thrownError = e.getMessage();

							    	SC.say(thrownError);
								}
								@Override
								public void onSuccess(Boolean result)
								{
									UpdateView();
									winModal.hide();
								}
							};
							rpc.setPtMsg(maid, ins_switch, msg, callback);
						}
					};
		    	 rpc.getPtMsg(maid, getaccountnames);
		     }
		};

		ClickHandler clickHandlerCloseWindow = new ClickHandler()
		{
			public void onClick(ClickEvent event)
			{
				winModal.hide();
			}
		};
		
		// Configure predefined button handlers
		winModal.setHeaderControls(HeaderControls.HEADER_LABEL, new HeaderControl(HeaderControl.SAVE, clickHandlerSaveMsg), 
				new HeaderControl(HeaderControl.CLOSE, clickHandlerCloseWindow));

		winModal.setWidth(360);
		winModal.setHeight(250);

		String label = UILang.get("ID000692");
		if (label == null)
			label = "Nachricht";
		winModal.setTitle(label);
		winModal.setShowMinimizeButton(false);
		winModal.setIsModal(true);
		winModal.setShowModalMask(true);
		winModal.centerInPage();

		form.setHeight100();
		form.setWidth100();
		form.setPadding(5);
		form.setLayoutAlign(VerticalAlignment.TOP);
		form.setTitleAlign(Alignment.CENTER);
		form.setTitleSuffix("");

		final DBConnAsync rpc = GWT.create(DBConn.class);

		// Read private message from db
		AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>()
		{
			public void onFailure(Throwable e)
			{
				// Get exception or error
				String thrownError = UILang.get(e.getMessage());

				// Display in error consumer
				SmartTimePlus stp = SmartTimePlus.getInstance();
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(String[][] result)
			{
				String information = result[0][0] + result[0][1] + result[0][2] + result[0][3];
				// Show the stored message as default value
				textItem.setDefaultValue(information);
				// Merge table cells, remove item title
				textItem.setTitleColSpan(0);
				textItem.setHeight("100%");
				textItem.setWidth(340);
				textItem.setLeft(0);
				textItem.setAlign(Alignment.LEFT);
				textItem.setShowTitle(false);
				form.setFields(new FormItem[] { textItem });
				winModal.addItem(form);
				winModal.show();
			}
		};
		
		rpc.getPrivateMsg(maid, getaccountnames);
	}

}
