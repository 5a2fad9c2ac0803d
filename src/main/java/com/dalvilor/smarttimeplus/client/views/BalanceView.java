/*
 * Shows a paged grid of employee balance tiles, each coloured by where the balance falls between
 * three user-editable time thresholds. CreateView builds a toolbar with refresh, status-filter and
 * paging buttons, the threshold form and an employee dropdown. It then adds a StatusFrame, whose
 * UpdateData sends the thresholds, today's date, the employee IDs, the filter and the page to the
 * server. The callback rebuilds the tiles from the result. The outer fields filter, page and
 * thvalue1-3 are shared with the inner frame, and the thresholds are kept in the cookie "thrshd"
 * between visits.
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

/**
 * This is the "Saldenansicht" user interface.
 *
 */
public class BalanceView extends VLayout {
    /**
     * Key used both to look up this view's EmployeeList in the user's mask settings and to build
     * the employee dropdown.
     */
    static final String MASKID = "MASK000006";
    /**
     * Set only in CreateView, so getInstance returns null until the view has been built.
     */
    private static BalanceView instance = null;
    private EmployeeDropdownWithFilter edwf;
    private ImgButton button;
   private ImgButton button0;
   private ImgButton button1;
   private ImgButton button2;
   private ImgButton button3;
   private ImgButton buttonrefresh;
   private ImgButton buttonprevpage;
   private ImgButton buttonnextpage;
    /**
     * Filled from the client session in CreateView; every label lookup falls back to a built-in
     * German text when the key is missing.
     */
    private Map<String, String> UILang =null;

    /**
     * The first status button sets -1 and the other four set 0 to 3. The value goes to
     * getBalanceData unchanged.
     */
    int filter=-1;
         /**
          * Start-up threshold values, replaced by cookie values in thCookieSetter and by the
          * fields' display values at each UpdateData. thCookieHandler compares the fields against
          * them to decide whether the cookie must be rewritten.
          */
         String thvalue1 = "-10:00";
        String thvalue2 = " 00:00";
        String thvalue3 = " 10:00";
        
    StatusFrame statusFrame;
    SmartTimePlus parent;
    /**
     * Zero-based page index sent with maxNoRows; every filter button resets it to 0.
     */
    public int page=0;


    /**
     * Only stores the parent; nothing is built until CreateView is called.
     */
    public BalanceView(SmartTimePlus parent) {
        this.parent = parent;

    }

    public static BalanceView getInstance() {
        return instance;
    }

    public EmployeeDropdownWithFilter getEDWF() {
        return edwf;
    }
    private TextItem threshold1,threshold2,threshold3;

    /**
     * Builds the toolbar, threshold form and StatusFrame. The threshold items must exist before
     * thCookieSetter runs and before the StatusFrame is created, because both read them.
     */
    public void CreateView() {
        instance = this;
        setMargin(10);
        UILang = (Map<String, String>) ClientSession.getObject("UILang");

    filter=-1;

    ToolStrip layout = new ToolStrip();
    layout.setTop(5);
    layout.setHeight(25);
    layout.setWidth100();

    // Status filter buttons
    button = new ImgButton();
    button.setHeight(16);
    button.setWidth(16);
    button.setSrc(SmartTimePlus.getInstance().layoutImgPath+"status.png");
    button.setTitle("");
    button.setShowRollOver(false);
    button.setAlign(Alignment.LEFT);
    button.setBackgroundColor("transparent");
    // Resetting page makes a new filter start at its first page, not at a page index taken from
    // the previous filter.
    button.addClickHandler(new ClickHandler() {
        public void onClick(ClickEvent event) {
            page = 0;
            filter = -1;
            UpdateView();
        }
    });

    button0 = new ImgButton();
    button0.setHeight(16);
    button0.setWidth(16);
    button0.setSrc(SmartTimePlus.getInstance().layoutImgPath+"status0.png");
    button0.setTitle("");
    button0.setShowRollOver(false);
    button0.setAlign(Alignment.LEFT);
    button0.setBackgroundColor("transparent");
    button0.addClickHandler(new ClickHandler() {
        public void onClick(ClickEvent event) {
            page = 0;
            filter = 0;
            UpdateView();
        }
    });

    button1 = new ImgButton();
    button1.setHeight(16);
    button1.setWidth(16);
    button1.setSrc(SmartTimePlus.getInstance().layoutImgPath+"status2.png");
    button1.setTitle("");
    button1.setShowRollOver(false);
    button1.setAlign(Alignment.LEFT);
    button1.addClickHandler(new ClickHandler() {
        public void onClick(ClickEvent event) {
            page = 0;
            filter = 1;
            UpdateView();
        }
    });

    button2 = new ImgButton();
    button2.setHeight(16);
    button2.setWidth(16);
    button2.setSrc(SmartTimePlus.getInstance().layoutImgPath+"status1.png");
    button2.setTitle("");
    button2.setShowRollOver(false);
    button2.setAlign(Alignment.LEFT);
    button2.addClickHandler(new ClickHandler() {
        public void onClick(ClickEvent event) {
            page = 0;
            filter = 2;
            UpdateView();
        }
    });

    button3 = new ImgButton();
    button3.setHeight(16);
    button3.setWidth(16);
    button3.setSrc(SmartTimePlus.getInstance().layoutImgPath+"status3.png");
    button3.setTitle("");
    button3.setShowRollOver(false);
    button3.setAlign(Alignment.LEFT);
    button3.addClickHandler(new ClickHandler() {
        public void onClick(ClickEvent event) {
            page = 0;
            filter = 3;
            UpdateView();
        }
    });

            // Thresholds
            DynamicForm form = new DynamicForm();
            form.setWidth(900);
            form.setTop(20);
            form.setLeft(200);
            form.setHeight100();
            form.setAlign(Alignment.RIGHT);
            form.setNumCols(6);
            
            // Threshold label text; falls back to the German default when the language map lacks
            // the key.
            String label = UILang.get("ST000842");
            if (label == null) {
                label = "Schwellwert";
            }
            threshold1 = new TextItem("threshold1", "<NOBR>"+label+" 1<NOBR>");
            // The mask allows three hour digits and two minute digits. The defaults carry a sign
            // or a leading space, such as " 00:00", and UpdateData trims these before conversion.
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

            // Registered on the whole view, so pressing Enter anywhere in it reloads the data with
            // the current thresholds and saves any changed ones.
            addKeyPressHandler(new KeyPressHandler() {
                public void onKeyPress(KeyPressEvent event) {
                    if (event.getKeyName().equals("Enter")) {
                        UpdateView();
                    }
                }
            });
            form.setFields(
                threshold1
                ,threshold2
                ,threshold3
            );
            form.setTitleOrientation(TitleOrientation.LEFT);
            // Must follow creation of the three TextItems, since it either fills them from the
            // cookie or writes their current values to it.
            thCookieSetter();
            // Buttons
            label = UILang.get("BBREFRESH");
            if (label == null) {
                label = "Aktualisieren";
            }
            buttonrefresh = new ImgButton();
            buttonrefresh.setHeight(16);
            buttonrefresh.setWidth(16);
            buttonrefresh.setSrc(SmartTimePlus.getInstance().layoutImgPath+"refresh.png");
            buttonrefresh.setTitle("");
            buttonrefresh.setPrompt(label);
            buttonrefresh.setShowRollOver(false);
            buttonrefresh.setAlign(Alignment.LEFT);
            buttonrefresh.addClickHandler(new ClickHandler() {
               public void onClick(ClickEvent event) {
                   UpdateView();
               }
           });
            buttonrefresh.setLayoutAlign(Alignment.CENTER);

            
            label = UILang.get("ST000830");
            if (label == null) {
                label = "Vorherige Seite";
            }
            buttonprevpage = new ImgButton();
            buttonprevpage.setHeight(16);
            buttonprevpage.setWidth(16);
            buttonprevpage.setSrc(SmartTimePlus.getInstance().layoutImgPath+"arrow_left.png");
            buttonprevpage.setTitle("");
            buttonprevpage.setPrompt(label);
            buttonprevpage.setShowRollOver(false);
            buttonprevpage.setAlign(Alignment.LEFT);
            buttonprevpage.addClickHandler(new ClickHandler() {
               public void onClick(ClickEvent event) {

                  // Keeps page from going below 0; on the first page the click does nothing.
                  if(page>0){
                  page--;
                  UpdateView();
                   }
               }
           });
            buttonprevpage.setLayoutAlign(Alignment.CENTER);

            label = UILang.get("ST000831");
            if (label == null) {
                label = "N\u00e4chste Seite";
            }
            buttonnextpage = new ImgButton();
            buttonnextpage.setHeight(16);
            buttonnextpage.setWidth(16);
            buttonnextpage.setSrc(SmartTimePlus.getInstance().layoutImgPath+"arrow_right.png");
            buttonnextpage.setTitle("");
            buttonnextpage.setPrompt(label);
            buttonnextpage.setShowRollOver(false);
            buttonnextpage.setAlign(Alignment.LEFT);
            buttonnextpage.addClickHandler(new ClickHandler() {
               public void onClick(ClickEvent event) {
                                  
                  // Null userdata, before the first response, counts as 0 rows.
                  int currentlen = statusFrame.userdata == null ? 0 : statusFrame.userdata.length;

                  // Advances only when the last result filled a whole page. With maxNoRows 50, a
                  // result of 50 rows moves to the next page, while 37 rows leaves page unchanged.
                  if(currentlen >= statusFrame.maxNoRows){
                    page++;
                    UpdateView();
                 }


               }
           });
            buttonnextpage.setLayoutAlign(Alignment.CENTER);
            edwf = new EmployeeDropdownWithFilter(MASKID);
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
            layout.addSpacer(60);
            layout.addMember(buttonprevpage);
            layout.addMember(buttonnextpage);
            layout.addFill();
            layout.addMember(form);
            layout.addFill();
            layout.addMember(edwf);
            layout.draw();
            
            // END OF FILTER AND SETTINGS
            addChild(layout);
            // Constructing the frame immediately triggers the first UpdateData, which reads the
            // threshold fields and filter set up above.
            statusFrame = new StatusFrame();
            addChild(statusFrame);
    }

        //LOADS THE RECENTLY SELECTED THRESHOLDS FROM THE COOKIE, OR STORES THE CURRENT ONES IF THERE IS NONE
    public void thCookieSetter(){
        // The cookie holds the three values joined by "#". If it exists but does not split into
        // exactly three parts, the fields keep their defaults and the cookie is left as is. If it
        // is absent, the current field values are written.
        String thrshd;
        if (Cookies.getCookie("thrshd") != null) {
                thrshd = Cookies.getCookie("thrshd");
                String[] thds;

                thds = thrshd.split("#");
                if (thds.length == 3) {
                    thvalue1 = thds[0];
                    thvalue2 = thds[1];
                    thvalue3 = thds[2];
                    threshold1.setValue(thvalue1);
                    threshold2.setValue(thvalue2);
                    threshold3.setValue(thvalue3);
                }
            } else {

                String cookiethds = threshold1.getValueAsString() + "#" + threshold2.getValueAsString() + "#" + threshold3.getValueAsString();

                // Expiry is the current time in milliseconds plus DURATION. The cookie has no
                // domain, path "/" and is not marked secure.
                final long DURATION = 889032704L;
                Date expires = new Date(System.currentTimeMillis() + DURATION);
                Cookies.setCookie("thrshd", cookiethds, expires, null, "/", false);
            }
    }
    /**
     * Rewrites the cookie only when at least one field differs from the values last copied into
     * thvalue1-3. For example, changing only threshold 2 still stores all three values.
     */
    public void thCookieHandler(){
        if (!thvalue1.equals(threshold1.getValueAsString()) || !thvalue2.equals(threshold2.getValueAsString()) || !thvalue3.equals(threshold3.getValueAsString())) {
                String cookiethds = threshold1.getValueAsString() + "#" + threshold2.getValueAsString() + "#" + threshold3.getValueAsString();
                final long DURATION = 889032704L;
                Date expires = new Date(System.currentTimeMillis() + DURATION);
                Cookies.setCookie("thrshd", cookiethds, expires, null, "/", false);
            }
    }
    /**
     * The order matters: thCookieHandler must compare before UpdateData copies the fields into
     * thvalue1-3. Otherwise it would compare against the values just copied from the fields.
     */
    public void UpdateView(){
        thCookieHandler();
          statusFrame.UpdateData();
    }

    /**
     * Status Frame
     */
    public class StatusFrame extends TileLayout {
        private DBConnAsync rpc;
        public String date = "";
        public int rows = 0;
        /**
         * Last server result, one row per employee, with the name at index 0 and the balance at
         * index 1. The next-page button reads it to decide whether paging forward is allowed.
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
            setTileWidth(300);
            setTileHeight(70);
            setBackgroundColor("#fafafa");


                   UpdateData();


        }

        /**
         * Shows the loading window, snapshots the thresholds, collects employee IDs and requests
         * one page of balances. Both callback branches hide the loading window again.
         */
        public void UpdateData() {

            LoadingWindow lw = LoadingWindow.getInstance();
            lw.ShowWindow();
            

            // These snapshots are what thCookieHandler compares against on the next refresh.
            thvalue1 = threshold1.getDisplayValue();
            thvalue2 = threshold2.getDisplayValue();
            thvalue3 = threshold3.getDisplayValue();

            // Get date
            DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
            Date myDate = new Date();
            date = dtf.format(myDate).toString();

            rpc = (DBConnAsync) GWT.create(DBConn.class);
            //Employee List
            ArrayList<String> idsToShow = new ArrayList<String>();


            final User authuser = (User) ClientSession.getObject("authuser");
            EmployeeList el = (EmployeeList) authuser.getMaskSettings().get(MASKID);
            // With no employees in this mask's list, IDs come from the user's filtered ID string;
            // otherwise they are the keys of the filtered or full employee map.
            if (el.isEmptyList()) {
                String idstoshow = authuser.getFilteredIdstoshow();
                // Entries are separated by "#", and each has the form "x~id". Only the part after
                // the first "~" is sent, and an empty entry is skipped. Sorting
                // uses the whole entry, which orders by the text before "~".
                String[] ids = idstoshow.split("#");
                Arrays.sort(ids);
                for (String set : ids) {
                    if (set.isEmpty()) {
                        continue;
                    }
                    String[] ma = set.split("~");
                    idsToShow.add(ma[1]);
                }
            } else {
                Map<String, String> employees;
                // Only the map keys are sent; the values are not used here.
                if (el.isFiltered()) {
                    employees = el.getFilteredEmployees();
                } else {
                    employees = el.getEmployees();
                }
                for (Map.Entry<String, String> entry : employees.entrySet()) {
                    idsToShow.add(entry.getKey());
                }
            }
            //Convert Threshold to Time
            Tools tool = new Tools();
            // Trimming removes the leading space that masked values such as " 10:00" carry. The
            // converted values are used only for colouring on the client.
            String sTHValue1 = tool.convertToDBTime(thvalue1.trim(), false);
            String sTHValue2 = tool.convertToDBTime(thvalue2.trim(), false);
            String sTHValue3 = tool.convertToDBTime(thvalue3.trim(), false);
            AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {

                @Override
                public void onFailure(Throwable e) {
                       // The loading window is hidden first so the error button is not left behind
                       // it.
                       lw.hide();
                    // The exception message is used as a key into the language map, so a message
                    // without an entry yields a null text.
                    String thrownError = UILang.get(e.getMessage());
                    SmartTimePlus stp = SmartTimePlus.getInstance();
                    stp.ShowErrorButton(thrownError);
                    return;
                }

                @SuppressWarnings("deprecation")
                @Override
                public void onSuccess(String[][] result) {
                    userdata = result;
                    // Tiles are removed from the last index down, so each removal leaves the lower
                    // indices unchanged, and rows is then reset to count the new tiles.
                    for (int i = rows - 1; i >= 0; i--) {
                        removeTile(i);
                    }
                    rows = 0;
                    String saldolabel = UILang.get("ID000036");

                    if (saldolabel == null) {
                            saldolabel = "Saldo";
                    }
                    for (String[] user : userdata) {
                        String msg = "";
                        // Parsed as an integer and compared with the converted thresholds, so both
                        // must be integer strings or parseInt throws.
                        int balance = Integer.parseInt(user[1]);
                        String prompt = "";
                        int statuscode = 0;
                        // Comparisons are strict and checked from the top threshold down. A
                        // balance above threshold 3 gets status 3, one above threshold 2 but not
                        // above 3 gets 2, one above threshold 1 gets 1, and anything else keeps 0.
                        // A balance exactly equal to threshold 3 therefore gets 2.
                        if (balance > Integer.parseInt(sTHValue3)) {
                            statuscode = 3;
                        } else if (balance > Integer.parseInt(sTHValue2)) {
                            statuscode = 2;
                        } else if (balance > Integer.parseInt(sTHValue1)) {
                            statuscode = 1;
                        }
                        Tools tool = new Tools();
                        // The name is HTML-escaped before being put into markup, and a null name
                        // is shown as the text "null"; the balance is formatted by convertToTime.
                        StatusBox statusbox = new StatusBox(statuscode, "<span style='color:black;font-weight:bold'>" + SafeHtmlUtils.htmlEscape(user[0] == null ? "null" : user[0]) + "</span><BR>"+saldolabel+":" + tool.convertToTime(user[1]));
                        addTile(statusbox);
                        rows++;
                    }
                 lw.hide();
                }
            };
         // The server receives the trimmed-free display values, not the converted ones, along with
         // the filter and page chosen in the toolbar.
         rpc.getBalanceData(thvalue1, thvalue2, thvalue3, date, idsToShow, filter, page, maxNoRows, callback);   
        }

        /**
         * One tile: a styled label holding a colour bar and the text for one employee.
         */
        class StatusBox extends Label {

            public StatusBox(int status, String contents) {
                setStyleName("statusbox");
                setMargin(3);
                setPadding(5);
                setKeepInParentRect(true);
                SBLayout sbl = new SBLayout(status, contents);
                addChild(sbl);
            }

            class SBLayout extends HLayout {

                class ColorBox extends Label {

                    /**
                     * An empty colour string gives a plain label with no border or background.
                     */
                    public ColorBox(String color, int height, int width) {
                        boolean shadow = false;
                        setWidth(width);
                        setTop(10);
                        setHeight(height);
                        if (!color.isEmpty()) {
                            setBorder("1px solid #101010");
                            setBackgroundColor(color);
                            shadow = true;
                        }
                    }
                }

                /**
                 * Status 0 to 3 each pick a colour bar 40 high and 10 wide. Any other status adds
                 * no bar, leaving only the text.
                 */
                public SBLayout(int status, String contents) {
                    setHeight100();
                    setWidth100();
                    setPadding(10);
                    setMembersMargin(20);

                    switch (status) {
                        case 0:
                            addMember(new ColorBox("#CE8684", 40, 10));
                            break;
                        case 1:
                            addMember(new ColorBox("#EFE794", 40, 10));
                            break;
                        case 2:
                            addMember(new ColorBox("#ADD7AD", 40, 10));
                            break;
                        case 3:
                            addMember(new ColorBox("#B5C3CE", 40, 10));
                            break;
                        default:
                            break;
                    }

                    TextBox textbox = new TextBox(contents);
                    addMember(textbox);
                }

                class TextBox extends Label {

                    public TextBox(String contents) {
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
