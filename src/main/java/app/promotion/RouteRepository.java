/*
 * Reads and writes the local SQLite store for a sales route through the SyncState singleton's
 * adapter. It loads route control values, works out the route week and day for a date, produces
 * this month's dashboard counts and summary strings, manages journey-plan change requests and a
 * table of queued outgoing messages, and serialises rows chosen by the upload specs into one JSON
 * payload. The static fields act as shared route state: loadRouteControl and calculateWeekDay
 * write them, and the outlet count, dashboard query, location JSON and journey-plan insert read
 * them, so one of the writers should run before those readers. The static summary methods fetch
 * the singleton themselves, while instance methods use the db field set by whichever constructor
 * built the object.
 */
package app.promotion;

import app.logging.AppLogger;
import app.errors.ErrorReporter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import app.model2.CalendarEvent;
import app.model2.ChangeTableSpec;
import app.model2.SessionInfo;

import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.sales.RouteSettings;
import app.sales.SyncRepository;

import app.util.CommonUtils;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class RouteRepository {

    /**
     * Route values shared across the process: loadRouteControl fills them from the first
     * RtRouteControl row, and calculateWeekDay overwrites routeWeek and routeDay from a date.
     * getB2bOutletCount, getCustomerDashboardData, buildLocationJson and insertJourneyPlan read
     * them, so their results follow whatever week, day and key were set last; before any
     * assignment the ints hold Java's default 0.
     */
    public static int locationId, routeKey, routeNumber, routeType, routeWeek, routeDay, beatId, routeKeyStatus;
    /**
     * journeyDate, fiscalDate and defaultDeliveryDate are copied as stored by loadRouteControl and
     * stay null until that runs.
     */
    public static String journeyDate, fiscalDate, defaultDeliveryDate, routeLabel;
    /**
     * The SyncState singleton; it is final, so every constructor path, including each switch
     * branch, must assign it exactly once.
     */
    public final SyncState db;
    /**
     * Null when the object is built with the no-argument constructor.
     */
    public Context context;

    public RouteRepository() {

        this.db = SyncState.getInstance();
    }

    /**
     * Options 1, 2, 4 and any other value only store the context and the singleton; option 3 also
     * ensures the RTOUTGOINGMSG table exists, which insertOutgoingMsg and deleteOutgoingMsg check
     * for before touching it.
     */
    public RouteRepository(final Context mContext, int option) {

        switch (option) {
            case 1:
                this.context = mContext;
                this.db = SyncState.getInstance();
                break;
            case 2:
                this.context = mContext;
                this.db = SyncState.getInstance();
                break;
            case 3:
                this.context = mContext;
                this.db = SyncState.getInstance();
                try {
                    // IF NOT EXISTS makes repeated construction harmless, and MSGID as INTEGER
                    // PRIMARY KEY lets SQLite assign the id when insertOutgoingMsg leaves it out.
                    this.db.getXsdDbAdapter().executeNonQuery("CREATE TABLE IF NOT EXISTS RTOUTGOINGMSG (MSGID INTEGER PRIMARY KEY, OUTGOINGMSG TEXT, ROUTINGKEY TEXT);");
                } catch (Exception e) {
                    // A failure is only logged; the object is still built, and the
                    // outgoing-message methods then return without acting because their table
                    // check fails.
                    AppLogger.logException("DbCommsMsgs", e, e.getClass().getSimpleName(), true);
                }
                break;
            case 4:
                this.context = mContext;
                this.db = SyncState.getInstance();
                break;
            default:
                this.db = SyncState.getInstance();
                this.context = mContext;
        }
    }

    /**
     * Counts distinct customers with SourceOfData = 1 order headers dated from the first of the
     * current month through today, keeping only customers found in both RtCustomer and
     * xoRetailerInfo; returns 0 on any error.
     */
    public static long getActiveCustomersThisMonth(Context context) {
        long activeCustomers = 0;

        String SQL;
        try {
            SyncState db = SyncState.getInstance();
            // date('now','start of month','0 month','0 days') is the first day of the current
            // month; SQLite's 'now' is UTC, so near midnight the window follows UTC rather than
            // local time.
            SQL = "SELECT COUNT(DISTINCT SOH.CustomerID) FROM xdSOHeader AS SOH " +
                    "INNER JOIN RtCustomer AS RTC ON SOH.CustomerID = RTC.CustomerID " +
                    "INNER JOIN xoRetailerInfo AS RI ON RTC.CustomerID = RI.CustomerID " +
                    " WHERE " +
                    " SOH.SourceOfData = 1 AND date(SOH.DocumentDate) BETWEEN date('now','start of month','0 month','0 days') AND date('now')";

            activeCustomers = db.getXsdDbAdapter().executeScalarLong(SQL);
        } catch (Exception e) {
            ErrorReporter.report(context, "getActiveThisMonth", e, true);
            activeCustomers = 0;
        }
        return activeCustomers;
    }

    /**
     * Returns text of the form enrolled/total(percent %), where enrolled counts xoRetailerInfo
     * customers that also appear in RtRouteSequence and total counts distinct RtCustomer ids; an
     * error leaves the empty string.
     */
    public static String getB2bEnrolledSummary(final Context context) {
        int b2bCount = 0, totalOutlet = 0;
        double b2bPercent = 0.0;
        String onlineBillPercent = "";
        String SQL;
        SyncState db = SyncState.getInstance();

        try {
            SQL = "SELECT COUNT(DISTINCT RS.CustomerID) FROM xoRetailerInfo AS XORI " +
                    "INNER JOIN RtRouteSequence AS RS ON  XORI.CustomerID = RS.CustomerID ";

            b2bCount = db.getXsdDbAdapter().executeScalarInt(SQL);


            SQL = "SELECT COUNT(DISTINCT CustomerID )  FROM RtCustomer ";
            totalOutlet = db.getXsdDbAdapter().executeScalarInt(SQL);

            // The zero check keeps a store with no outlets from producing NaN. Example: 12
            // enrolled of 48 outlets gives (12 / 48) * 100 = 25.0, shown as 12/48 followed by the
            // formatted 25 in parentheses.
            b2bPercent = totalOutlet != 0 ? (((double) b2bCount / totalOutlet) * 100) : 0.0;
            onlineBillPercent = "(" + CommonUtils.formatDouble(b2bPercent) + " %)";

            onlineBillPercent = b2bCount + "/" + totalOutlet + onlineBillPercent;

        } catch (Exception e) {
            ErrorReporter.report(context, "getB2bEnrolledOutlets", e, true);
        }
        return onlineBillPercent;

    }

    /**
     * Same enrolment count as getB2bEnrolledSummary, but only over route sequence rows of the
     * static routeWeek and routeDay, so loadRouteControl or calculateWeekDay should run first; the
     * long count is widened to double and is 0 on error.
     */
    public static double getB2bOutletCount(final Context context) {

        double count = 0;
        String SQL = "";
        try {
            SyncState db = SyncState.getInstance();
            SQL = "SELECT COUNT(DISTINCT RS.CustomerID) FROM xoRetailerInfo AS XORI " +
                    "INNER JOIN RtRouteSequence AS RS ON  XORI.CustomerID = RS.CustomerID AND " +
                    "RS.SequenceWeek = " + routeWeek + " " +
                    "AND RS.SequenceDay = " + routeDay;

            count = db.getXsdDbAdapter().executeScalarLong(SQL);

        } catch (Exception e) {
            ErrorReporter.report(context, "getB2bOutletCount", e, true);
            count = 0;
        }
        return count;

    }

    /**
     * Returns an open cursor over the list entries with ListTypeCode 58, or null on error; the
     * caller owns the cursor and must close it.
     */
    public static Cursor getJointVisitList(final Context context) {
        String SQL = "";
        Cursor curRec = null;
        try {
            SyncState db = SyncState.getInstance();
            SQL = "SELECT ListIDCode, ListTypeCode, Code, Description FROM  RtListSelection WHERE ListTypeCode = 58";
            curRec = db.getXsdDbAdapter().getRecordsByQuery(SQL);

        } catch (Exception e) {
            ErrorReporter.report(context, "getJointVisitList", e, true);
            curRec = null;
        }

        return curRec;
    }

    /**
     * Text visited/total(percent %): visited counts distinct customers with SourceOfData = 1
     * orders this month, total counts distinct customers anywhere in RtRouteSequence across all
     * weeks and days; an error leaves the empty string.
     */
    public static String getNoOfStoresSummary(final Context context) {
        int visitedStore = 0, totalStore = 0;
        double visitPercent = 0.0;
        String visitPercentSummary = "", SQL;

        SyncState db = SyncState.getInstance();
        try {
            SQL = "SELECT count( DISTINCT CustomerID) FROM xdSOHeader " +
                    "WHERE  SourceOfData = 1  " +
                    "AND DocumentDate BETWEEN date('now','start of month','0 month','0 days')" +
                    " AND date('now') ";
            visitedStore = db.getXsdDbAdapter().executeScalarInt(SQL);

            SQL = "SELECT count (DISTINCT  CustomerID) FROM  RtRouteSequence";
            totalStore = db.getXsdDbAdapter().executeScalarInt(SQL);

            // Example: 30 visited of 120 stores gives (30 / 120) * 100 = 25.0; a zero total yields
            // 0.0 instead of NaN.
            visitPercent = totalStore != 0 ? (((double) visitedStore / totalStore) * 100) : 0.0;
            visitPercentSummary = "(" +
                    CommonUtils.formatDouble(visitPercent) +
                    " %)";
            visitPercentSummary = visitedStore + "/" + totalStore + visitPercentSummary;

        } catch (Exception e) {
            ErrorReporter.report(context, "getNoOfStores", e, true);
        }
        return visitPercentSummary;

    }

    /**
     * Counts customers who placed SourceOfData = 1 orders both in the current month to date and
     * somewhere in the whole previous month; INTERSECT already removes duplicates, so the cursor's
     * row count is the customer count.
     */
    public static double getRepeatOrderCount(final Context context) {

        Cursor curRec = null;
        String SQL = "";
        double count = 0;
        SyncState db = SyncState.getInstance();
        try {
            // In the second half, 'start of month','-1 month' is the first of last month and
            // 'start of month','0 month','-1 days' is the last day of last month, so if the
            // current month is March the window covers all of February.
            SQL ="SELECT DISTINCT SOH.CustomerID FROM xdSOHeader AS SOH " +
                    "INNER JOIN RtCustomer AS RTC ON SOH.CustomerID = RTC.CustomerID " +
                    " INNER JOIN xoRetailerInfo AS RI ON RTC.CustomerID = RI.CustomerID " +
                    "WHERE SOH.SourceOfData = 1 AND date(SOH.DocumentDate) BETWEEN date('now','start of month','0 month','0 days') " +
                "AND date('now')  INTERSECT " +
                "SELECT DISTINCT SOH.CustomerID FROM xdSOHeader AS SOH " +
                "INNER JOIN RtCustomer AS RTC ON SOH.CustomerID = RTC.CustomerID " +
                " INNER JOIN xoRetailerInfo AS RI ON RTC.CustomerID = RI.CustomerID " +
                "WHERE SOH.SourceOfData = 1 AND date(SOH.DocumentDate) BETWEEN " +
                " date('now','start of month','-1 month','0 days') AND date('now','start of month','0 month','-1 days') ";
            curRec = db.getXsdDbAdapter().getRecordsByQuery(SQL);
            if (curRec != null)
                count = curRec.getCount();

        } catch (Exception e) {
            AppLogger.logException("getRepeatOrderCount", e, context.getClass().getSimpleName(), true);
            count = 0;
        } finally {
            // Closed on both the success and error paths, since only the row count is needed.
            if (curRec != null && !curRec.isClosed())
                curRec.close();
        }
        return count;
    }

    public static int getRouteType() {
        return routeType;
    }

    /**
     * Text online/total(percent%) over distinct document numbers dated this month: online counts
     * SourceOfData = 1 headers, total counts all headers; unlike the other two summaries there is
     * no space before the % sign.
     */
    public static String getRtOnLineBillsSummary(final Context context) {
        int onLineBills = 0, totalBills = 0;
        double billsPercent = 0.0;
        String onlineBillPercent = "", SQL;

        SyncState db = SyncState.getInstance();
        try {
            SQL = "SELECT count( DISTINCT DocumentNumber) FROM xdSOHeader " +
                    "WHERE  SourceOfData =  1 AND DocumentDate  " +
                    "BETWEEN date('now','start of month','0 month','0 days') " +
                    "AND date('now') ";
            onLineBills = db.getXsdDbAdapter().executeScalarInt(SQL);

            SQL = "SELECT count( DISTINCT DocumentNumber) FROM xdSOHeader " +
                    "WHERE   DocumentDate " +
                    "BETWEEN date('now','start of month','0 month','0 days') " +
                    "AND date('now') ";
            totalBills = db.getXsdDbAdapter().executeScalarInt(SQL);

            // Example: 45 online of 60 bills gives (45 / 60) * 100 = 75.0; a zero total gives 0.0.
            billsPercent = (totalBills != 0) ? (((double) onLineBills / totalBills) * 100) : 0.0;
            onlineBillPercent = "(" + CommonUtils.formatDouble(billsPercent) + "%)";
            onlineBillPercent = onLineBills + "/" + totalBills + onlineBillPercent;

        } catch (Exception e) {
            ErrorReporter.report(context, "getRtOnLineBillsPercentage", e, true);
        }
        return onlineBillPercent;

    }

    /**
     * Sets the static routeWeek and routeDay for a date (setWeekAndDay passes yyyy-MM-dd), records
     * the first date of that route week in AppConfig.routeDate, then puts the matching
     * RtRouteSequence rows into the route plan. AppConfig.calendarMode picks the derivation; any
     * mode other than 1 or 2 leaves week and day as they were before the update runs.
     */
    public final void calculateWeekDay(String transLocalDate) {
        Cursor curRec = null;
        String SQL;
        LinkedHashMap<String, String> paramValues = new LinkedHashMap<>();
        try {

            switch (AppConfig.calendarMode) {
                case 2:
                    Calendar calTransDate, calStartDate;
                    calTransDate = CommonUtils.parseCalendar(transLocalDate);
                    // With one minimal day, the partial week holding the 1st counts as week 1, so
                    // WEEK_OF_MONTH runs from 1 to 6; weeks follow the calendar's own first day of
                    // week, which nothing here sets.
                    calTransDate.setMinimalDaysInFirstWeek(1);
                    calStartDate = CommonUtils.parseCalendar(CommonUtils.convertDateFormat(AppConfig.startDate, "MM/dd/yyyy", "yyyy-MM-dd"));
                    // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so after the decrement
                    // this is 0 to 6, one less than the start date's weekday.
                    int intStartDayOfWeek = calStartDate.get(Calendar.DAY_OF_WEEK);
                    intStartDayOfWeek = intStartDayOfWeek - 1;
                    RouteRepository.routeWeek = calTransDate.get(Calendar.WEEK_OF_MONTH);
                    // The ladder maps the difference onto 1..7 with the start date's weekday as
                    // day 1: positive differences are kept, 0 becomes 7 and negative ones gain 7.
                    // Example: start on a Monday (2, so 1); a Wednesday (4) gives 3, and a Sunday
                    // (1) gives 0 and so 7.
                    if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == 0) {
                        RouteRepository.routeDay = 7;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -1) {
                        RouteRepository.routeDay = 6;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -2) {
                        RouteRepository.routeDay = 5;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -3) {
                        RouteRepository.routeDay = 4;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -4) {
                        RouteRepository.routeDay = 3;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -5) {
                        RouteRepository.routeDay = 2;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -6) {
                        RouteRepository.routeDay = 1;
                    } else {
                        RouteRepository.routeDay = calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek;
                    }
                    break;
                case 1:

                    // Mode 1 reads week and day from the RtCalendar row for this exact date; with
                    // no row the statics keep their earlier values. Keys carry the \\? prefix used
                    // by every parameterised query here.
                    paramValues.put("\\?CalendarDate", CommonUtils.toSqlString(transLocalDate));
                    curRec = db.getXsdDbAdapter().getRecordsWithParams("SELECT RouteWeek, RouteDay FROM RtCalendar WHERE CalendarDate = ?CalendarDate", paramValues);
                    if (curRec != null) {
                        if (curRec.moveToFirst()) {
                            // Only the first matching row is read.
                            RouteRepository.routeWeek = curRec.getInt(curRec.getColumnIndex("RouteWeek"));
                            RouteRepository.routeDay = curRec.getInt(curRec.getColumnIndex("RouteDay"));
                        }
                        curRec.close();
                    }
                    break;
            }
            // The route date (MM/dd/yyyy) is day 1 of this route week: convertDayToName names
            // each route day from its weekday.
            if (RouteRepository.routeDay > 0) {
                Calendar dayOne = CommonUtils.parseCalendar(transLocalDate);
                // Steps back routeDay - 1 days; example: a date that is route day 3 moves back 2
                // days to day 1. The routeDay > 0 guard skips this when no day was ever set.
                dayOne.add(Calendar.DATE, 1 - RouteRepository.routeDay);
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
                AppConfig.routeDate = new java.text.SimpleDateFormat("MM/dd/yyyy", java.util.Locale.ENGLISH).format(dayOne.getTime());
            }
            paramValues.clear();
            paramValues.put("\\?SequenceWeek", String.valueOf(RouteRepository.routeWeek));
            paramValues.put("\\?SequenceDay", String.valueOf(RouteRepository.routeDay));
            // Runs in every mode, even when the lookup found nothing: rows for this week and day
            // get InRoutePlan = 1, TransmitIndicator = 2 (the value the upload spec queries filter
            // on in fillFullUploadDataWithJson) and an empty TransmitKey, while rows with
            // InRoutePlan = -1 are left unchanged.
            SQL = "UPDATE RtRouteSequence SET InRoutePlan = 1, TransmitIndicator = 2, TransmitKey = '' WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay AND InRoutePlan != -1";
            db.getXsdDbAdapter().executeNonQueryWithParams(SQL, paramValues);

        } catch (Exception ex) {
            AppLogger.logException("calculateWeekDay", ex, getClass().getSimpleName(), true);
        } finally {
            // Mode 1 already closed its cursor; this only catches one left open by an exception.
            if (curRec != null && !curRec.isClosed())
                curRec.close();
            paramValues.clear();
        }
    }

    /**
     * Builds {"data": {...}} for one location fix, mixing the given fix values with tenant, route
     * and salesman identifiers held in static fields; longitude, latitude and speed must parse as
     * doubles, bearing as a float and no_of_sats as an int.
     */
    public final String buildLocationJson(String gmt_datetime, String longitude, String latitude, String speed, String bearing, String no_of_sats) {

        JSONObject objData = new JSONObject();
        JSONObject json = new JSONObject();
        try {

            objData.put("app_type", 1);
            objData.put("device_id", db.currentTable);
            // tenant_id and location_id come from AppConfig, route_number from RouteSettings and
            // route_key from this class's static field, so they reflect whatever was last loaded.
            objData.put("tenant_id", AppConfig.tenantId);
            objData.put("location_id", AppConfig.locationId);
            objData.put("route_number", RouteSettings.routeNumber);
            objData.put("salesman_id", CustomerQueries.salesmanId);
            objData.put("route_key", RouteRepository.routeKey);
            objData.put("gmt_datetime", gmt_datetime);
            objData.put("longitude", Double.parseDouble(longitude));
            objData.put("latitude", Double.parseDouble(latitude));
            objData.put("speed", Double.parseDouble(speed));
            objData.put("bearing", Float.parseFloat(bearing));
            objData.put("no_of_sats", Integer.parseInt(no_of_sats));
            objData.put("location_code", AppConfig.locationCode);
            objData.put("salesman_code", CustomerQueries.salesmanCode);
            json.put("data", objData);
            // Returned here on success; if any put or parse throws, "data" was never attached to
            // json, so the fallback below returns {}.
            return json.toString();

        } catch (Exception ex) {
            AppLogger.logException("convertStringToJsonString", ex, ex.getClass().getSimpleName(), true);
        }
        return json.toString();

    }

    /**
     * Returns without acting when RTOUTGOINGMSG is absent; otherwise removes the row with that
     * MSGID, if there is one.
     */
    public final void deleteOutgoingMsg(int msgId) {
        if (!isRtOutgoingMsgTableExists()) return;
        db.getXsdDbAdapter().deleteRecordsWhere("MSGID = " + msgId, "RTOUTGOINGMSG");
    }


    /**
     * Serialises rows selected by each spec in db.queryDefinitionList into one string
     * {"NewDataSet":[{"Key":[{row},...],...}]}, one array per spec that returns rows, and records
     * those specs in db.queryDefinitions. previousUploadIncomplete resends only rows stamped with
     * transmitKey; otherwise a non-empty transmitKey is stamped onto each source table. With no
     * rows at all the result is { "NewDataSet": [ {}]}.
     */
    public final String fillFullUploadDataWithJson(int routeKey, String transmitKey, boolean previousUploadIncomplete) {

        StringBuilder builder = new StringBuilder();
        Cursor curRec = null;

        // queryDefinitions is rebuilt on every call; uniqueDefns refers to the same list object,
        // so additions below land directly in db.queryDefinitions.
        db.queryDefinitions.clear();
        ArrayList<ChangeTableSpec> uniqueDefns = db.queryDefinitions;

        try {

            String currentTable, childTable, parentTable, baseQuery, detailQuery, alternateQuery, delQuery;
            // showColumnName is true only before a row's first column, so no leading comma is
            // written there; jsonBracketFlag turns true after the first table array so later
            // arrays get a separating comma.
            boolean showColumnName = true,
                    jsonBracketFlag = false,
                    jDateChanged = CommonUtils.isDateDifferent();

            AppLogger.info("fillingFullUploadDataWithJson with RouteKey: " + routeKey + " and TransmitKey: " + transmitKey + ", previousUploadPending: " + previousUploadIncomplete + ", firstTransmitAfterVisit: " + db.offline + ", isJourneyDateChanged: " + jDateChanged, "TransmitData");

            boolean firstRecord;
            // The closing brace and brackets for this prefix are added after the loop.
            builder.append("{ \"NewDataSet\": [ {");

            for (ChangeTableSpec appendInfo : db.queryDefinitionList) {
                int count;

                currentTable = appendInfo.detailTable;
                childTable = appendInfo.childTable;

                // Required specs get their JSON key suffixed with Update, so a detail table named
                // X is emitted under the key XUpdate.
                if (appendInfo.required)
                    delQuery = "Update";
                else
                    delQuery = "";

                // memo is the alternative query used when db.initialized; it gets the same
                // TransmitIndicator rewrite as detailQuery, so it must not be null whenever either
                // rewrite branch runs.
                alternateQuery = appendInfo.memo;
                baseQuery = appendInfo.detailQuery;
                detailQuery = baseQuery;

                // Pending upload: only rows of this transmit key; new journey date or first transmit: also rows already sent
                if (previousUploadIncomplete) {
                    // Aliased forms are tested first because the bare text TransmitIndicator = 2
                    // also occurs inside A.TransmitIndicator = 2, and replacing it there would
                    // leave A. in front of a parenthesis. The alias found in detailQuery also
                    // decides how alternateQuery is rewritten.
                    if (detailQuery.contains("A.TransmitIndicator = 2")) {
                        // transmitKey is spliced in unquoted, so it must already be a valid SQL
                        // literal. Example with key 17: A.TransmitIndicator = 2 becomes
                        // (A.TransmitIndicator = 2 AND A.TransmitKey = 17); String.replace
                        // rewrites every occurrence.
                        detailQuery = detailQuery.replace("A.TransmitIndicator = 2", " (A.TransmitIndicator = 2 AND A.TransmitKey = " + transmitKey + ") ");
                        alternateQuery = alternateQuery.replace("A.TransmitIndicator = 2", " (A.TransmitIndicator = 2 AND A.TransmitKey = " + transmitKey + ") ");
                    } else if (detailQuery.contains("B.TransmitIndicator = 2")) {
                        detailQuery = detailQuery.replace("B.TransmitIndicator = 2", " (B.TransmitIndicator = 2 AND B.TransmitKey = " + transmitKey + ") ");
                        alternateQuery = alternateQuery.replace("B.TransmitIndicator = 2", " (B.TransmitIndicator = 2 AND B.TransmitKey = " + transmitKey + ") ");
                    } else if (detailQuery.contains("C.TransmitIndicator = 2")) {
                        detailQuery = detailQuery.replace("C.TransmitIndicator = 2", " (C.TransmitIndicator = 2 AND C.TransmitKey = " + transmitKey + ") ");
                        alternateQuery = alternateQuery.replace("C.TransmitIndicator = 2", " (C.TransmitIndicator = 2 AND C.TransmitKey = " + transmitKey + ") ");
                    } else {
                        detailQuery = detailQuery.replace("TransmitIndicator = 2", " (TransmitIndicator = 2 AND TransmitKey = " + transmitKey + ") ");
                        alternateQuery = alternateQuery.replace("TransmitIndicator = 2", " (TransmitIndicator = 2 AND TransmitKey = " + transmitKey + ") ");
                    }
                } else if (jDateChanged || db.offline) {
                    if (detailQuery.contains("A.TransmitIndicator = 2")) {
                        // Example: WHERE A.TransmitIndicator = 2 becomes WHERE
                        // (A.TransmitIndicator = 2 OR A.TransmitIndicator = 0);
                        // previousUploadIncomplete takes priority, so this branch only runs for a
                        // fresh upload.
                        detailQuery = detailQuery.replace("A.TransmitIndicator = 2", "(A.TransmitIndicator = 2 OR A.TransmitIndicator = 0)");
                        alternateQuery = alternateQuery.replace("A.TransmitIndicator = 2", "(A.TransmitIndicator = 2 OR A.TransmitIndicator = 0)");
                    } else if (detailQuery.contains("B.TransmitIndicator = 2")) {
                        detailQuery = detailQuery.replace("B.TransmitIndicator = 2", "(B.TransmitIndicator = 2 OR B.TransmitIndicator = 0)");
                        alternateQuery = alternateQuery.replace("B.TransmitIndicator = 2", "(B.TransmitIndicator = 2 OR B.TransmitIndicator = 0)");
                    } else if (detailQuery.contains("C.TransmitIndicator = 2")) {
                        detailQuery = detailQuery.replace("C.TransmitIndicator = 2", "(C.TransmitIndicator = 2 OR C.TransmitIndicator = 0)");
                        alternateQuery = alternateQuery.replace("C.TransmitIndicator = 2", "(C.TransmitIndicator = 2 OR C.TransmitIndicator = 0)");
                    } else {
                        detailQuery = detailQuery.replace("TransmitIndicator = 2", "(TransmitIndicator = 2 OR TransmitIndicator = 0)");
                        alternateQuery = alternateQuery.replace("TransmitIndicator = 2", "(TransmitIndicator = 2 OR TransmitIndicator = 0)");
                    }
                }

                // When db.initialized, specs without a childTable are skipped and a non-empty memo
                // replaces the query; further down the JSON key uses childTable, RouteKey columns
                // are renamed UserKey and @PrincipleID takes db.getBatchSize().
                if (db.initialized) {
                    if (childTable.isEmpty())
                        continue;
                    if (!alternateQuery.isEmpty())
                        detailQuery = alternateQuery;
                }

                // UOM mode 1 points queries on the four detail tables handled by
                // getNewUomTableQuery at their UOM counterparts before the query runs.
                if (AppConfig.getUomMode() == 1) {
                    detailQuery = getNewUomTableQuery(currentTable, detailQuery);
                }

                // A spec with a non-empty filter gets the routeKey argument (not the static field)
                // appended as the last token, so its query must end where a number is expected,
                // such as after RouteKey =.
                if ((appendInfo.filter != null) && (!appendInfo.filter.equals("")))
                    detailQuery = detailQuery + " " + Integer.toString(routeKey);

                if (detailQuery != null) {
                    if (detailQuery.equals("")) continue;

                    // replaceAll treats @PrincipleID as a regex; every occurrence takes the value
                    // of db.getBatchSize().
                    if (db.initialized)
                        detailQuery = detailQuery.replaceAll("@PrincipleID", String.valueOf(db.getBatchSize()));

                    // Outside the two inner catches, any exception from here on abandons the whole
                    // payload in the outer catch.
                    curRec = db.getXsdDbAdapter().getRecordsOrThrow(detailQuery);
                    if (curRec != null) {
                        // A spec whose query returns no rows adds no key to the payload, is not
                        // recorded in uniqueDefns and gets no transmit key.
                        if (curRec.moveToFirst()) {

                            // The comma goes only between table arrays, never before the first.
                            builder.append(jsonBracketFlag ? "," : "");
                            if (db.initialized)
                                builder.append("\"" + childTable + delQuery + "\": [ ");
                            else
                                builder.append("\"" + currentTable + delQuery + "\": [ ");

                            HashMap<String, String> tableStructureMap = null;

                            try {
                                Cursor res = db.getXsdDbAdapter().getRecordsByQuery("PRAGMA table_info(" + currentTable + ")");
                                tableStructureMap = new HashMap<>();
                                if (res.moveToFirst()) {
                                    do {
                                        tableStructureMap.put(res.getString(res.getColumnIndex("name")), res.getString(res.getColumnIndex("type")));
                                    } while (res.moveToNext());
                                }
                                if (!res.isClosed())
                                    res.close();

                            } catch (Exception e) {
                                // If the lookup fails, columns missing from the map fall back to
                                // getString.
                                AppLogger.logError("fillingFullUploadData", e, getClass().getSimpleName());
                            }

                            StringBuilder rowBuilder;

                            // Each spec is recorded once; the membership test builds a
                            // ChangeTableSpec from the table, the unrewritten base query and the
                            // required flag, so it depends on how ChangeTableSpec defines
                            // equality.
                            if (appendInfo.required) {
                                if (!uniqueDefns.contains(new ChangeTableSpec(currentTable, baseQuery, true)))
                                    uniqueDefns.add(appendInfo);
                            } else if (!uniqueDefns.contains(new ChangeTableSpec(currentTable, baseQuery, false))) {
                                uniqueDefns.add(appendInfo);
                            }
                            parentTable = appendInfo.parentTable;
                            // Stamping happens only for a fresh upload with a non-empty key, and
                            // before the rows are serialised; it targets parentTable when that is
                            // set, otherwise the queried table. With db.offline or a changed
                            // journey date, markPendingForTransmit runs first, before the key is
                            // set.
                            if (!transmitKey.isEmpty() && !previousUploadIncomplete) {
                                if (!parentTable.isEmpty()) {
                                    AppLogger.info("Updating TransmitKey for " + parentTable + " with TransmitKey: " + transmitKey, "TransmitData");
                                    if (db.offline || jDateChanged)
                                        SyncRepository.markPendingForTransmit(parentTable);
                                    SyncRepository.setTransmitKey(parentTable, transmitKey);
                                } else {
                                    AppLogger.info("Updating TransmitKey for " + currentTable + " with TransmitKey: " + transmitKey, "TransmitData");
                                    if (db.offline || jDateChanged)
                                        SyncRepository.markPendingForTransmit(currentTable);
                                    SyncRepository.setTransmitKey(currentTable, transmitKey);
                                }
                            }
                            firstRecord = true;
                            do {
                                // firstRecord puts commas between row objects but not before the
                                // first.
                                builder.append(firstRecord ? "" : ",").append("{");
                                firstRecord = false;
                                showColumnName = true;
                                // Iterates every column of the result set, so each emitted name is
                                // the query's column name or alias rather than necessarily the
                                // table's.
                                for (count = 0; count <= curRec.getColumnCount() - 1; count++) {

                                    builder.append(showColumnName ? "" : ",");
                                    String columnName = curRec.getColumnName(count);
                                    // Only the emitted name changes; the type lookup below still
                                    // uses the real column name.
                                    if (db.initialized && columnName.equalsIgnoreCase("RouteKey"))
                                        columnName = "UserKey";
                                    builder.append("\"" + columnName + "\": ");

                                    try {
                                        // Only declared types equal to double or float, ignoring
                                        // case, are read numerically; every value is still written
                                        // as a JSON string, e.g. 2.5 becomes "2.5", and a SQL NULL
                                        // read through getString appears as "null" in quotes.
                                        if (tableStructureMap != null && tableStructureMap.get(curRec.getColumnName(count)) != null && tableStructureMap.get(curRec.getColumnName(count)).equalsIgnoreCase("double")) {
                                            rowBuilder = new StringBuilder();
                                            rowBuilder.append("\"").append(String.valueOf(curRec.getDouble(count))).append("\"");
                                        } else if (tableStructureMap != null && tableStructureMap.get(curRec.getColumnName(count)) != null && tableStructureMap.get(curRec.getColumnName(count)).equalsIgnoreCase("float")) {
                                            rowBuilder = new StringBuilder();
                                            rowBuilder.append("\"").append(String.valueOf(curRec.getFloat(count))).append("\"");
                                        } else {
                                            rowBuilder = new StringBuilder();
                                            rowBuilder.append("\"").append(curRec.getString(count)).append("\"");
                                        }
                                        builder.append(rowBuilder.toString());
                                    } catch (Exception e) {
                                        // Only this exact cursor message is handled, by writing
                                        // the column's bytes as Base64 text.
                                        if (e.getMessage().equals("unknown error: Unable to convert BLOB to string")) {
                                            builder.append(Base64.encodeToString(curRec.getBlob(count), Base64.DEFAULT));
                                        }
                                    }
                                    showColumnName = false;

                                }

                                builder.append("}");

                            } while (curRec.moveToNext());
                            builder.append("]");
                            jsonBracketFlag = true;

                        }
                        // Closing and nulling per spec keeps the finally block from closing the
                        // same cursor twice.
                        curRec.close();
                        curRec = null;
                    }
                }
            }

            // Closes the single object and the NewDataSet array opened before the loop;
            // setSyncing(false) is reached only after the whole payload is built.
            builder.append("}").append("]").append("}");
            db.setSyncing(false);
            return builder.toString();

        } catch (Exception ex) {
            // On failure the recorded specs are discarded, setSyncing(true) is called, db.offline
            // is reset unless this was a retry of a pending upload, and the exception is rethrown
            // to the caller.
            AppLogger.logError("fillingFullUploadData", ex, getClass().getSimpleName());
            uniqueDefns.clear();
            db.setSyncing(true);
            if (!previousUploadIncomplete)
                db.offline = false;
            throw ex;
        } finally {
            if (curRec != null) {
                curRec.close();
            }
        }

    }

    /**
     * Returns an open cursor of RtBeatTarget rows with derived figures, or null on error; the
     * caller closes it. Achievement is TargetAchieved + DailyAchievement, clamped at 0, and
     * Balance is what remains of TargetValue, never negative. Example: target 200, achieved 120
     * plus 30 daily gives TargetAchieved 150, PercentageAchieved 75 and Balance 50.
     */
    public final Cursor getCustomerDashboardData() {
        String SQL = "";
        Cursor dataSet = null;
        try {
            // TargetValue is returned under three aliases; in SQLite a zero TargetValue makes the
            // percentage divisions NULL, and the CASE then yields NULL because NULL < 0 is not
            // true.
            SQL = "SELECT TargetName, TargetNameA, TargetGroup, " +
                    "TargetValue AS MonthTarget, " +
                    "TargetValue AS Target, " +
                    "TargetValue AS TillDateTarget," +
                    "(TargetValue * (Threshold1/100)) AS ThresholdMonthTarget, " +
                    "CASE WHEN (TargetAchieved + DailyAchievement) < 0 THEN 0 ELSE (TargetAchieved + DailyAchievement) END AS TargetAchieved," +
                    "CASE WHEN (((TargetAchieved + DailyAchievement)/TargetValue) * 100) < 0 THEN 0 ELSE ((TargetAchieved + DailyAchievement)/TargetValue) * 100 END AS PercentageAchievedMonth, " +
                    "CASE WHEN (((TargetAchieved+DailyAchievement)/TargetValue) * 100) < 0 THEN 0 ELSE (((TargetAchieved+DailyAchievement)/TargetValue) * 100) END AS PercentageAchieved, " +
                    "CASE WHEN (TargetAchieved+DailyAchievement) > TargetValue THEN 0 ELSE TargetValue - (TargetAchieved+DailyAchievement) END AS Balance," +
                    "CASE WHEN (TargetAchieved+DailyAchievement) > (TargetValue*(Threshold1/100)) THEN 0 ELSE (TargetValue*(Threshold1/100)) - (TargetAchieved+DailyAchievement) END AS ThresholdBalance, Threshold1, Threshold2, DisplayIndicator " +
                    "FROM RtBeatTarget ";
            // param286 = 1 selects by beat: when any route-wide row exists (BeatID NULL, week 0,
            // day 0) those rows are used, otherwise the rows of the static beatId; any other value
            // selects rows for the static routeWeek and routeDay.
            switch (RouteSettings.param286) {
                case 1:
                    String beatIdSQL = "SELECT COUNT(*) FROM RtBeatTarget WHERE BeatID IS NULL AND WeekNumber = 0 AND DayNumber = 0";
                    // The count comes back as text and is parsed below; a non-numeric result
                    // throws, is logged, and leaves the returned cursor null.
                    String beatIdCount = db.getXsdDbAdapter().executeScalarString(beatIdSQL);

                    SQL += ((Integer.parseInt(beatIdCount) > 0) ? " WHERE WeekNumber = 0 AND DayNumber = 0" :
                            " WHERE BeatID = " + beatId) + "  ORDER BY SequenceNumber";

                    break;
                default:
                    SQL += " WHERE WeekNumber = " + routeWeek + " AND DayNumber = " + routeDay + "  ORDER BY SequenceNumber";
                    break;
            }
            if (!SQL.equals(""))
                dataSet = db.getXsdDbAdapter().getRecordsByQuery(SQL);
        } catch (Exception e) {
            AppLogger.logException("getCustomerDashboardData", e, getClass().getSimpleName(), true);
        }
        return dataSet;
    }

    /**
     * Replaces each occurrence of one of four detail table names in the query with its UOM
     * counterpart, chosen by the trimmed currentTable; any other table leaves the query as given,
     * and an error returns it unchanged.
     */
    public final String getNewUomTableQuery(String currentTable, String detailQuery) {
        String newTableQuery;
        try {

            switch (currentTable.trim()) {
                case "RtCstTrnDetail":
                    newTableQuery = "RtCstTrnDetailUOM";
                    detailQuery = detailQuery.replace("RtCstTrnDetail", newTableQuery);
                    break;
                case "RtPromoDetail":
                    newTableQuery = "RtPromoDetailUOM";
                    detailQuery = detailQuery.replace("RtPromoDetail", newTableQuery);
                    break;
                case "RtReturnExchange":
                    newTableQuery = "RtReturnExchangeUOM";
                    detailQuery = detailQuery.replace("RtReturnExchange", newTableQuery);
                    break;
                case "RtTrnTaxDetail":
                    newTableQuery = "RtTrnTaxDetailUOM";
                    detailQuery = detailQuery.replace("RtTrnTaxDetail", newTableQuery);
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException("getNewUOMTableQuery", ex, getClass().getSimpleName(), true);
        }
        return detailQuery;
    }

    /**
     * Returns the names of the active beats in one change request, identified by submitId and
     * routeKey, joined with commas in template sequence then name order; empty when there are none
     * or on error.
     */
    public final String getRequestSelectedBeat(int submitId, int routeKey) {
        Cursor curRec = null;
        String SQL = "", outletName = "";
        LinkedHashMap<String, String> paramValues = new LinkedHashMap<>();
        try {
            paramValues.put("\\?JPSubmitID", String.valueOf(submitId));
            paramValues.put("\\?RouteKey", String.valueOf(routeKey));
            SQL = "SELECT DISTINCT JPRD.BeatID AS BeatID,JPT.BeatName AS BeatName " +
                    " FROM RtJPChangeRequest AS JP " +
                    " INNER JOIN RtJPChangeRequestDetails AS JPRD " +
                    " ON JP.JPSubmitID = JPRD.JPSubmitID AND JPRD.RouteKey = JP.RouteKey " +
                    " LEFT JOIN xnJPTemplate AS JPT " +
                    " ON JPRD.LocationID = JPT.LocationID " +
                    "  WHERE JP.JPSubmitID = ?JPSubmitID AND JP.RouteKey = ?RouteKey AND JPRD.IsActive = 1 GROUP BY JPRD.BeatID ORDER BY JPT.SequenceNumber, JPT.BeatName ";

            curRec = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(SQL, paramValues);

            // An empty result leaves outletName empty, so the trimming step below is skipped.
            if (curRec != null && curRec.moveToFirst()) {
                do {
                    outletName = outletName +
                            (curRec.getString(curRec.getColumnIndexOrThrow("BeatName"))) +
                            ",";
                } while (curRec.moveToNext());
            }
            if (outletName.length() > 0) {
                //Remove last comma from selected beat list.
                outletName = outletName.substring(0, outletName.lastIndexOf(','));
            }
        } catch (Exception ex) {
            AppLogger.logException("getRequestSelectedBeat", ex, getClass().getSimpleName(), true);

        } finally {
            if (curRec != null && !curRec.isClosed())
                curRec.close();
        }
        return outletName;
    }

    /**
     * Maps each RtJPChangeRequest row of the given month to a CalendarEvent; the list is empty
     * when nothing matches, and rows read before a failure stay in it. A missing column throws
     * from getColumnIndexOrThrow and ends the read.
     */
    public final ArrayList getRequestStatusForPjp(String month) {
        Cursor curRec = null;
        String SQL = "";
        ArrayList<CalendarEvent> calenderRequestList = new ArrayList<>();
        LinkedHashMap<String, String> paramValues = new LinkedHashMap<>();
        try {
            paramValues.put("\\?Month", CommonUtils.toSqlString(month));
            SQL = "SELECT * FROM RtJPChangeRequest  WHERE JPMonth = ?Month";
            curRec = db.getXsdDbAdapter().getRecordsWithParams(SQL, paramValues);

            if (curRec != null)
                if (curRec.moveToFirst()) {
                    do {
                        CalendarEvent calenderRequestModel = new CalendarEvent();
                        calenderRequestModel.routeKey = (curRec.getInt(curRec.getColumnIndexOrThrow("RouteKey")));
                        calenderRequestModel.status = (curRec.getInt(curRec.getColumnIndexOrThrow("RequestStatus")));
                        calenderRequestModel.submitId = (curRec.getInt(curRec.getColumnIndexOrThrow("JPSubmitID")));
                        calenderRequestModel.journeyPlanNumber = (curRec.getInt(curRec.getColumnIndexOrThrow("JourneyPlanNumber")));
                        calenderRequestModel.seqWeek = (curRec.getInt(curRec.getColumnIndexOrThrow("SequenceWeek")));
                        calenderRequestModel.seqDay = (curRec.getInt(curRec.getColumnIndexOrThrow("SequenceDay")));
                        calenderRequestModel.distance = (curRec.getDouble(curRec.getColumnIndexOrThrow("Distance")));
                        calenderRequestModel.calenderDate = (curRec.getString(curRec.getColumnIndexOrThrow("CalenderDate")));
                        calenderRequestModel.jpMonth = (curRec.getString(curRec.getColumnIndexOrThrow("JPMonth")));
                        calenderRequestModel.requestDate = (curRec.getString(curRec.getColumnIndexOrThrow("RequestDate")));

                        calenderRequestList.add(calenderRequestModel);
                    } while (curRec.moveToNext());
                }
        } catch (Exception ex) {
            AppLogger.logException("getRequestStatusForPJP", ex, getClass().getSimpleName(), true);

        } finally {
            if (curRec != null)
                curRec.close();
        }
        return calenderRequestList;
    }

    /**
     * Copies the first RtRouteControl row into the static route fields; with no row, or on error,
     * they keep earlier values, and the log line reports whatever routeKey is then held.
     */
    public final void loadRouteControl() {
        Cursor curRec;
        String SQL = " SELECT LocationID, RouteKey, RouteNumber, SalesmanID, VehicleID, " +
                "RouteType, JourneyDate, NumberOfDays, FiscalDate, RouteWeekNumber, RouteDayNumber, DefaultDelDate, RouteKeyStatus " +
                "FROM RtRouteControl";
        try {
            curRec = db.getXsdDbAdapter().getRecordsByQuery(SQL);
            if (curRec != null) {
                if (curRec.moveToFirst()) {
                    RouteRepository.locationId = curRec.getInt(curRec.getColumnIndex("LocationID"));
                    RouteRepository.routeKey = curRec.getInt(curRec.getColumnIndex("RouteKey"));
                    RouteRepository.routeNumber = curRec.getInt(curRec.getColumnIndex("RouteNumber"));
                    curRec.getInt(curRec.getColumnIndex("SalesmanID"));
                    curRec.getInt(curRec.getColumnIndex("VehicleID"));
                    RouteRepository.routeType = curRec.getInt(curRec.getColumnIndex("RouteType"));
                    RouteRepository.journeyDate = curRec.getString(curRec.getColumnIndex("JourneyDate"));
                    curRec.getInt(curRec.getColumnIndex("NumberOfDays"));
                    RouteRepository.fiscalDate = curRec.getString(curRec.getColumnIndex("FiscalDate"));
                    RouteRepository.routeWeek = curRec.getInt(curRec.getColumnIndex("RouteWeekNumber"));
                    RouteRepository.routeDay = curRec.getInt(curRec.getColumnIndex("RouteDayNumber"));
                    RouteRepository.defaultDeliveryDate = curRec.getString(curRec.getColumnIndex("DefaultDelDate"));
                    curRec.getInt(curRec.getColumnIndex("RouteKeyStatus"));
                }

                curRec.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("getRouteControlDetails", ex, getClass().getSimpleName(), true);
        }

        AppLogger.info("Loaded routeControl with RouteKey:" + RouteRepository.routeKey, "DbRouteControl");
    }

    /**
     * Computes the same week and day as calculateWeekDay without touching any static field or
     * table, returning them under SeqWeek and SeqDay. Mode 1 with no RtCalendar row, or an error,
     * gives a map without those keys, so get returns null; modes other than 1 and 2 use raw
     * WEEK_OF_MONTH and DAY_OF_WEEK, where Sunday is 1.
     */
    public final HashMap getWeekDay(String transLocalDate) {
        Cursor curRec = null;
        String SQL;
        int seqDay;
        HashMap<String, Integer> weekDayDoc = new HashMap<>();
        LinkedHashMap<String, String> paramValues = new LinkedHashMap<>();

        try {

            switch (AppConfig.calendarMode) {
                case 2:
                    Calendar calTransDate, calStartDate;
                    calTransDate = CommonUtils.parseCalendar(transLocalDate);
                    calTransDate.setMinimalDaysInFirstWeek(1);
                    calStartDate = CommonUtils.parseCalendar(CommonUtils.convertDateFormat(AppConfig.startDate, "MM/dd/yyyy", "yyyy-MM-dd"));
                    int intStartDayOfWeek = calStartDate.get(Calendar.DAY_OF_WEEK);
                    intStartDayOfWeek = intStartDayOfWeek - 1;

                    calTransDate.get(Calendar.DAY_OF_WEEK);
                    // Same mapping as in calculateWeekDay, with the start date's weekday as day 1.
                    // Example: start on a Saturday (7, so 6); a Sunday (1) gives -5 and so 2.
                    if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == 0) {
                        seqDay = 7;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -1) {
                        seqDay = 6;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -2) {
                        seqDay = 5;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -3) {
                        seqDay = 4;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -4) {
                        seqDay = 3;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -5) {
                        seqDay = 2;
                    } else if ((calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek) == -6) {
                        seqDay = 1;
                    } else {
                        seqDay = calTransDate.get(Calendar.DAY_OF_WEEK) - intStartDayOfWeek;
                    }

                    // WEEK_OF_MONTH counts the partial first week as week 1 because of the
                    // minimal-days setting above.
                    weekDayDoc.put("SeqWeek", calTransDate.get(Calendar.WEEK_OF_MONTH));
                    weekDayDoc.put("SeqDay", seqDay);

                    break;
                case 1:
                    SQL = "SELECT RouteWeek, RouteDay FROM RtCalendar WHERE CalendarDate = ?CalendarDate";
                    paramValues.put("\\?CalendarDate", CommonUtils.toSqlString(transLocalDate));
                    curRec = db.getXsdDbAdapter().getRecordsWithParams(SQL, paramValues);
                    if (curRec != null) {
                        if (curRec.moveToFirst()) {
                            weekDayDoc.put("SeqWeek", curRec.getInt(curRec.getColumnIndexOrThrow("RouteWeek")));
                            weekDayDoc.put("SeqDay", curRec.getInt(curRec.getColumnIndexOrThrow("RouteDay")));
                        }
                        curRec.close();
                    }
                    break;
                default:
                    Calendar cal = CommonUtils.parseCalendar(transLocalDate);
                    weekDayDoc.put("SeqWeek", cal.get(Calendar.WEEK_OF_MONTH));
                    weekDayDoc.put("SeqDay", cal.get(Calendar.DAY_OF_WEEK));
                    break;
            }
        } catch (Exception ex) {
            AppLogger.logException("getWeekDay", ex, getClass().getSimpleName(), true);
        } finally {
            if (curRec != null && !curRec.isClosed())
                curRec.close();
            paramValues.clear();
        }
        return weekDayDoc;
    }

    /**
     * Queues a message with its routing key in RTOUTGOINGMSG, leaving MSGID for SQLite to assign;
     * returns without acting if the table is absent.
     */
    public final void insertOutgoingMsg(String outGoingMsg, String routingKey) {
        if (!isRtOutgoingMsgTableExists()) return;
        ContentValues values = new ContentValues();
        values.put("OUTGOINGMSG", outGoingMsg);
        values.put("ROUTINGKEY", routingKey);
        db.getXsdDbAdapter().insertData(values, "RTOUTGOINGMSG");
    }

    /**
     * Saves a journey-plan change request and its enabled beats; returns true when every statement
     * ran and false after any exception.
     */
    public final boolean insertJourneyPlan(CalendarEvent request, ArrayList selectedOutlets) {

        int iSubmitId;
        SyncState db = this.db;
        LinkedHashMap<String, String> paramValues = new LinkedHashMap<>();
        try {
            try {
                // COALESCE makes the first submit id 1 on an empty table; a failed read falls back
                // to 0.
                String SQL = "SELECT COALESCE(MAX(JPSubmitID), 0)+1  AS JPSubmitID FROM RtJPChangeRequest";
                iSubmitId = (int) db.getXsdDbAdapter().executeScalarLong(SQL);

            } catch (Exception ex) {
                AppLogger.logException("getMaxSubmitId", ex, getClass().getSimpleName(), true);
                iSubmitId = 0;
            }
            // A new request uses the static routeKey and the freshly computed submit id.
            paramValues.put("\\?RouteKey", String.valueOf(routeKey));
            paramValues.put("\\?SubmitId", String.valueOf(iSubmitId));
            paramValues.put("\\?SequenceWeek", String.valueOf(request.seqWeek));
            paramValues.put("\\?SequenceDay", String.valueOf(request.seqDay));
            paramValues.put("\\?JourneyPlanNumber", String.valueOf(request.journeyPlanNumber));
            paramValues.put("\\?RequestDate", CommonUtils.toSqlString(request.requestDate));
            paramValues.put("\\?JPMonth", CommonUtils.toSqlString(request.jpMonth));
            paramValues.put("\\?CalenderDate", CommonUtils.toSqlString(request.calenderDate));
            paramValues.put("\\?Distance", String.valueOf(request.distance));
            paramValues.put("\\?RequestStatus", String.valueOf(request.status));
            paramValues.put("\\?TransmitIndicator", "2");


            String SQL;

            // Status 4 reuses the request's own submit id and route key, overwriting the two keys
            // put above, so the status update, the deactivation and the detail inserts below all
            // target the existing request.
            if (request.status == 4) { /**resubmitted */
                paramValues.put("\\?SubmitId", String.valueOf(request.submitId));
                paramValues.put("\\?RouteKey", String.valueOf(request.routeKey));

                SQL = "UPDATE RtJPChangeRequest SET RequestStatus = ?RequestStatus, TransmitIndicator = ?TransmitIndicator WHERE JPSubmitID =?SubmitId AND RouteKey = ?RouteKey ";
                db.getXsdDbAdapter().executeNonQueryWithParams(SQL, paramValues);
                AppLogger.debug("Update isActive = 0 JPReqDetail for Resubmitted with submitId:" + iSubmitId);
                // Earlier beats of the request are marked inactive rather than deleted, so only
                // the beats written below carry IsActive = 1.
                SQL = "UPDATE RtJPChangeRequestDetails SET IsActive = 0 WHERE JPSubmitID =?SubmitId AND RouteKey = ?RouteKey AND IsActive = 1 ";
                SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(SQL, paramValues);

            } else {
                // RequestDate is stored as the local time of this insert, not request.requestDate,
                // although that value is placed in the parameters.
                SQL = "INSERT INTO RtJPChangeRequest " +
                        "(RouteKey, JPSubmitID, RequestDate, " +
                        "JourneyPlanNumber,  JPMonth, CalenderDate, SequenceWeek, SequenceDay, Distance, RequestStatus,TransmitIndicator) " +
                        "VALUES " +
                        "  (?RouteKey, ?SubmitId,DATETIME('NOW', 'LOCALTIME'), ?JourneyPlanNumber, ?JPMonth, ?CalenderDate," +
                        "?SequenceWeek, ?SequenceDay, ?Distance, ?RequestStatus , ?TransmitIndicator)";
                db.getXsdDbAdapter().executeNonQueryWithParams(SQL, paramValues);
            }
            // seqNo advances only for enabled beats, so sequence numbers run 1, 2, 3 with no gaps
            // for skipped entries.
            int seqNo = 1;

            AppLogger.debug("saveJPReqDetail with submitId:" + iSubmitId);
            for (Object selectedObject : selectedOutlets) {
                // Each element must be a SessionInfo; any other type throws ClassCastException and
                // the method returns false.
                SessionInfo mBeat = (SessionInfo) selectedObject;
                if (mBeat.enabled) {
                    paramValues.put("\\?IsActive", "1");
                    // TenantID takes mBeat.count and LocationID takes mBeat.rating, as the fields
                    // stand.
                    paramValues.put("\\?TenantID", String.valueOf(mBeat.count));
                    paramValues.put("\\?LocationID", String.valueOf(mBeat.rating));
                    paramValues.put("\\?BeatID", String.valueOf(mBeat.id));
                    paramValues.put("\\?SeqNum", String.valueOf(seqNo));


                    SQL = "INSERT OR REPLACE INTO RtJPChangeRequestDetails " +
                            "(RouteKey, JPSubmitID," +
                            "TenantID,LocationID," +
                            "BeatID," +
                            "SequenceNumber,IsActive " +
                            ") " +
                            " VALUES " +
                            "( ?RouteKey, ?SubmitId, " +
                            "?TenantID , ?LocationID, " +
                            "?BeatID, " +
                            "?SeqNum ,?IsActive)";

                    SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(SQL, paramValues);
                    seqNo++;

                }
            }
            return true;
        } catch (Exception ex) {

            AppLogger.logException("insertTransactionHeader", ex, getClass().getSimpleName(), true);
            return false;
        }
    }

    /**
     * True only when sqlite_master lists exactly one table named RTOUTGOINGMSG; false on any
     * error.
     */
    public final boolean isRtOutgoingMsgTableExists() {
        boolean result = false;
        String SQL;
        Cursor checkTableCursor;

        SQL = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='RTOUTGOINGMSG'";
        try {
            checkTableCursor = db.getXsdDbAdapter().getRecordsByQuery(SQL);
            if (checkTableCursor != null) {
                if (checkTableCursor.moveToFirst() && checkTableCursor.getInt(0) == 1) {
                    result = true;
                }
                checkTableCursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("isRTOutGoingMsgExist", ex, ex.getClass().getSimpleName(), true);
        }
        return result;
    }

    /**
     * Order matters: calculateWeekDay first sets routeWeek and routeDay for today's date, which
     * updateWeekAndDays then saves.
     */
    public final void setWeekAndDay() {
        try {
            calculateWeekDay(CommonUtils.formatCurrentDate("yyyy-MM-dd"));
            updateWeekAndDays(routeWeek, routeDay);
        } catch (Exception ex) {
            AppLogger.logException("setWeekAndDay", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * The UPDATE has no WHERE clause, so every RtRouteControl row gets these numbers;
     * loadRouteControl reads them back as RouteWeekNumber and RouteDayNumber.
     */
    public final void updateWeekAndDays(int week, int day) {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        try {
            values.put("\\?RouteWeekNumber", String.valueOf(week));
            values.put("\\?RouteDayNumber", String.valueOf(day));
            db.getXsdDbAdapter().executeNonQueryWithParams("UPDATE RtRouteControl SET RouteWeekNumber = ?RouteWeekNumber, RouteDayNumber = ?RouteDayNumber", values);
        } catch (Exception ex) {
            AppLogger.logException("updateWeekAndDays", ex, getClass().getSimpleName(), true);
        } finally {
            values.clear();
        }
    }


}
