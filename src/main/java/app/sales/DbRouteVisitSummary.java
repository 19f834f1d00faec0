/*
 * Builds the figures for a route visit summary screen from the local sales database. The static
 * methods read the screen's block layout and a route-wide geocode compliance ratio. The instance
 * methods fill a VisitSummaryRow passed in by the caller with collections, transaction counts and
 * totals, or visit time. Each query is keyed by the static RouteRepository route values, so those
 * must be set before any call. When screen type is 8, each instance method also filters by
 * CustomerState.customerId and the constructor's visitKey; otherwise it covers the whole route.
 */
package app.sales;

import android.content.Context;
import android.database.Cursor;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import app.logging.AppLogger;
import app.model2.VisitSummaryRow;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.SyncState;

/**
 * Fills VisitSummaryRow for the route visit summary screen. Screen type 8 limits figures to
 * CustomerState.customerId and visitKey; other types use the whole route.
 */
public final class DbRouteVisitSummary {

    /**
     * Used only to resolve the Yes/No string resources for the per-customer compliance label.
     */
    public final Context context;
    /**
     * Used only in the screen type 8 filters, so for other screen types its value has no effect.
     */
    public final int visitKey;

    public DbRouteVisitSummary(Context context, int visitKey) {
        this.context = context;
        this.visitKey = visitKey;
    }

    /**
     * Counts the active blocks (Status = 1) of the template whose ScreenType matches. A result of
     * 0 can mean either that no blocks are configured or that the query failed, because the catch
     * also returns 0.
     */
    public static int checkRouteVisitSummaryBlockAvailable(int screenType) {
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

            parameters.put("\\?ScreenType", String.valueOf(screenType));
            String query = SalesDbAdapter.replaceTokens("SELECT COUNT(*) FROM xdAppScreenBlock AS ASB WHERE Status = 1 AND AppScreenTemplateID = (SELECT AppScreenTemplateID FROM xdAppScreenTemplate WHERE ScreenType = ?ScreenType)", parameters);
            return SyncState.getInstance().getXsdDbAdapter().executeScalarInt(query);
        } catch (Exception ex) {
            AppLogger.logException("checkRouteVisitSummaryBlockAvailable", ex, "DbRouteVisitSummary", true);
            return 0;
        }
    }

    /**
     * Returns active blocks in SequenceNumber order, with the same filter as the count above.
     * AppScreenBlockDescriptionA falls back to AppScreenBlockDescription when it is empty or null,
     * and FormCode is never null. The caller owns the cursor and must close it. The method returns
     * null if the query throws.
     */
    public static Cursor getVisitSummaryScreenBlocks(int screenType) {
        try {
            LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

            parameters.put("\\?ScreenType", String.valueOf(screenType));
            return SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT AppScreenBlockType, AppScreenBlockDescription, CASE WHEN (AppScreenBlockDescriptionA = '' OR AppScreenBlockDescriptionA IS NULL) THEN AppScreenBlockDescription ELSE AppScreenBlockDescriptionA END AS AppScreenBlockDescriptionA, Status, COALESCE(FormCode,'') As FormCode FROM xdAppScreenBlock AS ASB WHERE Status = 1 AND AppScreenTemplateID = (SELECT AppScreenTemplateID FROM xdAppScreenTemplate WHERE ScreenType = ?ScreenType) ORDER BY SequenceNumber", parameters);
        } catch (Exception ex) {
            AppLogger.logException("getVisitSummaryScreenBlocks", ex, "DbRouteVisitSummary", true);
            return null;
        }
    }

    /**
     * Reads the week, day and route key from RouteRepository statics. The result has the form
     * visited/total(percent%), for example 3 of 4 gives "3/4(" + formatDouble(75.0) + "%)". If
     * either query throws, the method returns an empty string.
     */
    public static String getGeoCompliancePercentage() {
        HashMap<String, String> parameters = new HashMap<>();
        SyncState sharedPreferences = SyncState.getInstance();

        parameters.put("\\?SequenceWeek", String.valueOf(RouteRepository.routeWeek));
        parameters.put("\\?SequenceDay", String.valueOf(RouteRepository.routeDay));
        parameters.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));

        String returnValue = "";
        try {
            int numberOfCustomerVisited, totalOfCustomers;
            double percentage;

            //To Get The Customers Visited With Geocode Compliance
            String query = SalesDbAdapter.replaceTokens("SELECT COUNT(Distinct RS.CustomerID) AS Noofcalls FROM RtRouteSequence AS RS INNER JOIN RtCstOpControl AS OP ON OP.CustomerID = RS.CustomerID WHERE OP.GeoCodeCompliance = 2 AND RS.SequenceWeek = ?SequenceWeek AND RS.SequenceDay = ?SequenceDay AND RS.InRoutePlan = 1 AND RS.RouteKey= ?RouteKey", parameters);
            // Counts distinct planned customers for today whose op control row has
            // GeoCodeCompliance = 2.
            numberOfCustomerVisited = sharedPreferences.getXsdDbAdapter().executeScalarInt(query);

            //To Get the Total Of Customers Planned
            query = SalesDbAdapter.replaceTokens("SELECT COUNT(Distinct CustomerID) AS Noofcalls FROM  RtRouteSequence WHERE SequenceWeek = ?SequenceWeek AND SequenceDay = ?SequenceDay AND InRoutePlan = 1 AND RouteKey= ?RouteKey AND ServiceStatus !=0 ", parameters);
            // Counts distinct planned customers for today, excluding rows with ServiceStatus 0.
            // This value is the denominator of the percentage.
            totalOfCustomers = (int) sharedPreferences.getXsdDbAdapter().executeScalarLong(query);

            //Calculate The Geocode Percentage
            percentage = (totalOfCustomers != 0) ? ((double) numberOfCustomerVisited / totalOfCustomers) * 100 : 0.0;
            returnValue = "(" + CommonUtils.formatDouble(percentage) + "%)";
            returnValue = numberOfCustomerVisited + "/" + totalOfCustomers + returnValue;
        } catch (Exception ex) {
            AppLogger.logException("getGeoCompliancePercentage", ex, "", true);
        } finally {
            parameters.clear();
        }
        return returnValue;
    }

    /**
     * Writes reviewSummary.values and reviewSummary.score only after the whole cursor has been
     * read, so a failure leaves the row unchanged.
     */
    public final void getCollectionDetails(int screenType, VisitSummaryRow reviewSummary) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        HashMap<String, Double> collectionMap = new HashMap<>();
        Cursor cursor = null;
        String customerCheck;
        double
                cheque = 0.0,
        //Paid Amount
                paidAmount = 0.0,
        //Total Amount
                totalAmount = 0.0;
        String specialChar;
        String
                discoutedInvoices = "D",
                BankTransfers = "B",
                CreditNote = "E",
                directCheques = "Q",
                mobileMoney = "M";

        try {
            parameters.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));

            // For screen type 8, this text is substituted into the ?CustomerCheck token to limit
            // both union parts to the current customer and visit. For other screen types it is
            // empty, so the token disappears and the whole route is covered.
            customerCheck = screenType == 8 ? " AND CTH.CustomerID = " + CustomerState.customerId + " AND CTH.VisitKey = " + visitKey : "";

            parameters.put("\\?CustomerCheck", customerCheck);

            // The first part gives one summed Amount per PaymentIndicator for non-void type 3
            // transactions with a positive balance. The second part gives one row per pending
            // invoice, with AmountPaid, Amount 0 and indicator 0.
            String query = "SELECT SUM(CD.Amount) AS Amount,0 AS PaidAmount, CD.PaymentIndicator AS PaymentIndicator FROM RtCstTrnHeader CTH INNER JOIN RtCCD CD ON CD.RouteKey = CTH.RouteKey AND CD.VisitKey = CTH.VisitKey AND CD.TransactionKey = CTH.TransactionKey  WHERE (CTH.TransactionType = 3) AND (CTH.VoidIndicator = 0) AND BalanceDueAmount > 0 AND CTH.RouteKey = ?RouteKey ?CustomerCheck  GROUP BY CD.PaymentIndicator "
                    + " UNION ALL "
                    + " SELECT 0 AS Amount, AmountPaid As PaidAmount , 0 AS PaymentIndicator FROM RtPendingInvoice PI "
                    + " INNER JOIN RtArDetail AR ON PI.InvoiceNumber = AR.InvoiceNumber AND PI.InvoicePrefix = AR.InvoicePrefix "
                    + " INNER JOIN RtCstTrnHeader CTH ON CTH.RouteKey = AR.RouteKey AND AR.VisitKey = CTH.VisitKey AND AR.TransactionKey = CTH.TransactionKey "
                    + " WHERE (CTH.TransactionType = 3) AND (CTH.VoidIndicator = 0) AND CTH.RouteKey = ?RouteKey ?CustomerCheck";

            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(query, parameters);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        specialChar = cursor.getString(cursor.getColumnIndexOrThrow("PaymentIndicator"));
                        // Each case label matches one of the letter constants above, so map keys
                        // and indicators share the same letters. Because the first part is
                        // grouped, each letter arrives at most once and put does not overwrite.
                        // Rows from the second part carry indicator 0 and fall to default.
                        switch (specialChar) {
                            case "C":
                            case "P":
                                // C and P rows are merged into a single cheque total, stored later
                                // under key C.
                                cheque += cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
                                break;
                            case "Q":
                                collectionMap.put(directCheques, cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                                break;
                            case "B":
                                collectionMap.put(BankTransfers, cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                                break;
                            case "D":
                                collectionMap.put(discoutedInvoices, cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                                break;
                            case "E":
                                collectionMap.put(CreditNote, cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                                break;
                            case "M":
                                collectionMap.put(mobileMoney, cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
                                break;
                            default:
                                paidAmount += cursor.getDouble(cursor.getColumnIndexOrThrow("PaidAmount"));
                                break;
                        }

                        // Every row adds its Amount, but second-part rows have Amount 0, so the
                        // score is the sum of the first part only. Example: rows C=100, P=50, Q=20
                        // and two pending invoices paid 10 and 20 give C=150, Q=20, PaidAmount=30
                        // and a score of 170.
                        totalAmount += cursor.getDouble(cursor.getColumnIndexOrThrow("Amount"));
                    } while (cursor.moveToNext());
                }
            }

            // Key C is added only when the cheque total is nonzero, whereas PaidAmount is always
            // present, even when it is 0.
            if (cheque != 0) {
                collectionMap.put("C", cheque);
            }

            collectionMap.put("PaidAmount", paidAmount);
            reviewSummary.values = collectionMap;
            reviewSummary.score = totalAmount;

        } catch (Exception ex) {
            AppLogger.logException("getCollectionDetails", ex, "DbRouteVisitSummary", true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sets label to a total quantity, and second and score to a header count and balance sum. When
     * reviewSummary.first is 28 or 23, both queries select negative balances instead of positive
     * ones. In that case transactionType is ignored: the first query has no type filter, and the
     * second uses types 1 and 2.
     */
    public final void getOrderInvoiceReturnDetails(int transactionType, int screenType, VisitSummaryRow reviewSummary) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        ArrayList<String> quantities = new ArrayList<String>();
        String customerCheck;
        Cursor cursor = null;

        try {
            parameters.put("\\?TransactionType", String.valueOf(transactionType));
            parameters.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));

            // The first queries join header and detail, so the visit column is qualified with CTD
            // to avoid ambiguity.
            customerCheck = screenType == 8 ? " AND CustomerID = " + CustomerState.customerId + " AND CTD.VisitKey = " + visitKey : "";
            parameters.put("\\?CustomerCheck", customerCheck);

            switch (reviewSummary.first) {
                case 28:
                case 23:
                    cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT CTD.DisplayItemQuantity FROM RtCstTrnHeader AS CTH  INNER JOIN RtCstTrnDetail AS CTD  ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey WHERE VoidIndicator = 0  AND CTD.RouteKey = ?RouteKey AND BalanceDueAmount < 0 ?CustomerCheck", parameters);
                    break;
                default:
                    cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT CTD.DisplayItemQuantity FROM RtCstTrnHeader AS CTH  INNER JOIN RtCstTrnDetail AS CTD  ON CTH.RouteKey = CTD.RouteKey AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey WHERE VoidIndicator = 0  AND CTH.TransactionType = ?TransactionType AND BalanceDueAmount > 0 AND CTD.RouteKey = ?RouteKey ?CustomerCheck ", parameters);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        quantities.add(cursor.getString(cursor.getColumnIndexOrThrow("DisplayItemQuantity")));
                    } while (cursor.moveToNext());
                }
            }

            // Collects DisplayItemQuantity as strings, one per detail line, and lets
            // CommonUtils.calculateStockTotalQty combine them.
            reviewSummary.label = CommonUtils.calculateStockTotalQty(quantities);

            // The second queries read only the header table, so the token is rebuilt with an
            // unqualified VisitKey. Putting the same key again replaces the earlier value.
            customerCheck = screenType == 8 ? " AND CustomerID = " + CustomerState.customerId + " AND VisitKey = " + visitKey : "";
            parameters.put("\\?CustomerCheck", customerCheck);

            // Closes the first cursor before the variable is reassigned. Without this it would
            // never be closed, since the finally block sees only the second cursor.
            if (cursor != null)
                cursor.close();

            switch (reviewSummary.first) {
                case 28:
                case 23:
                    cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT Count(*) AS NoOfLines, SUM(BalanceDueAmount) AS TotAmount FROM RtCstTrnHeader WHERE  VoidIndicator = 0 AND TransactionType IN (1, 2) AND BalanceDueAmount < 0 AND RouteKey = ?RouteKey ?CustomerCheck", parameters);
                    break;
                default:
                    cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams("SELECT Count(*) AS NoOfLines, SUM(BalanceDueAmount) AS TotAmount FROM RtCstTrnHeader WHERE  VoidIndicator = 0 AND TransactionType = ?TransactionType AND BalanceDueAmount > 0 AND RouteKey = ?RouteKey ?CustomerCheck", parameters);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // If the cursor has no first row, second and score keep whatever values the
                    // caller set.
                    reviewSummary.second = cursor.getInt(cursor.getColumnIndexOrThrow("NoOfLines"));
                    reviewSummary.score = cursor.getDouble(cursor.getColumnIndexOrThrow("TotAmount"));
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getOrderInvoiceReturnDetails", ex, "DbRouteVisitSummary", true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Sets second to the visit time and label to a compliance text. For screen type 8 these are
     * the current visit's own values. For other types they are the route total and the geocode
     * ratio from getGeoCompliancePercentage.
     */
    public final void getTotalVisitTimeDetails(int screenType, VisitSummaryRow reviewSummary) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        Cursor cursor = null;
        String query;
        try {
            parameters.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));

            if (screenType == 8) {
                parameters.put("\\?CustomerID", String.valueOf(CustomerState.customerId));
                parameters.put("\\?VisitKey", String.valueOf(visitKey));

                // Reads one row for the customer and visit. If none exists, moveToFirst fails and
                // reviewSummary is left unchanged.
                query = "SELECT COALESCE(TotalVisitTime,0) AS TotalVisitTime, GeoCodeCompliance FROM RtCstOpControl WHERE RouteKey = ?RouteKey AND CustomerID =?CustomerID AND VisitKey = ?VisitKey";
            } else {
                // The SUM inside COALESCE always returns one row, with 0 when the route has no op
                // control rows, so the label is always filled on this path.
                query = "SELECT COALESCE(SUM(TotalVisitTime),0) AS TotalVisitTime FROM RtCstOpControl  WHERE  RouteKey = ?RouteKey";
            }
            cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(query, parameters);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    reviewSummary.second = cursor.getInt(cursor.getColumnIndexOrThrow("TotalVisitTime"));

                    if (screenType != 8) {
                        reviewSummary.label = getGeoCompliancePercentage();
                    } else {
                        int geoCodeCompliance = cursor.getInt(cursor.getColumnIndexOrThrow("GeoCodeCompliance"));
                        // Any nonzero GeoCodeCompliance shows Yes, and only 0 shows No. By
                        // contrast, the route ratio counts only the value 2.
                        reviewSummary.label = String.valueOf(geoCodeCompliance == 0 ? context.getString(R.string.Msg_No) : context.getString(R.string.Msg_Yes));
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("getTotalVisitTimeDetails", ex, "DbRouteVisitSummary", true);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }
}
