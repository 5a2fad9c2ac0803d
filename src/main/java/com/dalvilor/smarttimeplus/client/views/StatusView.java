/*
 * Shows a paged board of employee status tiles, filtered by status or name, with a per-employee
 * personal message that can be edited. Construction and CreateView both ask the server for the
 * protection mode (getSetup). CreateView builds a toolbar and a StatusFrame.
 * StatusFrame.UpdateData fetches status rows, then personal messages, and turns each person into a
 * StatusBox tile with a colour strip, text and an optional mouse-follow hover. The toolbar
 * handlers change the shared page, filter and filtername fields before reloading. The message
 * editor writes four 250-character parts and reloads the board when the save succeeds.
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
import com.dalvilor.smarttimeplus.client.widgets.StatusHover;
import com.dalvilor.smarttimeplus.client.widgets.StatusListGrid;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.EmployeeList;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.dalvilor.smarttimeplus.shared.User;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.types.HeaderControls;
import com.smartgwt.client.types.Overflow;
import com.smartgwt.client.types.TitleOrientation;
import com.smartgwt.client.types.VerticalAlignment;
import com.smartgwt.client.util.SC;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.HeaderControl;
import com.smartgwt.client.widgets.ImgButton;
import com.smartgwt.client.widgets.Label;
import com.smartgwt.client.widgets.Window;
import com.smartgwt.client.widgets.events.ClickEvent;
import com.smartgwt.client.widgets.events.ClickHandler;
import com.smartgwt.client.widgets.events.MouseMoveEvent;
import com.smartgwt.client.widgets.events.MouseMoveHandler;
import com.smartgwt.client.widgets.events.MouseOutEvent;
import com.smartgwt.client.widgets.events.MouseOutHandler;
import com.smartgwt.client.widgets.events.MouseOverEvent;
import com.smartgwt.client.widgets.events.MouseOverHandler;
import com.smartgwt.client.widgets.form.DynamicForm;
import com.smartgwt.client.widgets.form.fields.FormItem;
import com.smartgwt.client.widgets.form.fields.FormItemIcon;
import com.smartgwt.client.widgets.form.fields.PickerIcon;
import com.smartgwt.client.widgets.form.fields.TextAreaItem;
import com.smartgwt.client.widgets.form.fields.TextItem;
import com.smartgwt.client.widgets.form.fields.events.IconClickEvent;
import com.smartgwt.client.widgets.form.fields.events.IconClickHandler;
import com.smartgwt.client.widgets.form.fields.events.KeyPressEvent;
import com.smartgwt.client.widgets.form.fields.events.KeyPressHandler;
import com.smartgwt.client.widgets.layout.HLayout;
import com.smartgwt.client.widgets.layout.VLayout;
import com.smartgwt.client.widgets.tile.TileLayout;
import com.smartgwt.client.widgets.toolbar.ToolStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * Each toolbar handler changes the shared paging and filter state and then calls
 * StatusFrame.UpdateData, which sends that state to the server and rebuilds every tile.
 */
public class StatusView extends VLayout {	
	/**
	 * Key used both to look up the EmployeeList in the signed-in user's mask settings and to build
	 * the employee dropdown.
	 */
	static final String MASKID = "MASK000005";
    /**
     * Set only in CreateView, so getInstance returns null until the view has been built once.
     */
    private static StatusView instance = null;
    private EmployeeDropdownWithFilter edwf;
	private Map<String, String> UILang = null;
    private TextItem searchItem;
    private ImgButton button;
    private ImgButton button0;
    private ImgButton button1;
    private ImgButton button2;
    private ImgButton button3;
    private ImgButton buttonrefresh;
	private ImgButton buttonprevpage;
	private ImgButton buttonnextpage;
    /**
     * -1 is sent as "no status filter"; the four status buttons set 0 to 3 and pass that value to
     * getStatusViewData unchanged.
     */
    int filter = -1;
    String filtername = "";
    StatusFrame statusFrame;
    SmartTimePlus parent; 
    /**
     * Zero-based page index sent with each status request; it is reset to 0 whenever the filter or
     * search name changes.
     */
    public int page = 0;
    private DBConnAsync rpc;
    /**
     * Set from getSetup's reply when the mode value is "1"; it hides the status buttons, forces
     * non-green tiles to red and turns off hovers.
     */
    private boolean dprot = false;
    /**
     * Set from getSetup's reply when the mode value is "2"; it enables the StatusListGrid hover
     * and shows function names and colour strips whatever the cookie holds.
     */
    private boolean nodprot = false;
    /**
     * Rights level from 0 to 3, taken from the last three characters of the second setup value;
     * only values above 1 enable the StatusHover in the default mode.
     */
    private int showrights;

    /**
     * Starts the asynchronous setup request at once, so dprot, nodprot and showrights may already
     * be filled in by the time CreateView runs.
     */
    public StatusView(SmartTimePlus parent){
    	this.parent = parent;
    	getSetup();
    }
    
    public static StatusView getInstance(){
        return instance;
    }
    
    public EmployeeDropdownWithFilter getEDWF(){
    	return this.edwf;
    }

	public void CreateView() {  	
    	instance = this;
    	// Sends a second setup request; its reply arrives later, so the toolbar built below uses
    	// whichever mode has already been received.
    	getSetup();
    	setMargin(10);
        // Translation table from the client session; each label lookup below falls back to
        // built-in text when its key is missing.
        UILang = (Map<String, String>) ClientSession.getObject("UILang"); 
        ToolStrip layout = new ToolStrip();
    	layout.setTop(5);
    	layout.setHeight(30);
    	layout.setWidth100(); 
        
        DynamicForm form = new DynamicForm();
        form.setWidth(300);
        form.setTop(20);
        form.setLeft(230);
        form.setHeight100();
        form.setAlign(Alignment.RIGHT);
        
        
		String label = UILang.get("ID000621");
		if(label==null)label="Suche";

        searchItem = new TextItem("namefilter", label);
        searchItem.setTitleOrientation(TitleOrientation.LEFT);
        searchItem.setColSpan(2);
        searchItem.setWidth(300);
        searchItem.setAlign(Alignment.RIGHT);
		searchItem.setTitleAlign(Alignment.RIGHT);
        PickerIcon findIcon = new PickerIcon(PickerIcon.SEARCH);   
        searchItem.setIcons(findIcon);
        // A search-icon click resets to page 0, clears the status filter and searches with the
        // current text, even when that text is empty or null.
        searchItem.addIconClickHandler(new IconClickHandler() {
            public void onIconClick(final IconClickEvent event) {

                FormItemIcon icon = event.getIcon();
                if (icon.getSrc().equals(findIcon.getSrc())) { 
                	page = 0;
                	filter = -1;   
                	filtername = (String) searchItem.getValue();
                    statusFrame.UpdateData();
                }
            }
        });       
        // Enter stores the field value before the emptiness check. An empty Enter therefore still
        // clears the stored name used by later reloads, but it does not reload now.
        searchItem.addKeyPressHandler(new KeyPressHandler() {
			@Override
			public void onKeyPress(KeyPressEvent event) {
				if(event.getKeyName().equals("Enter")){
				filtername = (String) searchItem.getValue();
				if(filtername != null && !filtername.isEmpty()){		
					page = 0;	
	            	filter = -1;   
	            	filtername = (String) searchItem.getValue();	
	                statusFrame.UpdateData();
				}
				}
			}        	
        });
        
        form.setFields(searchItem);
        
        button = new ImgButton(); 
        button.setHeight(16);
        button.setWidth(16);
        button.setSrc(SmartTimePlus.getInstance().layoutImgPath + "status.png");
        button.setTitle("");
        button.setShowRollOver(false);
        button.setAlign(Alignment.LEFT);
        button.setBackgroundColor("transparent");
        // Shows all statuses: clears the status filter, the search name and the text field, then
        // reloads page 0.
        button.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) {  
            	page = 0;
            	filter = -1;
            	filtername = "";
            	searchItem.setValue("");
                statusFrame.UpdateData();
            }
        });
         
        // button0 to button3 each select one status filter value (0 to 3) and, like the all-status
        // button, clear the search text and go back to page 0.
        button0 = new ImgButton(); 
        button0.setHeight(16);
        button0.setWidth(16);
        button0.setSrc(SmartTimePlus.getInstance().layoutImgPath + "status0.png");
        button0.setTitle("");
        button0.setShowRollOver(false);
        button0.setAlign(Alignment.LEFT);
        button0.setBackgroundColor("transparent");
        button0.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) {  
            	page = 0;
            	filter = 0;
            	filtername = "";
            	searchItem.setValue("");
                statusFrame.UpdateData();
            }
        });
         
        button1 = new ImgButton(); 
        button1.setHeight(16);
        button1.setWidth(16);
        button1.setSrc(SmartTimePlus.getInstance().layoutImgPath + "status1.png");
        button1.setTitle("");
        button1.setShowRollOver(false);
        button1.setAlign(Alignment.LEFT);
        button1.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) {  
            	page = 0;
            	filter = 1; 
            	filtername = "";
            	searchItem.setValue("");
                statusFrame.UpdateData();
            }
        });
          
        button2 = new ImgButton(); 
        button2.setHeight(16);
        button2.setWidth(16);
        button2.setSrc(SmartTimePlus.getInstance().layoutImgPath + "status2.png");
        button2.setTitle("");
        button2.setShowRollOver(false);
        button2.setAlign(Alignment.LEFT);
        button2.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) {  
            	page = 0;
            	filter = 2;
            	filtername = "";
            	searchItem.setValue("");
                statusFrame.UpdateData();
            }
        });
           
        button3 = new ImgButton(); 
        button3.setHeight(16);
        button3.setWidth(16);
        button3.setSrc(SmartTimePlus.getInstance().layoutImgPath + "status3.png");
        button3.setTitle("");
        button3.setShowRollOver(false);
        button3.setAlign(Alignment.LEFT);
        button3.addClickHandler(new ClickHandler() {  
            public void onClick(ClickEvent event) {  
            	page = 0;
            	filter = 3;
            	filtername = "";
            	searchItem.setValue("");
                statusFrame.UpdateData();
            }
        });
        
		form.setTitleOrientation(TitleOrientation.LEFT);

		buttonrefresh = new ImgButton(); 
		buttonrefresh.setHeight(16);
		buttonrefresh.setWidth(16);
		buttonrefresh.setSrc(SmartTimePlus.getInstance().layoutImgPath + "refresh.png");
		buttonrefresh.setTitle("");
		buttonrefresh.setShowRollOver(false);
		buttonrefresh.setAlign(Alignment.LEFT);
		// Reload that keeps the current status filter and page but drops the name search.
		buttonrefresh.addClickHandler(new ClickHandler() {  
	        public void onClick(ClickEvent event) { 
	        	filtername = "";
            	searchItem.setValue("");
	        	UpdateView();
	        }
		});   
		
		buttonrefresh.setLayoutAlign(Alignment.CENTER);
				
		label = UILang.get("ST000830");
		if(label==null)label="Vorherige Seite";
		
		buttonprevpage = new ImgButton(); 
		buttonprevpage.setHeight(16);
		buttonprevpage.setWidth(16);
		buttonprevpage.setSrc(SmartTimePlus.getInstance().layoutImgPath + "arrow_left.png");
		buttonprevpage.setTitle("");
		buttonprevpage.setPrompt(label);
		buttonprevpage.setShowRollOver(false);
		buttonprevpage.setAlign(Alignment.LEFT);
		buttonprevpage.addClickHandler(new ClickHandler() {  
	        public void onClick(ClickEvent event) {  
	        	// Stops at page 0, so the page index never goes negative.
	        	if(page>0){
	        		page--;
	        		UpdateView();
	        	}	        	
	        }
	    });
		
		buttonprevpage.setLayoutAlign(Alignment.CENTER);
		
		label = UILang.get("ST000831");
		if(label==null)label="N\u00e4chste Seite";
		
		buttonnextpage = new ImgButton(); 
		buttonnextpage.setHeight(16);
		buttonnextpage.setWidth(16);
		buttonnextpage.setSrc(SmartTimePlus.getInstance().layoutImgPath + "arrow_right.png");
		buttonnextpage.setTitle("");
		buttonnextpage.setPrompt(label);
		buttonnextpage.setShowRollOver(false);
		buttonnextpage.setAlign(Alignment.LEFT);
		buttonnextpage.addClickHandler(new ClickHandler() {  
	        public void onClick(ClickEvent event) { 
	        	// Counts raw server rows, before tiles are merged for repeated persons. A full
	        	// page of 50 or more rows suggests that more rows exist. For example, 50 rows on
	        	// page 0 allows page 1, and 37 rows ignores the click.
	        	int currentlen = statusFrame.userdata == null ? 0 : statusFrame.userdata.length;
	        	if(currentlen >= statusFrame.maxNoRows){
	        		page++;
	        		UpdateView();
	        	}	        	
	        }
	    });
		
		buttonnextpage.setLayoutAlign(Alignment.CENTER);
            
		form.setTitleOrientation(TitleOrientation.LEFT);	
        edwf = new EmployeeDropdownWithFilter(MASKID);
        
        // In dprot mode only the refresh button is offered, so no status filter can be chosen from
        // the toolbar.
        if(dprot){
        	layout.addSpacer(6);
        	layout.addMember(buttonrefresh);
        }else{
	        layout.addSpacer(6);  
	        layout.addMember(buttonrefresh); 
	        layout.addSpacer(6);
	        layout.addMember(button);
	        layout.addSpacer(6);  
	        layout.addMember(button0);
	        layout.addSpacer(6);  
	        layout.addMember(button1);
	        layout.addSpacer(6);  
	        layout.addMember(button2);
	        layout.addSpacer(6);  
	        layout.addMember(button3);
        }
        
        layout.addSpacer(60);  
		layout.addMember(buttonprevpage);
		layout.addMember(buttonnextpage);
		layout.addFill();
        layout.addMember(form);
        layout.addFill();
        layout.addMember(edwf);

        layout.draw();        
        addChild(layout);
       
	    // Built last because its constructor loads data straight away, and the handlers above
	    // reach it through this field.
	    statusFrame = new StatusFrame();
	    addChild(statusFrame);	            
    }
         
    /**
     * Reloads the tiles with the current page and filters and clears the parent's third
     * refreshview flag.
     */
    public void UpdateView(){
    	statusFrame.UpdateData();
    	parent.refreshview[2] = false;
    }
         
    //*********************************************  
    //	 StatusFrame
    //*********************************************  
     
    public class StatusFrame extends TileLayout {
        /**
         * Today's date as an eight-digit year-month-day string, sent with each status request.
         */
        public String date = "";
        /**
         * Number of tiles currently added; UpdateData uses it to remove exactly that many before
         * rebuilding.
         */
        public int rows = 0;
        /**
         * Raw rows from the last status reply. Read by the next-page check and walked when the
         * tiles are built.
         */
        private String[][] userdata;
        /**
         * Page-size threshold compared with the raw row count to decide whether a next page may
         * exist.
         */
        int maxNoRows = 50;
        /**
         * Hover canvases made for the current tiles, kept so that they can be destroyed on the
         * next reload.
         */
        private ArrayList<Canvas> hovers = new ArrayList<Canvas>();

        public StatusFrame(){ 
        	setWidth100();
        	setHeight("90%");
            setPadding(5);
            setTop(60);
            setTileWidth(300);
            setTileHeight(70);
            setBackgroundColor("#fafafa");

            // Loads immediately, so the first set of tiles is requested as soon as the frame is
            // built.
            UpdateData();
        }
    	
        public void UpdateData() {
        	final LoadingWindow lw;
            lw = LoadingWindow.getInstance();
            // The loading window is hidden only in the failure handlers or after the tiles are
            // built from the second reply.
            lw.ShowWindow();
            
            DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
            Date myDate = new Date();
            date = dtf.format(myDate).toString();

    		rpc = GWT.create(DBConn.class);    		
    		ArrayList<String> idsToShow = new ArrayList<String>();    		    		
    		User authuser = (User) ClientSession.getObject("authuser");
    		// The mask's employee selection decides which ids are requested; an empty selection
    		// falls back to the user's filtered id string.
    		EmployeeList el = (EmployeeList) authuser.getMaskSettings().get(MASKID);
    		if (el.isEmptyList()){
    			String[] ma = null;
    			String ids = authuser.getFilteredIdstoshow();
    			// Entries are separated by '#' and each has the form "a~b", of which only the part
    			// after '~' is kept. For example, "x~12#y~34" yields ids 12 and 34; empty entries,
    			// such as one after a trailing '#', are skipped.
    			String[] mauids = ids.split("#");
    			// The sort is over whole entries, so the id order follows the text before '~'.
    			Arrays.sort(mauids);
    			for (String set:mauids) {
    				if (set.isEmpty()) continue;
    				ma = set.split("~");
    				idsToShow.add(ma[1]);
    			}
    		}else{ 
    			Map<String,String> employees;
    			// Takes the map keys as ids, using the filtered subset when the list is marked as
    			// filtered.
    			if(el.isFiltered()){
    				employees = el.getFilteredEmployees();
    			}else{
    				employees = el.getEmployees();
    			}    			
    			for(Map.Entry<String, String> m :employees.entrySet()){
    				idsToShow.add(m.getKey());
    			}   			    			    			    			    			    			
    		}
    		
    		SmartTimePlus stp = SmartTimePlus.getInstance();
			// With the global filter off and the rgstr cookie equal to "1", the id list is
			// replaced by null and sent that way.
			if (!stp.filteron) {
	            if (Cookies.getCookie("rgstr").equals("1")) {
	            	idsToShow = null;
	            }
			}
    		    
            // first get the status data
            AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
                public void onFailure(Throwable e) {
                	lw.hide();
					// The exception message is used as a translation key; the translated text goes
					// to the application's error button.
					String thrownError = UILang.get(e.getMessage()); 
					SmartTimePlus stp = SmartTimePlus.getInstance();
	    			stp.ShowErrorButton(thrownError);         
                }

                // Old tiles are cleared only after a successful status reply, so a failed request
                // leaves the previous board on screen.
                public void onSuccess(String[][] result) {
                	userdata = result;
                    // Removes tiles from the last index down, so each index stays valid while
                    // earlier tiles are still present.
                    int index = rows - 1;
                    while (index >= 0) {
                        removeTile(index--);
                    }
                    rows = 0;
                    // Destroys the hovers of the removed tiles before new tiles add their own.
                    for (Canvas hover : hovers) {
                        hover.destroy();
                    }
                    hovers.clear();

                    // get personal messages as well	
                    AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
                        public void onFailure(Throwable e) {
                        	lw.hide();
        					String thrownError = UILang.get(e.getMessage()); 
        					SmartTimePlus stp = SmartTimePlus.getInstance();
        	    			stp.ShowErrorButton(thrownError); 
                        }

                        // The second reply holds personal messages: column 0 is the person id and
                        // columns 1 to 4 are the message parts.
                        public void onSuccess(String[][] result) {  
                        	
                        	// reformatting data to ArrayLists for easier processing
                        	ArrayList<String>messagearray[][] = new ArrayList[result.length][result.length];
                        	ArrayList<String> ids = new ArrayList<String>();
                    		ArrayList<String> msgs = new ArrayList<String>();                        	                        		           
                    		for(String[] row: result){   
                				ids.add(row[0]); 
                				// The tile message is the four message columns after the id,
                				// joined with no separator.
                				String msg = row[1] +  row[2] + row[3] + row[4];
                				msgs.add(msg);
                    		}
                    		
                    		String usernameold = ""; 
                    		// Only adjacent rows are compared by user[4], so merging relies on the
                    		// server returning the rows of one person together.
                    		for (String[] user: userdata) {                     
                          		if(!user[4].equals(usernameold)){	// avoids more than one output in a row for the same person
		                    		String msg = "";	
		                        	// Column 1 is a colour number; a negative value counts as no
		                        	// colour.
		                        	String color = user[1];	        				
		                        	if(!color.isEmpty()){
		                        		if (Long.parseLong(color)<0) color="";
		                        	}
		                        	if(!color.isEmpty()){
		                        		// The number is read as blue-green-red and reordered to
		                        		// red-green-blue. For example, 255 gives "ff", padded to
		                        		// "0000ff", and is then swapped to "#ff0000".
		                        		String tmpcolor = Long.toHexString(Long.parseLong(color));	        				
		                        		for(int k=tmpcolor.length();k<6;k++){ 
		                        			tmpcolor = "0" + tmpcolor;
		                    			}	        				
		                        		String mycolor = tmpcolor.substring(4,6);
		                        		mycolor += tmpcolor.substring(2,4);
		                        		mycolor += tmpcolor.substring(0,2);   
		                        		color = "#" + mycolor; 
		                        	}
		                        	
		                        	// Column 8 is a second colour number, converted the same way;
		                        	// it is used only when the booking count is above zero.
		                        	String color2 = user[8];	        				
		                        	if(!color2.isEmpty()){
		                        		if (Long.parseLong(color2)<0) color2="";
		                        	}
		                        	if(!color2.isEmpty()){
		                        		String tmpcolor = Long.toHexString(Long.parseLong(color2));	        				
		                        		for(int k=tmpcolor.length();k<6;k++){ 
		                        			tmpcolor = "0" + tmpcolor;
		                    			}	        				
		                        		String mycolor = tmpcolor.substring(4,6);
		                        		mycolor += tmpcolor.substring(2,4);
		                        		mycolor += tmpcolor.substring(0,2);   
		                        		color2 = "#" + mycolor; 
		                        	}
		                        	
		                        	String prompt = ""; 
		                        	String fctname = user[2];  
		                        	// The function name in column 2 goes into the prompt only when
		                        	// the rgstr cookie is not "1" or in nodprot mode. Every status
		                        	// branch except the zero-booking one clears it again.
		                        	if(!Cookies.getCookie("rgstr").equals("1") || nodprot) {   				
			                        	if (!fctname.isEmpty()) {
											prompt += fctname + "<BR>";
			                        	} 		                        		 
		                        	}
		                        	
		                        	// get personal message							
	                    			int index = ids.indexOf(user[4]);
	                    			// The first message row whose id matches user[4] is used; a
	                    			// person with no row keeps an empty message.
	                    			if(index >= 0){
	                    				msg = msgs.get(index);	                    			
	                        		}	                   				        				
		                        	// Column 3 is a booking count; an empty value counts as zero.
		                        	int nobooks = 0;                           	
		                        	if (!user[3].isEmpty()) {
		                            	nobooks = Integer.parseInt(user[3]);
		                        	}                       	
		                        	int statuscode = 0;
		                        	// No bookings give status 0 (red strip), or status 2 (yellow)
		                        	// when the first colour is set, which then also fills the
		                        	// right-hand strip.
		                        	if (nobooks==0) {
		                        		if(!color.isEmpty()) statuscode = 2;
		                        	}
		                        	else if (nobooks % 2 > 0) {
		                        		// An odd count gives status 1 (green). The strip colour
		                        		// becomes the second colour only when column 6 is non-zero
		                        		// and column 9 equals 7, and otherwise it becomes empty.
		                        		// For example, 3 bookings with columns 6 and 9 set to 1
		                        		// and 7 use the second colour.
		                        		statuscode = 1;
		                        		prompt = "";
		                        		if((user[6]!=null && !user[6].isEmpty() && Integer.parseInt(user[6]) != 0)) {
		                        			if((user[9]!=null && !user[9].isEmpty() && Double.parseDouble(user[9]) != 0.0)) {
		                        				if(Double.parseDouble(user[9]) != 7) {
		                        					color = "";
		                        				} else {
		                        					color = color2;
		                        				}
		                        			} else {
		                        				color = "";
		                        			}                        			
		                        		} else {
		                        			color = "";
		                        		}
		                        	}
		                        	else {
		                        		// An even non-zero count gives status 3 (grey). Here the
		                        		// second colour is used when column 9 is non-zero and not
		                        		// 7, which is the reverse of the odd case.
		                        		statuscode = 3;                           
		                        		if((user[6]!=null && !user[6].isEmpty() && Integer.parseInt(user[6]) != 0)) {
		                        			if((user[9]!=null && !user[9].isEmpty() && Double.parseDouble(user[9]) != 0.0)) {
		                        				if(Double.parseDouble(user[9]) != 7) {
		                        					color = color2;
		                        				} else {
		                        					color = "";
		                        				}
		                        			} else {
		                        				color = "";
		                        			}                        			
		                        		} else {
		                        			color = "";
		                        		}	                        		
		                        		prompt = "";
		                        	} 
		                        	// The person id comes from column 4 and the full row is passed
		                        	// on; column 0 is shown as the name and column 5 as the phone.
		                        	StatusBox statusbox = new StatusBox(user[4], statuscode, color, user, prompt, msg);
		                        	addTile(statusbox);                        	             	
		                        	rows++;
		                        	usernameold = user[4];
                          		}
                        	}                       
                        	// Hidden after the last tile is added, so the loading window covers
                        	// both requests.
                        	lw.hide();
                        }
                    };
                    // Requested only after the status reply has arrived and the old tiles are
                    // removed, so messages are always matched against fresh userdata.
                    rpc.getPrivateMsgs(callback);

                }
            };
            // Sends the shared name, status filter, id list, date and page; the nested callbacks
            // then rebuild the board in that order.
            rpc.getStatusViewData(filtername, filter, idsToShow, date, page, callback);        
        }   
        //*********************************************         
        // 	 StatusBox
        //*********************************************                
        class StatusBox extends Label {                	
        	        
        /**
         * Fixed-size strip; with an empty colour it has neither border nor background and only
         * keeps its space in the layout.
         */
        class ColorBox extends Label {                                 
            public ColorBox(String color, int width, int height) {
            	boolean shadow = false;
	            setWidth(width);
	            setTop(10);
	            setHeight(height);
	            if(!color.isEmpty()) {
		            setBorder("1px inset #666");
					setShadowSoftness(10);
		            setBackgroundColor(color);
		            shadow = true;
	            }
            }
        }  
        	        
        /**
         * A tile made of an SBLayout plus an envelope button at the top right that opens the
         * message editor for this person.
         */
        public StatusBox(String persid, int status, String color, String[] contents, String mcname, String msg) {
            setStyleName("statusbox");
            setMargin(3);
            setPadding(5);
            setKeepInParentRect(true);
            final String pmsg = msg;
            final String pPersid = persid;      
      		
          	ImgButton button = new ImgButton(); 
          	
      		// In dprot mode every status other than green is shown as red.
      		if(dprot && status!=1) status=0;
          	addChild(new SBLayout(persid, status, color, contents, mcname));
      		button.setHeight(15);
            button.setWidth(15);
            button.setTop(10);
            button.setLeft(256);
            button.setTitle("");
            button.setShowRollOver(false);
            button.setAlign(Alignment.LEFT);
            button.setBackgroundColor("transparent");
            button.addClickHandler(new ClickHandler() {  
                public void onClick(ClickEvent event) { 
                	OnEditPersonalInformation(pPersid, pmsg); 
                }
            });
            // A closed envelope marks a tile with a message and an open one a tile without.
            if(!msg.isEmpty()){
            	button.setSrc(SmartTimePlus.getInstance().layoutImgPath + "envelope.png");
            }else{
            	button.setSrc(SmartTimePlus.getInstance().layoutImgPath + "envelope_open.png");
            }
            addChild(button);
        }
       
	    /**
	     * Row inside a tile, laid out left to right: status strip, text with optional hover, and
	     * an optional colour strip.
	     */
	    class SBLayout extends HLayout{
	    	StatusListGrid statusReportCanvas;
	        StatusHover statusHover;            	   
            
	        public SBLayout(String persid, int status, String color, String[] contents, String mcname ) {   
	        	setHeight100();
	        	setWidth100();
	        	setPadding(10);
	        	setMembersMargin(10);
	               	
	        	switch (status) {
		           case 0:  addMember(new ColorBox("#f00", 10, 40)); //red
		                    break;
		           case 1:  addMember(new ColorBox("#67ce67", 10, 40)); //green
		                    break;
		           case 2: 	addMember(new ColorBox("#EFE794", 10, 40)); //yellow
		                    break;
		           case 3: 	addMember(new ColorBox("#B5C3CE", 10, 40)); //grey
		                    break;        
		           // Status 4 draws no strip and only whitens the background. UpdateData never
		           // produces it.
		           case 4: 	setBackgroundColor("#FFFFFF");
		           			break;
		           default: break;
	        	}
		          
	        	// Copied into a local so that the hover handlers below can capture it.
	        	String pPersid = persid;
	        	Canvas textbox;
    			if (dprot) {
		    		textbox = new TextBox(contents, mcname);
	    		}
	    		else {
		    		textbox = new TextBox(contents, mcname);
		    		// In nodprot mode each tile gets its own StatusListGrid limited to function
		    		// data, shown beside the mouse for this person.
		    		if (nodprot) {
		    			textbox.setCanHover(true);            
		    			statusReportCanvas = new StatusListGrid();
		    			statusReportCanvas.setJustFCT(true);
		    			statusReportCanvas.hide();
		    			// Registered so that UpdateData can destroy it when the tiles are rebuilt.
		    			hovers.add(statusReportCanvas);
		    		
		    			textbox.addMouseOverHandler(new MouseOverHandler() {  
		    				public void onMouseOver(MouseOverEvent event) {
	    			    		statusReportCanvas.setNewStatus(pPersid);	    			        
	    		                //position the help window next to the mouse
	    			            int xcoord = event.getX();
	    			            int ycoord = event.getY();
	    			            statusReportCanvas.setPadding(10);
	    			            statusReportCanvas.setWidth(360);	    			            
	    			            statusReportCanvas.setHeight(340);
	    			            // This branch already requires nodprot, so the height always ends
	    			            // at 120 with overflow hidden.
	    			            if (nodprot) {
	    			            	statusReportCanvas.setHeight(120);
	    			            	statusReportCanvas.setOverflow(Overflow.HIDDEN);
	    			            }
	    			            statusReportCanvas.setTop(ycoord);						
	    			            statusReportCanvas.setLeft(xcoord);	    
	    			            statusReportCanvas.show();
		    				}		        
		    			});	
	
		    			textbox.addMouseOutHandler(new MouseOutHandler(){
		    				public void onMouseOut(MouseOutEvent event){
		    					statusReportCanvas.hide();
		    				}		        
		    			}); 

		    			// Moves the hover with the mouse so that it stays next to the pointer.
		    			textbox.addMouseMoveHandler(new MouseMoveHandler() {
		    				@Override
		    				public void onMouseMove(MouseMoveEvent event) {
		    					int xcoord = event.getX();
		    			        int ycoord = event.getY(); 
		    			        statusReportCanvas.setTop(ycoord);							
		    			        statusReportCanvas.setLeft(xcoord);
		    				}
		    			});            		               		    				    				 		    
		    		}
		    		else {
		    			// In the default mode a StatusHover is built only when the rights level is
		    			// 2 or 3, and it receives the current rights.
		    			if(!dprot && showrights > 1) {
		    				textbox.setCanHover(true);            
		    				statusHover = new StatusHover();
		    				statusHover.setRights(dprot, nodprot, showrights);
		    				statusHover.hide();
		    				hovers.add(statusHover);
		    			
		    				textbox.addMouseOverHandler(new MouseOverHandler() {  
		    					public void onMouseOver(MouseOverEvent event) {
		    						statusHover.setNewStatus(pPersid);	    			        
		    			            //position the help window next to the mouse
		    			            int xcoord = event.getX();
		    			            int ycoord = event.getY();
		    			            statusHover.setPadding(10);
		    			            statusHover.setWidth(360);	    			            
		    			            statusHover.setHeight(120);
		    			            statusHover.setOverflow(Overflow.HIDDEN);
		    			            statusHover.setTop(ycoord);						
		    			            statusHover.setLeft(xcoord);	    
		    			            statusHover.show();
		    					}		        
		    				});	
	
		    				textbox.addMouseOutHandler(new MouseOutHandler(){
		    					public void onMouseOut(MouseOutEvent event){
		    						statusHover.hide();
		    					}		        
		    				}); 

		    				textbox.addMouseMoveHandler(new MouseMoveHandler() {
		    					@Override
		    					public void onMouseMove(MouseMoveEvent event) {
		    						int xcoord = event.getX();
		    				        int ycoord = event.getY(); 
		    				        statusHover.setTop(ycoord);						
		    				        statusHover.setLeft(xcoord);
		    					}
		    				});  	    				
		    			}	    				    				    		
		    		}
	    		}
    	
	        	addMember(textbox);
	            // The colour strip is added when the rgstr cookie is not "1" and dprot is off, or
	            // always in nodprot mode.
	            if(!Cookies.getCookie("rgstr").equals("1") && !dprot){
	        		addMember(new ColorBox(color, 10, 40));
	            }                 
	            else if (nodprot) addMember(new ColorBox(color, 10, 40));	            
	        }

	        class TextBox extends Label {                 
	            public TextBox(String[] contents, String mcname) {
	            	Tools tools = new Tools();
	                setKeepInParentRect(true);
	                setWidth("90%");
	                String name = contents[0];
	                String phone = contents[5];
	                
	                // The name and phone are HTML-escaped, so their text is shown as-is inside the
	                // markup; a missing phone becomes a non-breaking space so the second line
	                // keeps its height.
	                String html = "<span style='color:black;font-weight:bold'>" + SafeHtmlUtils.htmlEscape(name) + "</span><br>";
	                if(!phone.isEmpty()) html += SafeHtmlUtils.htmlEscape(phone);
	                else html += "&nbsp;";
	                
	                setContents(html);
	            }
	        }
	    }                               
        }
    }
    
    //*********************************************  
	//	 edit personal information
	//*********************************************
	void OnEditPersonalInformation(String persid, String information){  
		// Opens a modal editor with the person's current message; Save stores it on the server and
		// Close discards it.
		final Window  winModal				= new Window();
		final DynamicForm form 				= new DynamicForm();
		final TextAreaItem textItem        	= new TextAreaItem();   
		final String maid					= persid;
    	        
		final ClickHandler clickHandlerSaveMsg = new ClickHandler() {    
    		public void onClick(ClickEvent event) {   
    			form.getValues();

    			// A null value from an untouched field is treated as an empty message.
    			String information = (String) textItem.getValue();
    			if (information == null) information = "";
    			DBConnAsync rpc = GWT.create(DBConn.class);
 
    			// split into up to four parts of 250 characters
    			int len = information.length();
    			String[] msg = {"","","",""};
    			// Fills at most four slots of 250 characters to match the four message columns.
    			// For example, 600 characters give parts of 250, 250 and 100 plus one empty part,
    			// and text beyond 1000 characters is dropped.
    			for (int i = 0; i < len && i / 250 < msg.length; i+=250) {
    				msg[i/250] = information.substring(i, Math.min(len, i + 250));
    			}            			 			
    			
    	    	// check if there already is an entry, if yes an update will be made
    			AsyncCallback<String[][]> getaccountnames = new AsyncCallback<String[][]>() {
    				// A failure while checking for an existing message is reported through the
    				// error button, and the window stays open.
    				public void onFailure(Throwable e) {
        				String thrownError = UILang.get(e.getMessage());   
                  		SmartTimePlus stp = SmartTimePlus.getInstance();
    	                stp.ShowErrorButton(thrownError);
    				}

					public void onSuccess(String[][] result) {  
						boolean ins_switch = false;
						// No existing row means the message is inserted; otherwise the existing
						// row is updated.
						if(result.length==0)ins_switch = true;

						AsyncCallback<Boolean> callback = new AsyncCallback<Boolean>() {
		                    public void onFailure(Throwable e) {
        						String thrownError = UILang.get(e.getMessage());   
		                        // Unlike the other handlers, this falls back to the raw exception
		                        // message when no translation exists.
		                        if (thrownError == null) thrownError = e.getMessage();
		                        SC.say(thrownError);  
		                    }

		                    // Reloads the board first, so the envelope icons reflect the saved
		                    // message, and then closes the editor.
		                    public void onSuccess(Boolean result) {  
		                    	UpdateView();  
		                    	winModal.destroy();
		                    }
		                };	 
						rpc.setPtMsg(maid, ins_switch, msg, callback);  									
					}
				};
				rpc.getPtMsg(maid, getaccountnames);						      
    		}
    	};
    	
    	final ClickHandler clickHandlerCloseWindow = new ClickHandler() {  
		    public void onClick(ClickEvent event) {    
		    	winModal.destroy();
		    }  
		};       
		        
		winModal.setHeaderControls(HeaderControls.HEADER_LABEL,
	    		new HeaderControl(HeaderControl.SAVE, clickHandlerSaveMsg),
	    		new HeaderControl(HeaderControl.CLOSE, clickHandlerCloseWindow)
		);	             
		
		winModal.setWidth(360);
		winModal.setHeight(250);
		String label = UILang.get("ID000692");
		if(label==null)label="Nachricht";
		winModal.setTitle(label);
		winModal.setShowMinimizeButton(false);
		// Modal with a mask, so the board cannot be used until the window is saved or closed.
		winModal.setIsModal(true);
		winModal.setShowModalMask(true);          
		winModal.centerInPage();       

		// form for the view
		form.setHeight100();          
		form.setWidth100();
		form.setPadding(5);
		form.setLayoutAlign(VerticalAlignment.TOP);
		form.setTitleAlign(Alignment.CENTER);
		form.setTitleSuffix("");

		// message item - text area
		textItem.setDefaultValue(information);
		// The text area has no title and takes the full form height; its default value is the
		// message passed in.
		textItem.setTitleColSpan(0);
		textItem.setHeight("100%");
		textItem.setWidth(340);
		textItem.setLeft(0);
		textItem.setAlign(Alignment.LEFT);
		textItem.setShowTitle(false);	
              
		// assemble the form  
		form.setFields(new FormItem[] { textItem });
		winModal.addItem(form);
		
		winModal.show();
	}  
	
	//********************************************* 
	//	 Get options
	//*********************************************
	private void getSetup() {
		// The reply is handled asynchronously; until it arrives, the flags keep their previous
		// values, and both start as false.
		rpc = GWT.create(DBConn.class);
		String sqlquery = "select buffer from generaloptions where id=\"dprot\" or id=\"WCFIELDS\" order by id ASC";
        AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
            public void onFailure(Throwable e) { 
            	GWT.log(e.getMessage());
                String thrownError = UILang.get(e.getMessage());       
        		SmartTimePlus stp = SmartTimePlus.getInstance();
	    		stp.ShowErrorButton(thrownError);                                    
            }

            public void onSuccess(String[][] result) {  
            	// result[0][0] is read as the protection mode: "1" sets dprot, "2" sets nodprot,
            	// and any other value leaves both false. Both flags are reset when the reply arrives,
            	// so a view built meanwhile keeps the mode of the previous reply.
            	dprot = false;
            	nodprot = false;
            	if(result[0][0]!= null && !result[0][0].isEmpty()) {
	            	if (result[0][0].equals("1")) {
	            		dprot = true;
	            	} else if(result[0][0].equals("2")){
	            		nodprot = true;
	            	}   
            	
            		// Rights are read only when the mode value is non-empty and the second value
            		// is longer than three characters; otherwise showrights keeps its previous
            		// value.
            		if(result[1][0].length() > 3) {
            			String rights = result[1][0].substring(result[1][0].length()-3);
						// The last three characters map "011" to 1, "110" to 2 and "111" to 3; any
						// other ending gives 0. For example, "x110" gives 2.
						switch(rights) {
						case "011":
							showrights = 1;
							break;
						case "110":
							showrights = 2;
							break;
						case "111":
							showrights = 3;
							break;
						default:
							showrights = 0;
							break;
						}
            		}
            	}
            }
        };
        // The result is expected to hold the mode in row 0 and the rights text in row 1, both read
        // from column 0.
        rpc.getSVSetup(callback);
    }
}
