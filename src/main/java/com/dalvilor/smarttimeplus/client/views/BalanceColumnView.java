/*
 * Builds a balance overview screen: a toolbar with a refresh button, five status filter buttons,
 * three threshold fields, an employee selector and page arrows, placed above a tile area with one
 * coloured tile per employee balance. Every toolbar action and the Enter key end in UpdateView.
 * UpdateView first saves changed thresholds to the "thrshd" cookie, then has the inner StatusFrame
 * fetch one page of rows through the DBConn RPC service. The outer view and StatusFrame share the
 * threshold fields, the threshold strings, filter and page; StatusFrame reads them on each request
 * and rewrites the threshold strings. CreateView must run before UpdateView, because the fields
 * and the frame are created there and the frame's constructor already loads the first page.
 */
package com.dalvilor.smarttimeplus.client.views;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Cookies;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.client.widgets.EmployeeDropdownWithFilter;
import com.dalvilor.smarttimeplus.client.widgets.LoadingWindow;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.HoverEvent;
import com.smartgwt.client.widgets.events.HoverHandler;
import com.smartgwt.client.widgets.events.KeyPressEvent;
import com.smartgwt.client.widgets.events.KeyPressHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tile.TileLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class BalanceColumnView extends VLayout{


	/**
	 * Key passed to the employee selector and used to look up this view's EmployeeList in the
	 * signed-in user's mask settings.
	 */
	static final String MASKID = "MASK000006";
	
	/**
	 * Set by CreateView, so getInstance returns null until a view has been built, and afterwards
	 * returns the most recently built one.
	 */
	private static BalanceColumnView instance = null;
	
    private EmployeeDropdownWithFilter edwf;
    
    private ImgButton button;
    private ImgButton button0;
    private ImgButton button1;
    private ImgButton button2;
    private ImgButton button3;
    private ImgButton buttonrefresh;
    
    private ImgButton buttonprevpage;
    private ImgButton buttonnextpage;
    
	private Map<String,String> UILang = null;
	
	/**
	 * Status filter sent with every balance request; the plain status button sets -1 and the other
	 * four buttons set 0 to 3.
	 */
	int filter = -1;
	
	/**
	 * Threshold strings: these defaults fill the fields, a saved cookie can replace them, and each
	 * data load overwrites them with the fields' display values, which thCookieHandler then
	 * compares against.
	 */
	String thvalue1 = "-10:00";
	String thvalue2 = " 00:00";
	String thvalue3 = " 10:00";
	
	StatusFrame statusFrame;
	
	SmartTimePlus parent;
	
	
	/**
	 * Zero-based page sent to the server; a filter button resets it to 0, the arrows move it by
	 * one, and refresh keeps it.
	 */
	public int page = 0;
	
	private TextItem threshold1;
	private TextItem threshold2;
	private TextItem threshold3;
	
	
	public static BalanceColumnView getInstance() {
        return instance;
    }
	
	
	/**
	 * Only remembers the parent; no widgets exist until CreateView runs.
	 */
	public BalanceColumnView(SmartTimePlus parent) {
		
		this.parent = parent;
		
	}
	
	public EmployeeDropdownWithFilter getEDWF() {
		return edwf;
	}
	
	
	/**
	 * Builds the toolbar and the tile frame. The threshold fields must be created before
	 * thCookieSetter and before the StatusFrame constructor, since both read them.
	 */
	public void CreateView() {
		
		instance = this;
		
		setMargin(10);
		// Labels come from this map, with a German fallback wherever a key is missing.
		UILang = (Map<String,String>) ClientSession.getObject("UILang");
		
		filter=-1;
		
		ToolStrip tsi = new ToolStrip();	
        
		tsi.setTop(5);
	    tsi.setHeight(25);
	    tsi.setWidth100();
	    
	    button = new ImgButton();  
	    button.setHeight(16);  
	    button.setWidth(16);  
	    button.setSrc(SmartTimePlus.getInstance().layoutImgPath+ "status.png");  
	    button.setTitle("");    
	    button.setShowRollOver(false); 
	    button.setAlign(Alignment.LEFT);
	    button.setBackgroundColor("transparent");
	    // Each status button starts again at page 0, so a changed filter is always shown from its
	    // first page.
	    button.addClickHandler(new ClickHandler() {  
	      public void onClick(ClickEvent event) {  
	    	page=0;
	        filter=-1;
	        UpdateView();
	        
	      }  
	    });  
	    
	    
	    button0 = new ImgButton();  
	    button0.setHeight(16);  
	    button0.setWidth(16);  
	    button0.setSrc(SmartTimePlus.getInstance().layoutImgPath+ "status0.png");  
	    button0.setTitle("");    
	    button0.setShowRollOver(false); 
	    button0.setAlign(Alignment.LEFT);
	    button0.setBackgroundColor("transparent");
	    button0.addClickHandler(new ClickHandler() {  
	      public void onClick(ClickEvent event) {  
	    	page=0;
		    filter=0;
		    UpdateView();
	      }  
	    });  
	    
	    
	    
	    button1= new ImgButton();  
	    button1.setHeight(16);  
	    button1.setWidth(16);  
	    button1.setSrc(SmartTimePlus.getInstance().layoutImgPath+ "status2.png");  
	    button1.setTitle("");    
	    button1.setShowRollOver(false); 
	    button1.setAlign(Alignment.LEFT);
	    button1.addClickHandler(new ClickHandler() {  
	      public void onClick(ClickEvent event) {  
	    	page=0;
		    filter=1;
		    UpdateView();
	      }  
	    });
	    
	    button2= new ImgButton();  
	    button2.setHeight(16);  
	    button2.setWidth(16);  
	    button2.setSrc(SmartTimePlus.getInstance().layoutImgPath+ "status1.png");  
	    button2.setTitle("");    
	    button2.setShowRollOver(false); 
	    button2.setAlign(Alignment.LEFT);
	    button2.addClickHandler(new ClickHandler() {  
	      public void onClick(ClickEvent event) {  
	    	page=0;
		    filter=2;
		    UpdateView();
	      }  
	    });
	    
	    button3= new ImgButton();  
	    button3.setHeight(16);  
	    button3.setWidth(16);  
	    button3.setSrc(SmartTimePlus.getInstance().layoutImgPath+ "status3.png");  
	    button3.setTitle("");    
	    button3.setShowRollOver(false); 
	    button3.setAlign(Alignment.LEFT);
	    button3.addClickHandler(new ClickHandler() {  
	      public void onClick(ClickEvent event) {  
	    	page=0;  
	    	filter=3;
		    UpdateView();
	      }  
	    });
	    
	    DynamicForm form = new DynamicForm();
		
		form.setWidth(900);
		form.setTop(20);
		form.setLeft(200);
		form.setHeight100();
		form.setAlign(Alignment.RIGHT);
		form.setNumCols(6);
		
		String label = UILang.get("ST000842");
		if (label==null) {label="Schwellwert";}
		
		threshold1 = new TextItem("threshold1", "<NOBR>"+label+" 1<NOBR>");
		// All three fields share this mask, so they hold values shaped like the defaults, for
		// example "-10:00" or " 00:00".
		threshold1.setMask("000:00");
		threshold1.setWidth(85);
		threshold1.setValue(thvalue1);
		
		threshold2 = new TextItem("threshold2", "<NOBR>"+label+" 2<NOBR>");
		threshold2.setMask("000:00");
		threshold2.setWidth(85);
		threshold2.setValue(thvalue2);
		
		threshold3 = new TextItem("threshold3", "<NOBR>"+label+" 3<NOBR>");
		threshold3.setMask("000:00");
		threshold3.setWidth(85);
		threshold3.setValue(thvalue3);
		
        
	//KEY HANDLER -----------------------------------------------------------------------------------	
		this.addKeyPressHandler(new KeyPressHandler() {  
            // Enter pressed anywhere in the view reloads with the current thresholds, which also
            // saves them to the cookie if they changed.
            public void onKeyPress(KeyPressEvent event) {    
                if (event.getKeyName().equals("Enter")) {
                	UpdateView();
            	}
            }  
        });  
		
		form.setFields(threshold1, threshold2, threshold3);

		form.setTitleOrientation(TitleOrientation.LEFT);
		
		
//----------------------------------------------------------------------
		
		
		thCookieSetter();
		
		
		label =  UILang.get("BBREFRESH");
		if (label==null) label = "Aktualisieren";
		
		
		
		buttonrefresh = new ImgButton(); 
		buttonrefresh.setHeight(16);  
		buttonrefresh.setWidth(16); 
		buttonrefresh.setSrc(SmartTimePlus.getInstance().layoutImgPath+ "refresh.png");  
		buttonrefresh.setTitle("");
		buttonrefresh.setPrompt(label);
		buttonrefresh.setShowRollOver(false); 
		buttonrefresh.setAlign(Alignment.LEFT);
		buttonrefresh.addClickHandler(new ClickHandler() {  
		    
		      // Reloads the current page with the current filter and thresholds.
		      public void onClick(ClickEvent event) { 
		    	  
		    	  UpdateView();		    	  
		      }  			     
		});  	  
		buttonrefresh.setLayoutAlign(Alignment.CENTER);
		
		//buttonpreviouspage
		label =  UILang.get("ST000830");    
		if (label==null) label = "Vorherige Seite";
	    		
	    buttonprevpage = new ImgButton();  
	    buttonprevpage.setHeight(16);  
	    buttonprevpage.setWidth(16);  
	    buttonprevpage.setSrc(SmartTimePlus.getInstance().layoutImgPath+ "arrow_left.png");  
	    buttonprevpage.setTitle("");
	    buttonprevpage.setPrompt(label);
	    buttonprevpage.setShowRollOver(false); 
	    buttonprevpage.setAlign(Alignment.LEFT);
	    // Moves back only while page is above 0, so the page never goes negative.
	    buttonprevpage.addClickHandler(new ClickHandler() {  
	    	public void onClick(ClickEvent event) {  
	            if (page>0) {
	            	page--;	 
	            	UpdateView();
	            }
	    	}  
	      });  	  
	    buttonprevpage.setLayoutAlign(Alignment.CENTER);
	    
	    //buttonnextpage
	    label =  UILang.get("ST000831");
        if (label==null) label = "N\u00e4chste Seite";
	    		
	    buttonnextpage = new ImgButton();  
	    buttonnextpage.setHeight(16);  
	    buttonnextpage.setWidth(16);  
	    buttonnextpage.setSrc(SmartTimePlus.getInstance().layoutImgPath+ "arrow_right.png");  
	    buttonnextpage.setTitle("");
	    buttonnextpage.setPrompt(label);
	    buttonnextpage.setShowRollOver(false); 
	    buttonnextpage.setAlign(Alignment.LEFT);
	    buttonnextpage.addClickHandler(new ClickHandler() {  
	    	public void onClick(ClickEvent event) {
	    		
	    		// No result has arrived yet, so there is no way to tell whether another page
	    		// exists.
	    		if (statusFrame.userdata == null) return;
	    		// With maxNoRows 50, a page of 50 rows allows moving on, even if the next page
	    		// then comes back empty; a page of 49 stops here.
	    		int currentlen = statusFrame.userdata.length; 
	                      	
	            	// a page shorter than maxNoRows is the last one
	            	if (currentlen<statusFrame.maxNoRows) return;  
	            	else {
	            		page++;
	            		UpdateView();
	            	}
	    	}  
	      });  	  
	    buttonnextpage.setLayoutAlign(Alignment.CENTER);
	        
	   
		edwf = new EmployeeDropdownWithFilter(MASKID);
		
		tsi.addSpacer(6);
	    tsi.addMember(buttonrefresh);
		tsi.addSpacer(6);
	    tsi.addMember(button); 
		tsi.addSpacer(6);
	    tsi.addMember(button0); 
		tsi.addSpacer(6);
	    tsi.addMember(button1); 
		tsi.addSpacer(6);
	    tsi.addMember(button2); 
		tsi.addSpacer(6);
	    tsi.addMember(button3); 
		
	    
		tsi.addFill();
		tsi.addMember(form);

		tsi.addFill();
		tsi.addMember(edwf);
		tsi.addMember(buttonprevpage);
		tsi.addMember(buttonnextpage);
		
		tsi.draw();
		
	    addChild(tsi);
	    
	    // Created last; its constructor immediately requests the first page, reading the threshold
	    // fields built above.
	    statusFrame = new StatusFrame();
	    addChild(statusFrame);
	    
		
	}
	
	/**
	 * Runs once from CreateView after the fields exist. If the "thrshd" cookie splits into exactly
	 * three parts, those values go into the fields and the thvalue strings. A cookie with another
	 * part count leaves the defaults and is not rewritten. With no cookie, the current field
	 * values are saved instead.
	 */
	public void thCookieSetter() {
		
		if (Cookies.getCookie("thrshd")!=null) {
			
			String thrshd = Cookies.getCookie("thrshd");
			
			// cookie holds the three thresholds joined by '#'
			String[] thds = thrshd.split("#");
			
			if (thds.length==3) {
				thvalue1 = thds[0];
	            thvalue2 = thds[1];
	            thvalue3 = thds[2];
	            
	            threshold1.setValue(thvalue1);
	            threshold2.setValue(thvalue2);
	            threshold3.setValue(thvalue3);
			}
			
		}
		
		else {
			
			String cookiethds = threshold1.getValueAsString() + "#" + threshold2.getValueAsString() + "#" + threshold3.getValueAsString();
			long DURATION = 889032704L; // roughly ten days
			Date expires = new Date(System.currentTimeMillis() + DURATION);
			
			// No domain, path "/" and not secure-only, so the browser sends the cookie for every
			// path of the site.
			Cookies.setCookie("thrshd", cookiethds, expires, null, "/", false);
		}
		
	}
	
/**
 * Writes the cookie only when any field differs from the threshold string of the last load. For
 * example, if the last load used "-10:00" and the first field now reads "-05:00", the cookie
 * becomes the three current values joined by '#'.
 */
public void thCookieHandler() {
		
	
		
		if (!(thvalue1.equals(threshold1.getValueAsString()) && thvalue2.equals(threshold2.getValueAsString()) && thvalue3.equals(threshold3.getValueAsString()))) {

		String cookiethds = threshold1.getValueAsString() + "#" + threshold2.getValueAsString() + "#" + threshold3.getValueAsString();
		long DURATION = 889032704L; // roughly ten days
		Date expires = new Date(System.currentTimeMillis() + DURATION);
		
		Cookies.setCookie("thrshd", cookiethds, expires, null, "/", false);
		}
		
	}
	
	
	/**
	 * Order matters: thCookieHandler must compare before UpdateData replaces thvalue1 to thvalue3
	 * with the field values, or a change would never be saved.
	 */
	public void UpdateView() {
		thCookieHandler();
		statusFrame.UpdateData();
		
	}
	
	/**
	 * Tile grid of 200 by 60 tiles, one per returned employee; it keeps the last result and the
	 * tile count between loads.
	 */
	public class StatusFrame extends TileLayout{
		
		private DBConnAsync rpc;
		
		public String date = "";
		
		/**
		 * Number of tiles currently shown, so the next load knows which indices to remove.
		 */
		public int rows = 0;
		
		/**
		 * Last server result; the next-page button reads its length.
		 */
		private String[][] userdata;
		
		/**
		 * Page size sent to the server and used by the next-page check.
		 */
		int maxNoRows = 50;
		
		
		public StatusFrame() {
			
			setWidth100();
			setHeight("90%");
			setPadding(5);
			setTop(60);
			setTileWidth(200);
			setTileHeight(60);
			setBackgroundColor("#fafafa");
			
			UpdateData();
			
		}
		
		
		
		/**
		 * Shows the loading window, gathers the request inputs and starts the asynchronous call;
		 * each callback branch hides the window again.
		 */
		public void UpdateData() {
			
			
			final LoadingWindow lw = LoadingWindow.getInstance();		
			lw.ShowWindow();
			
			
			// Display values are sent to the server and also kept as the reference for
			// thCookieHandler's next comparison.
			thvalue1 = threshold1.getDisplayValue();
			thvalue2 = threshold2.getDisplayValue();
			thvalue3 = threshold3.getDisplayValue();
			
			DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
			Date myDate = new Date();
	        // Today's date as eight digits: year, month, day.
	        date = dtf.format(myDate).toString(); //Datum heute		
			
			rpc = (DBConnAsync) GWT.create(DBConn.class);
			
			ArrayList<String> idsToShow = new ArrayList<String>();
			User authuser = (User) ClientSession.getObject("authuser");
			// The employee list stored for this view's mask decides which ids are requested.
			EmployeeList el = (EmployeeList) authuser.getMaskSettings().get(MASKID);
			
			Map<String,String> employees;
			if (el.isEmptyList()) {
				
				
				// The string is a '#'-separated list of "x~id" entries; an empty entry is skipped.
				// The part after '~' is taken as the id. Sorting uses the whole entry, so ids end
				// up ordered by the part before '~'.
				String[] ids = authuser.getFilteredIdstoshow().split("#");
				// For example "b~7#a~3#" splits into "b~7", "a~3" and "", sorts to "", "a~3",
				// "b~7", and yields the ids 3 then 7.
				Arrays.sort(ids);

				for (String set : ids) {	
					
					if (set.isEmpty()) continue;
					String[] ma = set.split("~");
					idsToShow.add(ma[1]);
				}

				
			}
			else {

				// Otherwise the map keys are the ids, in the map's iteration order: from the
				// filtered map when the list is filtered, from the full map if not.
				if (el.isFiltered()) {
					employees = el.getFilteredEmployees();
				} else {
					employees = el.getEmployees();
				}

				for (Map.Entry<String,String> entry : employees.entrySet()) {
					idsToShow.add(entry.getKey());
				}

			}
			
			Tools tool = new Tools();
			
			// These converted copies are used only to colour the tiles; the callback parses them
			// as integers.
			String sTHValue1 = tool.convertToDBTime(thvalue1.trim(),false);
			String sTHValue2 = tool.convertToDBTime(thvalue2.trim(),false);
			String sTHValue3 = tool.convertToDBTime(thvalue3.trim(),false);
			
			AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
				public void onFailure(Throwable e) {
					
					lw.hide();
					
					// The exception message serves as a language key, and the text found under it
					// is shown.
					String thrownError = UILang.get(e.getMessage());
					SmartTimePlus stp = SmartTimePlus.getInstance();				
					stp.ShowErrorButton(thrownError);
					
				}
				public void onSuccess(String[][] result) {
					
					userdata = result ;
					
					// Removes old tiles from the highest index down, so each index is still valid
					// when it is removed; with 3 tiles, indices 2, 1 and 0 go in that order.
					int rowsToRemove = rows-1;   
		     				     
		     	    for (int i= rowsToRemove; i>=0; i--) {  
		     	      removeTile(i);  
		     	    }  
		     	    rows = 0;
					
					String saldolabel = UILang.get("ID000036");
					if (saldolabel==null) saldolabel = "Saldo";
					
					for (String[] user : userdata)	{
						
						// Each row holds the display name at index 0 and the balance as an integer
						// string at index 1.
						int balance = Integer.parseInt(user[1]);
						// Stays 0 when the balance is at or below the first threshold. For
						// example, with converted thresholds -600, 0 and 600, a balance of 600
						// gives 2 and -600 gives 0, since every comparison is strict.
						int statuscode = 0;
						

					     
						// status is the highest threshold the balance exceeds
						if (balance>Integer.parseInt(sTHValue3)) statuscode = 3;
						else if (balance>Integer.parseInt(sTHValue2)) statuscode = 2;						
						else if (balance>Integer.parseInt(sTHValue1)) statuscode = 1;						
						

						Tools tool = new Tools();
						// The name is HTML-escaped because it is placed inside label markup;
						// convertToTime formats the balance for display.
						final StatusBox statusbox = new StatusBox(statuscode,"<span style='color:black;font-weight:bold'>"+SafeHtmlUtils.htmlEscape(user[0])+"</span><BR>"+saldolabel+":"+tool.convertToTime(user[1]));
						addTile(statusbox);
								
						rows++;
						}
						lw.hide();
					}  
					       
			
				};
				
				// The server receives the raw display thresholds together with the date, ids,
				// filter, page and page size; the callback above handles the reply.
				rpc.getBalanceData(thvalue1,thvalue2,thvalue3,date,idsToShow,filter,page,maxNoRows,callback);
			
				}	
		
		/**
		 * Tile label whose background depends on the status code; a code outside 0 to 3 keeps the
		 * style's default background.
		 */
		class StatusBox extends Label{
			
			
			public StatusBox(int status, String contents) {
				
				
				setStyleName("statusbox");
				setMargin(3);
				setPadding(5);
				setKeepInParentRect(true);
				ImgButton imgb = new ImgButton();
				
				switch (status) {
				  case 0:
					  setBackgroundColor("#CE8684");
				    break;
				  case 1:
					  setBackgroundColor("#EFE794");
				    break;
				  case 2:
					  setBackgroundColor("#ADD7AD");
				    break;
				  case 3:
					  setBackgroundColor("#B5C3CE");
				    break;
				}
				
				
				// The text goes into an inner padded layout, so it sits inset within the coloured
				// tile.
				SBLayout MoBLayout = new SBLayout(status,contents);
				addChild(MoBLayout);
				
			}	

			class SBLayout extends HLayout{	
				
				public SBLayout(int status, String contents) {
					
					setHeight100();
					setWidth100();
					setPadding(10);
					setMembersMargin(20);
					

					TextBox textbox = new TextBox(contents);
					addMember(textbox);
					
				}
				
				/**
				 * Gets a border and a background only when the colour string is non-empty.
				 */
				class ColorBox extends Label{

					public ColorBox(String color, int height, int width) {
						
						boolean shadow = false;
						
						setWidth(width);
						setTop(10);
						setHeight(width);
						
						if (!color.isEmpty()) {
							setBorder("1px solid #101010");
							setBackgroundColor(color);
							shadow=true;
						}
						
					}
					
				}
				
				
				
				/**
				 * Holds the tile's HTML text at 95% of the row width, kept inside its parent.
				 */
				class TextBox extends Label{
						
					public TextBox(String contents) {
						

						setKeepInParentRect(true);
						setWidth("95%");
						setContents(contents);
					

						addHoverHandler(new HoverHandler() {

							@Override
							public void onHover(HoverEvent event) {
								
							}
							
						});
						
					}
					
				}
					
					
			}
		}		
	}
	
				
	
}
