/*
 * Reads and writes the asset verification, route customer, customer hierarchy and sales history
 * tables through the shared SyncState adapter, building each SQL statement as a string. Asset
 * scans go through saveAssetVerification, which first asks hasAssetVerification whether the
 * current route and visit already hold a row, then inserts or updates; getAssetList and
 * getScannedCount read those rows back. Route key, visit key, customer and division come from
 * static fields of other classes, so those must be set before these methods run. Exceptions inside
 * the data methods are logged through AppLogger and end as null, false, 0, "0", an empty string or
 * a skipped write, never rethrown.
 */
package app.sales;

import android.database.Cursor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.logging.AppLogger;
import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;

public final class RouteRepository {

    // Providing access to the database
    public SyncState database;

    /**
     * Every option value, the default included, stores the same SyncState.getInstance() result, so
     * the argument does not change the constructed object.
     */
    public RouteRepository(int option) {
        switch (option){
            case 0:
                this.database = SyncState.getInstance();
                break;

            case 1:
                database = SyncState.getInstance();
                break;

            case 2:
                this.database = SyncState.getInstance();
                break;

            case 3:
               database = SyncState.getInstance();
                break;

            default:
                database = SyncState.getInstance();
        }
    }



    /**
     * Writes one RtAssetVerification row from the "Asset" entry of hashMap, keyed by the current
     * route and visit; index chooses which columns an existing row gets. For example, index 3 on
     * an asset already present builds UPDATE RtAssetVerification SET RouteRemark = '...', ScanDate
     * = <now> WHERE AssetID = ... AND RouteKey = ... AND VisitKey = ... AND CustomerID = ... AND
     * ProcessIdentifier = ..., while a first scan inserts every column at once.
     */
    public final void saveAssetVerification(int index, HashMap<String, Map<String, String>> hashMap) {
        String query;

        try {

            // A missing "Asset" entry leaves assetDetails null, so the first get below throws into
            // the catch and nothing is written.
            Map assetDetails = hashMap.get("Asset");

            String assetId =  (String)assetDetails.get("AssetID");
            String customerId = (String) assetDetails.get("CustomerID");
            String processIdentifier = (String) assetDetails.get("ProcessIdentifier");
            String barcode = (String) assetDetails.get("Barcode");

            // With index 1 the check matches by Barcode rather than AssetID, as the index 1 update
            // below also does.
            if (!this.hasAssetVerification(index, assetId, customerId,  processIdentifier,barcode)) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("INSERT INTO RtAssetVerification ( RouteKey, VisitKey, AssetID, CustomerID, IsVerified, ScanDate, RouteRemark, ProcessIdentifier, Barcode, AssetPhotoPath ) VALUES (");
                stringBuilder.append(Integer.toString(app.promotion.RouteRepository.routeKey));
                stringBuilder.append(", ");
                stringBuilder.append(Integer.toString(VisitSession.visitKey));
                stringBuilder.append(",");
                stringBuilder.append(CommonUtils.toSqlString((String) assetDetails.get("AssetID")));
                stringBuilder.append(", ");
                stringBuilder.append(CommonUtils.toSqlString((String) assetDetails.get("CustomerID")));
                stringBuilder.append(", ");
                stringBuilder.append(CommonUtils.toSqlString((String) assetDetails.get("IsVerified")));
                stringBuilder.append(", ");
                // ScanDate is stamped with the current date and time in the pattern shown, the
                // same text form the updates write and getAssetList compares through julianday.
                stringBuilder.append(CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss")));
                stringBuilder.append(", ");
                stringBuilder.append(CommonUtils.toSqlString((String) assetDetails.get("RouteRemark")));
                stringBuilder.append(", ");
                stringBuilder.append(CommonUtils.toSqlString((String) assetDetails.get("ProcessIdentifier")));
                stringBuilder.append(", ");
                stringBuilder.append(CommonUtils.toSqlString((String) assetDetails.get("Barcode")));
                stringBuilder.append(",");
                stringBuilder.append(CommonUtils.toSqlString((String) assetDetails.get("AssetPhotoPath")));
                stringBuilder.append(")");
                query = stringBuilder.toString();
            }else {

                String setClause = "";

                // Indexes 0 and 1 rewrite the scan result (barcode, verified flag, remark), 2 only
                // the photo path and 3 only the remark; every value passes through
                // escapeSqlLiteral before it is quoted.
                if(index == 0 || index == 1) {
                    //Asset Scan Update
                    StringBuilder stringBuilder = new StringBuilder();

                    stringBuilder.append("Barcode = '");
                    stringBuilder.append(escapeSqlLiteral((String) assetDetails.get("Barcode")));
                    stringBuilder.append("'");

                    stringBuilder.append(",IsVerified = '");
                    stringBuilder.append(escapeSqlLiteral((String) assetDetails.get("IsVerified")));
                    stringBuilder.append("'");

                    stringBuilder.append(",RouteRemark = '");
                    stringBuilder.append(escapeSqlLiteral((String) assetDetails.get("RouteRemark")));
                    stringBuilder.append("'");

                    setClause = stringBuilder.toString();
                }else if(index ==2 ) {
                    StringBuilder stringBuilder = new StringBuilder();

                    stringBuilder.append("AssetPhotoPath = '");
                    stringBuilder.append(escapeSqlLiteral((String) assetDetails.get("AssetPhotoPath")));
                    stringBuilder.append("'");

                    setClause = stringBuilder.toString();
                }else if(index == 3) {
                    StringBuilder stringBuilder = new StringBuilder();

                    stringBuilder.append("RouteRemark = '");
                    stringBuilder.append(escapeSqlLiteral((String) assetDetails.get("RouteRemark")));
                    stringBuilder.append("'");

                    setClause = stringBuilder.toString();
                }

                StringBuilder stringBuilder2;
                // Index 1 finds the row by Barcode without AssetID, matching how
                // hasAssetVerification found it; the CustomerID here comes from
                // CustomerRepository.customerId, not from the map.
                if (index == 1) {
                    stringBuilder2 = new StringBuilder();
                    stringBuilder2.append("UPDATE RtAssetVerification SET ");
                    stringBuilder2.append(setClause);
                    stringBuilder2.append(", ScanDate = ");
                    stringBuilder2.append(CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss")));
                    stringBuilder2.append(" WHERE RouteKey = ");
                    stringBuilder2.append(app.promotion.RouteRepository.routeKey);
                    stringBuilder2.append(" AND  VisitKey = ");
                    stringBuilder2.append(VisitSession.visitKey);
                    stringBuilder2.append(" AND CustomerID = ");
                    stringBuilder2.append(CustomerRepository.customerId);
                    stringBuilder2.append(" AND ProcessIdentifier = ");
                    stringBuilder2.append(CommonUtils.toSqlString((String) assetDetails.get("ProcessIdentifier")));
                    stringBuilder2.append(" AND Barcode = '");
                    stringBuilder2.append(escapeSqlLiteral((String) assetDetails.get("Barcode")));
                    stringBuilder2.append("'");
                    query = stringBuilder2.toString();
                } else {
                    // Every other index finds the row by AssetID. Both update forms also reset
                    // ScanDate to now, which restarts the validityDays window that getAssetList
                    // checks.
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append("UPDATE RtAssetVerification SET ");
                    stringBuilder3.append(setClause);
                    stringBuilder3.append(", ScanDate = ");
                    stringBuilder3.append(CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss")));
                    stringBuilder3.append(" WHERE AssetID =  ");
                    stringBuilder3.append(CommonUtils.toSqlString((String) assetDetails.get("AssetID")));
                    stringBuilder3.append(" AND RouteKey = ");
                    stringBuilder3.append(app.promotion.RouteRepository.routeKey);
                    stringBuilder3.append(" AND  VisitKey = ");
                    stringBuilder3.append(VisitSession.visitKey);
                    stringBuilder3.append(" AND CustomerID = ");
                    stringBuilder3.append(CustomerRepository.customerId);
                    stringBuilder3.append(" AND ProcessIdentifier = ");
                    stringBuilder3.append(CommonUtils.toSqlString((String) assetDetails.get("ProcessIdentifier")));
                    query = stringBuilder3.toString();
                }
            }
            // Runs whichever INSERT or UPDATE was built; an error from it lands in the catch below
            // and is only logged.
            database.getXsdDbAdapter().executeNonQuery(query);
        } catch (Exception e) {
            AppLogger.logException("assetVerification", e, RouteRepository.class.getSimpleName(), true);
        }
    }

    /**
     * Returns one row per asset of the customer whose division is the current one or null, joined
     * with verification data and the model, make and type descriptions; the caller owns the cursor
     * and must close it. Left outer joins keep assets with no verification, reporting IsVerified 0
     * and an empty AssetPhotoPath. Returns null when the query throws.
     */
    public final Cursor getAssetList(int customerId, int processIdentifier) {
        String sql = null;
        Cursor cursor;

        // Refetches the shared instance into the field before querying.
        database = SyncState.getInstance();
        try {

            // With scanAllCabinetFlag 8 and a positive validityDays, a verified scan from any
            // route or visit still counts while it is no older than validityDays days: with
            // validityDays 7, a scan 3.5 days old qualifies and one 8 days old does not. Rows are
            // grouped per asset and customer, and SQLite fills the bare columns of a single MAX()
            // query from the row holding the latest ScanDate.
            if (CustomerSalesStats.scanAllCabinetFlag == 8
                    && AppConfig.validityDays > 0) {
                sql = "SELECT DISTINCT A.AssetID, "
                        + " A.AssetCode, A.AssetDescription, A.SerialNo, A.EANNo, A.CustomerID, A.AssetImage, "
                        + "A.PurchaseDate, "
                        + " A.PurchaseValue, "
                        + "AMAX.RouteRemark,"
                        + "COALESCE(AMAX.IsVerified, 0) AS IsVerified"
                        + ", A.IsModified, A.Width, A.Height, A.Depth, A.Branding, A.Capacity, "
                        + " C.Description AS Model, D.Description AS Make, E.Description AS AssetType,COALESCE(AMAX.AssetPhotoPath,'') "
                        + "As AssetPhotoPath, AMAX.ProcessIdentifier "
                        + "FROM RtAssetDetails AS A "
                        + "LEFT OUTER JOIN (SELECT MAX(ScanDate) AS MaxDate,"
                        + "RouteRemark,ProcessIdentifier, IsVerified, AssetPhotoPath, "
                        + "AssetID, CustomerID "
                        + "FROM RtAssetVerification "
                        + "WHERE  ProcessIdentifier = " + processIdentifier + " "
                        + " AND ScanDate IS NOT NULL AND julianday('now') - julianday(ScanDate) <= " + AppConfig.validityDays
                        + " AND IsVerified = 1 "
                        + "GROUP BY AssetID, CustomerID)  AS  AMAX ON AMAX.AssetID = A.AssetID "
                        + "AND AMAX.CustomerID  = A.CustomerID  "
                        + "LEFT OUTER JOIN RtListSelection C ON A.ModelID=C.ListIDCode "
                        + "LEFT OUTER JOIN RtListSelection D ON A.MakeID=D.ListIDCode "
                        + "LEFT OUTER JOIN RtListSelection E ON A.AssetType=E.ListIDCode "
                        + "WHERE A.CustomerID = " + customerId + "  AND "
                        + "(A.DivisionID =  " + DivisionSettings.divisionId + " "
                        + "OR A.DivisionID IS NULL) ";


            } else {

                // Otherwise only rows written for this exact route, visit and process are joined,
                // so an asset scanned only on another visit shows IsVerified 0 here.
                sql = "SELECT A.AssetID, A.AssetCode, A.AssetDescription, A.SerialNo, A.EANNo, A.CustomerID, A.AssetImage, "
                        + "B.ScanDate, "
                        + "A.PurchaseDate, "
                        + " A.PurchaseValue, "
                        + "B.RouteRemark,"
                        + " COALESCE(B.IsVerified, 0) AS IsVerified"
                        + ", A.IsModified, A.Width, A.Height, A.Depth, A.Branding, A.Capacity, "
                        + " C.Description AS Model, D.Description AS Make, "
                        + "E.Description AS AssetType, COALESCE(B.AssetPhotoPath,'') As AssetPhotoPath, "
                        + "B.ProcessIdentifier FROM RtAssetDetails AS A  "
                        + "LEFT OUTER JOIN RtAssetVerification AS B ON A.AssetID = B.AssetID AND B.RouteKey = "
                        + app.promotion.RouteRepository.routeKey + " AND B.VisitKey = "
                        + VisitSession.visitKey + " AND B.ProcessIdentifier = " + processIdentifier + " "
                        + "LEFT OUTER JOIN RtListSelection C ON A.ModelID=C.ListIDCode "
                        + "LEFT OUTER JOIN RtListSelection D ON A.MakeID=D.ListIDCode  "
                        + "LEFT OUTER JOIN RtListSelection E ON A.AssetType=E.ListIDCode "
                        + "WHERE A.CustomerID = " + customerId
                        + " AND (A.DivisionID = " + DivisionSettings.divisionId + " "
                        + "OR A.DivisionID IS NULL)";
            }

            if (sql == null) {
                return null;
            }
            if (sql.equals("")) {
                return null;
            }
            cursor = database.getXsdDbAdapter().getRecordsByQuery(sql);

            return cursor;
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "AssetTrackingActivity", true);
            return null;
        }
    }

    /**
     * Picks the customer list query from AppConfig.routeFilter: ROUTE_ALL or ROUTE_NONE in any
     * letter case use a named query filled through replaceTokens, a filter containing
     * ROUTE_SEQUENCE uses the week and day sequence with invoice totals, and anything else filters
     * by beat or by week and day. Returns null after logging when any step throws, a null
     * routeFilter included.
     */
    public final Cursor getCustomersForRoute(byte weekNum, byte dayNumber, int beatId) {
        Cursor cursor;
        String sql = null;
        HashMap<String,String> map = new HashMap<String,String>();
        try {
            // Only the named query uses these tokens; the inline queries below concatenate the
            // same values directly.
            map.put("\\?WeekNo", String.valueOf(weekNum));
            map.put("\\?DayNo", String.valueOf(dayNumber));
            map.put("\\?RouteNumber", Integer.toString(app.promotion.RouteRepository.routeNumber));

            if ((AppConfig.routeFilter.equalsIgnoreCase(AppConstants.ROUTE_ALL)) || (AppConfig.routeFilter.equalsIgnoreCase(AppConstants.ROUTE_NONE))) {
                sql = SalesDbAdapter.replaceTokens("clsOutletBalanceReport_GetCustomerDetails_V1",map);
            } else {
                if (AppConfig.routeFilter.contains(AppConstants.ROUTE_SEQUENCE)) {
                    // Pending invoices are left-joined and summed per customer, so a customer with
                    // no invoices still appears with zero amounts; rows follow the visit sequence.
                    sql = "SELECT DISTINCT B.CustomerID, "
                            + "B.CustomerCode, B.CustomerName, COALESCE(B.CustomerNameA,'') AS CustomerNameA, COALESCE(B.Address1,'') AS Address1, "
                            + "SUM(COALESCE(C.BalanceAmount,0)) AS BalanceAmount, " +
                            "COALESCE(C.InvoiceDate, '') AS InvoiceDate " +
                            ", SUM(COALESCE(C.TotalInvoiceAmount,0)) AS TotalInvoiceAmount " +
                            ", C.InvoicePrefix "
                            +"FROM RtRouteSequence AS A "
                            + "INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID "
                            + "LEFT OUTER JOIN RtPendingInvoice C ON A.CustomerID = C.CustomerID "
                            + "WHERE A.SequenceWeek = "
                            + String.valueOf(weekNum) +
                            " AND A.SequenceDay = " + String.valueOf(dayNumber) + " "
                            + "GROUP BY B.CustomerID "
                            + "ORDER BY A.SequenceNumber";
                } else {
                    // Both 0 and -1 fall back to the week and day filter; any other beatId ignores
                    // weekNum and dayNumber.
                    if (beatId != -1 && beatId != 0) {
                        sql = " SELECT DISTINCT B.CustomerID, "
                                + "B.CustomerCode, B.CustomerName, COALESCE(B.CustomerNameA,'') AS CustomerNameA, COALESCE(B.Address1,'') AS Address1, "
                                + "SUM(COALESCE(C.BalanceAmount,0)) AS BalanceAmount, COALESCE(C.InvoiceDate, '') AS InvoiceDate "
                                + "FROM RtRouteSequence AS A "
                                + "INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID "
                                + "LEFT OUTER JOIN RtPendingInvoice C ON A.CustomerID = C.CustomerID  "
                                + "WHERE  A.BeatID = " + beatId;

                    } else {
                        sql = " SELECT DISTINCT B.CustomerID, "
                                + "B.CustomerCode, B.CustomerName, COALESCE(B.CustomerNameA,'') AS CustomerNameA, COALESCE(B.Address1,'') AS Address1, "
                                + "SUM(COALESCE(C.BalanceAmount,0)) AS BalanceAmount, COALESCE(C.InvoiceDate, '') AS InvoiceDate "
                                + "FROM RtRouteSequence AS A "
                                + "INNER JOIN RtCustomer AS B ON A.CustomerID = B.CustomerID "
                                + "LEFT OUTER JOIN RtPendingInvoice C ON A.CustomerID = C.CustomerID  "
                                + "WHERE  A.SequenceWeek = " + weekNum
                                + "  AND A.SequenceDay =  " + dayNumber;
                    }

                    // Beat and week-day queries share this tail, so each returns one row per
                    // customer in sequence order.
                    sql += " GROUP BY B.CustomerID "
                            + " ORDER BY A.SequenceNumber";
                }
            }
            cursor = database.getXsdDbAdapter().getRecordsByQuery(sql);
        } catch (Exception e) {
            AppLogger.logException("getCustomerDetails", e, RouteRepository.class.getSimpleName(), true);
            cursor = null;
        }
        return cursor;
    }

    /**
     * Counts the RtRouteSequence rows naming the customer and returns the count as text; any
     * exception yields "0".
     */
    public final String getCustomerFrequency(int customerId) {
        String sql;
        LinkedHashMap<String,String> sqlParams = new LinkedHashMap<String, String>();
        try {
            try {

                sqlParams.put("\\?CustomerID", Integer.toString(customerId));
                sql = SalesDbAdapter.replaceTokens("SELECT COUNT(CustomerID) AS Frequency FROM RtRouteSequence WHERE CustomerID = ?CustomerID GROUP BY CustomerID", sqlParams);
                if (sql == null) {
                    return "0";
                }
                if (sql.equals("")) {
                    return "0";
                }
                return database.getXsdDbAdapter().executeScalarString(sql);
            } catch (Exception e) {
                AppLogger.logException("getCustomerFrequency", e, RouteRepository.class.getSimpleName(), true);

            }

            return "0";
        } finally {
            // Clears the local map on every exit path, the early returns included.
            sqlParams.clear();
        }
    }

    /**
     * Looks up the parent of hierarchyCode at AppConfig.hierarchyLevel in xdCustomerHierarchy. A
     * null parent becomes an empty string through COALESCE, and no matching row or any exception
     * also gives an empty string.
     */
    public final String getOutletType(String hierarchyCode) {
        try {
            String sql = "Select " + "COALESCE(Parent_Hierarchy_Code,'') AS Parent_Hierarchy_Code from xdCustomerHierarchy where Hierarchy_Code='" + escapeSqlLiteral(hierarchyCode) + "' and Hierarchy_Level='" + AppConfig.hierarchyLevel + "'";

            Cursor records = database.getXsdDbAdapter().getRecordsByQuery(sql);
            try {
                if (records != null && records.moveToFirst()) {
                    return records.getString(0);
                }
            } finally {
                // Closes the cursor even when the first row is returned from inside the try.
                if (records != null && !records.isClosed()) {
                    records.close();
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getOutletType", e, RouteRepository.class.getSimpleName(), true);
        }

        return "";
    }

    /**
     * Pivots RtCustomerSalesHistory into one row per TargetName, with the L3M and MTD
     * SalesAchieved values in separate columns; a period missing for a target leaves its column
     * null. Returns null on failure, and the caller must close a returned cursor.
     */
    public final Cursor getPayoutDetails(int customerId) {

        Cursor cursor = null;
        try {
            String sql = "SELECT DISTINCT PeriodName,PeriodNameA,TargetName,TargetNameA,MAX(CASE " +
                    "WHEN PeriodName = 'L3M' THEN SalesAchieved END) AS L3M,MAX(CASE WHEN PeriodName " +
                    "= 'MTD' THEN SalesAchieved END) AS MTD " +
                    " FROM RtCustomerSalesHistory  WHERE  CustomerID = "+ customerId
                    + " GROUP BY TargetName";
            cursor = database.getXsdDbAdapter().getRecordsByQuery(sql);

        } catch (Exception e) {
            AppLogger.logException("getPayoutDetails", e, RouteRepository.class.getSimpleName(), true);
        }
        return cursor;
    }

    /**
     * Counts verification rows for the process and the current CustomerRepository.customerId that
     * are verified or carry a photo path, across every route and visit, since no route or visit
     * key is filtered. The long result is narrowed to int, and any failure yields 0.
     */
    public final int getScannedCount(int processIdentifier) {
        try {
            long count;
            String sql;
            try {

                LinkedHashMap<String,String> sqlParams = new LinkedHashMap<String,String>();
                sqlParams.put("\\?ProcessIdentifier", String.valueOf(processIdentifier));
                sqlParams.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
                sql = "SELECT COUNT(*) AS Count FROM RtAssetVerification " +
                        "WHERE (IsVerified = 1 OR AssetPhotoPath IS NOT NULL) " +
                        "AND ProcessIdentifier = ?ProcessIdentifier  " +
                        "AND CustomerID = ?CustomerID";
                count = database.getXsdDbAdapter().executeScalarLongWithParams(sql, sqlParams);

            } catch (Exception e) {
                AppLogger.logException("getScannedCount", e, RouteRepository.class.getSimpleName(), true);
                return 0;
            }


            return (int)count;

        } catch (Throwable ignored) {
            // any other failure is reported as nothing scanned
        }
        return 0;
    }


    /**
     * Reports whether the current route and visit already hold a row for this asset. Index 1 looks
     * it up by the barcode argument as Barcode, and every other index by the assetId argument as
     * AssetID.
     */
    public final boolean hasAssetVerification(int index, String assetId,String customerId,String processIdentifier,String barcode) {
        Boolean found;
        Cursor cursor = null;
        try {
            String sql;
            if (index == 1) {

                StringBuilder sb = new StringBuilder();
                sb.append("SELECT Count(*) AS CountValues FROM RtAssetVerification WHERE ");
                sb.append("Barcode = '");
                sb.append(escapeSqlLiteral(barcode));
                sb.append("'");

                sb.append(" AND RouteKey = ");
                sb.append(app.promotion.RouteRepository.routeKey);

                sb.append(" AND VisitKey = ");
                sb.append(VisitSession.visitKey);

                sb.append(" AND ProcessIdentifier = ");
                sb.append(CommonUtils.toSqlString(processIdentifier));

                sb.append(" AND CustomerID = ");
                sb.append(CommonUtils.toSqlString(customerId));

                sql = sb.toString();
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append("SELECT Count(*) AS CountValues FROM RtAssetVerification WHERE AssetID = ");
                sb2.append(CommonUtils.toSqlString(assetId));
                sb2.append(" AND RouteKey = ");
                sb2.append(app.promotion.RouteRepository.routeKey);
                sb2.append(" AND VisitKey = ");
                sb2.append(VisitSession.visitKey);

                sb2.append(" AND ProcessIdentifier = ");
                sb2.append(CommonUtils.toSqlString(processIdentifier));

                sb2.append(" AND CustomerID = ");
                sb2.append(CommonUtils.toSqlString(customerId));

                sql = sb2.toString();
            }

            cursor = database.getXsdDbAdapter().getRecordsByQuery(sql);
            // Reads the count by column name; a null cursor, an empty result or a count of 0 all
            // give false, and the finally block closes the cursor on every path.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("CountValues")) > 0) {
                found = true;
            } else {
                found = false;
            }

        } catch (Exception e) {
            // Any exception reports the row as absent, so saveAssetVerification then inserts
            // instead of updating.
            AppLogger.logException("getAssetByCustID", e, RouteRepository.class.getSimpleName(), true);
            found = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return found;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal; null stays "null" as before
    private static String escapeSqlLiteral(String value) {
        // For example, it's becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }
}
