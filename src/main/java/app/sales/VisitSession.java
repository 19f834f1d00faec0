/*
 * Records a salesperson's customer visits in the RtCstOpControl table and, when
 * AppConfig.visitLogFlag is 1, mirrors each change into RtCstOpControl_Log. A visit starts with
 * insertRecord, which looks up the route-plan flag and inserts a row whose start and end times are
 * both "now", then stores the new key in the static visitKey. Later calls use that shared key: set
 * the end time, compute the duration from it, and update geocodes and the ship-to code. Every
 * query binds named placeholders through a map keyed by regex-escaped "?Name" patterns. Most
 * failures are logged and swallowed, so callers get 0, null or no change.
 */
package app.sales;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.promotion.RouteRepository;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;
import app.visit.RouteVisitRepository;

/**
 * The VisitSession class contains logic for update visit session information for a Customer(s).
 */
public class VisitSession {

    /**
     * Key of the visit row in the log table; nothing here assigns it, so it must be set before the
     * log insert and the log updates use it.
     */
    public static int visitLogKey;
    /**
     * Shared by every instance and the static methods, and replaced each time an instance is
     * constructed; getRoutePlan, getTotalVisitTime and both insert methods read it here rather
     * than calling SyncState.getInstance().
     */
    public static SyncState db;
    /**
     * Key of the current visit, assigned by insertInCstOpControl after its insert; the end-time,
     * duration and ship-to updates target whichever row this holds.
     */
    public static int visitKey;
    /**
     * Zero means no customer, which insertRecord passes on as the text "null".
     */
    public int customerId;
    public final Context context;
    /**
     * Start coordinates written into the inserted visit row; the caller sets these before
     * insertRecord.
     */
    public double startGeoCodeX;
    public double startGeoCodeY;
    /**
     * Written as-is on insert, except that insertRecord forces 10 when the route plan reads -1.
     */
    public int scannedFlag;
    /**
     * Overwritten by insertRecord from getRoutePlan before the insert, so a value set by the
     * caller is discarded on that path.
     */
    public int inRoutePlan;

    /**
     * Constructor
     *
     * @param context the context
     */
    public VisitSession(final Context context) {
        this.context = context;
        // Assigning the static field here means the static helpers that read db only work after at
        // least one instance exists.
        db = SyncState.getInstance();
        customerId = 0;
        startGeoCodeX = 0.0;
        startGeoCodeY = 0.0;
        scannedFlag = 0;
        inRoutePlan = 0;
    }

    /**
     * Update customer visit geocode.
     *
     * @param geocodeX    Geocode x coordinate
     * @param geocodeY     Geocode y coordinate
     * @param customerId id of the customer
     * @param vstKey 	 visit key
     * @param isEnd		 Check either visit ended
     */
    public static void updateCustomerVisitGeoCode(final double geocodeX, final double geocodeY, final int customerId, final int vstKey, final boolean isEnd) {
        // Writes start or end coordinates to the visit row picked by route, visit key and
        // customer, chosen by isEnd.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            final SyncState db = SyncState.getInstance();

            params.put("\\?RouteKey", Integer.toString(RouteRepository.routeKey));
            params.put("\\?VisitKey", Integer.toString(vstKey));
            params.put("\\?CustomerID", Integer.toString(customerId));

            // An end update sets TransmitIndicator to 2 and blanks TransmitKey, while a start
            // update only resets TransmitIndicator to 0.
            if (isEnd) {
                params.put("\\?EndGeoCodeX", String.valueOf(geocodeX));
                params.put("\\?EndGeoCodeY", String.valueOf(geocodeY));

                strQuery = "UPDATE RtCstOpControl SET EndGeoCodeX = ?EndGeoCodeX, EndGeoCodeY = ?EndGeoCodeY, TransmitIndicator = 2, TransmitKey = '' WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
                db.getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);
            } else {
                params.put("\\?StartGeoCodeX", String.valueOf(geocodeX));
                params.put("\\?StartGeoCodeY", String.valueOf(geocodeY));

                strQuery = "UPDATE RtCstOpControl SET StartGeoCodeX = ?StartGeoCodeX, StartGeoCodeY = ?StartGeoCodeY, TransmitIndicator = 0 WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
                db.getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);
            }

            // The log copy is keyed by visitLogKey instead of vstKey, so the map is cleared and
            // rebuilt rather than reused.
            if (AppConfig.visitLogFlag == 1) {
                params.clear();
                params.put("\\?RouteKey", Integer.toString(RouteRepository.routeKey));
                params.put("\\?VisitKey", Integer.toString(visitLogKey));
                params.put("\\?CustomerID", Integer.toString(customerId));
                params.put("\\?VisitLogKey", Integer.toString(visitLogKey));

                if (isEnd) {
                    params.put("\\?EndGeoCodeX", String.valueOf(geocodeX));
                    params.put("\\?EndGeoCodeY", String.valueOf(geocodeY));

                    strQuery = "UPDATE RtCstOpControl_Log SET EndGeoCodeX = ?EndGeoCodeX, EndGeoCodeY = ?EndGeoCodeY, TransmitIndicator = 2, TransmitKey = '' WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
                    db.getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);
                } else {
                    params.put("\\?StartGeoCodeX", String.valueOf(geocodeX));
                    params.put("\\?StartGeoCodeY", String.valueOf(geocodeY));

                    strQuery = "UPDATE RtCstOpControl_Log SET StartGeoCodeX = ?StartGeoCodeX, StartGeoCodeY = ?StartGeoCodeY, TransmitIndicator = 0 WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
                    db.getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("UpdateCustomerVisitGeoCode", ex, "DbCstOpControl", true);
        }
    }

    /**
     * Get customer visit details.
     *
     *
     * @return cursor
     */
    public static Cursor getCustomerVisitDetails() {
        // Returns customer master coordinates for every visit on the current route, newest visit
        // key first; a customer without a stored geocode yields 0 for both values.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();
        Cursor cur = null;

        try {
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));

            strQuery = "SELECT COALESCE(B.GEOCODEX, 0) AS GEOCODEX, COALESCE(B.GEOCODEY, 0) AS GEOCODEY FROM RTCSTOPCONTROL AS A INNER JOIN RTCUSTOMER AS B ON A.CUSTOMERID = B.CUSTOMERID WHERE  A.RouteKey= ?RouteKey ORDER BY A.VISITKEY DESC";
            // The caller owns this cursor and must close it; null comes back if the query throws.
            cur = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(strQuery, params);
        } catch (Exception ex) {
            AppLogger.logException("getCustomerVisitDetails", ex, "DbCstOpControl", true);
        }

        return cur;
    }

    /**
     * Get the route planing details based on the customerId.
     *
     * @param customerId CustomerId of the customer.
     * @return RoutePlan if success, otherwise 0.
     */
    public static int getRoutePlan(final String customerId) {
        // Reads InRoutePlan for the customer on the current route week, day and route key; no
        // matching row, or an error, gives 0.
        String strQuery = "";
        Cursor cursor = null;
        // A text id lets insertRecord pass "null" for a missing customer.
        final Map<String, String> params = new LinkedHashMap<String, String>();
        int routePlan = 0;

        try {
            params.put("\\?CustomerID", customerId);
            params.put("\\?RouteWeekNumber", String.valueOf(RouteRepository.routeWeek));
            params.put("\\?RouteDayNumber", String.valueOf(RouteRepository.routeDay));
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            strQuery = "SELECT InRoutePlan FROM RtRouteSequence WHERE SequenceWeek = ?RouteWeekNumber AND SequenceDay = ?RouteDayNumber AND CustomerID = ?CustomerID AND RouteKey =?RouteKey";
            cursor = db.getXsdDbAdapter().getRecordsWithParams(strQuery, params);

            // Only the first row is read, so duplicate sequence rows for the same customer and day
            // are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("InRoutePlan");
                routePlan = cursor.getInt(columnIndex);
            }
        } catch (Exception ex) {
            AppLogger.logException("getRoutePlan", ex, VisitSession.class.getSimpleName(), true);
        } finally {
            // Closed in finally so the cursor is released even after an exception.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return routePlan;
    }

    /**
     * Returns the stock taken count.
     *
     * @param context   the context
     * @param customerId the customer id
     * @return count if success otherwise 0.
     */
    public static int getStockTakenCount(final Context context, final int customerId) {
        // Adds two counts: inventory rows tied to this customer's visits on the current route, and
        // this customer's history rows. For example, 3 current rows and 5 history rows give 8.
        String strQurey = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();
        int totalStockTakenCount = 0;

        try {
            params.put("\\?CustomerID", String.valueOf(customerId));
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));

            strQurey = "SELECT Count(*) as TotalCount FROM RtCustomerInventory AS CI INNER JOIN RtCstOpControl AS COC ON CI.RouteKey = COC.RouteKey AND CI.VisitKey = COC.VisitKey  WHERE COC.CustomerID = ?CustomerID AND COC.RouteKey = ?RouteKey";
            // If this first query throws, the second never runs and 0 is returned; if only the
            // second throws, the first count is kept.
            totalStockTakenCount = totalStockTakenCount + (int) SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams(strQurey, params);

            // The RouteKey entry stays in the map but this query has no matching placeholder for
            // it.
            strQurey = "SELECT Count(*) as TotalCount FROM HstCustomerInventory WHERE CustomerID = ?CustomerID";
            totalStockTakenCount = totalStockTakenCount + (int) SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams(strQurey, params);
        } catch (Exception ex) {
            ErrorReporter.reportException(context, "getStockTakenCount", ex, true);
        }

        return totalStockTakenCount;
    }

    /**
     * Return the total visit time of a customer.
     *
     * @param customerId the customer id
     * @return the total visit time of a customer, if exist, otherwise 0.
     */
    public static long getTotalVisitTime(final int customerId) {
        // Reads the stored TotalVisitTime for this customer on the current route, where NULL reads
        // as 0; the value is minutes as written by updateTotalVisitTime.
        final Map<String, String> params = new HashMap<String, String>();
        String strQuery = "";
        long totalVisitTime = 0;

        try {
            params.put("\\?RouteKey", Integer.toString(RouteRepository.routeKey));
            params.put("\\?CstId", String.valueOf(customerId));
            strQuery = "SELECT COALESCE(TotalVisitTime,0) AS TotalVisitTime FROM RtCstOpControl WHERE RouteKey = ?RouteKey  AND CustomerID = ?CstId";
            // Uses the static db field, so an instance must have been constructed first.
            totalVisitTime = db.getXsdDbAdapter().executeScalarLongWithParams(strQuery, params);
        } catch (Exception ex) {
            AppLogger.logException("getTotalVisitTime", ex, "DbCstOpControl", true);
        }

		return totalVisitTime;
    }

    /**
     * Counts the customer's visits on the current route that have the visit compliance
     * belonging to the given navigation type.
     *
     * @param _context       The context
     * @param customerId     the customer id
     * @param navigationType 1, 2 or 4 select the visit compliance to count
     * @return the number of matching visits, otherwise 0.
     */
    public static int getVisitedAndInvoicedStatus(final Context _context, final int customerId, final int navigationType) {
        // Maps the navigation type to a VisitCompliance value: 1 counts compliance 2, 2 counts
        // compliance 0, and 4 counts compliance 1.
        String strQuery = "";
        long count = 0;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        int visitedPosition = 0;

        try {
            int visitCompliance = 0;
            switch (navigationType) {
                case 1:
                    visitCompliance = 2;

                    strQuery = "SELECT Count(*) as TotalCount FROM RtCstOpControl WHERE CustomerID = ?CustomerID AND VisitCompliance = ?VisitCompliance AND RouteKey = ?RouteKey";
                    break;

                case 2:
                    visitCompliance = 0;

                    strQuery = "SELECT Count(*) as TotalCount FROM RtCstOpControl WHERE CustomerID = ?CustomerID AND VisitCompliance = ?VisitCompliance AND RouteKey = ?RouteKey";
                    break;

                case 4:
                    visitCompliance = 1;

                    strQuery = "SELECT Count(*) as TotalCount FROM RtCstOpControl WHERE CustomerID = ?CustomerID AND VisitCompliance = ?VisitCompliance AND RouteKey = ?RouteKey";
                    break;

                // Any other navigation type leaves the query text empty and the compliance at 0.
                default:
                    break;
            }

            params.put("\\?CustomerID", String.valueOf(customerId));
            params.put("\\?VisitCompliance", String.valueOf(visitCompliance));
            params.put("\\?RouteKey", Integer.toString(RouteRepository.routeKey));

            count = SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams(strQuery, params);
            // The long count is narrowed to int for the caller.
            visitedPosition = (int) count;
        } catch (Exception ex) {
            AppLogger.logException("getVisitedAndInvoicedStatus", ex, _context.getClass().getSimpleName(), true);
        } finally {
            params.clear();
        }

	return visitedPosition;
    }

    /**
     * Update ship to code in CustomerControl.
     *
     */
    public static void updateShipToCode() {
        // Sets the ship-to code on the current visit row, found through the static visitKey
        // together with CustomerRepository.customerId and DbOrderTransaction.shipToCode.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            params.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            params.put("\\?VisitKey", String.valueOf(visitKey));
            params.put("\\?ShipToCode", String.valueOf(DbOrderTransaction.shipToCode));

            strQuery = "UPDATE RtCstOpControl SET ShipToCode = ?ShipToCode  WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
            SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);
        } catch (Exception ex) {
            AppLogger.logException("updateShiptoCode", ex, "DbCstOpControl", true);
        }
    }

    /**
     * Update total visit time in CustomerControl.
     *
     * @param cstId customer id
     */
    public static void updateTotalVisitTime(final int cstId) {
        // Stores the visit length in whole minutes and whole seconds, derived in SQL from the
        // row's start and end times.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            params.put("\\?VisitKey", String.valueOf(visitKey));
            params.put("\\?VisitLogKey", String.valueOf(visitLogKey));
            params.put("\\?CustomerID", String.valueOf(cstId));

            // JULIANDAY differences are in days, so multiplying by 1440 gives minutes and by 86400
            // gives seconds. For example, a 10:00:00 start and a 10:12:20 end give 12.33 minutes,
            // rounded to 12, and 740 seconds. updateVisitEndDateTime must run first, because the
            // insert sets the end time equal to the start time and the duration would otherwise be
            // 0.
            strQuery = "UPDATE RtCstOpControl SET TotalVisitTime = ROUND((JULIANDAY(VisitEndDateTime) - JULIANDAY(VisitStartDateTime)) * 1440), TransmitIndicator = 0, TotalVisitTimeInSec = ROUND((JULIANDAY(VisitEndDateTime) - JULIANDAY(VisitStartDateTime)) * 86400) WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
            SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);

            // The log update sits inside the try, so it is skipped when the main update throws.
            if (AppConfig.visitLogFlag == 1) {
                updateTotalVisitTimeLog(cstId);
            }
        } catch (Exception ex) {
            AppLogger.logException("updateTotalVisitTime", ex, "DbCstOpControl", true);
        }
    }

    /**
     * Update total visit time in CustomerControl_Log.
     *
     * @param cstId customer id
     */
    public static void updateTotalVisitTimeLog(final int cstId) {
        // Same duration calculation as updateTotalVisitTime, applied to the log row keyed by
        // visitLogKey.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            params.put("\\?VisitKey", String.valueOf(visitLogKey));
            params.put("\\?CustomerID", String.valueOf(cstId));

            strQuery = "UPDATE RtCstOpControl_Log SET TotalVisitTime = ROUND((JULIANDAY(VisitEndDateTime) - JULIANDAY(VisitStartDateTime)) * 1440),  TransmitIndicator = 0 , TotalVisitTimeInSec = ROUND((JULIANDAY(VisitEndDateTime) - JULIANDAY(VisitStartDateTime)) * 86400) WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
            SyncState.getInstance().getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);
        } catch (Exception ex) {
            AppLogger.logException("updateTotalVisitTime_Log", ex, "DbCstOpControl", true);
        }
    }

    /**
     * Update visit end DateTime in CustomerControl.
     *
     * @param cstId customer id
     */
    public static void updateVisitEndDateTime(final int cstId) {
        // Stamps the current visit row's end time with the local clock and resets
        // TransmitIndicator to 0; this is a prerequisite for updateTotalVisitTime.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            final SyncState db = SyncState.getInstance();
            params.put("\\?RouteKey", Integer.toString(RouteRepository.routeKey));
            params.put("\\?VisitKey", Integer.toString(visitKey));
            params.put("\\?CustomerID", Integer.toString(cstId));

            strQuery = "UPDATE RtCstOpControl SET VisitEndDateTime = DATETIME('NOW', 'LOCALTIME'), TransmitIndicator = 0 WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
            db.getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);

            // Mirrors the end time into the log row only when visit logging is enabled, and only
            // after the main update succeeds.
            if (AppConfig.visitLogFlag == 1) {
                updateVisitEndDateTimeLog(cstId);
            }
        } catch (Exception ex) {
            AppLogger.logException("updateVisitEndDateTime", ex, "DbCstOpControl", true);
        } finally {
            params.clear();
        }
    }

    /**
     * Update visit end DateTime in CustomerControl_Log.
     *
     * @param cstId customer id
     */
    public static void updateVisitEndDateTimeLog(final int cstId) {
        // Sets the log row's end time; the row is chosen by visitLogKey, not visitKey.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            final SyncState db = SyncState.getInstance();
            params.put("\\?RouteKey", Integer.toString(RouteRepository.routeKey));
            params.put("\\?VisitKey", Integer.toString(visitLogKey));
            params.put("\\?CustomerID", Integer.toString(cstId));

            strQuery = "UPDATE RtCstOpControl_Log SET VisitEndDateTime = DATETIME('NOW', 'LOCALTIME'), TransmitIndicator = 0 WHERE RouteKey = ?RouteKey AND VisitKey = ?VisitKey AND CustomerID = ?CustomerID";
            db.getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);
        } catch (Exception ex) {
            AppLogger.logException("updateVisitEndDateTime_Log", ex, "DbCstOpControl", true);
        } finally {
            params.clear();
        }
    }

    /**
     * Insert In CstOpControl and store the new visit key.
     *
     * @param customerId customer id
     */
    public final void insertInCstOpControl(final String customerId) {
        // Inserts a fresh visit row and then discovers its key, because the insert supplies no
        // VisitKey of its own.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            params.put("\\?LocationID", Integer.toString(RouteRepository.locationId));
            params.put("\\?RouteKey", Integer.toString(RouteRepository.routeKey));
            params.put("\\?CustomerID", customerId);
            params.put("\\?OdometerReading", Integer.toString(0));
            // Placeholder substitution is textual, so the query wraps ?VisitDate in quotes to form
            // a SQL string literal.
            params.put("\\?VisitDate", CommonUtils.formatCurrentDate("yyyy-MM-dd"));
            params.put("\\?StartGeoCodeX", String.valueOf(startGeoCodeX));
            params.put("\\?StartGeoCodeY", String.valueOf(startGeoCodeY));
            params.put("\\?EndGeoCodeX", String.valueOf(0.0));
            params.put("\\?EndGeoCodeY", String.valueOf(0.0));
            params.put("\\?ScannedFlag", String.valueOf(scannedFlag));
            params.put("\\?InRoutePlan", String.valueOf(inRoutePlan));
            params.put("\\?IsPasswordUsed", String.valueOf(0));
            params.put("\\?JointVisitors", CommonUtils.toSqlString(db.jointVisitors));

            // Start and end times are both set to now, so the recorded duration stays 0 until the
            // end time is updated.
            strQuery = "INSERT INTO RtCstOpControl ( LocationID, RouteKey,  CustomerID, OdometerReading, VisitDate, VisitStartDateTime, VisitEndDateTime, StartGeoCodeX, StartGeoCodeY, EndGeoCodeX, EndGeoCodeY, ScannedFlag, InRoutePlan, IsPasswordUsed, JointVisitors ) VALUES  " +
                    "( ?LocationID, ?RouteKey, ?CustomerID, ?OdometerReading,'?VisitDate', DATETIME('NOW', 'LOCALTIME'), DATETIME('NOW', 'LOCALTIME'), ?StartGeoCodeX, ?StartGeoCodeY, ?EndGeoCodeX, ?EndGeoCodeY, ?ScannedFlag, ?InRoutePlan, ?IsPasswordUsed, ?JointVisitors)";

            db.getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);

            // The highest visit key for this customer is taken as the row just inserted; every
            // later update that uses the static visitKey depends on this.
            visitKey = new RouteVisitRepository(context).getMaxVisitKeyByCustomer(CommonUtils.stringToInt(customerId));
            // Persists the current visit and route keys so they can be read from preferences
            // outside this object.
            AppPreferences.writeIntPreference("CurrentVisitKey", visitKey);

            // Background sync is turned off once a visit row exists.
            db.setBackgroundSync(false);

            AppPreferences.writeIntPreference("CurrentRouteKey", RouteRepository.routeKey);
        } catch (Exception ex) {
            AppLogger.logException("insertRecord", ex, VisitSession.class.getSimpleName(), true);
        } finally {
            params.clear();
        }
    }

    /**
     * Insert visit in CstOpControl_Log.
     *
     * @param customerId customer id
     */
    public final void insertInCstOpControlLog(final String customerId) {
        // Inserts the matching log row, writing visitLogKey explicitly as its VisitKey rather than
        // looking one up afterwards.
        String strQuery = "";
        final Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            params.put("\\?LocationID", Integer.toString(RouteRepository.locationId));
            params.put("\\?RouteKey", Integer.toString(RouteRepository.routeKey));
            params.put("\\?CustomerID", customerId);
            params.put("\\?OdometerReading", Integer.toString(0));
            params.put("\\?VisitDate", CommonUtils.formatCurrentDate("yyyy-MM-dd"));
            params.put("\\?StartGeoCodeX", String.valueOf(startGeoCodeX));
            params.put("\\?StartGeoCodeY", String.valueOf(startGeoCodeY));
            params.put("\\?EndGeoCodeX", String.valueOf(0.0));
            params.put("\\?EndGeoCodeY", String.valueOf(0.0));
            params.put("\\?ScannedFlag", String.valueOf(scannedFlag));
            params.put("\\?InRoutePlan", String.valueOf(inRoutePlan));
            params.put("\\?IsPasswordUsed", String.valueOf(0));
            // Unlike the main insert, this entry is passed without CommonUtils.toSqlString, and
            // the column list has no JointVisitors, so the value is not stored.
            params.put("\\?JointVisitors", db.jointVisitors);
            params.put("\\?VisitKey", String.valueOf(visitLogKey));

            strQuery = "INSERT INTO RtCstOpControl_Log ( LocationID, RouteKey,  CustomerID, OdometerReading, VisitDate, VisitStartDateTime, VisitEndDateTime, StartGeoCodeX, StartGeoCodeY, EndGeoCodeX, EndGeoCodeY, ScannedFlag, InRoutePlan, IsPasswordUsed, VisitKey ) VALUES  " +
                    "( ?LocationID, ?RouteKey, ?CustomerID, ?OdometerReading, '?VisitDate', DATETIME('NOW', 'LOCALTIME'), DATETIME('NOW', 'LOCALTIME'), ?StartGeoCodeX, ?StartGeoCodeY, ?EndGeoCodeX, ?EndGeoCodeY, ?ScannedFlag, ?InRoutePlan, ?IsPasswordUsed, ?VisitKey)";

            db.getXsdDbAdapter().executeNonQueryWithParams(strQuery, params);
        } catch (Exception ex) {
            AppLogger.logException("insertInCstOpControl_Log", ex, VisitSession.class.getSimpleName(), true);
        } finally {
            params.clear();
        }
    }

    /**
     * Insert visit in CstOpControl.
     */
    public final void insertRecord() {
        // Starts a visit from the instance fields: it resolves the route-plan flag, then inserts
        // the main row. The log row is not inserted here.
        try {
            // A zero customerId becomes the text "null"; the route-plan query then finds no row,
            // giving 0.
            final String customerId = this.customerId != 0 ? Integer.toString(this.customerId) : "null";

            inRoutePlan = getRoutePlan(customerId);
            // A stored route-plan value of -1 is recorded as not in plan, with scannedFlag 10
            // written instead of the caller's value.
            if (inRoutePlan == -1) {
                inRoutePlan = 0;
                scannedFlag = 10;
            }

            insertInCstOpControl(customerId);
        } catch (Exception ex) {
            AppLogger.logException("insertRecord", ex, VisitSession.class.getSimpleName(), true);
        }
    }
}
