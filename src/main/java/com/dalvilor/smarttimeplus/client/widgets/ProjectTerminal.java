/*
 * Books project time for the signed-in user: a form with a project combo and a linked project-code
 * combo, a work-step combo and a cost-center combo, plus start and stop buttons. Each combo's
 * choices come from getProjectNames ("projects", "works", "cost"). The last chosen or last booked
 * keys are kept in savedProject, savedWork and savedCost and put back whenever a list arrives.
 * Start sends saveProjectBooking and reads a numeric result code; stop sends endProjectTime. Both,
 * on success, have the main window run UpdateView(1) two seconds later. Either full constructor
 * stores itself in the static instance that getInstance returns.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.views.ProjectStatusView;
import com.dalvilor.smarttimeplus.client.widgets.forms.AddProjects;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.TextMatchStyle;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.CloseClickEvent;
import com.smartgwt.client.widgets.events.CloseClickHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.ButtonItem;
import com.smartgwt.client.widgets.form.fields.ComboBoxItem;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.events.ChangedEvent;
import com.smartgwt.client.widgets.form.fields.events.ChangedHandler;
import com.smartgwt.client.widgets.form.fields.events.ClickEvent;
import com.smartgwt.client.widgets.form.fields.events.ClickHandler;
import com.smartgwt.client.widgets.layout.SectionStack;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectTerminal extends Canvas {
	
	/**
	 * Overwritten with a fresh GWT.create proxy before most server calls; the callbacks never read
	 * it, so reassigning it while a request is pending has no effect on that request.
	 */
	private DBConnAsync rpc;
	/**
	 * Set only by the section constructor, which collapses section 1 of it after a successful
	 * booking; the dashboard constructor never assigns it and its success path does not read it.
	 */
	private SectionStack parent;
	/**
	 * Receives UpdateView(1) two seconds after a booking or an end of project time succeeds.
	 */
	private SmartTimePlus pMainWnd;
	
	/**
	 * project and projectCode are keyed by the same project key (record[0]); one shows the name,
	 * the other the code, and each changed handler copies its key into the other.
	 */
	private ComboBoxItem project, projectCode, costcenter, work;	
	/**
	 * Keys to restore after a list load. They are set by the changed handlers, by setLastBooking
	 * and by setNewProjectActive, and only list callbacks that run after they are set apply them.
	 */
	private String savedProject, savedWork, savedCost;	
	/**
	 * The buttons exist from field initialisation, so addFields can place them in the form before
	 * the constructors give them titles, sizes and click handlers.
	 */
	private ButtonItem stopCurrentProject = new ButtonItem();		
	private ButtonItem startProjectButton = new ButtonItem();	
	private ButtonItem addProjectButton = new ButtonItem();	
	private ButtonItem editProjectButton = new ButtonItem();	
	
	/**
	 * Holds the terminal most recently built by either full constructor, or the one getInstance
	 * created.
	 */
	private static ProjectTerminal instance = null;
	/**
	 * Read from the session when the object is created; every label lookup dereferences it, so the
	 * map must already be in the session.
	 */
	private Map<String,String> UILang = (Map<String, String>) ClientSession.getObject("UILang");
	
	/**
	 * Returns the stored terminal. Only when none exists does it build one with the empty
	 * constructor, which creates no form and no proxy.
	 */
	public static ProjectTerminal getInstance() {
		 if (instance == null) {
	            instance = new ProjectTerminal();
	        }
	        return instance;
	  }
	
	/**
	 * Leaves the form unbuilt and rpc null; only the button objects from the field initialisers
	 * exist.
	 */
	public ProjectTerminal() {
	
		
	}
	
	/**
	 * Section variant: addFields runs first, starting the three list loads and building the form;
	 * the buttons are configured afterwards on the same objects already placed in it.
	 */
	public ProjectTerminal(boolean offline, SectionStack parentSection, SmartTimePlus mainWnd){		
		
		
		instance = this;
		
		
		
		addFields();
		parent = parentSection;
		pMainWnd = mainWnd;
		
		
	
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		String label =  UILang.get("ID000744");
		if (label == null) label = "Buchen";
		
		startProjectButton.setTitle(label);
		startProjectButton.setHeight(30);
		startProjectButton.setWidth(180);
		startProjectButton.setStartRow(true);
		startProjectButton.setColSpan(3);
		startProjectButton.setTop(10);
		
		// Sends the user id, a fixed "0", the three selected keys, their shown texts and an empty
		// string, all read at the moment of the click.
		startProjectButton.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				String code = "0";
				
				// now store the working data on the server
				rpc = (DBConnAsync) GWT.create(DBConn.class);
				final AsyncCallback<String> callback = new AsyncCallback<String>() { 
				
					 public void onFailure(Throwable e) {
						 
						 // The message is a fixed text plus the UILang text for the exception
						 // message, or the raw message when that key is absent.
						 String label =  UILang.get("ST000869");
						 if (label == null) label = "Die Buchung konnte nicht übernommen werden!";
						 
						 String thrownError = UILang.get(e.getMessage());
							  
						 SC.say(label+"<BR>"+(thrownError != null ? thrownError : e.getMessage()));
										  
					 }
					
					@Override
					public void onSuccess(String result) {
						String label = "";
						// The result must be a decimal integer string; parseInt throws otherwise
						// and no message is shown.
						int errorcode = Integer.parseInt(result);
						// Codes 1, 2 and 3 name the project, work step or cost center the server
						// did not know; any other number, 0 included, counts as success. Example:
						// "2" shows the work-step message and leaves the stop button as it was.
						switch(errorcode) {
							case 1:
								label = "Dieses Projekt ist unbekannt!";
								break;
							case 2:
								label = "Dieser Arbeitsgang ist unbekannt!";
								break;
							case 3:
								label = "Dieses Kostenstelle ist unbekannt!";
								break;											
							default:							
								// On success the three lists are reloaded with the saved keys
								// restored, the stop button appears, and section 1 of parent
								// collapses.
								updateDropdowns();
								stopCurrentProject.show();																
								label =  UILang.get("ST000867");
								if (label == null) label = "Die Buchung wurde übernommen!";
								// collapse Start section
								parent.collapseSection(1);
								// refresh the view after two seconds
								Timer timer = new Timer()
								{
								      public void run()
								      {
								    	  pMainWnd.UpdateView(1);
								      }
								   };
								   // Delay in milliseconds before the main window refresh; the
								   // success message is shown at once.
								   timer.schedule(2000);
						}						
						 SC.say(label);						 
					}
				 };	
				
				 rpc.saveProjectBooking((String) ClientSession.getObject("authuserid"), "0", project.getValueAsString(), work.getValueAsString(), costcenter.getValueAsString(),
						 project.getDisplayValue(), work.getDisplayValue(), costcenter.getDisplayValue(), "", callback);				 		 
					
							
			}
		});
		
		label =  UILang.get("ID000");
		if (label == null) label = "Projekt beenden";
		
		stopCurrentProject.setTitle(label);
		stopCurrentProject.setHeight(30);
		stopCurrentProject.setWidth(180);
		stopCurrentProject.setStartRow(true);	
		// Hidden until a booking succeeds; in the dashboard variant setLastBooking may show it
		// earlier.
		stopCurrentProject.hide();
		stopCurrentProject.setColSpan(3);
		
		// The button is disabled while the request runs and enabled again in both callbacks, so
		// repeated clicks send one request at a time.
		stopCurrentProject.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				String code = "0";
				// end the running project time on the server
				stopCurrentProject.disable();
				rpc = (DBConnAsync) GWT.create(DBConn.class);
				final AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() { 
				
					 public void onFailure(Throwable e) {					
						
						String thrownError = UILang.get(e.getMessage());
						 
						 SC.say(thrownError != null ? thrownError : e.getMessage());		
						 stopCurrentProject.enable();
					 }
					
					@Override
					public void onSuccess(Boolean result) {					
										
							stopCurrentProject.enable();
							// After the time is ended the button is hidden until the next
							// successful booking.
							stopCurrentProject.hide();
							// refresh the view after two seconds
							Timer timer = new Timer()
							{
							      public void run()
							      {
							    	  pMainWnd.UpdateView(1);
							      }
							   };
							   timer.schedule(2000);
							 
					}
				 };
				
				 rpc.endProjectTime((String) ClientSession.getObject("authuserid"), callback);						
							
			}
		});		
				
	}
	
/**
 * Dashboard variant: styled as a tile and without a parent section. setLastBooking is called
 * before addFields, so its request is sent before the list requests, though their answers may come
 * back in any order.
 */
public ProjectTerminal(boolean offline, SmartTimePlus mainWnd){		
	
		// The style name is the tile prefix followed by the layout name currently in use.
		setStyleName("dashboardTile_"+SmartTimePlus.getInstance().usedlayout);
		setLastBooking();
		setMargin(12);		
		setPadding(2);
		instance = this;
		addFields();
		
		pMainWnd = mainWnd;
		
	
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		String label =  UILang.get("ID000744");
		if (label == null) label = "Buchen";
		
		startProjectButton.setTitle(label);
		startProjectButton.setHeight(30);
		startProjectButton.setWidth("*");
		startProjectButton.setStartRow(true);
		startProjectButton.setColSpan(3);
		
		startProjectButton.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				String code = "0";
				// Start stays disabled during the request. It is enabled again on failure, on
				// codes 1 to 3, and after success only when the two-second timer fires.
				startProjectButton.disable();
				// now store the working data on the server
				rpc = (DBConnAsync) GWT.create(DBConn.class);
				final AsyncCallback<String> callback = new AsyncCallback<String>() { 
				
					 public void onFailure(Throwable e) {
						 
						 String label =  UILang.get("ST000869");
						 if (label == null) label = "Die Buchung konnte nicht übernommen werden!";
						 
						 String thrownError = UILang.get(e.getMessage());
							  
						 SC.say(label+"<BR>"+(thrownError != null ? thrownError : e.getMessage()));
						 
						 startProjectButton.enable();
										  
					 }
					
					@Override
					public void onSuccess(String result) {
						String label = "";
						int errorcode = Integer.parseInt(result);
						switch(errorcode) {
							case 1:
								startProjectButton.enable();
								label = "Dieses Projekt ist unbekannt!";
								break;
							case 2:
								startProjectButton.enable();
								label = "Dieser Arbeitsgang ist unbekannt!";
								break;
							case 3:
								startProjectButton.enable();
								label = "Dieses Kostenstelle ist unbekannt!";
								break;											
							default:							
								updateDropdowns();
								stopCurrentProject.show();																
								label =  UILang.get("ST000867");
								if (label == null) label = "Die Buchung wurde übernommen!";								
								
								// refresh the view after two seconds
								Timer timer = new Timer()
								{
								      public void run()
								      {
								    	  // Enabling here keeps start disabled for the whole two
								    	  // seconds before the refresh.
								    	  startProjectButton.enable();
								    	  pMainWnd.UpdateView(1);
								      }
								   };
								   timer.schedule(2000);
						}						
						 SC.say(label);						 
					}
				 };	
				
				 rpc.saveProjectBooking((String) ClientSession.getObject("authuserid"), "0", project.getValueAsString(), work.getValueAsString(), costcenter.getValueAsString(),
						 project.getDisplayValue(), work.getDisplayValue(), costcenter.getDisplayValue(), "", callback);				 		 
					
							
			}
		});
		
		label =  UILang.get("ID000");
		if (label == null) label = "Projekt beenden";
		
		stopCurrentProject.setTitle(label);
		stopCurrentProject.setHeight(30);
		stopCurrentProject.setWidth("*");
		stopCurrentProject.setStartRow(true);	
		stopCurrentProject.hide();
		stopCurrentProject.setColSpan(3);
		
		stopCurrentProject.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				String code = "0";
				// end the running project time on the server
				stopCurrentProject.disable();
				rpc = (DBConnAsync) GWT.create(DBConn.class);
				final AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() { 
				
					 public void onFailure(Throwable e) {					
						
						String thrownError = UILang.get(e.getMessage());
						 
						 SC.say(thrownError != null ? thrownError : e.getMessage());		
						 stopCurrentProject.enable();
					 }
					
					@Override
					public void onSuccess(Boolean result) {					
										
							// Hidden before it is enabled, so the button never shows in an enabled
							// state before disappearing.
							stopCurrentProject.hide();	
							stopCurrentProject.enable();
							// refresh the view after two seconds
							Timer timer = new Timer()
							{
							      public void run()
							      {
							    	  pMainWnd.UpdateView(1);
							      }
							   };
							   timer.schedule(2000);
													
							 
					}
				 };
				
				 rpc.endProjectTime((String) ClientSession.getObject("authuserid"), callback);						
							
			}
		});		
				
	}

	/**
	 * Builds the three-column form and starts the three list requests; their callbacks fill the
	 * combos later, whenever each answer arrives.
	 */
	private void addFields() {
	
		   // The CSS class for the field titles is built from the layout name, as the tile style
		   // is.
		   String stylesetting = "stpText_"+SmartTimePlus.getInstance().usedlayout;
		   
		   DynamicForm projectInputForm = new DynamicForm();
		   projectInputForm.setNumCols(3);
		   projectInputForm.setTitleSuffix("");
		   projectInputForm.setPadding(10);
		   projectInputForm.setColWidths("*","40","40");
		   
		   // start with a pre-defined list of projects
		   boolean initialAddUnknownValues = false;
		   
		   
		   // The title is empty; projectCode carries the project title, and with titles on top it
		   // sits above the row.
		   project = new ComboBoxItem("pname","");
		   
		   project.setWidth("*");		   
		   // Only keys in the value map can be chosen; typed text that matches no entry is not
		   // kept as a value.
		   project.setAddUnknownValues(false);
		   project.setStartRow(true);
		   project.setCellHeight(55);
		   project.setPickListWidth(280);
		   // Typing matches any part of an entry, not just its start.
		   project.setTextMatchStyle(TextMatchStyle.SUBSTRING);
		   project.setColSpan(3);
		   
		   project.addChangedHandler(new ChangedHandler(){
				public void onChanged(ChangedEvent event) {				
					// Copies the key, not the text, so the code combo shows the code that belongs
					// to the chosen name.
					projectCode.setValue(project.getValue());  
					savedProject = (String) project.getValue();
				}				   
			   });         
		   
		   
		   // Placed first in the form, on one row with the add and, for group "0", edit buttons.
		   projectCode = new ComboBoxItem("pcode");
		   projectCode.setWidth(110);
		   projectCode.setPickListWidth(180);
		   projectCode.setTextMatchStyle(TextMatchStyle.SUBSTRING);
		   projectCode.setEndRow(false);
		   projectCode.setAddUnknownValues(false);
		   
		   projectCode.addChangedHandler(new ChangedHandler(){
				public void onChanged(ChangedEvent event) {				
					project.setValue(projectCode.getValue());  
					savedProject = (String) projectCode.getValue();
				}				   
			   });   
		   
		   
		   String label = UILang.get("ID000747");
		   if (label == null) label = "Projekt";
		   projectCode.setTitle(label);
		   projectCode.setTitleStyle(stylesetting);
		    
		   rpc = (DBConnAsync) GWT.create(DBConn.class);
			
		   // Each record needs at least three entries: key, name and code. A repeated key keeps
		   // its first position but takes the last name and code.
		   final AsyncCallback<String [][]> callbackprojects = new AsyncCallback<String [][]>() { 
					
			 public void onFailure(Throwable e) {
				 
				 String thrownError = UILang.get(e.getMessage());
				 SmartTimePlus stp = SmartTimePlus.getInstance(); 
				 stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());			
				
			 }
			
			@Override
			public void onSuccess(String[][] result) {
				LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> valueMapCode = new LinkedHashMap<String, String>();
				for(String[] record: result) {
			    	valueMap.put(record[0], record[1]);
			    	valueMapCode.put(record[0], record[2]);
			    }
				project.setValueMap(valueMap);
				projectCode.setValueMap(valueMapCode);
				
				// An empty or null saved key leaves both combos without a value.
				if(savedProject != null && (!savedProject.isEmpty())) {
					project.setValue(savedProject);
					projectCode.setValue(savedProject);
				}
						
					
				
			}
		  };
		 rpc.getProjectNames("projects",callbackprojects);
		
		 
		 // No field name is given here, unlike project and projectCode.
		 work = new ComboBoxItem();		 
		 work.setWidth("*");
		 work.setPickListWidth(280);
		 work.setTextMatchStyle(TextMatchStyle.SUBSTRING);
		 work.setAddUnknownValues(false);
		 work.setCellHeight(55);
		 work.setColSpan(3);
		 work.setTitleStyle(stylesetting);
		 
		 work.addChangedHandler(new ChangedHandler(){
				public void onChanged(ChangedEvent event) {				
					savedWork = (String) work.getValue();
				}				   
			   });         
		 
		 final AsyncCallback<String [][]> callbackworks = new AsyncCallback<String [][]>() { 
				
			 public void onFailure(Throwable e) {
				 
				 String thrownError = UILang.get(e.getMessage());
				 SmartTimePlus stp = SmartTimePlus.getInstance(); 
				 stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());			
				
			 }
			
			@Override
			public void onSuccess(String[][] result) {
				LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
				for(String[] record: result) {
			    	// Each record needs at least two entries, key and name; the key is the value
			    	// sent when booking.
			    	valueMap.put(record[0], record[1]);
			    }
				work.setValueMap(valueMap);
				
				if(savedWork != null && (!savedWork.isEmpty())) {
					work.setValue(savedWork);
				}
						
					
				
			  }
		  };
			 
		 // Uses the same proxy as the project request; the two answers may arrive in either order.
		 rpc.getProjectNames("works",callbackworks);
		 
		 costcenter = new ComboBoxItem();		 
		 costcenter.setWidth("*");
		 costcenter.setPickListWidth(280);
		 costcenter.setCellHeight(55);
		 costcenter.setColSpan(3);
		 costcenter.setTitleStyle(stylesetting);
		 costcenter.setTextMatchStyle(TextMatchStyle.SUBSTRING);
		 costcenter.setAddUnknownValues(false);
		 
		 costcenter.addChangedHandler(new ChangedHandler(){
				public void onChanged(ChangedEvent event) {				
					savedCost = (String) costcenter.getValue();
				}				   
			   });         
		 
		final AsyncCallback<String [][]> callbackcostcenter = new AsyncCallback<String [][]>() { 
			
		 public void onFailure(Throwable e) {
			 
			 String thrownError = UILang.get(e.getMessage());
			 SmartTimePlus stp = SmartTimePlus.getInstance(); 
			 stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());			
			
		 }
		
		@Override
		public void onSuccess(String[][] result) {
			LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
			for(String[] record: result) {
		    	valueMap.put(record[0], record[1]);
		    }
			costcenter.setValueMap(valueMap);
			
			// Puts back the key chosen before the list arrived, or the one from the latest
			// booking.
			if(savedCost != null && (!savedCost.isEmpty())) {
				costcenter.setValue(savedCost);
			}
					
				
			
		  }
	  };
		
		rpc.getProjectNames("cost",callbackcostcenter);		
		
		
		
		 label = UILang.get("BBADD");
		 if (label == null) label = "Hinzufügen";
		 addProjectButton.setIcon(SmartTimePlus.getInstance().layoutImgPath+"add.png");
		 addProjectButton.setTooltip(label);
		 addProjectButton.setHeight(30);
		 addProjectButton.setWidth(30);
		 addProjectButton.setStartRow(false);
		 addProjectButton.setEndRow(false);
		 addProjectButton.setAlign(Alignment.RIGHT);
		 // Opens a modal window holding an AddProjects form, which receives the window itself.
		 addProjectButton.addClickHandler(new ClickHandler() {
			 public void onClick(ClickEvent event) {				 
		 
				Window winModal = new Window();  
				winModal.setIsModal(true);  
				String label = UILang.get("BBADD");
				if (label == null) label = "Hinzufügen";
				winModal.setTitle(label);  			
				
				AddProjects myForm = new AddProjects(winModal);  
				  		 
				winModal.addItem(myForm);  
				winModal.setWidth(450);  
				winModal.setHeight(240);
				winModal.setCanDragReposition(true);
				winModal.setCanDragResize(true);
				winModal.centerInPage();
				myForm.setHeight(180);
				winModal.show();		  
			}
		  });
		 
		 label = UILang.get("ID000864");
		 if (label == null) label = "Projektstatus bearbeiten";
		 editProjectButton.setIcon(SmartTimePlus.getInstance().layoutImgPath+"gear2.png");
		 editProjectButton.setTooltip(label);
		 editProjectButton.setHeight(30);
		 editProjectButton.setWidth(30);
		 editProjectButton.setStartRow(false);
		 editProjectButton.setEndRow(false);
		 editProjectButton.setAlign(Alignment.RIGHT);
		 // Opens a modal ProjectStatusView; closing it with its close button reloads all three
		 // lists so status changes show in the combos.
		 editProjectButton.addClickHandler(new ClickHandler() {
			 public void onClick(ClickEvent event) {		
				 
					Window winModal = new Window();  
					winModal.setIsModal(true);  
					String label = UILang.get("BBEDIT");
					if (label == null) label = "Bearbeiten";
					winModal.setTitle(label);  
				    
					ProjectStatusView projects = new ProjectStatusView();
					winModal.addItem(projects);  
					winModal.setWidth(500);  
					winModal.setHeight(550);
					winModal.setCanDragReposition(true);
					winModal.setCanDragResize(true);
					winModal.centerInPage();	
					projects.setHeight100();
					winModal.show();
					winModal.addCloseClickHandler(new CloseClickHandler() { 
			  			public void onCloseClick(CloseClickEvent event) {
			  				updateDropdowns();
			  			}
			  		});	
			 }
		  });
		 
		 
		 this.setWidth100();
		 projectInputForm.setWidth100();
		 addChild(projectInputForm);
		 // Titles sit above their fields, which the cell height of 55 on the combos leaves room
		 // for.
		 projectInputForm.setTitleOrientation(TitleOrientation.TOP);
		
		// only group "0" may edit the project status
		if("0".equals(Cookies.getCookie("sgroup")))
			projectInputForm.setFields(projectCode, addProjectButton, editProjectButton, project, work, costcenter, startProjectButton, stopCurrentProject);
		else
			projectInputForm.setFields(projectCode, addProjectButton, project, work, costcenter, startProjectButton, stopCurrentProject);
		
		// The work and cost titles are set after setFields on the same item objects.
		label = UILang.get("ID000138");
		if (label == null) label = "Arbeitsgang";
		work.setTitle(label);	

		label = UILang.get("ID000139");
		if (label == null) label = "Kostenstelle";
		costcenter.setTitle(label);
		
		
	}
	
	/**
	 * Asks for the user's latest booking on today's date, formatted as year, month and day digits
	 * with no separators, and takes its keys as the saved selections.
	 */
	private void setLastBooking() {
		String userId = (String) ClientSession.getObject("authuserid");
		
		final DateTimeFormat dateFormat = DateTimeFormat.getFormat("yyyyMMdd");
		final Date now = new Date();
		final String currentdate = dateFormat.format(now).toString();	
		
		rpc = (DBConnAsync) GWT.create(DBConn.class);	
		
		 final AsyncCallback<String []> callback = new AsyncCallback<String []>() { 
				
			 public void onFailure(Throwable e) {
				 
				 String thrownError = UILang.get(e.getMessage());
				 SmartTimePlus stp = SmartTimePlus.getInstance(); 
				 stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());			
				
			 }
			
			@Override
			public void onSuccess(String[] result) {
			
				// The array needs at least eleven entries: index 8 is the cost key, 9 the work key
				// and 10 the project key.
				savedCost = result[8];
				savedWork = result[9];
				savedProject = result[10];
				// A project key in the latest booking shows the stop button, so a running booking
				// can be ended after a reload.
				if(savedProject != null) {
					stopCurrentProject.show();
					stopCurrentProject.enable();
				}
				
				
			  }
		  };
			rpc.getLatestBooking(userId,currentdate,callback);	
	}

	/**
	 * Reloads all three lists as addFields does, but also clears work and cost and redraws each
	 * combo; it runs after a successful booking and when the status window closes.
	 */
	public void updateDropdowns() {
	  
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		
		 final AsyncCallback<String [][]> callbackprojects = new AsyncCallback<String [][]>() { 
				
			 public void onFailure(Throwable e) {
				 
				 String thrownError = UILang.get(e.getMessage());
				 SmartTimePlus stp = SmartTimePlus.getInstance(); 
				 stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());			
				
			 }
			
			@Override
			public void onSuccess(String[][] result) {
				LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
				LinkedHashMap<String, String> valueMapCode = new LinkedHashMap<String, String>();
				for(String[] record: result) {
			    	valueMap.put(record[0], record[1]);
			    	valueMapCode.put(record[0], record[2]);
			    }
				
				
				project.setValueMap(valueMap);
				projectCode.setValueMap(valueMapCode);
				
				if(savedProject != null && (!savedProject.isEmpty())) {
					project.setValue(savedProject);
					projectCode.setValue(savedProject);
				}
				project.redraw();
				projectCode.redraw();
			  }
		  };
		 rpc.getProjectNames("projects",callbackprojects);
		 
		 final AsyncCallback<String [][]> callbackworks = new AsyncCallback<String [][]>() { 
				
			 public void onFailure(Throwable e) {
				 
				 String thrownError = UILang.get(e.getMessage());
				 SmartTimePlus stp = SmartTimePlus.getInstance(); 
				 stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());			
				
			 }
			
			@Override
			public void onSuccess(String[][] result) {
				LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
				for(String[] record: result) {
			    	valueMap.put(record[0], record[1]);
			    }
				
				// The old value is cleared before the new map is set; only a non-empty savedWork
				// is put back, otherwise the field stays empty.
				work.clearValue();
				work.setValueMap(valueMap);					
				
				if(savedWork != null && (!savedWork.isEmpty())) {
					work.setValue(savedWork);
				}
				work.redraw(); 		
					
				
			  }
		  };
			 
		 rpc.getProjectNames("works",callbackworks);	 
		 
		final AsyncCallback<String [][]> callbackcostcenter = new AsyncCallback<String [][]>() { 
				
			 public void onFailure(Throwable e) {
				 
				 String thrownError = UILang.get(e.getMessage());
				 SmartTimePlus stp = SmartTimePlus.getInstance(); 
				 stp.ShowErrorButton(thrownError != null ? thrownError : e.getMessage());			
				
			 }
			
			@Override
			public void onSuccess(String[][] result) {
				LinkedHashMap<String, String> valueMap = new LinkedHashMap<String, String>();
				for(String[] record: result) {
			    	valueMap.put(record[0], record[1]);
			    }
				
				// Same as for work: cleared first, then refilled only from savedCost.
				costcenter.clearValue();
				costcenter.setValueMap(valueMap);					
				
				if(savedCost != null && (!savedCost.isEmpty())) {
					costcenter.setValue(savedCost);
				}		
				costcenter.redraw(); 	
				
			  }
		  };		 
		rpc.getProjectNames("cost",callbackcostcenter);
	 }
	 
	   
  
    /**
     * A full-width label 20 pixels high, kept inside its parent and not draggable.
     */
    public static class DragLabel extends Label {  
        public DragLabel(){  
            setTop(0);  
            setLeft(10);  
            setWidth100();  
            setContents("");  
            setHeight(20);  
            setAlign(Alignment.LEFT);  
            setPadding(0);  
            setShowEdges(false);  
            setKeepInParentRect(true);  
            setCanDragReposition(false);  
        }  
    } 
    
    /**
     * Only stores the key; the combos show it at the next list load, from updateDropdowns or an
     * addFields callback.
     */
    public void setNewProjectActive(String newCode) {
    	this.savedProject = newCode;    	
    }
}
