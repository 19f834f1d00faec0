/*
 * Computes month-to-date sales figures for one customer, or for all customers when customerId is
 * -1, and loads per-customer settings into static fields. Each static method builds SQL text, runs
 * it through SyncState.getInstance().getXsdDbAdapter(), and on any exception logs or reports it
 * and returns a default of 0, "" or false. The month-to-date window is SQLite's date('now','start
 * of month') through date('now'). The instance loaders use the db field, loadCustomerSaleData ends
 * by calling loadCustomerInfo, and both write static fields shared by every instance, which the
 * constructor resets to defaults.
 */
package app.sales;

import android.content.Context;
import android.database.Cursor;

import java.util.LinkedHashMap;

import app.errors.ErrorReporter;
import app.logging.AppLogger;
import app.util.CommonUtils;
import app.util.SyncState;

public final class CustomerSalesStats {

    /**
     * Set once in the constructor to the SyncState singleton; only the instance loaders use it,
     * while the static methods call SyncState.getInstance() themselves.
     */
    public final SyncState db;

    /**
     * Sums the amount of each distinct invoice with DocumentSource 1 dated this month that has a
     * matching order-history row, then subtracts returns raised against those invoices. For
     * example, invoices of 100 and 250 with a 40 return give 310.0; any exception gives 0.00.
     */
    public static double getMtdActualSalesDifference(Context context, int customerId) {
        Cursor salesCursor = null;

        try {
            double totalMTDActual = 0.00;
            String fieldName = "";
            // The mode picks the amount expression: 0 is the full document amount, 1 is the amount
            // net of tax and 2 is the debit-sales total; any other value leaves fieldName empty.
            switch (AppConfig.salesAmountMode) {
                case 0:
                    fieldName = "SH.DocumentAmount";
                    break;
                case 1:
                    fieldName = "SH.DocumentAmount - SH.TaxAmount";
                    break;
                case 2:
                    fieldName = "SH.TotalDebitSales";
                    break;
            }

            // DISTINCT applies to the (DocumentNumber, MTD) pair, so an invoice joined to several
            // RtorderHistory rows with the same SAPNo is summed once rather than once per row.
            String query = "SELECT DISTINCT SH.DocumentNumber, " + fieldName + " AS MTD FROM xdSalesHeader AS SH " +
                    " INNER JOIN RtorderHistory AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber" +
                    " WHERE DocumentSource = 1 AND date(SH.DocumentDate)" +
                    " BETWEEN date('now','start of month','0 month','0 days') AND date('now') " + (customerId != -1 ? " AND SH.CustomerID = " + customerId : "");

            salesCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(query);
            if (salesCursor != null && salesCursor.moveToFirst()) {
                do {
                    // Reads through the MTD alias, so the column lookup works for whichever
                    // expression the switch chose.
                    totalMTDActual = totalMTDActual + salesCursor.getDouble(salesCursor.getColumnIndex("MTD"));
                    // Move to next row
                } while (salesCursor.moveToNext());
            }

            // Same mode choice as above, but on the return-header alias SRH; mode 2 switches to
            // the credit-sales total to match the debit side.
            switch (AppConfig.salesAmountMode) {
                case 0:
                    fieldName = "SRH.DocumentAmount";
                    break;
                case 1:
                    fieldName = "SRH.DocumentAmount - SRH.TaxAmount";
                    break;
                case 2:
                    fieldName = "SRH.TotalCreditSales";
                    break;
            }

            // COALESCE over the cast SUM turns "no matching returns" into the string '0', so
            // Double.valueOf below yields 0.0 instead of seeing SQL NULL. The DISTINCT subquery on
            // RtOrderHistory stops duplicate history rows from multiplying each return amount.
            query = "SELECT COALESCE(CAST(SUM(" + fieldName + ") AS CHAR),'0') AS MTD FROM " +
                    "xdSalesHeader AS SH INNER JOIN xdSRHeader AS SRH " +
                    " ON SH.CustomerID = SRH.CustomerID AND SH.DocumentNumber = SRH.SalesInvoiceNo  " +
                    " INNER JOIN (SELECT DISTINCT CustomerID, SAPNo FROM RtOrderHistory) AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber " +
                    " WHERE SRH.DocumentSource = 1 AND date(SH.DocumentDate)" +
                    " BETWEEN date('now','start of month','0 month','0 days') AND date('now') " +
                    "AND  SRH.SalesInvoiceNo NOT NULL AND SRH.SalesInvoiceNo <> ''" + (customerId != -1 ? " AND SH.CustomerID = " + customerId : "");

            double salesReturn = Double.valueOf(SyncState.getInstance().getXsdDbAdapter().executeScalarString(query));

            // Net month-to-date sales: gross invoice total minus returns tied to those same
            // invoices.
            return (totalMTDActual - salesReturn);


        } catch (Exception ex) {
            AppLogger.logException("getActualMTDB2b", ex, context.getClass().getSimpleName(), true);
        } finally {
            // Runs on both the success and the exception path; only the first query holds a
            // cursor, because the second goes through executeScalarString.
            if (salesCursor != null && !salesCursor.isClosed()) {
                salesCursor.close();
            }
        }

        return 0.00;
    }

    /**
     * Counts distinct invoices this month with DocumentSource 1 and an order-history match, then
     * subtracts invoices returned in full. For example, 5 invoices with one fully returned and one
     * partly returned give 4; any exception gives 0.
     */
    public static long getMtdBillCountDifference(Context context, int customerId) {
        Cursor cursor = null;
        try {

            String query = "SELECT DISTINCT SH.DocumentNumber FROM xdSalesHeader AS SH " +
                    " INNER JOIN RtOrderHistory AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber " +
                    " WHERE DocumentSource = 1 AND date(SH.DocumentDate) " +
                    " BETWEEN  " +
                    " date('now','start of month','0 month','0 days') AND date('now') " + (customerId != -1 ? " AND SH.CustomerID = " + customerId : "");

            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(query);

            // The row count of the DISTINCT DocumentNumber result is the invoice count; a null
            // cursor counts as 0.
            long salesInvCount = (cursor != null ? cursor.getCount() : 0);

            // Only returns whose DocumentAmount equals the invoice's DocumentAmount are counted,
            // so a partial return leaves the invoice in the bill count. COUNT(DISTINCT) keeps
            // duplicate RtOrderHistory or return rows from counting one invoice twice.
            query = "SELECT COUNT(DISTINCT SH.DocumentNumber) FROM xdSalesHeader AS SH" +
                    " INNER JOIN xdSRHeader AS SRH" +
                    " ON SH.CustomerID = SRH.CustomerID AND SH.DocumentNumber = SRH.SalesInvoiceNo " +
                    " INNER JOIN RtOrderHistory AS OH ON OH.CustomerID" +
                    " = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber " +
                    " WHERE SRH.DocumentSource = 1 AND date(SH.DocumentDate) " +
                    " BETWEEN  " +
                    " date('now','start of month','0 month','0 days') AND date('now') " +
                    "AND  SH.DocumentAmount = SRH.DocumentAmount " +
                    "AND SRH.SalesInvoiceNo NOT NULL AND SRH.SalesInvoiceNo <> '' " + (customerId != -1 ? " AND SH.CustomerID = " + customerId : "");

            long salesReturnInvoice = (SyncState.getInstance().getXsdDbAdapter().executeScalarLong(query));

            return (salesInvCount - salesReturnInvoice);

        } catch (Exception ex) {
            AppLogger.logException("getBillCount", ex, context.getClass().getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * Returns the latest DocumentDate of the customer's DocumentSource 1 invoices, reformatted
     * from "yyyy-MM-dd HH:mm:ss" to "yyyy-MM-dd". It has no month window and no -1 special case,
     * so -1 filters on CustomerID = -1. It returns "" when the cursor is null or empty or an
     * exception occurs.
     */
    public static String getLastBillDate(Context context, int customerId) {
        Cursor cursorLastInvoiced = null;
        try {

            String query = "SELECT MAX(SH.DocumentDate) AS LastInvoiced" +
                    " FROM xdSalesHeader AS SH" +
                    " WHERE SH.DocumentSource = 1" +
                    " AND SH.CustomerID = " + customerId;

            cursorLastInvoiced = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(query);

            // MAX over zero rows still yields one row holding NULL, so moveToFirst succeeds and
            // the null value reaches convertDateFormat.
            if (cursorLastInvoiced != null && cursorLastInvoiced.moveToFirst()) {

                String lastBillDate = CommonUtils.convertDateFormat(cursorLastInvoiced.getString(cursorLastInvoiced
                                .getColumnIndex("LastInvoiced")), "yyyy-MM-dd HH:mm:ss",
                        "yyyy-MM-dd"
                );

                return lastBillDate;
            }

        } catch (Exception ex) {
            AppLogger.logException("getLastBillDate", ex, context.getClass().getSimpleName(), true);
        } finally {
            if (cursorLastInvoiced != null && !cursorLastInvoiced.isClosed()) {
                cursorLastInvoiced.close();
            }
        }

        return "";
    }

    /**
     * Counts detail lines on this month's DocumentSource 1 invoices that have an order-history
     * match, then subtracts return detail lines raised against those invoices. For example, 12
     * invoice lines and 3 returned lines give 9.0. The result is a double although both parts are
     * counts.
     */
    public static double getMtdLinesCountDifference(Context context, int customerId) {

        try {

            final String query = "SELECT COUNT(*) FROM xdSalesDetail AS SD " +
                    " INNER JOIN xdSalesHeader AS SH ON SD.InternalDocumentNo = SH.InternalDocumentNo " +
                    " INNER JOIN (SELECT DISTINCT CustomerID, SAPNo FROM RtOrderHistory) AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber " +
                    " WHERE DocumentSource = 1 AND date(SH.DocumentDate)" +
                    " BETWEEN date('now','start of month','0 month','0 days') AND date('now') " + (customerId != -1 ? " AND SH.CustomerID = " + customerId : "");
            double salesLines = SyncState.getInstance().getXsdDbAdapter().executeScalarLong(query);

            // Returns are filtered by the original invoice's date, SH.DocumentDate, not the
            // return's own date, so a return is counted in the month of the invoice it reverses.
            final String queryB = "SELECT COUNT(*) FROM xdSRDetail AS SRD " +
                    " INNER JOIN xdSRHeader AS SRH ON SRD.InternalDocumentNo = SRH.InternalDocumentNo  " +
                    " INNER JOIN xdSalesHeader AS SH ON SRH.SalesInvoiceNo = SH.DocumentNumber" +
                    " INNER JOIN (SELECT DISTINCT CustomerID, SAPNo FROM RtOrderHistory) AS OH ON OH.CustomerID = SH.CustomerID AND OH.SAPNo = SH.DocumentNumber" +
                    " WHERE SRH.DocumentSource = 1 AND date(SH.DocumentDate)" +
                    " BETWEEN date('now','start of month','0 month','0 days') AND date('now') " + (customerId != -1 ? " AND SH.CustomerID = " + customerId : "");

            double salesReturnLines = SyncState.getInstance().getXsdDbAdapter().executeScalarLong(queryB);

            return (salesLines - salesReturnLines);

        } catch (Exception ex) {
            // Unlike the methods above, failures here go to ErrorReporter with the context rather
            // than to AppLogger.
            ErrorReporter.reportError(context, "getLinesCount", ex, true);
        }
        return 0;
    }

    /**
     * Days since the customer's latest order with SourceOfData 1. date() strips the time of day,
     * so the span is measured from that day's midnight. The CAST truncates the fractional
     * Julian-day difference, so 2.6 days becomes 2. SQLite's 'now' is UTC.
     */
    public static long getDaysSinceOrderPlaced(Context context, int customerId) {
        try {
            final String query = "SELECT Cast ((JulianDay('now') - JulianDay(MAX(date(DocumentDate)))) AS Integer)AS DAYS FROM xdSOHeader" +
                    " WHERE CustomerID = " + customerId +
                    " AND SourceOfData = 1";

            return SyncState.getInstance().getXsdDbAdapter().executeScalarLong(query);

        } catch (Exception ex) {
            ErrorReporter.reportError(context, "getOrderPlacedDays", ex, true);
        }

        return 0;
    }

    /**
     * True when the customer has at least one order with SourceOfData 1 dated from the first of
     * the current month through today. It returns false on zero orders or on an exception.
     */
    public static boolean isOrderPlacedLastMonth(Context context, int customerId) {
        try {
            final String query = "SELECT COUNT(*) FROM xdSOHeader WHERE SourceOfData = 1 AND " +
                    " CustomerID = " + customerId +
                    " AND date(DocumentDate) " +
                    "BETWEEN date('now','start of month','0 month','0 days') AND date('now') ";

            return (SyncState.getInstance().getXsdDbAdapter().executeScalarLong(query) > 0);

        } catch (Exception ex) {
            ErrorReporter.reportError(context, "isOrderLastMonth", ex, true);
        }

        return false;
    }

    //region
    public static int perfectStoreEnrollEligible = -1;
    /**
     * These statics are shared by every instance and every caller. The initializer value -1 lasts
     * only until the first constructor call resets the fields to 0, "" or null, and
     * loadCustomerInfo then overwrites them per customer.
     */
    public static int perfectStoreEnrollStatus = -1;

    public static int scanAllCabinetFlag;
    public static int scanWaiveFlag;
    public static String assetOwnershipStatus;
    public static int outletOwnerType;
    public static int bankCreditEnabled;
    public static double minimumOrderQuantity;
    public static double minimumOrderValue;
    public static String stateId;
    public static int gstRegistrationType;
    //endregion

    public final void loadCustomerInfo(int mCustomerId) {
        // Reads one RtCustomerInfo row for the customer into the static fields, so callers read
        // the results from those fields after this returns. The TINNumber, AssetOwnershipStatus
        // and PrintFormat columns are coalesced in SQL so a missing value arrives as '' or 0
        // rather than NULL.
        final String tableName = "RtCustomerInfo";
        Cursor cursor = null;
        LinkedHashMap<String, String> columnList = new LinkedHashMap<>();

        try {

            // The map key is the regex-escaped form of the ?CustomerID token in the SQL text, and
            // the customer id is passed as a string value for getRecordsWithParams to bind.
            columnList.put("\\?CustomerID", String.valueOf(mCustomerId));
            cursor = db.getXsdDbAdapter().getRecordsWithParams(
                    "SELECT PerfectStoreEnrollEligible, PerfectStoreEnrollStatus, SPWEnrollEligible, SPWEnrollStatus, " +
                            "CategoryCode1, CategoryCode2, CategoryCode3, CategoryCode4, CategoryCode5, CategoryCode6," +
                            "CategoryCode7, CategoryCode8, CategoryCode9, ScanAllCabinetFlag, ScanWaiveFlag, COALESCE(AssetOwnershipStatus, '') AS AssetOwnershipStatus, " +
                            "BusinessType, OutletOwnerType, COALESCE(TINNumber,'') AS TINNumber, AccountNumber, COALESCE(PrintFormat,0) AS PrintFormat, Address1, Address2, " +
                            "Address3, BankCreditEnabled, MinimumOrderQuantity , MinimumOrderQuantityUOM, MinimumOrderValue, GSTNumber, GSTRegistrationType, PANCardNumber, StateID, " +
                            "EnrollEligibility  " +
                            "FROM " + tableName + " WHERE CustomerID = ?CustomerID",
                    columnList
            );

            // Defaults are applied when the cursor is null or has no row.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.moveToFirst()) {

                    // Each assignment overwrites whatever an earlier customer left in the shared
                    // fields. If a read throws partway, the fields assigned before it hold the new
                    // customer's values and the rest keep the old ones.
                    perfectStoreEnrollEligible = cursor.getInt(cursor.getColumnIndex("PerfectStoreEnrollEligible"));
                    perfectStoreEnrollStatus = cursor.getInt(cursor.getColumnIndex("PerfectStoreEnrollStatus"));
                    cursor.getInt(cursor.getColumnIndex("SPWEnrollEligible"));
                    cursor.getInt(cursor.getColumnIndex("SPWEnrollStatus"));
                    /*Category-Code*/
                    cursor.getInt(cursor.getColumnIndex("CategoryCode1"));
                    cursor.getInt(cursor.getColumnIndex("CategoryCode2"));
                    cursor.getInt(cursor.getColumnIndex("CategoryCode3"));
                    cursor.getInt(cursor.getColumnIndex("CategoryCode4"));
                    cursor.getInt(cursor.getColumnIndex("CategoryCode5"));
                    cursor.getInt(cursor.getColumnIndex("CategoryCode6"));
                    cursor.getInt(cursor.getColumnIndex("CategoryCode7"));
                    cursor.getInt(cursor.getColumnIndex("CategoryCode8"));
                    cursor.getInt(cursor.getColumnIndex("CategoryCode9"));
                    scanAllCabinetFlag = cursor.getInt(cursor.getColumnIndex("ScanAllCabinetFlag"));
                    scanWaiveFlag = cursor.getInt(cursor.getColumnIndex("ScanWaiveFlag"));
                    assetOwnershipStatus = cursor.getString(cursor.getColumnIndex("AssetOwnershipStatus"));
                    cursor.getInt(cursor.getColumnIndex("BusinessType"));
                    cursor.getString(cursor.getColumnIndex("TINNumber"));
                    cursor.getString(cursor.getColumnIndex("AccountNumber"));
                    cursor.getInt(cursor.getColumnIndex("PrintFormat"));
                    outletOwnerType = cursor.getInt(cursor.getColumnIndex("OutletOwnerType"));
                    cursor.getString(cursor.getColumnIndex("Address1"));
                    cursor.getString(cursor.getColumnIndex("Address2"));
                    cursor.getString(cursor.getColumnIndex("Address3"));
                    bankCreditEnabled = (cursor.getInt(cursor.getColumnIndex("BankCreditEnabled")));
                    /*Get Minimum value*/
                    minimumOrderValue = cursor.getDouble(cursor.getColumnIndex("MinimumOrderValue"));
                    cursor.getString(cursor.getColumnIndex("MinimumOrderQuantityUOM"));
                    minimumOrderQuantity = cursor.getDouble(cursor.getColumnIndex("MinimumOrderQuantity"));
                    stateId = cursor.getString(cursor.getColumnIndex("StateID"));
                    cursor.getInt(cursor.getColumnIndex("EnrollEligibility"));
                    gstRegistrationType = cursor.getInt(cursor.getColumnIndex("GSTRegistrationType"));
                }
            } else {
                // Resetting here stops a customer with no row from inheriting the previous
                // customer's settings; stateId alone resets to null rather than "".
                perfectStoreEnrollEligible = 0;
                perfectStoreEnrollStatus = 0;
                scanAllCabinetFlag = 0;
                scanWaiveFlag = 0;
                assetOwnershipStatus = "";
                outletOwnerType = 0;
                bankCreditEnabled = 0;
                minimumOrderQuantity = 0;
                minimumOrderValue = 0;
                stateId = null;
                gstRegistrationType = 0;
            }

        } catch (Exception ex) {
            // Logged under the class's own name because this method has no Context.
            AppLogger.logException("getCustomerInfo", ex, CustomerSalesStats.class.getSimpleName(), true);
        } finally {

            // Runs on every path: the parameter map is emptied and the cursor closed even when the
            // query or a column read fails.
            columnList.clear();
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Queries the customer's RptCustomerInformation row and then loads RtCustomerInfo through
     * loadCustomerInfo. That call sits inside the try, so an exception from the first query skips
     * it and leaves the static fields as they were.
     */
    public final void loadCustomerSaleData(int mCustomerId) {
        final String tableName = "RptCustomerInformation";

        Cursor cursor = null;
        LinkedHashMap<String, String> columnList = new LinkedHashMap<>();

        try {

            // Same escaped placeholder key as in loadCustomerInfo; the map is local to this
            // method, so the nested call builds and clears its own.
            columnList.put("\\?CustomerID", String.valueOf(mCustomerId));
            cursor = db.getXsdDbAdapter().getRecordsWithParams(
                    "SELECT LastInvoiceDate, LastInvoiceAmount, "
                            + "LastReceiptDate, LastReceiptAmount, "
                            + "LastVisitDate, AverageSales, "
                            + "MTDSales, PerfectStatus, "
                            + "PointsAccumulated, PointsExpiryDate, "
                            + "SchemeCode, PerfectStoreEnrollEligible, "
                            + "PerfectStoreEnrollStatus, SPWEnrollEligible, "
                            + "SPWEnrollStatus, CategoryCode1, "
                            + "CategoryCode2, CategoryCode3, "
                            + "CategoryCode4, CategoryCode5, "
                            + "CategoryCode6, CategoryCode7, "
                            + "CategoryCode8, CategoryCode9 "
                            + "FROM " + tableName + " " +
                            "WHERE CustomerID = ?CustomerID",
                    columnList
            );

            if (cursor != null && cursor.moveToFirst()) {

                cursor.getString(cursor.getColumnIndex("LastInvoiceDate"));
                cursor.getDouble(cursor.getColumnIndex("LastInvoiceAmount"));
                cursor.getString(cursor.getColumnIndex("LastReceiptDate"));
                cursor.getDouble(cursor.getColumnIndex("LastReceiptAmount"));
                cursor.getString(cursor.getColumnIndex("LastVisitDate"));
                cursor.getDouble(cursor.getColumnIndex("AverageSales"));
                cursor.getDouble(cursor.getColumnIndex("MTDSales"));
                cursor.getString(cursor.getColumnIndex("PerfectStatus"));
                cursor.getInt(cursor.getColumnIndex("PointsAccumulated"));
                cursor.getString(cursor.getColumnIndex("PointsExpiryDate"));
                cursor.getString(cursor.getColumnIndex("SchemeCode"));

            }
        //load customer info data
            loadCustomerInfo(mCustomerId);
        } catch (Exception ex) {
            // Only the first query's failures land here, since loadCustomerInfo catches and logs
            // its own exceptions.
            AppLogger.logException("getCustomerSaleData", ex, CustomerSalesStats.class.getSimpleName(), true);
        } finally {

            columnList.clear();
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Captures the SyncState singleton for the instance loaders and resets every shared static to
     * 0, "" or null. Constructing any instance therefore wipes values loaded earlier for another
     * customer, so construct first and then call loadCustomerSaleData or loadCustomerInfo.
     */
    public CustomerSalesStats() {
        this.db = SyncState.getInstance();
        this.perfectStoreEnrollEligible = 0;
        this.perfectStoreEnrollStatus = 0;
        this.scanAllCabinetFlag = 0;
        this.scanWaiveFlag = 0;
        this.assetOwnershipStatus = "";
        this.outletOwnerType = 0;
        this.bankCreditEnabled = 0;
        this.minimumOrderQuantity = 0;
        this.minimumOrderValue = 0;
        this.stateId = null;
        this.gstRegistrationType = 0;
    }

}
