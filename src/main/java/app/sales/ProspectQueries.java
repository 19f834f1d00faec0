/*
 * Static query helpers for the prospect and route tables, all run through the database adapter
 * held by the SyncState singleton. Read methods return a Cursor, or null when the query throws;
 * the exception is logged or reported rather than rethrown. The two upload-path queries pick rows
 * whose FileUploadStatus is 0. updateProspectColumn sets that status to 2, so an updated row drops
 * out of those queries.
 */
package app.sales;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.util.CommonUtils;
import app.util.SyncState;
import app.model2.ListRowHolder;

public final class ProspectQueries {
    public static String blank = "";
    /** The visit key of the survey of the prospect being added (AddNewProspectActivity.startProspectSurvey). */
    public static String prospectVisitKey = "";

    /**
     * Returns Customer details of Geocodes and Sequence for A particular day
     * @param sequenceWeek Sequence week
     * @param sequenceDay Sequence day
     * @return Cursor of geo codes and Sequence of customers
     */
    public static Cursor getDaysBeatCustomers(int sequenceWeek, int sequenceDay) {
        Cursor cursor = null;
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // Keys carry an escaped question mark to match the ?SequenceWeek and ?SequenceDay
            // placeholders in the query text.
            params.put("\\?SequenceWeek", Integer.toString(sequenceWeek));
            params.put("\\?SequenceDay", Integer.toString(sequenceDay));
            // Customers are kept only when both geocodes are non-zero, and rows come back in route
            // sequence order. The join to RptCustomerInformation adds no selected columns.
            String qry = "SELECT A.CustomerID AS CustomerID ,COALESCE(B.GeoCodeX, 0) AS GeoCodeX, COALESCE(B.GeoCodeY, 0) AS GeoCodeY FROM RtRouteSequence AS A INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID LEFT OUTER JOIN RptCustomerInformation AS C ON A.CustomerID = C.CustomerID WHERE A.SequenceWeek = ?SequenceWeek AND A.SequenceDay = ?SequenceDay AND B.GeoCodeX <> 0 AND B.GeoCodeY <> 0 ORDER BY A.SequenceNumber";
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(qry, params);
        } catch (Exception ex) {
            AppLogger.logException("getCurrentDaysBeat", ex, ProspectQueries.class.getSimpleName(), true);
        }
        // Stays null if building or running the query threw.
        return cursor;
    }

    public static Cursor getProspectDocumentPaths(Context context) {
        Cursor cursor = null;
        try {
            // Rows qualify only when they are new, have a non-empty document URL and still have
            // FileUploadStatus 0.
            String qry = "SELECT * FROM RtProspectDetails WHERE OutletDocumentURL IS NOT NULL AND OutletDocumentURL != '' AND IsNew = 1 AND FileUploadStatus = 0";
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(qry);
        } catch (Exception ex) {
            ErrorReporter.reportException(context, "getProspectAddImagePaths", ex, true);
        }
        return cursor;
    }
    public static Cursor getProspectPhotoPaths(Context context) {
        Cursor cursor = null;
        try {
            // Same filter as the document query, applied to the photo URL instead.
            String qry = "SELECT * FROM RtProspectDetails WHERE OutletPhotoURL IS NOT NULL AND OutletPhotoURL != '' AND IsNew = 1 AND FileUploadStatus = 0";
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(qry);
        } catch (Exception ex) {
            ErrorReporter.reportException(context, "getProspectAddImagePaths", ex, true);
        }
        return cursor;
    }
    /**
     * The caller must supply the full clause, including the WHERE keyword, because the placeholder
     * follows the table name directly; an empty clause selects every prospect row.
     */
    public static Cursor getProspectCustomerDetails(String whereClause) {
        Cursor cursor = null;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            params.put("\\?WHERECLAUSE", whereClause);
            String qry = "SELECT ProspectID, CustomerName, IDNumber, GeoCodeX, GeoCodeY, HierarchyCode, AreaType, Address1, Address2, Address3, Address4, DateofBirth, City, State, Zip, CategoryCode1, CategoryCode2, Email, ContactPerson, Phone, Fax, IsNew FROM RtProspectDetails ?WHERECLAUSE";
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(qry, params);
        } catch (Exception ex) {
            AppLogger.logException("getProspectCustomerDetails", ex, ProspectQueries.class.getSimpleName(), true);
        }
        return cursor;
    }
    /**
     * Both geocodes from CustomerState are always written. Each row adds a column named by its
     * headerText with the trimmed, cleaned value. If two rows share a header, the later value
     * replaces the earlier one in the ContentValues.
     */
    public static void updateNewProspect(ArrayList<ListRowHolder> newProspectData, String prospectId) {
        ContentValues cv;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        try {
            cv = new ContentValues();

            cv.put("GeoCodeX", CustomerState.geoCodeX);
            cv.put("GeoCodeY", CustomerState.geoCodeY);
            for (ListRowHolder rowHolder : newProspectData) {
                // Rows without a header have no column to map to.
                if (rowHolder.headerText.equals("")) {
                    continue;
                }
                String fieldValue = CommonUtils.getControlValue(rowHolder);
                // Blank values are skipped, so the stored column keeps its old value. For example,
                // a value of "  " leaves the column untouched.
                if (fieldValue.trim().equals("")) {
                    continue;
                }
                fieldValue = fieldValue.trim();
                fieldValue = CommonUtils.replaceInvalidChars(fieldValue);
                cv.put(rowHolder.headerText, fieldValue);
            }

            // Quotes are doubled so the id cannot break out of the SQL literal
            SyncState.getInstance().getXsdDbAdapter().updateData(cv, "RtProspectDetails", "ProspectID = '" + String.valueOf(prospectId).replace("'", "''") + "'", null);
        } catch (Exception ex) {
            AppLogger.logException("updateNewProspect", ex, ProspectQueries.class.getSimpleName(), true);
        } finally {
            params.clear();
        }
    }
    /**
     * updateColumn is placed into the SQL as a column name without quoting, so it must be a real
     * RtProspectDetails column. The row is matched on route key, prospect id and visit key
     * together.
     */
    public static void updateProspectColumn(Context context, int RouteKey, int VisitKey, String ProspectID, String updateValue, String updateColumn) {
        try {
            String query;
                // Quotes in values are doubled so they cannot break out of the SQL literals
                query = "UPDATE RtProspectDetails set " + updateColumn + " = '" + String.valueOf(updateValue).replace("'", "''") + "', FileUploadStatus = 2" +
                        " WHERE RouteKey=" + RouteKey + " AND ProspectID='" + String.valueOf(ProspectID).replace("'", "''") + "' AND VisitKey=" + VisitKey;
            SyncState.getInstance().getXsdDbAdapter().executeNonQuery(query);

        } catch (Exception ex) {
            // Failures are reported with the caller's context and are not rethrown, so callers
            // cannot tell whether the update ran.
            ErrorReporter.reportException(context, "updateRtProspectDetails", ex, true);
        }

    }



}
