/*
 * Loads the header fields of one stored transaction from RtCstTrnHeader into this object's public
 * fields, and reports any error through the Context it was created with.
 */
package app.sales;

import android.content.Context;
import android.database.Cursor;

import app.errors.ErrorReporter;
import app.util.SyncState;

public final class TransactionDetails
{
    public final Context context;
    public int documentNumber;
    public double balanceDueAmount;
    public double totalQuantity;
    public int transactionKey;
    public int routeKey;
    public int visitKey;

    public TransactionDetails(Context context) { this.context = context; }
    
    /**
     * Selects rows by TransactionKey. When several rows match, the loop leaves the last row's
     * values; when none match, every field keeps its previous value.
     */
    public final void loadTransactionDetails(int transactionKey) {
        try {
            SyncState database = SyncState.getInstance();
            String selection = "Select TransactionKey,RouteKey,VisitKey,DocumentPrefix,DocumentNumber," +
                    "BalanceDueAmount,TotalQuantity FROM RtCstTrnHeader";

            String Condition = " WHERE TransactionKey =" + transactionKey;
            selection += Condition;
            Cursor confirmedTransactions = !selection.equals("") ? database.getXsdDbAdapter().getRecordsByQuery(selection) : null;
            // A null cursor or a zero count skips reading, but a non-null cursor is still closed
            // below.
            if (confirmedTransactions != null && confirmedTransactions.getCount() > 0)
            {
                if (confirmedTransactions.moveToFirst()) {
                    do {
                        this.transactionKey = confirmedTransactions.getInt(confirmedTransactions.getColumnIndex("TransactionKey"));
                        this.routeKey = confirmedTransactions.getInt(confirmedTransactions.getColumnIndex("RouteKey"));
                        this.visitKey = confirmedTransactions.getInt(confirmedTransactions.getColumnIndex("VisitKey"));
                        confirmedTransactions.getString(confirmedTransactions.getColumnIndex("DocumentPrefix"));
                        documentNumber = confirmedTransactions.getInt(confirmedTransactions.getColumnIndex("DocumentNumber"));
                        balanceDueAmount = confirmedTransactions.getDouble(confirmedTransactions.getColumnIndex("BalanceDueAmount"));
                        totalQuantity = confirmedTransactions.getDouble(confirmedTransactions.getColumnIndex("TotalQuantity"));
                    }while (confirmedTransactions.moveToNext());
                }
            }
            if (confirmedTransactions != null)
                confirmedTransactions.close();
        } catch (Exception ex) {
            // Errors are reported with the constructor's Context and not rethrown, so callers
            // cannot tell a failed load from an empty one.
            ErrorReporter.report(context, "getTransactionDetails", ex, true);
        }
    }
}
