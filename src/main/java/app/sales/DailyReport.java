/*
 * Computes the route-level KPIs of a daily sales report from local SQLite tables and keeps each
 * one in a public field for a screen to read. loadDailyReport is the entry point: it fills the
 * fields in a fixed order, filling the ?SequenceWeek, ?SequenceDay and ?RouteKey placeholders from
 * its arguments and RouteRepository.routeKey, and it calls the other loaders and text builders
 * once the fields they read are set. When RouteSettings.param376 is 1, rows from SalesQueries
 * queries are added to several totals. Static helpers count and insert RtRouteTargetSummary rows.
 * Most failures are logged through AppLogger and swallowed, so a field keeps its earlier value
 * when its step does not run.
 */
package app.sales;

import app.logging.AppLogger;
import android.content.ContentValues;
import android.database.Cursor;
import app.db2.DbCommon;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every field starts at zero, "0" or "0/0", so a screen that reads the object before
 * loadDailyReport runs, or after a step fails, shows zeros rather than null.
 */
public final class DailyReport {
    /**
     * Sum of the route's RtARDetail rows with AmountPaid below zero, so it is zero or negative.
     */
    public double arRefunds = 0.0d;
    /**
     * Set to visitedCount + skusInCase near the end of loadDailyReport and used as the denominator
     * in skuCaseText; if the order of those steps changes, the ratio uses a stale value.
     */
    public double casesTotal = 0.0d;
    /**
     * Amount of the "C" row from loadCollectionDetails; the "D" row goes to cashAmount and the "P"
     * row to pdcAmount.
     */
    public double chequeAmount = 0.0d;
    public double creditSales = 0.0d;
    public double debitSales = 0.0d;
    /**
     * Balance of RtCstEmptiesTrnHeader rows of type 3; netCollection adds it, while
     * emptiesReturned (type 4) is subtracted.
     */
    public double emptiesOut = 0.0d;
    public double emptiesReturned = 0.0d;
    /**
     * Reset to zero and then accumulated in loadDailyReport, one distinct-item count per grouped
     * transaction, so it is a sum of per-transaction counts rather than a distinct count over the
     * whole route.
     */
    public double freeGoodsCount;
    public int orderedOutletCount = 0;
    public double pdcAmount = 0.0d;
    public double salesOrderQuantity = 0.0d;
    /**
     * Holds the number of distinct customers served out of plan (InRoutePlan = 0 on another week
     * or day) who have a non-void sales transaction; it is the numerator in skuCaseText and part
     * of casesTotal.
     */
    public double skusInCase = 0.0d;
    public double totalRouteCustomers = 0.0d;
    public double totalSkuQuantity = 0.0d;
    public double travelDistance = 0.0d;
    public double visitedCount = 0.0d;
    /**
     * Text of the form visited/planned, for example "12/20" when 12 in-plan customers have an
     * op-control row and 20 active customers are planned today.
     */
    public String outletCount = "0/0";
    public double salesOrderCount = 0.0d;
    public double totalSku = 0.0d;
    /**
     * totalSku divided by salesOrderCount, for example 30 / 12 = 2.5; zero when there are no
     * orders.
     */
    public double skuPerOrder = 0.0d;
    public double collectionAmount = 0.0d;
    public double visitPercent = 0.0d;
    public double netOffTotal = 0.0d;
    public double totalFreeGoods = 0.0d;
    public double promotionAmount = 0.0d;
    /**
     * Kept as the string returned by the scalar query, not parsed, so its format is whatever the
     * adapter returns.
     */
    public String posmCount = "";
    public double cashAmount = 0.0d;
    public double collectionTotal = 0.0d;
    public double notVisitedCount = 0.0d;
    public double freeGoodsIssued = 0.0d;
    public double totalCalls = 0.0d;
    public double activeCustomers = 0.0d;
    public double outOfPlanCalls = 0.0d;
    /**
     * collectionTotal + emptiesOut - emptiesReturned; for example 500 + 40 - 15 = 525.
     */
    public double netCollection = 0.0d;
    /**
     * Stays "0" when no customer has an op-control row, otherwise an HH:mm:ss string built in
     * loadDailyReport.
     */
    public String avgVisitTime = "0";
    public String skuVisitPercent = "0";
    public String visitedCallsText = "0/0";
    /**
     * Two-element array replaced as a whole by the DbCommon result, so readers keep whatever array
     * that call returns.
     */
    public double[] outstandingValueAndCount = {0.0d, 0.0d};
    public String routeCode = "0";
    public String plannedVisitPercent = "0";
    /**
     * Holds the text of geoComplianceText, such as "4/8(...%)", not a ratio of visits.
     */
    public String visitedRatio = "0";
    public String geoCompliance = "0";
    /**
     * Holds the text of skuCaseText, built from skusInCase and casesTotal.
     */
    public String skuCaseRatio = "0";
    /*
     * The further KPIs of the daily report screen (DailyReportActivity, by its FieldValueType keys);
     * but for timeInMarket and timeInOutlet, which the daily report sets, nothing computes them yet,
     * so they show 0.
     */
    public double totalDiscountValue = 0.0d;
    public double pjpCount = 0.0d;
    public double unplannedVisits = 0.0d;
    public double skusInCasesWithFreeGoods = 0.0d;
    public double freeGoodsSkuQuantity = 0.0d;
    public double cashSales = 0.0d;
    public double creditNoteAdjustment = 0.0d;
    public double freeGoodsQuantity = 0.0d;
    public double extraProductiveCalls = 0.0d;
    public double plannedVisits = 0.0d;
    public double godValue = 0.0d;
    public double rodValue = 0.0d;
    public double productiveCalls = 0.0d;
    public double volumeEc = 0.0d;
    public double cashCollection = 0.0d;
    public double unproductiveCalls = 0.0d;
    public double extraCalls = 0.0d;
    public double salesAmount = 0.0d;
    /**
     * This field and ecPerPjp keep "0" because loadDailyReport never assigns them.
     */
    public String strikeRate = "0";
    public String offRouteRate = "0";
    public String ccr = "0";
    public String timeInMarket = "0";
    public String timeInOutlet = "0";
    public String ecPerPjp = "0";
    /**
     * Every query of the instance methods goes through this shared SyncState and its
     * getXsdDbAdapter(); hasReports and insertData fetch the same singleton themselves because
     * they are static.
     */
    public final SyncState db = SyncState.getInstance();

    /**
     * Fills creditSales and debitSales from a single aggregate row over the route's non-void
     * type-1 headers; debit sales are taken net of NetOffAmount. loadDailyReport calls it after
     * the collection figures; a failure is logged and both fields keep their earlier values.
     */
    public final void loadSalesDetails() {
        Cursor cursor = null;
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            // Column values are looked up by their SQL aliases, so renaming an alias here breaks
            // the getColumnIndex calls below.
            cursor = this.db.getXsdDbAdapter().getRecordsWithParams("SELECT SUM(TotalCreditSales) AS TotalCreditSales, SUM(TotalDebitSales - NetOffAmount) AS TotalDebitSales FROM RtCstTrnHeader WHERE TransactionType = 1 AND VoidIndicator = 0 AND RouteKey = ?RouteKey", params);
            if (cursor != null && cursor.moveToFirst()) {
                this.creditSales = cursor.getDouble(cursor.getColumnIndex("TotalCreditSales"));
                this.debitSales = cursor.getDouble(cursor.getColumnIndex("TotalDebitSales"));
            }
        } catch (Exception e) {
            AppLogger.logException("getSalesDetails", e, DailyReport.class.getSimpleName(), true);
        } finally {
            // Closing in finally releases the cursor even when reading a column throws.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Reads one row per PaymentIndicator and stores each amount in the matching field, then totals
     * them in collectionTotal. A repeated indicator overwrites rather than adds, so the query is
     * expected to give one row per indicator. A null indicator throws, is logged, and leaves
     * collectionTotal unchanged.
     */
    public final void loadCollectionDetails() {
        Cursor cursor = null;
        try {
            cursor = this.db.getXsdDbAdapter().getRecordsByQuery(SalesQueries.paymentAmountByIndicatorQuery);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        String payType = cursor.getString(cursor.getColumnIndex("PaymentIndicator"));
                        // 65535 is the largest char value and marks "no known indicator"; such
                        // rows match no case below and are skipped.
                        char paymentKind = 65535;
                        // The hash code of a one-letter string is that letter's char code (67 for
                        // "C", 68 for "D", 80 for "P"), and equals() then confirms the match.
                        switch (payType.hashCode()) {
                            case 67:
                                if (payType.equals("C")) {
                                    paymentKind = 1;
                                    break;
                                }
                                break;
                            case 68:
                                if (payType.equals("D")) {
                                    paymentKind = 0;
                                    break;
                                }
                                break;
                            case 80:
                                if (payType.equals("P")) {
                                    paymentKind = 2;
                                    break;
                                }
                                break;
                        }
                        switch (paymentKind) {
                            case 0:
                                this.cashAmount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                                break;
                            case 1:
                                this.chequeAmount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                                break;
                            case 2:
                                this.pdcAmount = cursor.getDouble(cursor.getColumnIndex("Amount"));
                                break;
                        }
                    } while (cursor.moveToNext());
                }
                // Computed only when a cursor came back, so with no rows it is the sum of whatever
                // the three amounts held before.
                this.collectionTotal = this.cashAmount + this.chequeAmount + this.pdcAmount;
            }
        } catch (Exception e) {
            AppLogger.logException("getCollectionDetails", e, DailyReport.class.getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Sums the route's sold quantity over non-void sales and order lines with positive quantity,
     * leaving out free goods. The summed column is picked by AppSettings.defaultUomFlag:
     * ItemQuantity when the flag is 0, DefaultUOMQuantity otherwise. COALESCE makes the result 0
     * when no line matches, and any failure also returns 0.
     */
    public final double getSalesOrderQuantity() {
        double quantity = 0.0d;
        Cursor cursor = null;
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // ?SumType is replaced by a column name rather than a value, so it is inserted into
            // the SQL as an identifier.
            params.put("\\?SumType", AppSettings.defaultUomFlag == 0.0f ? "ItemQuantity" : "DefaultUOMQuantity");
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            cursor = this.db.getXsdDbAdapter().getRecordsWithParams("SELECT COALESCE(SUM(CTD.?SumType),0) AS TLSD FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE (CTH.TransactionType IN (1,2)) AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 0) AND CTH.RouteKey= ?RouteKey ", params);
            if (cursor != null && cursor.moveToFirst()) {
                quantity = cursor.getDouble(cursor.getColumnIndex("TLSD"));
            }
        } catch (Exception e) {
            AppLogger.logException("getSalesOrderQuantity", e, DailyReport.class.getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return quantity;
    }

    /**
     * Same sum as getSalesOrderQuantity but without the IsFreeGood filter, so free-good lines are
     * counted too; the difference between the two results is the free-goods quantity. Any
     * exception or other throwable yields 0.
     */
    public final double getTotalSkuQuantity() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        double quantity = 0.0d;
        Cursor cursor = null;
        try {
            try {
                params.put("\\?SumType", AppSettings.defaultUomFlag == 0.0f ? "ItemQuantity" : "DefaultUOMQuantity");
                params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                cursor = this.db.getXsdDbAdapter().getRecordsWithParams("SELECT COALESCE(SUM(CTD.?SumType),0) AS TLSD FROM RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE (CTH.TransactionType IN (1,2)) AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND CTH.RouteKey= ?RouteKey", params);
                if (cursor != null && cursor.moveToFirst()) {
                    quantity = cursor.getDouble(cursor.getColumnIndex("TLSD"));
                }
            } catch (Exception e) {
                AppLogger.logException("getTotalSkusInCaseWfg", e, "", true);
            }
        } catch (Throwable th) {
            // any other failure is reported as zero instead of being propagated
            quantity = 0.0d;
        }
        // The cursor is closed after both handlers, and the map is cleared only when a cursor was
        // open.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            params.clear();
        }
        return quantity;
    }

    /**
     * Builds "skusInCase/casesTotal(percent%)" with both counts truncated to int. For example 3
     * and 12 give "3/12(" + formatDouble(25.0) + "%)"; a zero casesTotal gives 0 as the
     * percentage. If formatting throws, an empty string is returned.
     */
    public final String skuCaseText() {
        String result = "";
        try {
            result = "(" + CommonUtils.formatDouble(this.casesTotal != 0.0d ? (this.skusInCase / this.casesTotal) * 100.0d : 0.0d) + "%)";
            return ((int) this.skusInCase) + "/" + ((int) this.casesTotal) + result;
        } catch (Exception e) {
            AppLogger.logException("getTotalSkusInCase", e, "", true);
            return result;
        }
    }

    /**
     * Counts today's in-plan customers whose op-control row has GeoCodeCompliance = 2 and shows
     * them over activeCustomers, for example 4 of 8 as "4/8(" + formatDouble(50.0) + "%)".
     * activeCustomers must be loaded first; loadDailyReport sets it before calling this. Week and
     * day come from RouteRepository, not from the arguments of loadDailyReport. On an exception
     * the empty string is returned.
     */
    public final String geoComplianceText() {
        String result = "";
        HashMap<String, String> params = new HashMap<>();
        SyncState db = SyncState.getInstance();
        try {
            try {
                params.put("\\?SequenceWeek", String.valueOf(RouteRepository.routeWeek));
                params.put("\\?SequenceDay", String.valueOf(RouteRepository.routeDay));
                params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                String query = SalesDbAdapter.replaceTokens("SELECT COUNT(Distinct RS.CustomerID) AS Noofcalls FROM RtRouteSequence AS RS INNER JOIN RtCstOpControl AS OP ON OP.CustomerID = RS.CustomerID WHERE OP.GeoCodeCompliance = 2 AND RS.SequenceWeek = ?SequenceWeek AND RS.SequenceDay = ?SequenceDay AND RS.InRoutePlan = 1 AND RS.RouteKey= ?RouteKey", params);
                int geoCompliance = db.getXsdDbAdapter().executeScalarInt(query);
                int totalActiveCustomer = (int) this.activeCustomers;
                // Integer counts are widened to double before dividing, so 4 / 8 gives 0.5 rather
                // than integer 0.
                double compliancePercentage = totalActiveCustomer != 0 ? ((double) geoCompliance / totalActiveCustomer) * 100.0d : 0.0d;
                result = "(" + CommonUtils.formatDouble(compliancePercentage) + "%)";
                result = geoCompliance + "/" + totalActiveCustomer + result;
                params.clear();
            } catch (Exception e) {
                AppLogger.logException("getGeoCompliancePercentage", e, "", true);
                params.clear();
            }
            return result;
        } catch (Throwable th) {
            params.clear();
            throw th;
        }
    }

    /**
     * Returns the first column of the first row, or 0 for a null or empty cursor, and always
     * closes the cursor it was given, so callers pass a freshly opened cursor and must not use it
     * afterwards.
     */
    private static double readScalarDouble(Cursor cursor) {
        try {
            return cursor != null && cursor.moveToFirst() ? cursor.getDouble(0) : 0.0d;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * True when at least one RtRouteTargetSummary row of the given field type is laid out on the
     * DAILY_SALES_REPORT form with both row and column numbers set. Any exception is logged and
     * gives false.
     */
    public static boolean hasReports(int opType) {
        HashMap<String, String> parameters = new HashMap<>();
        try {
            parameters.put("\\?FieldType", String.valueOf(opType));
            parameters.put("\\?FormCode", "DAILY_SALES_REPORT");
            // ?FormCode sits inside quotes in the SQL, so its value is substituted as a string
            // literal, while ?FieldType is substituted as a bare number.
            String sql = "SELECT Count(*) FROM RtRouteTargetSummary AS RT LEFT OUTER JOIN XdMobileUIFieldConfig AS MFC ON RT.FieldCode = MFC.FieldCode WHERE FormCode = '?FormCode'  and FieldRowNumber is not null and FieldColumnNumber is not null and RT.FieldType = ?FieldType  ORDER BY FieldRowNumber, FieldColumnNumber, FieldLayoutNumber";
            return SyncState.getInstance().getXsdDbAdapter().executeScalarLongWithParams(sql, parameters) > 0;
        } catch (Exception e) {
            AppLogger.logException("checkReportsAvailable", e, "", true);
            return false;
        }
    }

    /**
     * Writes one RtRouteTargetSummary row from the given values; all but FieldType are stored as
     * strings. A failed insert is logged and swallowed, so callers cannot tell whether the row was
     * written.
     */
    public static void insertData(String routeCode, String fieldValidity, String mocId, String fieldCode, String fieldName,
            String fieldNameA, int fieldType, String fieldValue, String modifiedDateTime, String target,
            String achievement, String kpiIndicator) {
        try {
            ContentValues values = new ContentValues();
            values.put("RouteCode", routeCode);
            values.put("FieldValidity", fieldValidity);
            values.put("MOCID", mocId);
            values.put("FieldCode", fieldCode);
            values.put("FieldName", fieldName);
            values.put("FieldNameA", fieldNameA);
            values.put("FieldType", Integer.valueOf(fieldType));
            values.put("FieldValue", fieldValue);
            values.put("ModifiedDateTime", modifiedDateTime);
            values.put("Target", target);
            values.put("Achievement", achievement);
            values.put("KPIIndicator", kpiIndicator);
            SyncState.getInstance().getXsdDbAdapter().insertRecord(values, "RtRouteTargetSummary");
        } catch (Exception e) {
            AppLogger.logException("Exception in insertData ", e, "", true);
        }
    }

    /**
     * Refreshes every KPI for the given week and day of the route in RouteRepository.routeKey.
     * Steps run in order because later ones read fields set earlier: activeCustomers before
     * geoComplianceText, visitedCount and skusInCase before casesTotal and skuCaseText, and the
     * collection totals before netCollection. The first exception stops the remaining steps and is
     * logged, but the summary log line below still runs.
     */
    public final void loadDailyReport(int routeWeek, int routeDay) {
        SyncState db = this.db;
        try {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // One map serves every query; a query that lacks a placeholder simply ignores that
            // entry.
            params.put("\\?SequenceWeek", String.valueOf(routeWeek));
            params.put("\\?SequenceDay", String.valueOf(routeDay));
            params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            String plannedCallsQuery = SalesDbAdapter.replaceTokens("SELECT COUNT(RS.CustomerID) AS Totalofcalls FROM RtRouteSequence AS RS  INNER JOIN RTCustomer AS C ON C.CustomerID = RS.CustomerID WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay AND InRoutePlan = 1 AND C.CustomerStatus != 0", params);
            // This count does not filter on RouteKey, unlike the visited count below.
            long plannedCallCount = db.getXsdDbAdapter().executeScalarLong(plannedCallsQuery);
            this.totalCalls = plannedCallCount;
            String visitedCallsQuery = SalesDbAdapter.replaceTokens("SELECT COUNT(Distinct CustomerID) AS Noofcalls FROM RtCstOpControl WHERE RouteKey= ?RouteKey AND InRoutePlan = 1", params);
            long visitedCallCount = db.getXsdDbAdapter().executeScalarLong(visitedCallsQuery);
            this.outletCount = String.valueOf(visitedCallCount) + "/" + String.valueOf(plannedCallCount);
            String salesOrderQuery;
            // With param376 equal to 1 the order count and the line count come from SalesQueries;
            // otherwise they are counted here from non-void type 1 and 2 headers of the route.
            if (RouteSettings.param376 == 1) {
                salesOrderQuery = SalesQueries.totalSalesOrderCountQuery;
            } else {
                salesOrderQuery = "SELECT COUNT(*) AS TotalSalesOrder FROM RtCstTrnHeader WHERE BalanceDueAmount > 0 AND TransactionType IN (1,2) AND VoidIndicator = 0 AND RouteKey= ?RouteKey";
            }
            this.salesOrderCount = db.getXsdDbAdapter().executeScalarLong(SalesDbAdapter.replaceTokens(salesOrderQuery, params));
            String skuQuery;
            if (RouteSettings.param376 == 1) {
                skuQuery = SalesQueries.tlsdCountQuery;
            } else {
                skuQuery = "SELECT COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE (CTH.TransactionType IN (1,2)) AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 0) AND CTH.RouteKey= ?RouteKey";
            }
            this.totalSku = db.getXsdDbAdapter().executeScalarLong(SalesDbAdapter.replaceTokens(skuQuery, params));
            double orderCount = this.salesOrderCount;
            if (orderCount == 0.0d) {
                this.skuPerOrder = 0.0d;
            } else {
                double ratio = this.totalSku / orderCount;
                this.skuPerOrder = ratio;
                // Replaces a NaN result with 0, so the screen never shows "NaN" for this ratio.
                if (String.valueOf(ratio).equalsIgnoreCase("nan")) {
                    this.skuPerOrder = 0.0d;
                }
            }
            // Accumulators are reset before adding, so calling this method again does not double
            // the totals; the same holds for netOffTotal, freeGoodsCount and totalFreeGoods below.
            this.collectionAmount = 0.0d;
            if (RouteSettings.param376 == 1) {
                Cursor cursor = db.getXsdDbAdapter().getRecordsByQuery(SalesQueries.salesOrderAmountQuery);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            this.collectionAmount += cursor.getDouble(cursor.getColumnIndex("Amount"));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            // Grouping by transaction gives one row per sales document, so each BalanceDueAmount
            // is added once even though the join returns one row per detail line.
            Cursor balanceCursor = db.getXsdDbAdapter().getRecordsWithParams("SELECT CTH.BalanceDueAmount AS Amount FROM RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND  CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID WHERE (CTH.TransactionType IN (1,2))  AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 0) AND CTH.RouteKey= ?RouteKey GROUP BY CTH.TransactionKey, CTH.VisitKey, C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount ORDER BY CTH.VisitKey", params);
            if (balanceCursor != null) {
                if (balanceCursor.moveToFirst()) {
                    do {
                        this.collectionAmount += balanceCursor.getDouble(balanceCursor.getColumnIndex("Amount"));
                    } while (balanceCursor.moveToNext());
                }
                balanceCursor.close();
            }
            String visitedQuery = SalesDbAdapter.replaceTokens("SELECT  COUNT(Distinct CTH.CustomerID) AS Noofcalls FROM RtCstTrnHeader CTH INNER JOIN RtRouteSequence AS RS ON CTH.CustomerID = RS.CustomerID INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey WHERE (CTH.TransactionType IN (1,2, 10)) AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND RS.SequenceWeek = ?SequenceWeek AND RS.SequenceDay = ?SequenceDay AND InRoutePlan = 1 AND CTH.RouteKey= ?RouteKey", params);
            // Counts distinct in-plan customers of this week and day with a non-void transaction
            // of type 1, 2 or 10.
            double visitedCustomers = db.getXsdDbAdapter().executeScalarLong(visitedQuery);
            this.visitedCount = visitedCustomers;
            String routeCustomersQuery = SalesDbAdapter.replaceTokens("SELECT COUNT(Distinct RS.CustomerID) AS Noofcalls FROM  RtRouteSequence AS RS  INNER JOIN RTCustomer AS C ON C.CustomerID = RS.CustomerID WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay AND InRoutePlan = 1 AND RouteKey= ?RouteKey AND C.CustomerStatus != 0 ", params);
            double routeCustomers = db.getXsdDbAdapter().executeScalarLong(routeCustomersQuery);
            this.totalRouteCustomers = routeCustomers;
            String activeCustomersQuery = SalesDbAdapter.replaceTokens("SELECT COUNT(Distinct CustomerID) AS Noofcalls FROM  RtRouteSequence WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay AND InRoutePlan = 1 AND RouteKey= ?RouteKey AND ServiceStatus !=0 ", params);
            this.activeCustomers = db.getXsdDbAdapter().executeScalarLong(activeCustomersQuery);
            // For example 15 visited of 20 route customers gives 75.0; with no route customers the
            // percentage is 0 rather than a division by zero.
            if (routeCustomers != 0.0d && routeCustomers != 0.0d) {
                this.visitPercent = (visitedCustomers / routeCustomers) * 100.0d;
            } else {
                this.visitPercent = 0.0d;
            }
            // Not clamped, so it is negative when more customers were visited than counted on the
            // route.
            this.notVisitedCount = routeCustomers - this.visitedCount;
            this.netOffTotal = 0.0d;
            if (RouteSettings.param376 == 1) {
                Cursor cursor = db.getXsdDbAdapter().getRecordsByQuery(SalesQueries.salesOrderNetOffQuery);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            this.netOffTotal += cursor.getDouble(cursor.getColumnIndex("NetOffAmount"));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            // Each grouped row is one transaction's promotion value (quantity times
            // ItemTotalPromotion, summed over its lines) plus the header's NetOffAmount; COALESCE
            // gives 0 for a transaction whose sum is null.
            Cursor netOffCursor = db.getXsdDbAdapter().getRecordsWithParams("SELECT COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey  WHERE (CTH.TransactionType IN (1,2)) AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 0) AND CTH.RouteKey= ?RouteKey GROUP BY CTH.TransactionKey, CTH.VisitKey ,CTH .NetOffAmount ORDER BY CTH.VisitKey", params);
            if (netOffCursor != null) {
                if (netOffCursor.moveToFirst()) {
                    do {
                        this.netOffTotal += netOffCursor.getDouble(netOffCursor.getColumnIndex("NetOffAmount"));
                    } while (netOffCursor.moveToNext());
                }
                netOffCursor.close();
            }
            this.freeGoodsCount = 0.0d;
            if (RouteSettings.param376 == 1) {
                Cursor cursor = db.getXsdDbAdapter().getRecordsByQuery(SalesQueries.freeGoodsCountQuery);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            this.freeGoodsCount += cursor.getDouble(cursor.getColumnIndex("FreeGoodsCount"));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            Cursor freeGoodsCursor = db.getXsdDbAdapter().getRecordsWithParams("SELECT COUNT(DISTINCT CTD.ItemNumber) AS FreeGoodsCount FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD  ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey  WHERE (CTH.TransactionType IN (1,2)) AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND  (CTD.IsFreeGood = 1) AND CTH.RouteKey= ?RouteKey GROUP BY CTH.TransactionKey, CTH.VisitKey ORDER BY CTH.VisitKey", params);
            if (freeGoodsCursor != null) {
                if (freeGoodsCursor.moveToFirst()) {
                    do {
                        this.freeGoodsCount += freeGoodsCursor.getDouble(freeGoodsCursor.getColumnIndex("FreeGoodsCount"));
                    } while (freeGoodsCursor.moveToNext());
                }
                freeGoodsCursor.close();
            }
            this.totalFreeGoods = 0.0d;
            if (RouteSettings.param376 == 1) {
                Cursor cursor = db.getXsdDbAdapter().getRecordsByQuery(SalesQueries.totalFreeGoodsQuery);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            this.totalFreeGoods += cursor.getDouble(cursor.getColumnIndex("TotalFreeGoods"));
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            // Each row is the free-good quantity of one transaction, added up so that
            // totalFreeGoods ends as the route total.
            Cursor totalFreeGoodsCursor = db.getXsdDbAdapter().getRecordsWithParams("SELECT SUM(CTD.ItemQuantity) AS TotalFreeGoods FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey  AND CTH.TransactionKey = CTD.TransactionKey WHERE (CTH.TransactionType IN (1,2)) AND (CTD.TransactionType = 1) AND  (CTH.VoidIndicator = 0) AND (CTD.ItemQuantity > 0) AND (CTD.IsFreeGood = 1)  AND CTH.RouteKey= ?RouteKey GROUP BY CTH.TransactionKey, CTH.VisitKey ORDER BY CTH.VisitKey", params);
            if (totalFreeGoodsCursor != null) {
                if (totalFreeGoodsCursor.moveToFirst()) {
                    do {
                        this.totalFreeGoods += totalFreeGoodsCursor.getDouble(totalFreeGoodsCursor.getColumnIndex("TotalFreeGoods"));
                    } while (totalFreeGoodsCursor.moveToNext());
                }
                totalFreeGoodsCursor.close();
            }
            String promotionQuery;
            if (RouteSettings.param376 == 1) {
                promotionQuery = SalesQueries.promotionAmountQuery;
            } else {
                promotionQuery = "SELECT COALESCE(SUM(PromOtionAmount),0) FROM RtPromoDetail AS PD INNER JOIN RtPromotionControl AS PC ON PC.PromotionPlanNumber = PD.PromotionPlanNumber WHERE PC.ConditionType = 'LP' AND PD.RouteKey= ?RouteKey";
            }
            // readScalarDouble closes this cursor itself, so it is not closed here.
            this.promotionAmount = readScalarDouble(db.getXsdDbAdapter().getRecordsByQuery(SalesDbAdapter.replaceTokens(promotionQuery, params)));
            this.posmCount = db.getXsdDbAdapter().executeScalarString(SalesDbAdapter.replaceTokens("SELECT COALESCE(COUNT(CTD.ItemNumber),0) AS POSMCount FROM  RtCstTrnHeader AS CTH INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey INNER JOIN RtProduct AS P ON P.ItemNumber = CTD.ItemNumber WHERE CTH.TransactionType IN (1,2) AND CTD.TransactionType = 5 AND CTH.VoidIndicator = 0 AND CTD.ItemQuantity > 0 AND CTD.IsFreeGood = 0 AND P.ItemTypeCode = 5 AND CTH.RouteKey= ?RouteKey ", params));
            this.emptiesOut = readScalarDouble(db.getXsdDbAdapter().getRecordsWithParams("SELECT SUM(Balancedueamount) FROM RtCstEmptiesTrnHeader WHERE TransactionType= 3 AND RouteKey = ?RouteKey", params));
            this.arRefunds = readScalarDouble(db.getXsdDbAdapter().getRecordsWithParams("SELECT SUM(AmountPaid) FROM RtARDetail WHERE AmountPaid < 0 AND RouteKey = ?RouteKey", params));
            this.emptiesReturned = readScalarDouble(db.getXsdDbAdapter().getRecordsWithParams("SELECT SUM(Balancedueamount) FROM RtCstEmptiesTrnHeader WHERE TransactionType = 4 AND RouteKey = ?RouteKey", params));
            loadCollectionDetails();
            loadSalesDetails();
            // Must follow loadCollectionDetails, which sets collectionTotal; the order of the two
            // loader calls does not matter otherwise.
            this.netCollection = (this.collectionTotal + this.emptiesOut) - this.emptiesReturned;
            // Counts distinct customers with an op-control row marked out of plan whose route
            // sequence falls on a different week or day.
            this.outOfPlanCalls = db.getXsdDbAdapter().executeScalarLong(SalesDbAdapter.replaceTokens("SELECT COUNT(Distinct OPC.CustomerID) AS Noofcalls FROM RtCstOpControl AS OPC INNER JOIN RtRouteSequence AS RS ON OPC.CustomerID = RS.CustomerID AND OPC.InRoutePlan = RS.InRoutePlan WHERE (RS.SequenceWeek <> ?SequenceWeek OR RS.SequenceDay <> ?SequenceDay) AND OPC.RouteKey= ?RouteKey AND OPC.InRoutePlan = 0", params));
            this.salesOrderQuantity = getSalesOrderQuantity();
            this.freeGoodsIssued = db.getXsdDbAdapter().executeScalarLongWithParams("SELECT SUM(ItemQuantity) FROM RtCstTrnDetail WHERE IsFreeGood = 1 AND RouteKey = ?RouteKey", params);
            // Counts today's in-plan route customers that have an op-control row for this route,
            // the basis of plannedVisitPercent and the overall visit percentage.
            double plannedVisitsPerDay = db.getXsdDbAdapter().executeScalarLong(SalesDbAdapter.replaceTokens("SELECT  COALESCE(COUNT(DISTINCT COPC.CustomerID),0) AS PlannedVisitPerPJP FROM RtCstOpControl COPC INNER JOIN RtRouteSequence AS RS ON COPC.CustomerID = RS.CustomerID AND COPC.InRoutePlan = RS.InRoutePlan AND COPC.RouteKey = RS.RouteKey WHERE RS.InRoutePlan = 1 AND RS.SequenceWeek = ?SequenceWeek AND RS.SequenceDay = ?SequenceDay AND COPC.RouteKey = ?RouteKey ", params));
            double plannedVisitPercent;
            if (routeCustomers != 0.0d && routeCustomers != 0.0d) {
                plannedVisitPercent = (plannedVisitsPerDay / routeCustomers) * 100.0d;
            } else {
                plannedVisitPercent = 0.0d;
            }
            // For example 16 of 20 gives formatNumber(80.0, 2) + "%"; a zero or negative
            // percentage is shown as "0".
            this.plannedVisitPercent = plannedVisitPercent > 0.0d ? CommonUtils.formatNumber(plannedVisitPercent, 2) + "%" : "0";
            this.skusInCase = db.getXsdDbAdapter().executeScalarLong(SalesDbAdapter.replaceTokens("SELECT COALESCE(COUNT(DISTINCT OPC.CustomerID),0) AS Noofcalls FROM RtCstOpControl AS OPC INNER JOIN RtRouteSequence AS RS ON OPC.CustomerID = RS.CustomerID AND OPC.RouteKey = RS.RouteKey AND OPC.InRoutePlan = RS.InRoutePlan INNER JOIN RtCstTrnHeader CTH ON CTH.CustomerID = RS.CustomerID AND CTH.RouteKey = RS.RouteKey INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey WHERE (CTH.TransactionType IN (1,2, 10)) AND (CTD.TransactionType = 1) AND (CTH.VoidIndicator = 0) AND (RS.SequenceWeek <> ?SequenceWeek OR RS.SequenceDay <> ?SequenceDay) AND OPC.RouteKey = ?RouteKey AND OPC.InRoutePlan = 0", params));
            double totalVisitTime = db.getXsdDbAdapter().executeScalarLong(SalesDbAdapter.replaceTokens("SELECT COALESCE(SUM(TotalVisitTime),0) AS TotalVisitTime FROM RtCstOpControl  WHERE  RouteKey = ?RouteKey", params));
            double visitedCustomerCount = db.getXsdDbAdapter().executeScalarLong(SalesDbAdapter.replaceTokens("SELECT COALESCE(Count(DISTINCT CustomerID),0) AS TotalCustomerVisited FROM RtCstOpControl WHERE RouteKey = ?RouteKey", params));
            if (visitedCustomerCount > 0.0d) {
                double avgVisitTime = totalVisitTime / visitedCustomerCount;
                this.avgVisitTime = String.valueOf(avgVisitTime);
                // average visit time is in minutes; shown as a GMT clock time
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                // For example 90 minutes over 4 customers gives 22.5 minutes, 1,350,000 ms, shown
                // as "00:22:30"; an average of 24 hours or more wraps around because HH is the
                // hour of the day.
                this.avgVisitTime = dateFormat.format(new Date((long) (Double.parseDouble(this.avgVisitTime) * 60.0d * 1000.0d)));
            }
            double overallVisitPercent;
            // For example 15 visited plus 3 out-of-plan buyers over 20 planned plus 4 out-of-plan
            // calls gives 18 / 24 = 75%.
            if (plannedVisitsPerDay > 0.0d || this.outOfPlanCalls > 0.0d) {
                overallVisitPercent = ((this.visitedCount + this.skusInCase) / (plannedVisitsPerDay + this.outOfPlanCalls)) * 100.0d;
            } else {
                overallVisitPercent = 0.0d;
            }
            // A zero result leaves skuVisitPercent at its earlier value rather than resetting it.
            if (overallVisitPercent > 0.0d) {
                this.skuVisitPercent = CommonUtils.formatNumber(overallVisitPercent, 2) + "%";
            }
            // Uses totalCalls, the count without the RouteKey filter, as the denominator.
            this.visitedCallsText = String.valueOf((int) this.visitedCount) + "/" + String.valueOf((int) this.totalCalls);
            this.casesTotal = this.visitedCount + this.skusInCase;
            this.outstandingValueAndCount = DbCommon.getOutstandingCountAndValue(RouteRepository.routeWeek, RouteRepository.routeDay, RouteRepository.beatId);
            this.timeInOutlet = DbCommon.getTotalTimeInOutlet();
            this.timeInMarket = DbCommon.getTimeInMarket();
            // Must run after activeCustomers is set above, which geoComplianceText divides by.
            this.visitedRatio = geoComplianceText();
            this.totalSkuQuantity = getTotalSkuQuantity();
            // Must come after casesTotal is set, two lines earlier in the chain, because
            // skuCaseText reads it.
            this.skuCaseRatio = skuCaseText();
            this.travelDistance = DbCommon.getVolumeEc();
            this.orderedOutletCount = DbCommon.getOrderedOutletCount();
        } catch (Exception e) {
            AppLogger.logException("getDailyReportDetail", e, DailyReport.class.getSimpleName(), true);
        }
        // Runs even after a failure above, so the logged values can be a mix of new and earlier
        // results.
        AppLogger.logInfo("getDailyReportDetail1 with TotalPJPCount: " + this.totalCalls + ",totalSku: " + this.totalSku
                + ",totalSalesOrder: " + this.salesOrderCount + ",outlets: " + this.outletCount, "MainActivity");
    }
}
