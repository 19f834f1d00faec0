/*
 * Reads and writes a customer's collection (payment receipt) data in the local database: pending
 * invoices, route credits, receipt headers, per-invoice receipt detail rows, payment rows and
 * print-log entries. SQL is built as text with ?Token placeholders, filled from a LinkedHashMap of
 * escaped-token keys that the adapter from SyncState substitutes. paymentCollections and
 * paymentCollectionsOnAccount run the write steps in a fixed order inside one adapter transaction,
 * and mark it successful only when each step reports success. insertCth must run before
 * insertArDetails and updateCcd, because it sets transactionKey and advances the document counter
 * that createCollectionReport later reads back.
 */
package app.sales;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnappsalesng.activities.CollectionsActivity;

import java.util.HashMap;
import java.util.LinkedHashMap;

import app.util.AppConstants;
import app.util.CommonUtils;
import app.util.SyncState;
import app.order.OrderCounter;
import app.logging.AppLogger;
import app.promotion.RouteRepository;

/***************
 * Description:
 *     Handles DB operations related to Collections
 */

public final class CollectionsDb{

    /**
     * Static selector shared by every caller of getPendingInvoices: 0, 1 or 3, 2 and 4 pick
     * different SQL, and any other value produces no query.
     */
    public static int queryType;

    /**
     * Key of the receipt header written by insertCth; insertArDetails and updateCcd copy it into
     * their rows, so it is only meaningful after insertCth has run on this same instance.
     */
    public int transactionKey;
    public final SyncState database;
    /**
     * Route and visit keys are copied once at construction, so rows written through this instance
     * keep the keys that were current when it was created.
     */
    public final int routeKey;
    public final int visitKey;

    //Constructor
    public CollectionsDb(Context context){
        database = SyncState.getInstance();
        routeKey = RouteRepository.routeKey;
        visitKey = VisitSession.visitKey;
    }

    //Get pending Invoices.
    public static Cursor getPendingInvoices(int limit){
        // Returns an open cursor over the customer's outstanding invoices for the current
        // division, or null if building or running the query fails; the caller must close it.
        Cursor cursor = null;
        LinkedHashMap<String, String> replacements = new LinkedHashMap<>();
        try{
            SyncState database = SyncState.getInstance();
            // Each key is the token with its leading '?' escaped; the adapter replaces that token
            // text in the SQL with the mapped value.
            replacements.put("\\?CustomerID", Integer.toString(CustomerState.customerId));
            replacements.put("\\?DivisionID", Integer.toString(DivisionSettings.divisionId));
            // When overdue-only is on, ?Where adds a due-date-before-today condition; otherwise
            // the token is replaced with nothing so the SQL stays valid.
            if(CollectionsActivity.overdueOnly){
                replacements.put("\\?Where", " AND strftime('%Y-%m-%d', date(DueDate)) < strftime('%Y-%m-%d', 'now')");
            } else {
                replacements.put("\\?Where", "");
            }
            String query;
            switch(queryType){
                case 0:
                    // Always registered in case 0, but only the second SQL variant below contains
                    // ?RouteNumber; in the first the entry has no effect.
                    replacements.put("\\?RouteNumber", Integer.toString(RouteRepository.routeNumber));
                    // The route-number filter is used only when the company code equals one of the
                    // two route-filter constants, ignoring case; every other company code takes
                    // the unfiltered query.
                    if(!AppSettings.companyCode.equalsIgnoreCase(AppConstants.ROUTE_FILTER_COMPANY) && !AppSettings.companyCode.equalsIgnoreCase(AppConstants.ROUTE_FILTER_COMPANY_SECONDARY)){
                        // Union of two halves: document types 0, 2 and 3 joined to order history
                        // on prefix plus number, and type 4 joined on customer and either prefix
                        // plus number (number above 0) or prefix alone (number 0). ?Where sits
                        // only in the type-4 half. ORDER BY applies to the combined result.
                        // AmountPaid starts at 0 and AlreadyPaid copies PaidAmount, so the screen
                        // can record new payments separately.
                        query = "SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount, A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints, A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A LEFT JOIN RtOrderHistory As B ON B.SAPNo = A.InvoicePrefix || A.InvoiceNumber LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix  WHERE A.CustomerID = ?CustomerID  AND A.DivisionID = ?DivisionID AND A.BalanceAmount <> 0 AND A.DocumentType in (0,2,3) UNION SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount, A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints, A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A LEFT JOIN RtOrderHistory As B ON B.CustomerID = A.CustomerID AND ((B.SAPNo = A.InvoicePrefix || A.InvoiceNumber AND A.InvoiceNumber > 0) OR (B.SAPNo = A.InvoicePrefix AND A.InvoiceNumber = 0)) LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix WHERE A.CustomerID = ?CustomerID AND A.DivisionID = ?DivisionID AND A.BalanceAmount <> 0 AND A.DocumentType = 4 ?Where ORDER BY A.DocumentType,A.InvoiceDate";
                    } else {
                        // Same union as above with A.RouteNumber = ?RouteNumber added to both
                        // halves.
                        query = "SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount, A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints, A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A LEFT JOIN RtOrderHistory As B ON B.SAPNo = A.InvoicePrefix || A.InvoiceNumber LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix WHERE A.CustomerID = ?CustomerID  AND A.DivisionID = ?DivisionID AND A.BalanceAmount <> 0 AND A.RouteNumber = ?RouteNumber AND A.DocumentType in (0,2,3) UNION SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount, A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints, A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A LEFT JOIN RtOrderHistory As B ON B.CustomerID = A.CustomerID AND ((B.SAPNo = A.InvoicePrefix || A.InvoiceNumber AND A.InvoiceNumber > 0) OR (B.SAPNo = A.InvoicePrefix AND A.InvoiceNumber = 0)) LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix WHERE A.CustomerID = ?CustomerID AND A.DivisionID = ?DivisionID AND A.BalanceAmount <> 0 AND A.DocumentType = 4  AND A.RouteNumber = ?RouteNumber ?Where ORDER BY A.DocumentType,A.InvoiceDate";
                    }
                    break;
                case 1:
                case 3:
                    // The SQL reads '?PendingDays+ day': the token and its sign become "+30", as SQLite reads '+30 day'.
                    replacements.put("\\?PendingDays\\+", String.format(java.util.Locale.ROOT, "%+d", DivisionSettings.creditDays));
                    // The tokens are substituted here first, and the result is passed to
                    // getRecordsWithParams with the same map later; no ?Token remains after this
                    // pass. This query has no document-type, due-date or order-history columns.
                    // Example: with credit days 30, an invoice qualifies once InvoiceDate plus 30
                    // days is earlier than today.
                    query = database.getXsdDbAdapter().replaceTokens("SELECT CustomerID, InvoiceNumber, InvoicePrefix, InvoiceDate, TotalInvoiceAmount, BalanceAmount, PaidAmount, PaidAmount AS AlreadyPaid,CAST(0 AS FLOAT) AS AmountPaid, COALESCE(SAPNo, '') AS SAPNo, DivisionID, COALESCE(LoyaltyPoints, 0) AS LoyaltyPoints, BalanceAmount As AmountBal FROM RtPendingInvoice WHERE CustomerID = ?CustomerID AND DivisionID = ?DivisionID AND BalanceAmount <> 0 AND strftime('%Y-%m-%d', date(InvoiceDate,'?PendingDays+ day')) < strftime('%Y-%m-%d', 'now') ?Where ORDER BY InvoiceDate", replacements);
                    break;
                case 2:
                    // Single SELECT with no document-type filter and BalanceAmount > 0, so credit
                    // rows with a negative balance are excluded, unlike the <> 0 test in the other
                    // cases.
                    query = "SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount, A.PaidAmount AS PaidAmount, A.PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid,COALESCE(A.SAPNo, '') AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints,  A.BalanceAmount As AmountBal,  A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource  FROM RtPendingInvoice As A LEFT JOIN RtOrderHistory As B ON B.CustomerID = A.CustomerID AND ((B.SAPNo = A.InvoicePrefix ||  A.InvoiceNumber AND A.InvoiceNumber > 0) OR (B.SAPNo = A.InvoicePrefix AND A.InvoiceNumber = 0))  LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix WHERE A.CustomerID = ?CustomerID AND A.DivisionID = ?DivisionID AND A.BalanceAmount > 0 ?Where ORDER BY  A.InvoiceDate";
                    break;
                case 4:
                    // Same shape as the unfiltered case-0 query, but the first half also takes
                    // document types 1 and 5.
                    query = "SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount, A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints, A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A LEFT JOIN RtOrderHistory As B ON B.SAPNo = A.InvoicePrefix || A.InvoiceNumber LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix WHERE A.CustomerID = ?CustomerID  AND A.DivisionID = ?DivisionID AND A.BalanceAmount <> 0 AND A.DocumentType in (0,1,2,3,5) UNION SELECT A.CustomerID AS CustomerID, A.InvoiceNumber AS InvoiceNumber, A.InvoicePrefix AS InvoicePrefix, A.InvoiceDate AS InvoiceDate, A.TotalInvoiceAmount AS TotalInvoiceAmount, A.BalanceAmount AS BalanceAmount, A.PaidAmount AS PaidAmount, PaidAmount AS AlreadyPaid, CAST(0 AS FLOAT) AS AmountPaid, COALESCE(A.SAPNo, A.InvoicePrefix || A.InvoiceNumber) AS SAPNo, A.DivisionID AS DivisionID, COALESCE(A.LoyaltyPoints, 0) AS LoyaltyPoints, A.BalanceAmount As AmountBal, A.DocumentType AS DocumentType, COALESCE(A.DueDate, '') AS DueDate,B.OrderStatus AS OrderStatus,SH.DocumentSource AS DocumentSource FROM RtPendingInvoice As A LEFT JOIN RtOrderHistory As B ON B.CustomerID = A.CustomerID AND ((B.SAPNo = A.InvoicePrefix || A.InvoiceNumber AND A.InvoiceNumber > 0) OR (B.SAPNo = A.InvoicePrefix AND A.InvoiceNumber = 0)) LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = A.InvoicePrefix WHERE A.CustomerID = ?CustomerID AND A.DivisionID = ?DivisionID AND A.BalanceAmount <> 0 AND A.DocumentType = 4 ?Where ORDER BY A.DocumentType,A.InvoiceDate";
                    break;
                default:
                    // An empty query skips the database call below, so cursor stays null, provided
                    // no LIMIT was appended.
                    query = "";
                    break;
            }

            // Example: limit 20 appends " LIMIT 20" after ORDER BY; 0 or a negative limit returns
            // every matching row.
            if(limit > 0){
                query = query + " LIMIT " + limit;
            }

            if(query != null && !query.equals("")){
                // The cursor is returned unread and unclosed.
                cursor = database.getXsdDbAdapter().getRecordsWithParams(query, replacements);
            }
        } catch(Exception ex){
            // Any failure is logged and null is returned; the finally block still clears the token
            // map.
            AppLogger.logException("getPendingInvoices", ex, "DbCollections", true);
        } finally{
            try{
                replacements.clear();
            } catch(Exception ex){
                AppLogger.logException("getPendingInvoices 1", ex, "DbCollections", true);
            }
        }
        return cursor;
    }

    //To get Total payment amount
    public static double getTotalAmount(HashMap<Integer, HashMap<String, String>> paymentDetails, int typeCode, String paymentIndicator){
        // Sums Amount over payment rows whose TypeCode equals typeCode; a non-empty
        // paymentIndicator also requires an equal PaymentIndicator. Example: rows (2,"P",100) and
        // (2,"C",50) give 100 for (2,"P") and 150 for (2,""). A bad or missing value ends the loop
        // and returns whatever was summed so far.
        double totalAmt = 0;
        try{
            for(Integer key : paymentDetails.keySet()){
                HashMap<String, String> details = paymentDetails.get(key);

                //Skip rows with different TypeCode
                if (Integer.valueOf(details.get("TypeCode")) != typeCode) {
                    continue;
                }

                // An empty indicator means "any indicator", so rows with a null PaymentIndicator
                // are only read when a specific indicator is asked for.
                if(!paymentIndicator.isEmpty()){
                    if(details.get("PaymentIndicator").equals(paymentIndicator)){
                        totalAmt += Double.valueOf(details.get("Amount"));
                    }
                } else {
                    totalAmt += Double.valueOf(details.get("Amount"));
                }
            }
        } catch(Exception ex){
            AppLogger.logException("getTotalAmt", ex, "DbCollections", true);
        }
        return totalAmt;
    }

    //Update balance and paid amounts of the pending invoices
    public static boolean updatePendingInvoices(HashMap<String,HashMap<String, String>> invoiceDetails){
        // Writes each paid invoice's new BalanceAmount and PaidAmount to RtPendingInvoice by
        // number and prefix, and sets TransmitIndicator to 0. Returns false if any update throws;
        // rows already updated stay written inside the caller's transaction.
        boolean result;
        LinkedHashMap<String, String> replacements = new LinkedHashMap<>();
        try{
            result = true;
            SyncState database = SyncState.getInstance();
            for(String key : invoiceDetails.keySet()){
                HashMap<String, String> details = invoiceDetails.get(key);
                // The comparison is on text: only the exact string "0.0" counts as unpaid and is
                // skipped. adjustPdcAmounts produces this form through String.valueOf(float).
                if(!details.get("PaidAmount").equals("0.0")){
                    replacements.put("\\?InvoiceNumber", details.get("InvoiceNumber"));
                    replacements.put("\\?InvoicePrefix", CommonUtils.toSqlString(details.get("InvoicePrefix")));
                    replacements.put("\\?BalanceAmount", details.get("BalanceAmount"));
                    replacements.put("\\?PaidAmount", details.get("PaidAmount"));
                    // Prefix goes through toSqlString, while number and amounts are inserted as
                    // raw text, so they must already be numeric strings.
                    String query = "UPDATE RtPendingInvoice SET BalanceAmount = ?BalanceAmount, PaidAmount = ?PaidAmount, TransmitIndicator = 0 WHERE InvoiceNumber = ?InvoiceNumber AND InvoicePrefix = ?InvoicePrefix ";
                    database.getXsdDbAdapter().executeInsertOrUpdate(query, replacements);
                }
            }
        } catch(Exception ex){
            // result is true only if the whole loop completed without an exception.
            result = false;
            AppLogger.logException("updatePendingInvoice", ex, "DbCollections", true);
        } finally{
            replacements.clear();
        }
        return result;
    }

    //PDC payment adjust in for Partial payment
    public static HashMap<String, HashMap<String, String>> adjustPdcAmounts(double pdcAmount, HashMap<String, HashMap<String, String>> paymentDetails){
        // Walks invoices in HashMap iteration order, consuming pdcAmount by each AmountPaid until
        // it reaches zero, and replaces each visited entry with a map of just seven keys whose
        // numbers are re-rendered through float. Example: pdc 150 with AmountPaid 100 then 80: the
        // first leaves 50, the second exceeds it, so pdc becomes 0 and the loop stops. Entries
        // after the stop keep their original maps. No amount in the map changes; only its
        // formatting and its set of keys do.
        try{
            for(String key : paymentDetails.keySet()){
                HashMap<String, String> updatedDetails = new HashMap<>();
                HashMap<String, String> details = paymentDetails.get(key);
                float amountBal = Float.valueOf(details.get("AmountBal"));
                float paidAmount = Float.valueOf(details.get("PaidAmount"));
                float amountPaid = Float.valueOf(details.get("AmountPaid"));
                float loyaltyPoints = Float.valueOf(details.get("LoyaltyPoints"));
                String invoicePrefix = details.get("InvoicePrefix");
                String invoiceNumber = details.get("InvoiceNumber");

                // Covers the case where the remaining PDC fully covers this invoice's payment;
                // equality counts, so 100 against 100 leaves exactly 0 and ends the loop.
                if(pdcAmount >= Double.valueOf(details.get("AmountPaid"))){
                    float balanceAmount = Float.valueOf(details.get("BalanceAmount"));
                    pdcAmount -= Float.valueOf(details.get("AmountPaid"));
                    updatedDetails.put("AmountBal", String.valueOf(amountBal));
                    updatedDetails.put("BalanceAmount", String.valueOf(balanceAmount));
                    updatedDetails.put("PaidAmount", String.valueOf(paidAmount));
                    updatedDetails.put("InvoicePrefix", CommonUtils.nullToEmpty(invoicePrefix));
                    updatedDetails.put("AmountPaid", String.valueOf(amountPaid));
                    updatedDetails.put("LoyaltyPoints", String.valueOf(loyaltyPoints));
                    updatedDetails.put("InvoiceNumber", invoiceNumber);
                    // Replacing the value of an existing key does not change the map's structure,
                    // so this does not break the keySet iteration. The new map holds only the keys
                    // that updatePendingInvoices and updateRouteCredits later read.
                    paymentDetails.put(key, updatedDetails);
                } else{
                    float balanceAmount = Float.valueOf(details.get("BalanceAmount"));
                    updatedDetails.put("AmountBal", String.valueOf(amountBal));
                    updatedDetails.put("BalanceAmount", String.valueOf(balanceAmount));
                    updatedDetails.put("PaidAmount", String.valueOf(paidAmount));
                    updatedDetails.put("InvoicePrefix", CommonUtils.nullToEmpty(invoicePrefix));
                    updatedDetails.put("AmountPaid", String.valueOf(amountPaid));
                    updatedDetails.put("LoyaltyPoints", String.valueOf(loyaltyPoints));
                    updatedDetails.put("InvoiceNumber", invoiceNumber);
                    paymentDetails.put(key, updatedDetails);
                    // A partly covered invoice consumes the rest of the PDC, forcing the stop
                    // below.
                    pdcAmount = 0;
                }
                // An exact zero test: it stops only when the subtraction lands on 0 or the else
                // branch ran.
                if(pdcAmount == 0){
                    break;
                }
            }
        } catch(Exception ex){
            AppLogger.logException("adjustPDCAmount", ex, "DbCollections", true);
        }
        return paymentDetails;
    }


    //get Route Credit cursor.
    public Cursor getRouteCreditsCursor(){
        // Returns all route-credit rows for the current customer, or null on failure; the caller
        // closes the cursor.
        LinkedHashMap<String, String> replacements = new LinkedHashMap<>();
        replacements.put("\\?CustomerID", Integer.toString(CustomerState.customerId));
        Cursor cursor;
        try{
            String query = "SELECT InvoicePrefix,InvoiceNumber,TotalInvoiceAmount,CreditAmount,ReceivedAmount From RtRouteCredits where CustomerID  = ?CustomerID ";
            cursor = database.getXsdDbAdapter().getRecordsWithParams(query, replacements);
        } catch(Exception ex){
            cursor = null;
            AppLogger.logException("getRouteCreditsCursor", ex, "DbCollections", true);
        } finally{
            replacements.clear();
        }
        return cursor;
    }

    //Update Route Credits.
    public void updateRouteCredits(HashMap<String, HashMap<String, String>> invoiceDetail){
        // For each invoice paid in this collection, adds to ReceivedAmount of every route-credit
        // row with the same number and prefix, up to the credit still open. The cursor is read
        // once, so ReceivedAmount values come from before any update in this call.
        Cursor cursor = null;
        try{
            cursor = getRouteCreditsCursor();
            if(cursor != null){
                if(cursor.moveToFirst()){
                    for(String key : invoiceDetail.keySet()){
                        HashMap<String, String> details = invoiceDetail.get(key);
                        // Text comparison: only the exact string "0" is treated as unpaid.
                        if(!details.get("AmountPaid").equals("0")){
                            //Each invoice is matched against all route credits
                            cursor.moveToFirst();
                            do{
                                if(details.get("InvoiceNumber").equals(cursor.getString(cursor.getColumnIndex("InvoiceNumber"))) &&
                                        details.get("InvoicePrefix").equals(cursor.getString(cursor.getColumnIndex("InvoicePrefix")))){
                                    double creditAmount = CommonUtils.stringToDouble(cursor.getString(cursor.getColumnIndex("CreditAmount")));
                                    double receivedAmount = CommonUtils.stringToDouble(cursor.getString(cursor.getColumnIndex("ReceivedAmount")));
                                    // Open credit is CreditAmount minus ReceivedAmount, rounded to
                                    // the configured amount decimals. Example: credit 500,
                                    // received 200 gives 300.
                                    double actualAmount = CommonUtils.getRoundedValue(creditAmount - receivedAmount, SessionLoader.amountDecimals);
                                    if(actualAmount > 0){
                                        // The amount applied is the smaller of open credit and
                                        // this invoice's payment. Example: open 300, paid 100
                                        // gives 100, so ReceivedAmount is written as 300.
                                        if(CommonUtils.stringToDouble(details.get("AmountPaid")) < actualAmount){
                                            actualAmount = CommonUtils.stringToDouble(details.get("AmountPaid"));
                                        }
                                        // A fully received credit (open amount 0 or less) gets no
                                        // update.
                                        updateRouteCreditReceived(receivedAmount + actualAmount, details.get("InvoiceNumber"), details.get("InvoicePrefix"));
                                    }
                                }
                            } while(cursor.moveToNext());
                        }
                    }
                }
            }
        } catch(Exception ex){
            AppLogger.logException("UpdateRouteCredits", ex, "DbCollections", true);
        } finally{
            if(cursor != null){
                // Closed in finally, so the cursor is released even when an update throws.
                cursor.close();
            }
        }
    }


    //Update route credit received amount
    public static void updateRouteCreditReceived(double receivedAmt, String invNo, String invPref){
        // Overwrites ReceivedAmount with receivedAmt for the current customer's credit row with
        // this number and prefix. It sets the total; it does not add to the stored value.
        LinkedHashMap<String, String> replacements = new LinkedHashMap<>();
        try{
            SyncState database = SyncState.getInstance();
            replacements.put("\\?CustomerID", Integer.toString(CustomerState.customerId));
            replacements.put("\\?ReceivedAmount", String.valueOf(receivedAmt));
            replacements.put("\\?InvoiceNumber", invNo);
            replacements.put("\\?InvoicePrefix", CommonUtils.toSqlString(invPref));
            String query = "UPDATE RtRouteCredits SET ReceivedAmount = ?ReceivedAmount WHERE CustomerID = ?CustomerID AND InvoiceNumber  = ?InvoiceNumber AND InvoicePrefix  = ?InvoicePrefix ";
            database.getXsdDbAdapter().executeNonQueryWithParams(query, replacements);

        } catch(Exception ex){
            AppLogger.logException("updateRouteCreditsReceivedAmt", ex, "DbCollections", true);
        } finally{
            replacements.clear();
        }
    }

    //To check check number already exists in Ccd.
    public boolean checkCcdExists(String chNo, String bankDet){
        // Returns true when RtCCD already holds a TypeCode 2 row with this check number and bank
        // details; false on no match or on error.
        SyncState database = this.database;
        LinkedHashMap<String, String> replacements = new LinkedHashMap<>();
        boolean result = false;
        try{
            replacements.put("\\?CheckNumber", escapeQuotes(chNo));
            String bankDetails;
            try{
                // An empty or null bank value is matched as the text Null; other values have
                // single quotes doubled and are trimmed, to sit inside the quoted literal below.
                if(bankDet == null || bankDet.equals("")){
                    bankDetails = "Null";
                } else{
                    bankDetails = bankDet.replace("'", "''").trim();
                }
            } catch(Exception ex){
                AppLogger.logException("checkForNullStringsWithoutSingleQuote", ex, "CommonMethods", true);
                bankDetails = null;
            }
            replacements.put("\\?BankDetails", bankDetails);
            // Both tokens sit inside single quotes in the SQL, which is why the values are
            // quote-escaped rather than passed through toSqlString.
            String query = "SELECT Count(CCDID) FROM RtCCD WHERE TypeCode=2 AND CheckNumber='?CheckNumber' AND BankDetails='?BankDetails' ";
            query = database.getXsdDbAdapter().replaceTokens(query, replacements);
            int cnt = 0;
            if(query != null && !query.equals("")){
                cnt = (int) database.getXsdDbAdapter().executeScalarLong(query);
            }
            // Any count of one or more means the check is already recorded.
            result = cnt > 0;
        } catch(Exception ex){
            AppLogger.logException("chkNoExists", ex, "DbCollections", true);
        }
        return result;
    }

    //InsertCTh
    public boolean insertCth(double receiptAmount, double loyaltyPoints, String collectionMode, double paymentAmount){
        // Creates the receipt header through OrderTransaction with transaction type 3, taking the
        // next document number for the collection mode. Returns false if anything throws. On
        // success transactionKey holds the new header's key.
        boolean result = true;
        try{
            AppLogger.info("inserting  CTH details in Dbcollections", "DbCollections");
            int paymentType = 0;
            String sequenceId = "InternalARPrefix";
            int documentNumber = 0;
            String documentPrefix = "";
            // DIRECT uses the internal receivable counter with payment type 0; ALLOCATION uses the
            // loyalty counter; any other mode uses the standard receivable counter. The last two
            // use payment type 1. createCollectionReport uses the same mapping.
            switch(collectionMode){
                case "DIRECT":
                    // The shared counter is advanced before the header is written and stays
                    // advanced even if the insert throws, because persistCounter runs only on
                    // success.
                    documentNumber = ++OrderCounter.internalArDocumentNumber;
                    documentPrefix = OrderCounter.internalArPrefix;
                    sequenceId = "InternalARPrefix";
                    paymentType = 0;
                    break;
                case "ALLOCATION":
                    documentNumber = ++OrderCounter.loyaltyDocumentNumber;
                    documentPrefix = OrderCounter.loyaltyPrefix;
                    sequenceId = "LoyaltyPrefix";
                    paymentType = 1;
                    break;
                default:
                    documentNumber = ++OrderCounter.arDocumentNumber;
                    documentPrefix = OrderCounter.arPrefix;
                    sequenceId = "ARPrefix";
                    paymentType = 1;
                    break;
            }
            OrderTransaction transaction = new OrderTransaction();
            transaction.transactionType = 3;
            transaction.tx_documentNumber = documentNumber;
            transaction.tx_documentPrefix = documentPrefix;
            AppLogger.info("insertCTH : division val : "+ DivisionSettings.divisionId, "DbCollections");
            transaction.tx_divisionId = DivisionSettings.divisionId;
            // With a payment above the receipt, param300 equal to 1 takes the payment amount,
            // anything else the receipt; otherwise the smaller of the two is used. Both
            // payment-collection methods pass the same value twice, so this resolves to that
            // value. Example: 150 and 150 take the else branch, giving 150.
            if(paymentAmount > receiptAmount){
                transaction.tx_BalanceDueAmount = RouteSettings.param300 == 1 ? paymentAmount : receiptAmount;
            } else{
                transaction.tx_BalanceDueAmount = receiptAmount > paymentAmount ? paymentAmount : receiptAmount;
            }
            transaction.tx_loyaltyPoints = (int) loyaltyPoints;
            transaction.tx_paymentType = paymentType;
            transaction.tx_insertTransactionHeader(CustomerState.customerId);
            // Copied from the static key set by tx_insertTransactionHeader; the later AR and
            // payment rows depend on this.
            transactionKey = OrderTransaction.transactionKey;
            //Persist counter
            OrderCounter.persistCounter(sequenceId);

        } catch(Exception ex){
            result = false;
            AppLogger.logException("insertCTH", ex, "DbCollections", true);
        }
        return result;
    }

    //Insert Ar Details.
    public boolean insertArDetails(HashMap<String,HashMap<String, String>> transactionItems){
        // Writes RtARDetail rows tied to the current transactionKey. In on-account mode, with an
        // empty map the result stays false, which stops the rest of the on-account collection.
        boolean result = false;
        LinkedHashMap<String, String> replacementsCg = new LinkedHashMap<>();
        try{
            SyncState syncState = SyncState.getInstance();
            String query;
            // On-account: one row for the first entry in iteration order, with invoice number 0
            // and the full PaidAmount.
            if(CollectionsActivity.onAccount){
                for(String key1 : transactionItems.keySet()){
                    HashMap<String, String> details = transactionItems.get(key1);
                    replacementsCg.put("\\?RouteKey", Integer.toString(routeKey));
                    replacementsCg.put("\\?VisitKey", Integer.toString(visitKey));
                    replacementsCg.put("\\?TransactionKey", Integer.toString(transactionKey));
                    replacementsCg.put("\\?DivisionID", Integer.toString(DivisionSettings.divisionId));
                    replacementsCg.put("\\?InvoicePrefix", escapeQuotes(details.get("InvoicePrefix")));
                    replacementsCg.put("\\?InvoiceNumber", Integer.toString(0));
                    replacementsCg.put("\\?AmountPaid",  String.valueOf(details.get("PaidAmount")));
                    replacementsCg.put("\\?InvoiceDate", escapeQuotes(details.get("InvoiceDate")));
                    query = "INSERT INTO RtARDetail ( RouteKey, VisitKey, TransactionKey, DivisionID, InvoicePrefix, InvoiceNumber, " +
                            "AmountPaid, InvoiceDate ) VALUES ( ?RouteKey, ?VisitKey, ?TransactionKey, ?DivisionID" +
                            ",'?InvoicePrefix', ?InvoiceNumber, " +
                            "?AmountPaid,'?InvoiceDate')";
                    syncState.getXsdDbAdapter().executeInsertOrUpdate(query, replacementsCg);
                    result = true;
                    // The break means any further entries are ignored in on-account mode.
                    break;
                }
            } else{
                for(String key : transactionItems.keySet()){
                    HashMap<String, String> details = transactionItems.get(key);
                    // Only the amount new in this collection is recorded. Example: PaidAmount 300
                    // with AlreadyPaid 100 writes 200; equal values write nothing.
                    double amountPaid =    Double.valueOf(details.get("PaidAmount"))- Double.valueOf(details.get("AlreadyPaid"));
                    if(amountPaid != 0){
                        String invDate = details.get("InvoiceDate");
                        replacementsCg.put("\\?RouteKey", Integer.toString(routeKey));
                        replacementsCg.put("\\?VisitKey", Integer.toString(visitKey));
                        replacementsCg.put("\\?TransactionKey", Integer.toString(transactionKey));
                        replacementsCg.put("\\?DivisionID", Integer.toString(DivisionSettings.divisionId));
                        replacementsCg.put("\\?InvoicePrefix", escapeQuotes(details.get("InvoicePrefix")));
                        replacementsCg.put("\\?InvoiceNumber", details.get("InvoiceNumber"));
                        replacementsCg.put("\\?AmountPaid", String.valueOf(amountPaid));
                        replacementsCg.put("\\?InvoiceDate", escapeQuotes(invDate));
                        query = "INSERT INTO RtARDetail ( RouteKey, VisitKey, TransactionKey, DivisionID, InvoicePrefix, " +
                                "InvoiceNumber, AmountPaid, InvoiceDate ) VALUES ( ?RouteKey, ?VisitKey, ?TransactionKey, ?DivisionID,'?InvoicePrefix', " +
                                "?InvoiceNumber, ?AmountPaid,'?InvoiceDate')";
                        syncState.getXsdDbAdapter().executeInsertOrUpdate(query, replacementsCg);
                        // In allocation mode the caller's map is changed so PaidAmount holds this
                        // collection's amount (200 in the example above) instead of the cumulative
                        // total.
                        if(CollectionsActivity.allocationMode){
                            details.put("PaidAmount", String.valueOf(amountPaid));
                        }
                    }
                    replacementsCg.clear();
                }
                // Set only after every entry was processed; an exception leaves it false through
                // the catch.
                result = true;
            }
        } catch(Exception ex){
            result = false;
            AppLogger.logException("insertARDetail", ex, "DbCollections", true);
        }
        return result;
    }

    //update Ccd.
    public boolean updateCcd(HashMap<Integer, HashMap<String, String>> paymentDetails){
        // Inserts one RtCCD row per payment entry under the current route, visit and transaction
        // keys. It stops at the first failure and returns false; rows written before that are kept
        // only if the caller's transaction is later marked successful.
        boolean result = true;
        LinkedHashMap<String, String> repBank = new LinkedHashMap<>();
        try{
            SyncState database = SyncState.getInstance();
            String query;
            for(Integer key : paymentDetails.keySet()){
                HashMap<String, String> detail = paymentDetails.get(key);
                repBank.put("\\?RouteKey", String.valueOf(routeKey));
                repBank.put("\\?VisitKey", String.valueOf(visitKey));
                repBank.put("\\?TransactionKey", String.valueOf(transactionKey));
                repBank.put("\\?TypeCode", detail.get("TypeCode"));
                repBank.put("\\?CheckNumber", CommonUtils.toSqlString(detail.get("CheckNumber")));
                repBank.put("\\?CheckDate", detail.get("CheckDate"));
                repBank.put("\\?BankDetails", detail.get("BankDetails"));
                repBank.put("\\?BranchDetails", detail.get("BranchDetails"));
                repBank.put("\\?Amount", detail.get("Amount"));
                repBank.put("\\?PaymentIndicator", escapeQuotes(detail.get("PaymentIndicator")));
                repBank.put("\\?UpdateIndicator", detail.get("UpdateIndicator"));
                repBank.put("\\?Comment", detail.get("Comment"));
                repBank.put("\\?RefDocumentPath", CommonUtils.toSqlString(detail.get("RefDocumentPath")));
                // Only PaymentIndicator is quoted in the SQL; CheckNumber and RefDocumentPath pass
                // through toSqlString, and all other values are inserted as raw text exactly as
                // stored in the map.
                query = "INSERT INTO RtCCD( RouteKey, VisitKey, TransactionKey, TypeCode, CheckNumber, " +
                        "CheckDate, BankDetails, BranchDetails, Amount, PaymentIndicator, UpdateIndicator, Comment, RefDocumentPath) " +
                        "VALUES ( ?RouteKey, ?VisitKey, ?TransactionKey,?TypeCode,?CheckNumber,?CheckDate,?BankDetails,?BranchDetails,?Amount,'?PaymentIndicator'," +
                        "?UpdateIndicator,?Comment,?RefDocumentPath)";
                database.getXsdDbAdapter().executeInsertOrUpdate(query, repBank);
            }
        } catch(Exception ex){
            result = false;
            AppLogger.logException("updateCCD", ex, "DbCollections", true);
        } finally{
            repBank.clear();
        }
        return result;
    }

    //PaymentCollections
    public void paymentCollections(Context context, HashMap<String, HashMap<String, String>> pendingInvoices, HashMap<String,HashMap<String, String>> arDetails,
                                  HashMap<Integer, HashMap<String, String>> ccdPayment, String collectionMode){
        // Saves a collection against invoices. Each step runs only if the previous one succeeded:
        // header, AR rows, PDC adjustment and invoice balances, payment rows, then loyalty points,
        // route credits, balance update and print log. The transaction is committed only when the
        // payment rows were written.
        SyncState database = this.database;
        try{
            // TypeCode 1 with any indicator, TypeCode 2 split by indicator C and P, and TypeCode 5
            // with indicator E. Only the first two count as received now.
            double amtCash = getTotalAmount(ccdPayment, 1, "");
            double amtCheck = getTotalAmount(ccdPayment, 2, "C");
            double amtPdc = getTotalAmount(ccdPayment, 2, "P");
            double extraCharges = getTotalAmount(ccdPayment, 5, "E");
            double amountReceived = amtCash + amtCheck;
            // Example: 100 + 50 received, 30 PDC and 5 extra give a payable amount of 185, used
            // both as receipt and payment amount for the header.
            double payableAmount = amountReceived + amtPdc + extraCharges;
            int loyaltyPoints = 0;
            // The += on an int narrows each double. Example: 12.0 and 3.0 from two fully paid
            // invoices give 15.
            for(String key : pendingInvoices.keySet()){
                HashMap<String, String> details = pendingInvoices.get(key);
                //LoyaltyPoints should get added only if invoice is fully paid.
                if(Double.valueOf(details.get("AmountPaid")) > 0 && Double.valueOf(details.get("BalanceAmount")) == 0){
                    loyaltyPoints += Double.valueOf(details.get("LoyaltyPoints"));
                }
            }
            // Every write below up to setTransactionSuccess joins this transaction, so a failed
            // step leaves it unmarked and endTransaction does not commit it.
            database.getXsdDbAdapter().beginTransaction();
            // Must run first: it sets transactionKey and the counter used by insertArDetails,
            // updateCcd and createCollectionReport.
            boolean cthSuccess = insertCth(payableAmount, loyaltyPoints, collectionMode, payableAmount);
            boolean arSuccess = false;
            if(cthSuccess){
                arSuccess = insertArDetails(arDetails);
            }
            boolean updateInvoiceSuccess = false;
            if(arSuccess){
                // PDC spreading runs only when a PDC total exists, and it runs before the balance
                // update so that writes use the rewritten invoice maps.
                if(amtPdc > 0){
                    pendingInvoices = adjustPdcAmounts(amtPdc, pendingInvoices);
                }
                updateInvoiceSuccess = updatePendingInvoices(pendingInvoices);
            }
            boolean updateCcdSuccess = false;
            if(updateInvoiceSuccess){
                updateCcdSuccess = updateCcd(ccdPayment);
            }
            // Route credits are updated only when the company code contains one specific name,
            // case-insensitively.
            if(updateCcdSuccess){
                CustomerState.addLoyaltyPoints(context, loyaltyPoints);
                if(AppSettings.companyCode.toUpperCase().contains("NORTHWIND")){
                    updateRouteCredits(pendingInvoices);
                }
            }
            if(updateCcdSuccess){
                // Balance tracking changes the balance by the received amount only when no PDC is
                // part of the collection, but updateBalance runs whenever something was received.
                // Example: cash 100 and check 50 with no PDC call adjustBalance(-150).
                if(CustomerState.balanceTracking == 1){
                    if(amountReceived > 0){
                        if(amtPdc == 0){
                            double cashCheckReceived;
                            cashCheckReceived = amountReceived * -1;
                            DivisionSettings.adjustBalance(cashCheckReceived);
                        }
                        DivisionSettings.updateBalance();
                    }
                }
                createCollectionReport(collectionMode);
                database.getXsdDbAdapter().setTransactionSuccess();
            }
            // Ends the transaction; it commits only if setTransactionSuccess was reached above.
            database.getXsdDbAdapter().endTransaction();
        } catch(Exception ex){
            AppLogger.logException("paymentCollections", ex, "DbCollections", true);
        }
    }

    //paymentCollectionsOnAccount
    public void paymentCollectionsOnAccount(HashMap<String, HashMap<String, String>> pendingInvoices,
                                            HashMap<Integer, HashMap<String, String>> ccdPayment, HashMap<String,HashMap<String, String>> arDetails,
                                            String collectionMode){
        // Saves a collection not tied to invoices: header with zero loyalty points, one AR row,
        // payment rows, balance update and print log. The transaction is committed only when all
        // of them succeed.
        SyncState database = this.database;
        try{
            double amtCash = getTotalAmount(ccdPayment, 1, "");
            double amtCheck = getTotalAmount(ccdPayment, 2, "C");
            double amtPdc = getTotalAmount(ccdPayment, 2, "P");
            double extraCharges = getTotalAmount(ccdPayment, 5, "E");
            double amountReceived = amtCash + amtCheck;
            double payableAmount = amountReceived + amtPdc + extraCharges;
            AppLogger.info( " paymentCollectionsOnAccount: Receipt Amount value  " + payableAmount , "DbCollections");

            for(String key : pendingInvoices.keySet()){
                HashMap<String, String> details = pendingInvoices.get(key);
                //Loyalty points are only parsed here; on-account collections award none
                if(Double.valueOf(details.get("AmountPaid")) > 0 && Double.valueOf(details.get("BalanceAmount")) == 0){
                    Double.valueOf(details.get("LoyaltyPoints"));
                }
            }
            database.getXsdDbAdapter().beginTransaction();
            // Loyalty points are passed as 0, so an on-account receipt header never carries
            // points.
            boolean cthSuccess = insertCth(payableAmount, 0.0, collectionMode, payableAmount);
            boolean arSuccess = false;
            if(cthSuccess){
                AppLogger.info( " inserting Ar details" , "DbCollections");
                arSuccess = insertArDetails(arDetails);
            }

            boolean updateCcdSuccess = false;
            // No invoice balances or route credits are updated in this path; payment rows follow
            // directly after the AR row.
            if(arSuccess){
                AppLogger.info( " updating CCD details" , "DbCollections");
                updateCcdSuccess = updateCcd(ccdPayment);
            }

            if(updateCcdSuccess){
                if(CustomerState.balanceTracking == 1){
                    AppLogger.info( "BalanceAmount value is "+amountReceived, "DbCollections");
                    // Unlike paymentCollections, the balance is reduced by the received amount
                    // even when a PDC is included. Example: cash 100 and PDC 30 call
                    // adjustBalance(-100).
                    if(amountReceived > 0){
                            double cashCheckReceived;
                            cashCheckReceived = amountReceived * -1;
                            DivisionSettings.adjustBalance(cashCheckReceived);
                        DivisionSettings.updateBalance();
                    }
                }
                createCollectionReport(collectionMode);
                // Marked successful only after the report step, so every write above is committed
                // together.
                database.getXsdDbAdapter().setTransactionSuccess();
            }
        } catch(Exception ex){
            AppLogger.logException("paymentCollectionsOnAccount", ex, "DbCollections", true);
        }
        // Runs after the try and catch, so endTransaction is also called when a step threw.
        database.getXsdDbAdapter().endTransaction();
    }


    //Insert PrintLog.
    public static void insertPrintLog(String docNum){
        // Adds a RtPrintLog row with document type 3 and zero copies. SavedDocument is '1' for
        // on-account collections and '0' otherwise. Failures are logged and not rethrown.
        try{
            AppLogger.trace("insertToPrintLog", "DbCollections",2,"TRACE",false);
            SyncState database = SyncState.getInstance();
            LinkedHashMap<String, String> replacements = new LinkedHashMap<>();
            replacements.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
            replacements.put("\\?CustomerID", String.valueOf(CustomerState.customerId));
            replacements.put("\\?DocumentNumber", CommonUtils.toSqlString(docNum));
            replacements.put("\\?DocumentType", String.valueOf(3));
            // The flag is read from the activity's static state at call time, not passed by the
            // caller.
            replacements.put("\\?SavedDocument", CollectionsActivity.onAccount ? "1" : "0");
            String query = "INSERT INTO RtPrintLog (RouteKey, CustomerID, DocumentNumber, DocumentType, NoofCopies, SavedDocument)" +
                    " VALUES ( ?RouteKey, ?CustomerID, ?DocumentNumber, ?DocumentType, 0, '?SavedDocument')";
            database.getXsdDbAdapter().executeInsertOrUpdate(query, replacements);
        } catch(Exception ex){
            AppLogger.logException("insertToPrintLog", ex, CollectionsDb.class.getSimpleName(), true);
        }
    }

    //Create collection report and log it for printing.
    public static void createCollectionReport(String collectionMode){
        // Reads the current counter for the collection mode, with the same mapping as insertCth,
        // so it must run after insertCth advanced it; otherwise it would log the previous
        // document.
        try{
            AppLogger.info( "creating Collection Report" , "DbCollections");
            HashMap<String,String> report = new HashMap<>();
            int documentNumber;
            String documentPrefix;
            switch(collectionMode){
                case "DIRECT":
                    documentNumber = OrderCounter.internalArDocumentNumber;
                    documentPrefix = OrderCounter.internalArPrefix;
                    break;
                case "ALLOCATION":
                    documentNumber = OrderCounter.loyaltyDocumentNumber;
                    documentPrefix = OrderCounter.loyaltyPrefix;
                    break;
                default:
                    documentNumber =  OrderCounter.arDocumentNumber;
                    documentPrefix =  OrderCounter.arPrefix;
                    break;
            }
            report.put("DocumentPrefix",documentPrefix);
            report.put("DocumentNumber", String.valueOf(documentNumber));
            String dateTime = CommonUtils.formatCurrentDate("dd/MM/yyyy HH:mm:ss");
            report.put("TransactionDateTime",dateTime);
            AppLogger.info("createCollectionReport : division val : "+ AppSettings.divisionCode, "DbCollections");
            report.put("DivisionID", String.valueOf(AppSettings.divisionCode));
            // The print-log document number is prefix, hyphen, number. Example: prefix X and
            // number 42 give "X-42"; of the report map, only these two values reach this call.
            insertPrintLog(documentPrefix+"-"+documentNumber);
        } catch(Exception ex){
            AppLogger.logException("createCollectionReport", ex, "DbCollections", true);
        }
    }

    //Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private static String escapeQuotes(String value){
        // Doubles each single quote, so a'b becomes a''b, for use inside a quoted SQL literal;
        // null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

}
