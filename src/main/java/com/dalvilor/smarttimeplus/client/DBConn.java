/*
 * Declares the synchronous GWT RPC service contract that the client proxy stands for and a servlet
 * on the server implements; each method is one request whose arguments and return value GWT
 * serializes. The annotation fixes the URL, relative to the module base, that the proxy posts to,
 * so the servlet has to be mapped to that path. DBConnAsync must mirror each method by name and
 * parameter types, adding a trailing AsyncCallback typed with this method's return type, boxed for
 * primitives.
 */
package com.dalvilor.smarttimeplus.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.dalvilor.smarttimeplus.shared.AdGroup;
import com.dalvilor.smarttimeplus.shared.AppException;
import com.dalvilor.smarttimeplus.shared.Application;
import com.dalvilor.smarttimeplus.shared.Arbeitsgang;
import com.dalvilor.smarttimeplus.shared.DailyCostDataset;
import com.dalvilor.smarttimeplus.shared.Kostenstelle;
import com.dalvilor.smarttimeplus.shared.Mitarbeiter;
import com.dalvilor.smarttimeplus.shared.ProjectWithStatus;
import com.dalvilor.smarttimeplus.shared.Projekt;
import com.dalvilor.smarttimeplus.shared.ReportDataSet;
import com.dalvilor.smarttimeplus.shared.User;
import com.dalvilor.smarttimeplus.shared.UserMonth;
import com.dalvilor.smarttimeplus.shared.UserStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interface for MySQL Communication via Servlet
 * 
 * @remarks
 * The interface defines all methods from client (browser) to server (requested
 * data is processed by the servlet); results will be sent back to the browser
 * in form of a callback (see DBConnAsync)
 */
@RemoteServiceRelativePath("MySQLConnection")
public interface DBConn extends RemoteService {
	
	/**
	 * The password is an ordinary String argument, so it is serialized into the RPC request body
	 * like any other parameter; the layout of the returned String array is fixed by the server
	 * implementation, not by this declaration.
	 */
	public String[] authenticateUser(String username, String password)  throws AppException;
	/**
	 * The account ids arrive as one String rather than a list, so how several ids are separated is
	 * a convention shared with the server that the types do not check; the boxed Boolean lets the
	 * server answer null.
	 */
	public Boolean deleteBookingHeap(String accountIDs) throws AppException;
	/**
	 * The user ids use the concrete ArrayList type and the dates are plain Strings, so this
	 * interface fixes no date format; the meaning of rows and columns in the String[][] result
	 * lives in the server code.
	 */
	public String[][] getVacationData(ArrayList<String> userIDs, String startdate, String enddate)  throws AppException;
	public ArrayList<String[][]> getAbsentData(String startdate, String enddate)  throws AppException;
	public ArrayList<UserStatus> generateStatusData(ArrayList<String> userIDs, String startdate, String enddate, String statusfilter)  throws AppException;
	/**
	 * pid is a primitive int, so it can never be null on the wire; a caller holding the id as a
	 * String has to parse it before calling.
	 */
	public ArrayList<String[]> getFctCodes(int pid)  throws AppException;
	public ArrayList<UserMonth> generateMonthData(ArrayList<String> userIDs, String month)  throws AppException;
	public ArrayList<String> getfreeDays(String logged_in_user_ID, String freeday_year)  throws AppException;
	/**
	 * userIDs is a String array here, unlike the ArrayList several neighbours take; the async twin
	 * must declare the same String[] type or the GWT compiler rejects the service pair.
	 */
	public ArrayList<Application> getApplications(String[] userIDs, String list_period_start, String list_period_end, boolean getall)  throws AppException;
	public String writeApplications(ArrayList<String[]> appstodel, int mode, String reset_data) throws AppException;
	/**
	 * A primitive boolean result can never arrive as null; the async twin receives it as Boolean.
	 */
	public boolean deleteApplication(int rid, String realrequestor)  throws AppException;
	public ArrayList<String[]> getBookings(String list_period_start, String list_period_end)  throws AppException;
	public ArrayList<String[]> getAbsent(String list_period_start, String list_period_end)  throws AppException;
	public boolean decideApplication(int rid, boolean decision, String real_user_id, String reason)  throws AppException;
	public ArrayList<Application> geteditableApplications(String user_id, String list_period_start, String list_period_end) throws AppException;
	public ArrayList<AdGroup> getAdGroupData(String user_id) throws AppException;
	public String writePW(String logged_in_user_ID, String password) throws AppException;
	public String getCookieNames(String logged_in_user_ID) throws AppException;
	public String putFilterMa(String filterName, String filterValue) throws AppException;
	/**
	 * FilterSettingsView calls this with the authenticated user id first and the mask id second;
	 * for MASKFILTER or a null mask the returned String becomes the ids to show, otherwise the
	 * result is not read.
	 */
	public String delFilterMa(String filterName, String logged_in_user_ID) throws AppException;
	public ArrayList<String[]> getSubstData(String logged_in_user_ID) throws AppException;
	public ArrayList<User> getMaList(String[] inArray) throws AppException;
	public String putBookingMa(String logged_in_user_ID, String projekt, String datum, String arbeitszeit) throws AppException;
	public Boolean addComment(String logged_in_user_ID, String rid, String bookingID,  String container) throws AppException;
	/**
	 * All nine arguments are Strings, including the date, the duration and the three ids, so a
	 * swapped pair still compiles; the order here must match the async twin and the server
	 * implementation.
	 */
	public String saveProjectBooking(String logged_in_user_ID, String header, String date, String duration, String projectID, String wsID, String costcenterID, String description, String fctcode) throws AppException;
	public Boolean remSubstData(String recid) throws AppException;
	public String putSubstData(String monitor, String monitored, String substdate) throws AppException;
	/**
	 * Declares no AppException, so a server-side failure in this method cannot reach the client as
	 * AppException; the client's onFailure gets a generic RPC failure instead.
	 */
	public String getServerTime();
	public String[][] getYearlyData(String userId, String calendarYear) throws AppException;
	public User getUser(String username, String password) throws AppException;
	/**
	 * Map is an interface type, so GWT has to serialize whichever Map implementation the server
	 * returns; lookups on the result return null for keys the map lacks.
	 */
	public Map<String,String> getUILang(String lang) throws AppException;
	public String[] getDefaults() throws AppException;
	public String updateApplication(int rid, Map<String,String> appdata) throws AppException;
	public boolean removePlannedEntries(String logged_in_user_ID, String fromDate, String toDate) throws AppException;
	public boolean addPlannedEntries(String logged_in_user_ID, String assignment, String fromDate, String toDate) throws AppException;
	public ArrayList<Application>getSearchApplications(String[] userIDs, String list_period_start, String list_period_end, String logic, String condition) throws AppException;
	public ArrayList<Application>geteditableSearchApplications(String real_user_ID, String list_period_start, String list_period_end, String logic, String condition) throws AppException;
	/**
	 * Takes the List interface instead of ArrayList, so any List implementation GWT can serialize
	 * is accepted as the argument.
	 */
	public ArrayList<Mitarbeiter> getEmployees(List<String> userIDs) throws AppException;
	/**
	 * FilterSettingsView passes the authenticated user id, the comma-joined filenr values of the
	 * selected rows and the mask id. For a mask other than MASKFILTER it splits the result on '#'
	 * and each piece on '~', so "12~A#15~B" yields the pairs 12 to A and 15 to B; for MASKFILTER
	 * the whole String becomes the ids to show.
	 */
	public String writeFilter(String logged_in_user_ID, String filterName, String filterValue) throws AppException;
	public ArrayList<DailyCostDataset> getCostData(ArrayList<String> userIDs, String month) throws AppException;
	public ArrayList<String []> getCostTable() throws AppException;
	public boolean deleteCostEntry(int cid, String logged_in_user_ID) throws AppException;
	/**
	 * The values travel as a positional String array, so the meaning of each index is agreed only
	 * with the server; an element added or moved on one side has to be moved on the other.
	 */
	public boolean writeCostData(String[] insertvalues) throws AppException;
	public boolean writeAccountData(String[] insertvalues) throws AppException;
	public String getRemainingBalance(String calcData, String realUserID) throws AppException;
	public String getEditStart() throws AppException;
	public boolean remSubstDatawithID(String dbkey) throws AppException;
	public ArrayList<String[]> getProjects() throws AppException;
	public ArrayList<String[]> getCostsets() throws AppException;
	public ArrayList<String[]> getStoredLists(String realusername) throws AppException;
	public ArrayList<String[]> getReports() throws AppException;
	/**
	 * Six String parameters with numbered names; their order is the only thing tying each value to
	 * its use on the server.
	 */
	public boolean writeEvalList(String evalParam1, String evalParam2, String evalParam3, String evalParam4, String evalParam5, String evalParam6) throws AppException;
	public ArrayList<String[]> getWorksets() throws AppException;
	public ArrayList<ReportDataSet> getProjReportData(ArrayList<String> userIDs, String fromDate, String toDate, String taskfield, String costcenterID, String wsID, String hoursrange) throws AppException;
	public String[] loadEvalList(String selectedEV) throws AppException;
	public String[][] getReportData(String selectedReport, String timeBucket,String[] userID, String[]dates) throws AppException;
	public String[][] getCorrectionData(ArrayList<String> monIDs, String analysisMonth) throws AppException;
	public String getMonthlyQuota(String userID) throws AppException;
	public Boolean endProjectTime(String userID) throws AppException;
	public Boolean writeMasks(List<String> toggleElems, Map<String, String> mChecks) throws AppException;
	public String[][] getMaskSettings(String logged_in_user_ID) throws AppException;
	public String[][] getEditableAbsenceData(ArrayList<String> users, String startdate, String enddate) throws AppException;
	public Boolean writeReport(String reportName, String reportType, String[][] reportData) throws AppException;
	public boolean insertAbsence(String userID, String startDate, String endDate, String AbsenceType) throws AppException;
	public boolean updateAbsence(String userID, String startDate, String endDate, String absencetype) throws AppException;
	public boolean deleteAbsence(String realUser) throws AppException;
	/**
	 * aRangeMode and sortAlgorithm are raw ints, so the set of valid values is defined by the
	 * server, not by this declaration.
	 */
	public String[][] getStatusViewData(String date,int aRangeMode, ArrayList<String> userIDs, String statusFilter, int sortAlgorithm) throws AppException;
	public String addProject(String pid, String pname, String costcenter, String customer) throws AppException;
	public String addProjects(String pids, String pnames, String costcenter) throws AppException;
	public Boolean deleteReport(String reportName) throws AppException;
	/**
	 * Like getServerTime, this declares no AppException; the same holds for decideSubstitution,
	 * resetSubRights, setProjectStatus and several message methods further down.
	 */
	public ArrayList<Application> getEmployeeSubstApp(String logged_in_user_ID);
	public boolean decideSubstitution(String dbKey, String real_user_id, boolean decisionState);
	public String getCostOfEmployee(String logged_in_user_ID) throws AppException;
	public ArrayList<String> getFreeDayProgSingle(String logged_in_user_ID, String freeday_year)  throws AppException;
	public Map<String, User> getFreeDayProgMulti(ArrayList<String> userIDs, String freeday_year) throws AppException;
	public String[] getLatestBooking(String logged_in_user_ID, String ofDateISO) throws AppException;
	public boolean getEnvVars() throws AppException;
	public boolean resetSubRights(String youDontKnowWho);
	public ArrayList<ProjectWithStatus> getProjectsWithStatus() throws AppException;
	public boolean setProjectStatus(String projID, boolean statusFlag);
	/**
	 * Three int modes follow the String filters and the id list; the async twin repeats the same
	 * eight types in the same order before its callback.
	 */
	public String[][] getBalanceData(String startDate, String endDate, String account, String filter, ArrayList<String> userIDs, int accountingUnit, int resolutionMode, int bookingMode) throws AppException;
	public String[][] getCostCenter(String logged_in_user_ID) throws AppException;
	public String[][] getAccountNames(String mode, String si_lang) throws AppException;
	public String[][] getVacStart() throws AppException;
	public String[][] getDProtSetup() throws AppException;
	public String[][] getPrivateMsg(String privmsginfo) throws AppException;
	public String[][] getGroups() throws AppException;
	public String[][] getFCTs(boolean showFCT) throws AppException;
	public String[][] getTermMsg(String terminfo, String si_lang);
	public String[][] getPtMsg(String si_lang);
	public boolean setPtMsg(String realusername,boolean permanentMsg, String[] messageparams);
	public String[][] getStatusWidgetData(String dateString, int years, boolean todayIncluded, String user, int status_year, int status_month, ArrayList<String> users_to_iterate_over) throws AppException;
	public String[][] getProjectNames(String logged_in_user_ID) throws AppException;
	public String[][] getReportDefinition(String reportid);
	public String[][] getAllFreeDays() throws AppException;
	public String[][] getChgMsg(String dateString, String today, String tomorrow);
	public String[][] getChgMsgSingle(String user, String time) ;
	public String[][] getReportDataExt(String reportName, String timeBucket,String[] userID) throws AppException;
	public String[][] getPlannerNames(String logged_in_user_ID, ArrayList<String> assistantsUIDs) throws AppException;
	public String[][] getPlannerData(String startDate, ArrayList<String> userIDs, int viewMode) throws AppException;
	public String[][] getVacationOverview(ArrayList<String> userIDs, String year) throws AppException;
	public String[][] getPrivateMsgs() throws AppException;
	public String[][] getSVSetup() throws AppException;
	public String[][] getDailyAccountNames() throws AppException;
	public String[][] getDailyAccountData(String startDate, String endDate, String account) throws AppException;
	public String[][] getDailyAccountDataWithCorr(String startDate, String endDate, String account) throws AppException;
	public String[][] getMonthlyAccountNames() throws AppException;
	public String[][] getMonthlyAccountData(String year, String refMonth, String interval) throws AppException;
	public String[][] getMonthlyData(String refMonth, String refYear)  throws AppException;
	/**
	 * Month is a String and year an int here, while getMonthlyBookingsFailSafe below takes the
	 * year first as a String and the month as an int, so the two cannot share argument variables
	 * unchanged.
	 */
	public String[][] getMonthlyBookings(String refMonth, int refYear, int actualToday, String account)  throws AppException;
	public String[][] getMonthlyBookingsFailSafe(String refYear, int refMonth, String account)  throws AppException;
	public String[][] getAllChgMsg(String startDate, String endDate);
	public String[][] getAllMonthlyData(String refMonth, String refYear)  throws AppException;
	public String[][] getAllMonthlyBookings(String refMonth, int refYear, int actualToday, String account,int adjustedToday)  throws AppException;
	/**
	 * Unlike getMonthlyBookingsFailSafe, both year and month are Strings here and no account is
	 * passed.
	 */
	public String[][] getAllMonthlyBookingsFailSafe(String refYear, String refMonth)  throws AppException;
	public String[][] getListFieldNames(String currentReport) throws AppException;
	public String[][] getReportsResult() throws AppException;
	public boolean deleteBooking(String real_user_ID, String bidentifier) throws AppException;
	public boolean pingCalcTable(String startDate, String endDate, String user) throws AppException;
	public boolean deleteAbsenceRange(String startDate, String endDate, String user) throws AppException;
	public boolean setChMsg(String startDate, String endDate, String user, String chmsg);
	public boolean setPersonalLock(String real_user_ID, String logout_user_ID) throws AppException;
	public boolean checkForPersonalLock(String lockdate, String logout_user_ID);
	/**
	 * Returns a two-dimensional array of primitive booleans, so no cell can be null; the async
	 * twin receives it as AsyncCallback<boolean[][]>.
	 */
	public boolean[][] createMsgArray(String frst, String showDate);
	public boolean[][] createMsgArrayID(ArrayList<String> user_IDs, String showDate);
	public ArrayList<Projekt> getProjectsFull() throws AppException;
	public ArrayList<Kostenstelle> getCostFull() throws AppException;
	public ArrayList<Arbeitsgang> getWorkFull() throws AppException;
	public String[][] getDPs(boolean showFct) throws AppException;
	/**
	 * Takes two Strings and returns a String array whose layout is defined by the server
	 * implementation.
	 */
	public String[] generateBookingHeap(String maid, String date) throws AppException;

	

}
