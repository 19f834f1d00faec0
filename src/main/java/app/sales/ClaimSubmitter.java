/*
 * Marks a salesman claim as submitted: each hotel bill in the list updates its
 * RtSalesmanClaimDetails row, matched by claim ID and round key, and then the
 * RtSalesmanClaimHeader row gets the total, the current time as submit date and SubmitStatus 1.
 * All statements read their values from one shared map of ?Name tokens.
 */
package app.sales;

import app.logging.AppLogger;
import app.model2.Report;
import app.util.CommonUtils;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class ClaimSubmitter {
    public static int claimCount;
    public final SyncState database = SyncState.getInstance();

    public final void updateSalesmanClaimDetails(double p_totalHotelBillAmount, int p_salesmanClaimID, ArrayList<Report> hotelBills) {
        SyncState state = this.database;
        try {
            LinkedHashMap<String, String> variables = new LinkedHashMap<>();
            variables.put("\\?TotalHotelBillAmount", String.valueOf(p_totalHotelBillAmount));
            variables.put("\\?SubmitDate", CommonUtils.toSqlString(CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true)));
            variables.put("\\?SalesmanClaimID", String.valueOf(p_salesmanClaimID));
            Iterator<Report> it = hotelBills.iterator();
            while (it.hasNext()) {
                Report report = it.next();
                // Each bill overwrites the same four keys, so each detail update uses only the
                // current bill's values; an empty list leaves only the header update.
                variables.put("\\?HotelBillAmount", String.valueOf(report.lng));
                variables.put("\\?HotelBillDate", CommonUtils.toSqlString(report.timeZone));
                variables.put("\\?HotelBillDocumentURL", CommonUtils.toSqlString(CommonUtils.nullToEmpty(report.locale)));
                variables.put("\\?RoundKey", CommonUtils.toSqlString(report.endDate));
                state.getXsdDbAdapter().executeNonQueryWithParams("UPDATE RtSalesmanClaimDetails SET HotelBillAmount = ?HotelBillAmount, HotelBillDate = ?HotelBillDate,  HotelBillDocumentURL = ?HotelBillDocumentURL WHERE  SalesmanClaimID = ?SalesmanClaimID AND RoundKey = ?RoundKey ", variables);
            }
            // Runs after the loop, so the header is marked submitted only once every detail update
            // has returned.
            state.getXsdDbAdapter().executeNonQueryWithParams("UPDATE RtSalesmanClaimHeader SET TotalHotelBillAmount = ?TotalHotelBillAmount, SubmitDate = ?SubmitDate,  SubmitStatus = 1 WHERE SalesmanClaimID = ?SalesmanClaimID ", variables);
        } catch (Exception e) {
            AppLogger.logException("updateSalesmanClaimDetails", e, "DbClaimDetails", true);
            throw new RuntimeException(e);
        }
    }
}
