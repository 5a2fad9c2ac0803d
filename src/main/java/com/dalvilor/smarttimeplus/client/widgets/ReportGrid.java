/*
 * Builds a monthly report grid whose columns come from a server-side report definition and whose
 * rows come from report data for the current user. setupReport fetches the definition and turns
 * each non-empty slot into a grid field, filling three parallel arrays: grid fields, column ids
 * and server field names. It then calls UpdateGrid with today's date. UpdateGrid loads free days
 * and holidays, and generateData then requests the rows, converts each cell by its column id and
 * shades free-day and holiday rows. The three calls run in that order, each from the previous
 * call's asynchronous success callback.
 */
package com.dalvilor.smarttimeplus.client.widgets;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalvilor.smarttimeplus.client.DBConn;
import com.dalvilor.smarttimeplus.client.DBConnAsync;
import com.dalvilor.smarttimeplus.client.SmartTimePlus;
import com.dalvilor.smarttimeplus.shared.ClientSession;
import com.dalvilor.smarttimeplus.shared.NCListGrid;
import com.dalvilor.smarttimeplus.shared.Tools;
import com.smartgwt.client.types.Alignment;
import com.smartgwt.client.widgets.Canvas;
import com.smartgwt.client.widgets.grid.ListGridField;
import com.smartgwt.client.widgets.grid.ListGridRecord;
import com.smartgwt.client.widgets.layout.VLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Holds one grid inside a full-size vertical layout; the static instance always points at the most
 * recently constructed object.
 */
public class ReportGrid extends Canvas {
	private DBConnAsync rpc;
	private Map<String,String> UILang=null;
	
	private static ReportGrid instance = null;
	public ListGridRecord[] gridrows;
	public int rows = 0;
	public String savedDate;
	
	private List<String> freedays = new ArrayList<String>();
	private List<String> holidays = new ArrayList<String>();
	
	public VLayout reportLayout = new VLayout();
	public String date = "";
	
	public NCListGrid reportGrid = new NCListGrid();
	
	/**
	 * Lazily creates an instance with the no-argument constructor, which has no columns until
	 * setupReport is called; both constructors also overwrite instance, so the newest object wins.
	 */
	public static ReportGrid getInstance() {
	      if ( instance == null ) {
	         instance = new ReportGrid();
	      }
	      return instance;
	}
	
	/**
	 * Same grid setup as the no-argument constructor, but it also starts loading the report
	 * definition; setupReport only issues an asynchronous call, so the layout below is built and
	 * drawn before any columns arrive.
	 */
	public ReportGrid(String repid)
	{
		// The translation map turns server error messages into display text in every failure
		// callback.
		UILang = (Map<String, String>)ClientSession.getObject("UILang");
		instance = this;
		reportGrid.setWidth100();
		reportGrid.setHeight100();
		// All records are rendered and sorting and header menus are turned off, so row indices
		// stay stable for the per-cell background colours set in generateData.
		reportGrid.setShowAllRecords(true);
		reportGrid.setCanSort(false);
		reportGrid.setShowHeaderContextMenu(false);
		reportGrid.setShowHeaderMenuButton(false);
		reportGrid.setShowRollOver(false);
		reportGrid.setEmptyMessage("");
		setupReport(repid);		
		reportLayout.setWidth100();
		reportLayout.setHeight100();
		reportLayout.addMember(reportGrid);
		addChild(reportLayout);
		reportGrid.draw();
		draw();
	}
	
	public ReportGrid()
	{
		UILang = (Map<String, String>) ClientSession.getObject("UILang");
		instance = this;
		reportGrid.setWidth100();
		reportGrid.setHeight100();
		reportGrid.setShowAllRecords(true);
		reportGrid.setCanSort(false);
		reportGrid.setShowHeaderContextMenu(false);
		reportGrid.setShowHeaderMenuButton(false);
		reportGrid.setShowRollOver(false);
		reportGrid.setEmptyMessage("");
		reportLayout.setWidth100();
		reportLayout.setHeight100();
		reportLayout.addMember(reportGrid);
		addChild(reportLayout);
		reportGrid.draw();
		draw();
	}
	
	/**
	 * Parallel arrays: index i of each describes grid column "col"+i, its report column id and the
	 * server field name derived from that id; they must stay the same length.
	 */
	ListGridField[] fields = null;
	String[] dbfield = null;
	String[] dbfieldid = null;

	public void setupReport(String repid)
	{
		// Clearing first makes a repeated setupReport rebuild the columns instead of appending to
		// the previous report's.
		fields = null;
		dbfield = null;
		dbfieldid = null;
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				GWT.log(e.getMessage());
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();		        
				stp.ShowErrorButton(thrownError);
			}
			public void onSuccess(String[][] result) {
				// Only the first result row is read; it is laid out in groups of four, so 120
				// entries give 30 column slots, with the id at i and the title at i+3.
				String[] row = result[0];
				int colcounter = 0;
				for (int i = 0; i < 120; i = i + 4) {
					// Empty or null slots are skipped without using up a column number. For
					// example, if slots 0 and 2 hold ids "6" and "9" and slot 1 is empty, they
					// become col0 and col1, with dbfieldid {"6","9"} and dbfield {"ist","saldo"}.
					if ((row[i] != null) && (!row[i].isEmpty())) {
						ListGridField colField = new ListGridField(
								"col"
										+ Integer
												.toString(colcounter),
								row[i + 3]);
						colField.setAlign(Alignment.CENTER);
						setAdditionalComponentFields(colField, row[i]);
						colcounter++;
					}
				}
				// If no slot was filled, fields is still null here.
				reportGrid.setFields(fields);
				reportGrid.setShowRecordComponents(true);
				reportGrid.setShowRecordComponentsByCell(true);
				// The first load shows the month containing today's date, formatted as yyyyMMdd to
				// match what UpdateGrid parses.
				DateTimeFormat dtf = DateTimeFormat.getFormat("yyyyMMdd");
				Date myDate = new Date();
				String currentdate = dtf.format(myDate).toString();
				UpdateGrid(currentdate);
			}
		};
		rpc.getReportDefinition(repid,callback);
	}
	
	/**
	 * Grows all three parallel arrays by one element, copying the old entries and appending the
	 * new field, its id and the server field name looked up from that id, so each addition copies
	 * every earlier entry.
	 */
	public void setAdditionalComponentFields(ListGridField newfield,String newfieldno) {
		int oldlength=0;
		if(fields!=null)
			oldlength=fields.length;
		ListGridField[] newFields=new ListGridField[oldlength+1];
		String[] newDbfieldids=new String[oldlength+1];
		String[] newDbfields=new String[oldlength+1];
		for(int i=0; i<oldlength;i++){
			newFields[i]=fields[i];
			newDbfields[i]=dbfield[i];
			newDbfieldids[i]=dbfieldid[i];
		}
		newFields[oldlength]=newfield;
		newDbfieldids[oldlength]=newfieldno;
		newDbfields[oldlength]=getFieldByID(newfieldno);
		
		dbfield=newDbfields;
		dbfieldid=newDbfieldids;
		fields = newFields;		
	}
	
	/**
	 * Expects date as yyyyMMdd or at least a yyyyMM prefix of digits; a shorter or non-numeric
	 * string throws from substring or parseInt before any request is sent.
	 */
	public void UpdateGrid(String date)
	{
		// savedDate keeps the date exactly as passed, while the date field is rewritten below.
		savedDate=date;
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		String ncusid = (String) ClientSession.getObject("currentuserid");
		// Falls back to the authenticated user when no current user id is set or it is empty.
		if (ncusid == null || ncusid.isEmpty()) {
			ncusid = (String) ClientSession.getObject("authuserid");
		}
		final String maid=ncusid;

		Tools tool=new Tools();
		// Month is characters 4–5 and year 0–3; the date field becomes the yyyyMM prefix followed
		// by the day count from Tools, which is the date generateData sends to the server.
		int noDays=tool.getDaysofMonth(Integer.parseInt(date.substring(4, 6)), Integer.parseInt(date.substring(0, 4)));
		this.date=date.substring(0,6)+Integer.toString(noDays);

		AsyncCallback<String[][]> getfree_dps = new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				lw.hide();
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();		        
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(String[][] result) {
				lw.hide();
				// Both lists are cleared before refilling, so repeated updates never accumulate
				// days from an earlier response.
				freedays.clear();
				holidays.clear();

				// Each free-day row has the day value at index 0 and a type at index 1; type "H"
				// marks a holiday and every other type counts as a free day.
				for (String row[] : result) {
					if (row[1].equals("H"))
						holidays.add(row[0]);
					else
						freedays.add(row[0]);
				}

				// Runs only after the day lists are filled, because generateData uses them to
				// shade rows.
				generateData(maid);
			}
		};
		rpc.getAllFreeDays(getfree_dps);
	}
	
	/**
	 * Needs fields to be set already by setupReport's callback; with no columns, fields.length
	 * throws.
	 */
	private void generateData(String maid) {
		final LoadingWindow lw = LoadingWindow.getInstance();
		lw.ShowWindow();
		rpc = (DBConnAsync) GWT.create(DBConn.class);
		for(int i=0;i<fields.length;i++)
			reportGrid.getField("col"+Integer.toString(i)).setAlign(Alignment.CENTER);
		AsyncCallback<String[][]> callback = new AsyncCallback<String[][]>() {
			public void onFailure(Throwable e) {
				lw.hide();
				String thrownError = UILang.get(e.getMessage());
				SmartTimePlus stp = SmartTimePlus.getInstance();		        
				stp.ShowErrorButton(thrownError);
			}

			public void onSuccess(String[][] result) {
				// Removes the records of the previous load; rows is non-zero only after an earlier
				// successful load, so gridrows is non-null whenever the loop runs.
				if(rows!=0)
					for(int i=0;i<gridrows.length;i++)
						if(gridrows[i]!=null)
							reportGrid.removeData(gridrows[i]);
				rows=0;
				gridrows=new ListGridRecord[result.length];
				int colcounter = 0;
				for (String row[] : result) {
					// Rows whose first value equals this marker are skipped entirely and do not
					// advance rows.
					if (row[0].equals("-60039")) {
					} else {
						// Index 1 of each data row is matched against the day values from
						// getAllFreeDays; rows is the index this record will have in the final
						// data, so colouring uses it before it is incremented.
						if (freedays.contains(row[1])) {
							for (int i = 0; i < fields.length; i++) {
								reportGrid.setBackGroundColor(rows, i, "656d92");
							}
						}
						// A day found in both lists is coloured twice, and the holiday colour, set
						// last, is the one left.
						if (holidays.contains(row[1])) {
							for (int i = 0; i < fields.length; i++) {
								reportGrid.setBackGroundColor(rows, i, "959db2");
							}
						}
						ListGridRecord record = new ListGridRecord();
						// Values 0 and 1 are not shown; value k (k ≥ 2) goes to column "col"+(k-2)
						// and is converted by dbfieldid[k-2]. For a five-value row, values 2, 3
						// and 4 fill col0, col1 and col2.
						for (String data : row) {
						    if(colcounter > 1){
						    	data = convertDataByID(data,dbfieldid[colcounter-2]);
								record.setAttribute("col"
										+ Integer.toString(colcounter-2), data);
						    }
						    colcounter++;
						}
						gridrows[rows] = record;
						rows++;
						// Reset per row so the next row's values start again at grid column 0.
						colcounter = 0;
				    }
				}
				// Skipped marker rows leave unused slots at the end of gridrows, so only the first
				// rows records are passed to the grid.
				ListGridRecord[] filled = new ListGridRecord[rows];
				System.arraycopy(gridrows, 0, filled, 0, rows);
				reportGrid.setData(filled);
				reportGrid.redraw();
				lw.hide();
			}
		};
		// date here is the field holding the month-end date set by UpdateGrid; dbfield and
		// dbfieldid tell the server which values to return, in column order.
		rpc.getReportData(maid,date,dbfield,dbfieldid, callback);
	}
	
	/**
	 * Picks a display conversion by column id: ids 6–9, 13, 21–40, 112–131, 213–215 and 801–859 go
	 * through convertToTime, id 10 through convertToOutput, and every other id is returned
	 * unchanged. A non-numeric id throws NumberFormatException.
	 */
	private String convertDataByID(String data, String id){
		String retval = "";
		Tools tool=new Tools();
		int numericId = Integer.parseInt(id);
		switch (numericId) {
		case 6:
		case 7:
		case 8:
		case 9:
		case 13:
			retval = tool.convertToTime(data);
			break;
		case 10:
			retval = tool.convertToOutput(data);
			break;
		case 131:
			retval = tool.convertToTime(data);
			break;
		case 213:
			retval = tool.convertToTime(data);
			break;
		case 214:
			retval = tool.convertToTime(data);
			break;
		case 215:
			retval = tool.convertToTime(data);
			break;
		default:
			// 131 has its own case above, so it never reaches this range check.
			if(numericId >= 801 && numericId <= 859 || numericId >= 112 && numericId <= 131 || numericId >= 21 && numericId <= 40){
				retval = tool.convertToTime(data);
			}else{
				if(numericId >= 901 && numericId <= 959 || numericId >= 132 && numericId <= 151 || numericId >= 41 && numericId <= 80){
					retval = data;	
				}else{
					retval = data;
				}
			}	
		}
		return retval;	
	}
	
	/**
	 * Maps a report column id to the server field name sent with the data request; an id with no
	 * case returns the empty string, and a non-numeric id throws NumberFormatException.
	 */
	private String getFieldByID(String id){
		String field="";
		switch (Integer.parseInt(id)) {
		case 1:
			field="cardnr";
			break;
		case 5:
			field="Name#SPEC";
			break;
		case 6:
			field="ist";
			break;
		case 7:
			field="soll";
			break;
		case 8:
			field="dsaldo";
			break;
		case 9:
			field="saldo";
			break;
		case 10:
			field="datum";
			break;
		case 11:
			field="Wochentag#SPEC";
			break;
		case 12:
			field="hard9";
			break;
		case 13:
			field="absent";
			break;
		case 14:
			field="mc#SPEC";
			break;
		// Ids 21–40 map to time1–time20, 112–131 continue with time21–time40 and 801–859 with
		// time41–time99.
		case 21:
			field="time1";
			break;
		case 22:
			field="time2";
			break;
		case 23:
			field="time3";
			break;
		case 24:
			field="time4";
			break;
		case 25:
			field="time5";
			break;
		case 26:
			field="time6";
			break;
		case 27:
			field="time7";
			break;
		case 28:
			field="time8";
			break;
		case 29:
			field="time9";
			break;
		case 30:
			field="time10";
			break;
		case 31:
			field="time11";
			break;
		case 32:
			field="time12";
			break;
		case 33:
			field="time13";
			break;
		case 34:
			field="time14";
			break;
		case 35:
			field="time15";
			break;
		case 36:
			field="time16";
			break;
		case 37:
			field="time17";
			break;
		case 38:
			field="time18";
			break;
		case 39:
			field="time19";
			break;
		case 40:
			field="time20";
			break;
		// Ids 61–80 map to count1–count20, 132–151 continue with count21–count40 and 901–959 with
		// count41–count99.
		case 61:
			field="count1";
			break;
		case 62:
			field="count2";
			break;
		case 63:
			field="count3";
			break;
		case 64:
			field="count4";
			break;
		case 65:
			field="count5";
			break;
		case 66:
			field="count6";
			break;
		case 67:
			field="count7";
			break;
		case 68:
			field="count8";
			break;
		case 69:
			field="count9";
			break;
		case 70:
			field="count10";
			break;
		case 71:
			field="count11";
			break;
		case 72:
			field="count12";
			break;
		case 73:
			field="count13";
			break;
		case 74:
			field="count14";
			break;
		case 75:
			field="count15";
			break;
		case 76:
			field="count16";
			break;
		case 77:
			field="count17";
			break;
		case 78:
			field="count18";
			break;
		case 79:
			field="count19";
			break;
		case 80:
			field="count20";
			break;
		case 100:
			field="hard6";
			break;
		case 101:
			field="hard7";
			break;
		case 112:
			field="time21";
			break;
		case 113:
			field="time22";
			break;
		case 114:
			field="time23";
			break;
		case 115:
			field="time24";
			break;
		case 116:
			field="time25";
			break;
		case 117:
			field="time26";
			break;
		case 118:
			field="time27";
			break;
		case 119:
			field="time28";
			break;
		case 120:
			field="time29";
			break;
		case 121:
			field="time30";
			break;
		case 122:
			field="time31";
			break;
		case 123:
			field="time32";
			break;
		case 124:
			field="time33";
			break;
		case 125:
			field="time34";
			break;
		case 126:
			field="time35";
			break;
		case 127:
			field="time36";
			break;
		case 128:
			field="time37";
			break;
		case 129:
			field="time38";
			break;
		case 130:
			field="time39";
			break;
		case 131:
			field="time40";
			break;
		case 132:
			field="count21";
			break;
		case 133:
			field="count22";
			break;
		case 134:
			field="count23";
			break;
		case 135:
			field="count24";
			break;
		case 136:
			field="count25";
			break;
		case 137:
			field="count26";
			break;
		case 138:
			field="count27";
			break;
		case 139:
			field="count28";
			break;
		case 140:
			field="count29";
			break;
		case 141:
			field="count30";
			break;
		case 142:
			field="count31";
			break;
		case 143:
			field="count32";
			break;
		case 144:
			field="count33";
			break;
		case 145:
			field="count34";
			break;
		case 146:
			field="count35";
			break;
		case 147:
			field="count36";
			break;
		case 148:
			field="count37";
			break;
		case 149:
			field="count38";
			break;
		case 150:
			field="count39";
			break;
		case 151:
			field="count40";
			break;
		case 172:
			field="hard4";
			break;
		case 173:
			field="hard5";
			break;
		case 213:
			field="hard14";
			break;
		case 214:
			field="hard13";
			break;
		// Unlike the other cases, this name joins two field names with "#" after a "SUM" prefix;
		// its value is shown through convertToTime like ids 213 and 214.
		case 215:
			field="SUM#hard13#hard14";
			break;
		case 801:
			field="time41";
			break;
		case 802:
			field="time42";
			break;
		case 803:
			field="time43";
			break;
		case 804:
			field="time44";
			break;
		case 805:
			field="time45";
			break;
		case 806:
			field="time46";
			break;
		case 807:
			field="time47";
			break;
		case 808:
			field="time48";
			break;
		case 809:
			field="time49";
			break;
		case 810:
			field="time50";
			break;
		case 811:
			field="time51";
			break;
		case 812:
			field="time52";
			break;
		case 813:
			field="time53";
			break;
		case 814:
			field="time54";
			break;
		case 815:
			field="time55";
			break;
		case 816:
			field="time56";
			break;
		case 817:
			field="time57";
			break;
		case 818:
			field="time58";
			break;
		case 819:
			field="time59";
			break;
		case 820:
			field="time60";
			break; 
		case 821:
			field="time61";
			break;
		case 822:
			field="time62";
			break;
		case 823:
			field="time63";
			break;
		case 824:
			field="time64";
			break;
		case 825:
			field="time65";
			break;
		case 826:
			field="time66";
			break;
		case 827:
			field="time67";
			break;
		case 828:
			field="time68";
			break;
		case 829:
			field="time69";
			break;
		case 830:
			field="time70";
			break;
		case 831:
			field="time71";
			break;
		case 832:
			field="time72";
			break;
		case 833:
			field="time73";
			break;
		case 834:
			field="time74";
			break;
		case 835:
			field="time75";
			break;
		case 836:
			field="time76";
			break;
		case 837:
			field="time77";
			break;
		case 838:
			field="time78";
			break;
		case 839:
			field="time79";
			break;
		case 840:
			field="time80";
			break;
		case 841:
			field="time81";
			break;
		case 842:
			field="time82";
			break;
		case 843:
			field="time83";
			break;
		case 844:
			field="time84";
			break;
		case 845:
			field="time85";
			break;
		case 846:
			field="time86";
			break;
		case 847:
			field="time87";
			break;
		case 848:
			field="time88";
			break;
		case 849:
			field="time89";
			break;
		case 850:
			field="time90";
			break;
		case 851:
			field="time91";
			break;
		case 852:
			field="time92";
			break;
		case 853:
			field="time93";
			break;
		case 854:
			field="time94";
			break;
		case 855:
			field="time95";
			break;
		case 856:
			field="time96";
			break;
		case 857:
			field="time97";
			break;
		case 858:
			field="time98";
			break;
		case 859:
			field="time99";
			break; 
		case 901:
			field="count41";
			break;
		case 902:
			field="count42";
			break;
		case 903:
			field="count43";
			break;
		case 904:
			field="count44";
			break;
		case 905:
			field="count45";
			break;
		case 906:
			field="count46";
			break;
		case 907:
			field="count47";
			break;
		case 908:
			field="count48";
			break;
		case 909:
			field="count49";
			break;
		case 910:
			field="count50";
			break;
		case 911:
			field="count51";
			break;
		case 912:
			field="count52";
			break;
		case 913:
			field="count53";
			break;
		case 914:
			field="count54";
			break;
		case 915:
			field="count55";
			break;
		case 916:
			field="count56";
			break;
		case 917:
			field="count57";
			break;
		case 918:
			field="count58";
			break;
		case 919:
			field="count59";
			break;
		case 920:
			field="count60";
			break;
		case 921:
			field="count61";
			break;
		case 922:
			field="count62";
			break;
		case 923:
			field="count63";
			break;
		case 924:
			field="count64";
			break;
		case 925:
			field="count65";
			break;
		case 926:
			field="count66";
			break;
		case 927:
			field="count67";
			break;
		case 928:
			field="count68";
			break;
		case 929:
			field="count69";
			break;
		case 930:
			field="count70";
			break;
		case 931:
			field="count71";
			break;
		case 932:
			field="count72";
			break;
		case 933:
			field="count73";
			break;
		case 934:
			field="count74";
			break;
		case 935:
			field="count75";
			break;
		case 936:
			field="count76";
			break;
		case 937:
			field="count77";
			break;
		case 938:
			field="count78";
			break;
		case 939:
			field="count79";
			break;
		case 940:
			field="count80";
			break;
		case 941:
			field="count81";
			break;
		case 942:
			field="count82";
			break;
		case 943:
			field="count83";
			break; 
		case 944:
			field="count84";
			break;
		case 945:
			field="count85";
			break;
		case 946:
			field="count86";
			break;
		case 947:
			field="count87";
			break;
		case 948:
			field="count88";
			break;
		case 949:
			field="count89";
			break;
		case 950:
			field="count90";
			break;
		case 951:
			field="count91";
			break;
		case 952:
			field="count92";
			break;
		case 953:
			field="count93";
			break;
		case 954:
			field="count94";
			break;
		case 955:
			field="count95";
			break;
		case 956:
			field="count96";
			break;
		case 957:
			field="count97";
			break;
		case 958:
			field="count98";
			break;
		case 959:
			field="count99";
			break;
		// Any other id, such as 2–4 or 15–20, keeps the empty string.
		default:
		}
		
		return field;
	}
}
