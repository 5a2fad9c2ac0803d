/*
 * Declares the callback form of the DBConn service that client code calls through the proxy from
 * GWT.create(DBConn.class), as FilterSettingsView does for writeFilter and delFilterMa. Each
 * method returns void at once after sending its request; the result later reaches
 * AsyncCallback.onSuccess, and a failure, including an AppException declared on the DBConn method,
 * reaches onFailure. GWT pairs each method with its DBConn twin by name and by the parameter types
 * before the callback, so parameter names may differ but types and order may not; a primitive
 * return such as boolean becomes AsyncCallback<Boolean>.
 */
package com.dalvilor.smarttimeplus.client;

import com.google.gwt.user.client.rpc.AsyncCallback;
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
 * Asynchronous counterpart of DBConn.java
 */
public interface DBConnAsync {
	
	/**
	 * The call returns at once and the String array exists only inside onSuccess, so code placed
	 * after this call must not expect the login result yet.
	 */
	public abstract void authenticateUser(String userName, String password,
			AsyncCallback<String[]> callback);

	/**
	 * The Boolean callback mirrors DBConn's boxed Boolean return, so onSuccess can receive null if
	 * the server answers null.
	 */
	public abstract void deleteBookingHeap(String accountIDs, AsyncCallback<Boolean> callback);

	public abstract void getVacationData(ArrayList<String> userIDs,
			String startdate, String enddate,
			AsyncCallback<String[][]> callback);

	/**
	 * The nested AsyncCallback<ArrayList<String[][]>> copies DBConn's return type exactly; a
	 * callback type that differs from the boxed sync return makes the GWT compiler report a
	 * mismatch.
	 */
	public abstract void getAbsentData(String startdate, String enddate,
			AsyncCallback<ArrayList<String[][]>> callback);

	public abstract void generateStatusData(ArrayList<String> userIDs,
			String startdate, String enddate, String statusfilter,
			AsyncCallback<ArrayList<UserStatus>> callback);

	/**
	 * The int argument stays primitive, matching DBConn; only return types are boxed when they
	 * move into the callback.
	 */
	public abstract void getFctCodes(int pid,
			AsyncCallback<ArrayList<String[]>> callback);

	public abstract void generateMonthData(ArrayList<String> userIDs, String month,
			AsyncCallback<ArrayList<UserMonth>> callback);

	/**
	 * The parameter names differ from DBConn's, which is allowed: GWT pairs the methods by name
	 * and by parameter types in order, and both Strings line up.
	 */
	public abstract void getfreeDays(String month_user, String year_int,
			AsyncCallback<ArrayList<String>> callback);

	public abstract void getApplications(String[] userIDs,
			String list_period_start, String list_period_end, boolean getall,
			AsyncCallback<ArrayList<Application>> callback);

	/**
	 * The third String is named differently from DBConn's, but it fills the same position on the
	 * server, so callers must supply what the server method expects there.
	 */
	public abstract void writeApplications(ArrayList<String[]> appsToDel,
			int mode, String realuser, AsyncCallback<String> callback);

	/**
	 * DBConn returns primitive boolean here, so the Boolean reaching onSuccess is never null.
	 */
	public abstract void deleteApplication(int rid, String realrequestor,
			AsyncCallback<Boolean> callback);

	public abstract void getBookings(String list_period_start,
			String list_period_end, AsyncCallback<ArrayList<String[]>> callback);

	public abstract void getAbsent(String list_period_start,
			String list_period_end, AsyncCallback<ArrayList<String[]>> callback);

	public abstract void decideApplication(int rid, boolean decision,
			String real_user_id, String reason, AsyncCallback<Boolean> callback);

	public abstract void geteditableApplications(String user_id,
			String list_period_start, String list_period_end,
			AsyncCallback<ArrayList<Application>> callback);

	public abstract void getAdGroupData(String month_user,
			AsyncCallback<ArrayList<AdGroup>> callback);

	public abstract void writePW(String real_user_id, String password,
			AsyncCallback<String> callback);

	public abstract void getCookieNames(String realuser,
			AsyncCallback<String> callback);

	public abstract void putFilterMa(String filterName, String filterValue,
			AsyncCallback<String> callback);

	public abstract void getSubstData(String logged_in_user_ID,
			AsyncCallback<ArrayList<String[]>> callback);

	public abstract void getMaList(String[] userIDs,
			AsyncCallback<ArrayList<User>> callback);

	/**
	 * Only the order of these four Strings decides which server parameter each value fills; the
	 * first argument here reaches DBConn's logged_in_user_ID parameter whatever it is called.
	 */
	public abstract void putBookingMa(String bDate, String cElement,
			String pDays, String bHours, AsyncCallback<String> callback);

	public abstract void addComment(String real_user_ID, String rid,
			String bookingID, String container, AsyncCallback<Boolean> callback);

	/**
	 * Nine Strings precede the callback in the same order as DBConn.saveProjectBooking, so a call
	 * with two values swapped still compiles.
	 */
	public abstract void saveProjectBooking(String logged_in_user_ID,
			String header, String date, String duration, String projectID, String wsID, String costcenterID,
			String description, String fctcode, AsyncCallback<String> callback);
			


	public abstract void remSubstData(String dbkey, AsyncCallback<Boolean> callback);

	public abstract void putSubstData(String tCount, String mType,
			String isAdmin, AsyncCallback<String> callback);

	/**
	 * Even a parameterless server call needs the callback as its single argument, since nothing
	 * comes back from the call itself.
	 */
	public abstract void getServerTime(AsyncCallback<String> callback) ;

	/**
	 * Both parameters are Strings, as in DBConn; they reach the server as its userId and
	 * calendarYear arguments whatever names are used here.
	 */
	public abstract void getYearlyData(String yGroups, String yStatus,
			AsyncCallback<String[][]> callback);

	public abstract void getUser(String name, String pw,
			AsyncCallback<User> callback);

	/**
	 * The Map arrives only in onSuccess, after this call has returned.
	 */
	public abstract void getUILang(String lang, AsyncCallback<Map<String,String>> callback);

	public abstract void getDefaults(AsyncCallback<String[]> callback);

	public abstract void updateApplication(int rid, Map<String,String> appdata,
			AsyncCallback<String> callback);

	/**
	 * DBConn returns primitive boolean here, so the callback type is Boolean; the three Strings
	 * map in order to DBConn's logged_in_user_ID, fromDate and toDate.
	 */
	public abstract void removePlannedEntries(String logged_in_user_ID, String appDays, String logged_in_user_roles, AsyncCallback<Boolean> callback);
	/**
	 * Four Strings map in order to DBConn's logged_in_user_ID, assignment, fromDate and toDate,
	 * whatever names are used here.
	 */
	public abstract void addPlannedEntries(String logged_in_user_ID, String appDays, String logged_in_user_roles, String preDays, AsyncCallback<Boolean> callback);
	public abstract void getSearchApplications(String[] userIDs, String list_period_start, String list_period_end, String logic, String condition, AsyncCallback<ArrayList<Application>> callback);
	public abstract void geteditableSearchApplications(String user_id, String list_period_start, String list_period_end, String logic, String condition, AsyncCallback<ArrayList<Application>> callback);
	public abstract void getEmployees(List<String> userIDs, AsyncCallback<ArrayList<Mitarbeiter>> callback);
	/**
	 * Separate calls on the proxy run independently, so the response to this call may arrive
	 * before or after responses to earlier calls; FilterSettingsView does all of its session and
	 * view updates inside onSuccess.
	 */
	public abstract void writeFilter(String logged_in_user_ID, String filterName, String filterValue, AsyncCallback<String> callback);
	public abstract void getCostData(ArrayList<String> logged_in_user_IDs, String refMonth, AsyncCallback<ArrayList<DailyCostDataset>> callback);
	public abstract void getCostTable(AsyncCallback<ArrayList<String[]>> callback);
	public abstract void deleteCostEntry(int cid, String logged_in_user_ID,AsyncCallback<Boolean> callback);
	public abstract void writeCostData(String[] insertvalues,AsyncCallback<Boolean> callback);
	public abstract void writeAccountData(String[] insertvalues,AsyncCallback<Boolean> callback);
	public abstract void getRemainingBalance(String calcData, String realUserID,AsyncCallback<String> callback);
	/**
	 * Declared after getRemainingBalance, although DBConn lists it near putFilterMa; GWT ignores
	 * declaration order, so only the name and parameter types have to match.
	 */
	public abstract void delFilterMa(String filterName, String logged_in_user_ID, AsyncCallback<String> callback);
	public abstract void getEditStart(AsyncCallback<String> callback);
	public abstract void remSubstDatawithID(String dbkey, AsyncCallback<Boolean> callback);
	public abstract void getProjects(AsyncCallback<ArrayList<String[]>> callback);
	public abstract void getCostsets(AsyncCallback<ArrayList<String[]>> callback);
	public abstract void getStoredLists(String realusername, AsyncCallback<ArrayList<String[]>> callback);
	public abstract void writeEvalList(String evalParam1, String evalParam2, String evalParam3, String evalParam4, String evalParam5, String evalParam6, AsyncCallback<Boolean> callback);
	public abstract void getWorksets(AsyncCallback<ArrayList<String[]>> callback);
	public abstract void getProjReportData(ArrayList<String> userIDs,String fromDate, String toDate, String taskfield ,String costcenterID, String wsID,String hoursrange, AsyncCallback<ArrayList<ReportDataSet>> callback);
	public abstract void loadEvalList(String selectedEV,AsyncCallback<String[]> callback);
	public abstract void getReports(AsyncCallback<ArrayList<String[]>> callback);
	/**
	 * Two String arrays precede the callback and are sent as they are, so an empty dates array
	 * reaches the server as a zero-length array, not as null.
	 */
	public abstract void getReportData(String selectedReport, String timeBucket,String[] userID, String[] dates, AsyncCallback<String[][]> callback);
	public abstract void getCorrectionData(ArrayList<String> monIDs, String analysisMonth, AsyncCallback<String[][]> callback);
	public abstract void getMonthlyQuota(String userID, AsyncCallback<String> callback);
	public abstract void endProjectTime(String userID, AsyncCallback<Boolean> callback);
	public abstract void writeMasks(List<String> toggleElems, Map<String, String> mChecks,AsyncCallback<Boolean> callback);
	public abstract void getMaskSettings(String logged_in_user_ID, AsyncCallback<String[][]> callback);
	public abstract void getEditableAbsenceData(ArrayList<String> users, String startdate, String enddate, AsyncCallback<String[][]> callback);
	/**
	 * The throws clause does not move the server's AppException here: that exception still arrives
	 * through onFailure, while the call itself only sends the request.
	 */
	public abstract void writeReport(String reportName, String reportType, String[][] reportData, AsyncCallback<Boolean> callback) throws AppException;
	public abstract void insertAbsence(String userID, String startDate, String endDate, String AbsenceType, AsyncCallback<Boolean> callback);
	public abstract void updateAbsence(String userID, String startDate, String endDate, String absencetype,AsyncCallback<Boolean> callback);
	public abstract void deleteAbsence(String realUser, AsyncCallback<Boolean> callback);
	public abstract void getStatusViewData(String date,int aRangeMode, ArrayList<String> userIDs, String statusFilter, int sortAlgorithm, AsyncCallback<String[][]> callback);
	public abstract void addProject(String pid, String pname, String costcenter, String customer, AsyncCallback<String> callback);
	public abstract void addProjects(String pids, String pnames, String costcenter, AsyncCallback<String> callback);
	/**
	 * As with writeReport, the AppException of the server method is delivered to onFailure.
	 */
	public abstract void deleteReport(String reportName,AsyncCallback<Boolean> callback) throws AppException;
	public abstract void getEmployeeSubstApp(String realUserID, AsyncCallback<ArrayList<Application>> callback);
	public abstract void decideSubstitution(String dbKey, String realusername, boolean decisionState, AsyncCallback<Boolean> callback);
	public abstract void getCostOfEmployee(String logged_in_user_ID, AsyncCallback<String> callback);
	public abstract void getFreeDayProgSingle(String month_user, String year_int, AsyncCallback<ArrayList<String>> callback);
	public abstract void getFreeDayProgMulti(ArrayList<String> userIDs, String freeday_year, AsyncCallback<Map<String, User>> callback);
	public abstract void getLatestBooking(String logged_in_user_ID, String ofDateISO, AsyncCallback<String[]> callback);
	public abstract void getEnvVars(AsyncCallback<Boolean> callback);
	public abstract void resetSubRights(String realusername, AsyncCallback<Boolean> callback);
	public abstract void getProjectsWithStatus(AsyncCallback<ArrayList<ProjectWithStatus>> callback);
	public abstract void setProjectStatus(String projID, boolean statusFlag, AsyncCallback<Boolean> callback);
	/**
	 * Five object arguments and three ints come before the callback; the ints are passed as
	 * primitives and cannot be null.
	 */
	public abstract void getBalanceData(String startDate, String endDate, String account, String filter, ArrayList<String> userIDs, int accountingUnit, int resolutionMode, int bookingMode, AsyncCallback<String[][]> callback);
	public abstract void getCostCenter(String logged_in_user_ID, AsyncCallback<String[][]> callback);
	public abstract void getAccountNames(String mode, String si_lang, AsyncCallback<String[][]> callback);
	public abstract void getVacStart(AsyncCallback<String[][]> callback);
	public abstract void getDProtSetup(AsyncCallback<String[][]> callback);
	public abstract void getPrivateMsg(String privmsginfo, AsyncCallback<String[][]> callback);
	public abstract void getGroups(AsyncCallback<String[][]> callback);
	public abstract void getFCTs(boolean showFCT, AsyncCallback<String[][]> callback);
	public abstract void getTermMsg(String terminfo, String si_lang, AsyncCallback<String[][]> callback);
	public abstract void getPtMsg(String si_lang, AsyncCallback<String[][]> callback);
	public abstract void setPtMsg(String realusername,boolean permanentMsg, String[] messageparams,AsyncCallback<Boolean> callback);
	/**
	 * The ArrayList of users is the last argument before the callback, after the two int date
	 * parts.
	 */
	public abstract void getStatusWidgetData(String dateString, int years, boolean todayIncluded, String user, int status_year, int status_month, ArrayList<String> users_to_iterate_over, AsyncCallback<String[][]> callback);
	public abstract void getProjectNames(String logged_in_user_ID, AsyncCallback<String[][]> callback);
	public abstract void getReportDefinition(String reportid, AsyncCallback<String[][]> callback);
	public abstract void getAllFreeDays(AsyncCallback<String[][]> callback);
	public abstract void getChgMsg(String dateString, String today, String tomorrow, AsyncCallback<String[][]> callback);
	public abstract void getChgMsgSingle(String user, String time, AsyncCallback<String[][]> callback) ;
	public abstract void getReportDataExt(String reportName, String timeBucket,String[] userID, AsyncCallback<String[][]> callback);
	public abstract void getPlannerNames(String logged_in_user_ID, ArrayList<String> assistantsUIDs, AsyncCallback<String[][]> callback);
	public abstract void getPlannerData(String startDate, ArrayList<String> userIDs, int viewMode, AsyncCallback<String[][]> callback);
	public abstract void getVacationOverview(ArrayList<String> userIDs, String year, AsyncCallback<String[][]> callback);
	public abstract void getPrivateMsgs(AsyncCallback<String[][]> callback);
	public abstract void getSVSetup(AsyncCallback<String[][]> callback);
	public abstract void getDailyAccountNames(AsyncCallback<String[][]> callback) ;
	public abstract void getDailyAccountData(String startDate, String endDate, String account, AsyncCallback<String[][]> callback);
	public abstract void getDailyAccountDataWithCorr(String startDate, String endDate, String account, AsyncCallback<String[][]> callback);
	public abstract void getMonthlyAccountNames(AsyncCallback<String[][]> callback) ;
	public abstract void getMonthlyAccountData(String year, String refMonth, String interval, AsyncCallback<String[][]> callback);
	public abstract void getMonthlyData(String refMonth, String refYear,AsyncCallback<String[][]> callback);
	/**
	 * Takes the month as a String and the year as an int; moving a call getMonthlyBookings(m, y,
	 * today, acc) to the FailSafe variant means writing
	 * getMonthlyBookingsFailSafe(String.valueOf(y), Integer.parseInt(m), acc).
	 */
	public abstract void getMonthlyBookings(String refMonth, int refYear, int actualToday, String account, AsyncCallback<String[][]> callback);
	public abstract void getMonthlyBookingsFailSafe(String refYear, int refMonth, String account, AsyncCallback<String[][]> callback);
	public abstract void getAllChgMsg(String startDate, String endDate, AsyncCallback<String[][]> callback);
	public abstract void getAllMonthlyData(String refMonth, String refYear, AsyncCallback<String[][]> callback);
	/**
	 * Adds a fifth value, adjustedToday, as an int after the account String.
	 */
	public abstract void getAllMonthlyBookings(String refMonth, int refYear, int actualToday, String account,int adjustedToday, AsyncCallback<String[][]> callback);
	public abstract void getAllMonthlyBookingsFailSafe(String refYear, String refMonth, AsyncCallback<String[][]> callback);
	public abstract void getListFieldNames(String currentReport, AsyncCallback<String[][]> callback);
	public abstract void getReportsResult(AsyncCallback<String[][]> callback);
	public abstract void deleteBooking(String real_user_ID, String bidentifier, AsyncCallback<Boolean> callback);
	public abstract void pingCalcTable(String startDate, String endDate, String user, AsyncCallback<Boolean> callback);
	public abstract void deleteAbsenceRange(String startDate, String endDate, String user, AsyncCallback<Boolean> callback);
	public abstract void setChMsg(String startDate, String endDate, String user, String chmsg, AsyncCallback<Boolean> callback);
	public abstract void setPersonalLock(String real_user_ID, String logout_user_ID, AsyncCallback<Boolean> callback);
	public abstract void checkForPersonalLock(String lockdate, String logout_user_ID, AsyncCallback<Boolean> callback);
	/**
	 * A primitive array can be a type argument even though boolean alone cannot, so the callback
	 * carries boolean[][] directly and every cell arrives as true or false.
	 */
	public abstract void createMsgArray(String frst, String showDate, AsyncCallback<boolean[][]> callback);
	/**
	 * Same result type as createMsgArray; the first argument is an ArrayList of ids instead of a
	 * single String.
	 */
	public abstract void createMsgArrayID(ArrayList<String> user_IDs, String showDate, AsyncCallback<boolean[][]> callback);
	public abstract void getProjectsFull(AsyncCallback<ArrayList<Projekt>> callback);
	public abstract void getCostFull(AsyncCallback<ArrayList<Kostenstelle>> callback);
	public abstract void getWorkFull(AsyncCallback<ArrayList<Arbeitsgang>> callback);
	public abstract void getDPs(boolean showFct, AsyncCallback<String[][]> callback);
	/**
	 * Like the others, this void method returns immediately; the String array from the server is
	 * available only in onSuccess.
	 */
	public abstract void generateBookingHeap(String maid, String date, AsyncCallback<String[]> callback);
}
