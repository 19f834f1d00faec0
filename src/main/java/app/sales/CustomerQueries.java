/*
 * Reads route customers and their outstanding balances through the adapter returned by
 * SyncState.getInstance().getXsdDbAdapter(), using SQL with named placeholders. The static
 * salesman fields are shared state: other classes set and read them, and OrderReportGenerator
 * reads salesmanCode, salesmanPhone and resolveSalesmanName() when it draws a report header. Query
 * failures are logged, not thrown, so callers get null or 0.0 back instead.
 */
package app.sales;

import android.database.Cursor;

import java.util.LinkedHashMap;

import app.logging.AppLogger;
import app.model2.PanelHolder;
import app.promotion.RouteRepository;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.SyncState;

public final class CustomerQueries {
    public final SyncState database;
    /**
     * Static, so one set of salesman details is shared by every instance and every caller.
     */
    public static int salesmanId;
    public static String salesmanPhone;
    public static String salesmanName;
    public static String salesmanNameAlt;
    public static String salesmanCode;

    public CustomerQueries() {
        this.database = SyncState.getInstance();
    }

    /**
     * A null, empty or English language setting selects salesmanName; any other language selects
     * salesmanNameAlt.
     */
    public static String resolveSalesmanName() {
        if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.englishLanguage))
            return salesmanName;
        else
            return salesmanNameAlt;
    }

    /**
     * Returns the customers planned for the given week and day of the route sequence, or null if
     * the query throws. Passing a panel turns on a balance-first order and an optional row limit.
     */
    public final Cursor getCustomerDetails(int week, int day, PanelHolder panel) {
        var param = new LinkedHashMap<String, String>();
        try {
            var rowCount = -1;
            // Each key is an escaped pattern for the matching ?WeekNo or ?DayNo placeholder
            // written in the SQL text below.
            param.put("\\?WeekNo", String.valueOf(week));
            param.put("\\?DayNo", String.valueOf(day));
            param.put("\\?RouteNumber", Integer.toString(RouteRepository.routeNumber));
            String sql;
            if (panel != null) {
                // GROUP BY CustomerID collapses a customer's pending invoices into one row, so
                // BalanceAmount is the sum of those invoices, and a customer with no invoice still
                // appears with 0 through the LEFT OUTER JOIN and COALESCE.
                sql = "SELECT DISTINCT RC.CustomerID AS CustomerID, RC.CustomerCode AS CustomerCode, RC.CustomerName AS CustomerName, COALESCE(RC.CustomerNameA,'') AS CustomerNameA, COALESCE(RC.Address1,'') AS Address1, SUM(COALESCE(RPI.BalanceAmount,0)) AS BalanceAmount, COALESCE(RPI.InvoiceDate, '') AS InvoiceDate " +
                        "FROM RtRouteSequence AS RRS INNER JOIN RtCustomer AS RC ON RRS.CustomerID = RC.CustomerID LEFT OUTER JOIN RtPendingInvoice RPI ON RRS.CustomerID = RPI.CustomerID " +
                        "WHERE RRS.SequenceWeek = ?WeekNo AND RRS.SequenceDay = ?DayNo GROUP BY RC.CustomerID  ORDER BY BalanceAmount DESC, RRS.SequenceNumber ";
                rowCount = panel.rowCount;
                // A negative rowCount means no LIMIT; 0 adds LIMIT 0, which returns no rows. For
                // example, rowCount 5 appends " LIMIT 5" and keeps the five largest balances.
                if (rowCount >= 0) {
                    sql += " LIMIT " + rowCount;
                }
            } else
                sql = "SELECT DISTINCT RC.CustomerID AS CustomerID, RC.CustomerCode AS CustomerCode, RC.CustomerName AS CustomerName, COALESCE(RC.CustomerNameA,'') AS CustomerNameA, COALESCE(RC.Address1,'') AS Address1, SUM(COALESCE(RPI.BalanceAmount,0)) AS BalanceAmount, COALESCE(RPI.InvoiceDate, '') AS InvoiceDate " +
                        "FROM RtRouteSequence AS RRS INNER JOIN RtCustomer AS RC ON RRS.CustomerID = RC.CustomerID LEFT OUTER JOIN RtPendingInvoice RPI ON RRS.CustomerID = RPI.CustomerID " +
                        "WHERE RRS.SequenceWeek = ?WeekNo AND RRS.SequenceDay = ?DayNo GROUP BY RC.CustomerID  ORDER BY RRS.SequenceNumber ";

            return database.getXsdDbAdapter().getRecordsWithParams(sql, param);
        } catch (Exception ex) {
            AppLogger.logException("getCustomerDetails", ex, CustomerQueries.class.getSimpleName(), true);
        } finally {
            // Runs after the query call has returned its cursor, so clearing the map does not
            // affect the result.
            param.clear();
        }
        return null;
    }

    /**
     * Sums BalanceAmount over every pending invoice matched to a customer; a customer without
     * invoices adds 0. Returns 0.00 when the query throws.
     */
    public final double getTotalDebtAmount() {
        double sumResult = 0.00;
        try {
            var param = new LinkedHashMap<String, String>();
            param.put("\\?RouteNumber", Integer.toString(RouteRepository.routeNumber));
            String sql = "SELECT SUM(COALESCE(RPI.BalanceAmount,0)) AS BalanceAmount FROM RtCustomer AS RC LEFT OUTER JOIN RtPendingInvoice RPI ON RC.CustomerID = RPI.CustomerID";

            var result = database.getXsdDbAdapter().executeScalarStringWithParams(sql, param);
            sumResult = CommonUtils.stringToDouble(result);
        } catch (Exception ex) {
            AppLogger.logException("getTotalDebtAmount", ex, CustomerQueries.class.getSimpleName(), true);
        }
        return sumResult;
    }
}
