/*
 * Keeps the RtStartDay row of a route in step with the day's start and end: the start call inserts
 * or refreshes the current route's row, the end calls set or clear its end time and position, and
 * updateRouteEndDateTime closes other routes left open. The current route comes from
 * RouteRepository.routeKey, and callers set the start or end geo-code fields before the matching
 * call. End times for open routes come from getLastVisitDateTime, which merges the last stored
 * visit time with the last GPS time.
 */
package app.sales;

import app.logging.AppLogger;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;

public final class RouteDayDetails {
    public String endGeoCodeX;
    public String endGeoCodeY;
    public String lastVisitDateTime;
    public String startGeoCodeX;
    public String startGeoCodeY;
    public final SyncState database = SyncState.getInstance();

    /**
     * Builds the end time as "yyyy-MM-dd HH:mm:00" and returns an empty string if the query result
     * or GPS time cannot be read.
     */
    public final String getLastVisitDateTime() {
        String endTime = "";
        try {
            String lastVisitValue = this.database.getXsdDbAdapter().executeScalarString(VisitAndPromotionQueries.LAST_VISIT_DATE_TIME_QUERY);
            // The stored value must hold the date in characters 0 to 9 and HH:mm in characters 11
            // to 15; a shorter value throws and yields an empty string.
            String lastVisitDateTime = lastVisitValue.substring(11, 16);
            String lastVisitDate = lastVisitValue.substring(0, 10);
            String currentDate = CommonUtils.formatCurrentDate("yyyy-MM-dd");
            DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm");
            LocalTime gpsTime = LocalTime.parse(AppSettings.lastGpsTime, timeFormatter);
            LocalTime dbTime = LocalTime.parse(lastVisitDateTime, timeFormatter);
            // take the later of the two times
            if (lastVisitDate.compareTo(currentDate) < 0 || gpsTime.isAfter(dbTime) || !gpsTime.isBefore(dbTime)) {
                endTime = currentDate + " " + gpsTime.toString();
            } else {
                endTime = lastVisitDate + " " + dbTime.toString();
            }
            // LocalTime.toString prints HH:mm when seconds are zero, so the seconds are appended
            // here.
            endTime = endTime + ":00";
        } catch (Exception e) {
            AppLogger.logException("getLastVisitDateTimeForCurrentRoutekey", e, RouteDayDetails.class.getSimpleName(), true);
        }
        return endTime;
    }

    public final void insertOrUpdateStartDayDetails() {
        LinkedHashMap<String, String> variables = new LinkedHashMap<>();
        try {
            try {
                variables.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                variables.put("\\?RoundStartGeoCodeX", this.startGeoCodeX);
                variables.put("\\?RoundStartGeoCodeY", this.startGeoCodeY);
                long rowCount = SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams("SELECT COUNT(*) AS recordCount FROM RtStartDay WHERE RouteKey = ?RouteKey ", variables);
                // An existing row gets a fresh start time and TransmitIndicator 0, while a new row
                // is written with TransmitIndicator 2.
                if (rowCount > 0) {
                    this.database.getXsdDbAdapter().executeInsertOrUpdate("UPDATE RtStartDay SET RouteStartDateTime = DATETIME('NOW', 'LOCALTIME'), RoundStartGeoCodeX = ?RoundStartGeoCodeX, RoundStartGeoCodeY = ?RoundStartGeoCodeY, TransmitIndicator = 0  WHERE RouteKey = ?RouteKey ", variables);
                } else {
                    this.database.getXsdDbAdapter().executeInsertOrUpdate("INSERT INTO RtStartDay (RouteKey,RouteStartDateTime,RoundStartGeoCodeX,RoundStartGeoCodeY,TransmitIndicator) VALUES (?RouteKey,DATETIME('NOW', 'LOCALTIME'),?RoundStartGeoCodeX,?RoundStartGeoCodeY,2)", variables);
                }
            } catch (Exception e) {
                AppLogger.logException("insertORupdateStartDayDetails", e, RouteDayDetails.class.getSimpleName(), true);
            }
        } finally {
            variables.clear();
        }
    }

    public final void updateEndDayDetails() {
        LinkedHashMap<String, String> variables = new LinkedHashMap<>();
        try {
            variables.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            variables.put("\\?RoundEndGeoCodeX", this.endGeoCodeX);
            variables.put("\\?RoundEndGeoCodeY", this.endGeoCodeY);
            // Stamps the current local time as end time for the current route only.
            this.database.getXsdDbAdapter().executeInsertOrUpdate("UPDATE RtStartDay SET RouteEndDateTime = DATETIME('NOW', 'LOCALTIME'), RoundEndGeoCodeX = ?RoundEndGeoCodeX, RoundEndGeoCodeY = ?RoundEndGeoCodeY, TransmitIndicator = 0  WHERE RouteKey = ?RouteKey ", variables);
        } catch (Exception e) {
            AppLogger.logException("updateEndDayDetails", e, RouteDayDetails.class.getSimpleName(), true);
        } finally {
            variables.clear();
        }
    }

    public final void clearEndDayDetails() {
        LinkedHashMap<String, String> variables = new LinkedHashMap<>();
        try {
            variables.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            // Reopens the current route's day by nulling its end time and end position.
            this.database.getXsdDbAdapter().executeInsertOrUpdate("UPDATE RtStartDay SET RouteEndDateTime = null, RoundEndGeoCodeX = null, RoundEndGeoCodeY = null, TransmitIndicator = 0  WHERE RouteKey = ?RouteKey ", variables);
        } catch (Exception e) {
            AppLogger.logException("updateEndDayDetailsNull", e, RouteDayDetails.class.getSimpleName(), true);
        } finally {
            variables.clear();
        }
    }

    public final void updateRouteEndDateTime(int p_routeKey) {
        SyncState state = this.database;
        LinkedHashMap<String, String> variables = new LinkedHashMap<>();
        try {
            this.lastVisitDateTime = getLastVisitDateTime();
            // An empty string means the end time could not be built, so nothing is written.
            if (!this.lastVisitDateTime.isEmpty()) {
                variables.put("\\?RouteKey", String.valueOf(p_routeKey));
                // Wrapped in single quotes so the date lands as a string literal, unlike the
                // numeric values beside it.
                variables.put("\\?RouteEndDateTime", "'" + this.lastVisitDateTime + "'");
                variables.put("\\?RoundEndGeoCodeX", String.valueOf(state.longitude));
                variables.put("\\?RoundEndGeoCodeY", String.valueOf(state.latitude));
                // Closes every route except p_routeKey that has started but not ended, using
                // longitude as X and latitude as Y from the shared state.
                state.getXsdDbAdapter().executeInsertOrUpdate("UPDATE RtStartDay SET RouteEndDateTime = ?RouteEndDateTime,RoundEndGeoCodeX = ?RoundEndGeoCodeX, RoundEndGeoCodeY = ?RoundEndGeoCodeY  WHERE RouteKey != ?RouteKey AND RouteEndDateTime IS NULL AND RouteStartDateTime IS NOT NULL ", variables);
            }
        } catch (Exception e) {
            AppLogger.logException("updateRouteEndDateTime", e, RouteDayDetails.class.getSimpleName(), true);
        } finally {
            variables.clear();
        }
    }
}
