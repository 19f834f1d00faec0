/*
 * Shows the order transactions of the current route as a list, with a totals line under it.
 * onCreateView inflates the layout, gives the RecyclerView a linear layout manager, then calls
 * loadReports. loadReports runs SalesQueries.orderTransactionsQuery with the route key bound,
 * builds the adapter on the resulting cursor and hands that cursor to displayTotals. displayTotals
 * sums the Amount column (and the TLSD column when RouteSettings.param316 is 1), attaches the
 * adapter and writes the label. Each of the three methods catches and logs its own exceptions, so
 * a failure leaves the screen partly filled rather than crashing.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.db2.DbCommon;
import app.logging.AppLogger;
import app.sales.RouteSettings;
import app.sales.SalesQueries;
import app.sales.SessionLoader;
import app.ui2.TransReportsB2BOrderAdapter;
import app.util.CommonUtils;
import app.promotion.RouteRepository;
import app.util.SyncState;
import java.util.LinkedHashMap;
import com.evdenor.xnappsalesng.khz.R;

public class B2BOrderReportFragment extends Fragment {

    // Fields.
    public View rootView;
    /**
     * Set in onCreateView; if the lookup fails it stays null, and displayTotals then throws at
     * setAdapter, so neither the adapter nor the totals label is applied.
     */
    public RecyclerView reportList;
    /**
     * Replaced by a new adapter on every loadReports call; displayTotals attaches whichever one is
     * current.
     */
    public TransReportsB2BOrderAdapter adapter;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppLogger.trace("onCreate", "TransactionReportsB2BOrder", 2, "TRACE", false);
            rootView = inflater.inflate(R.layout.trans_reports_b2b_order_main, container, false);
            try {
                // Kept in its own try, so a failure here is logged and loadReports still runs.
                reportList = (RecyclerView) rootView.findViewById(R.id.rv_TransReportsB2BOrderList);
                reportList.setLayoutManager(new LinearLayoutManager(getActivity()));
            } catch (Exception ex) {
                AppLogger.logException("initVariable", ex, "TransactionReportsB2BOrder", true);
            }

            // Runs while the view is being created, so every recreation of the view queries the
            // data again.
            loadReports();

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "TransactionReportsB2BOrder", true);
        }
        return rootView;
    }


    /**
     * Get B2B Order Report
     */
    public final void loadReports() {
        try {
            AppLogger.trace("loadReportsB2BOrderData", "TransactionReportsB2BOrder", 2, "TRACE", false);

            String sqlQuery = SalesQueries.orderTransactionsQuery;
            Cursor cursor;
            try {
                AppLogger.trace("getTransB2BOrderReports", "TransactionReportsB2BOrder", 2, "TRACE", false);
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                // Binds the one placeholder key, the text \?RouteKey with a backslash before the
                // question mark, to RouteRepository.routeKey converted to a string.
                params.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));
                cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(sqlQuery, params);
            } catch (Exception ex) {
                AppLogger.logException("getTransB2BOrderReports", ex, DbCommon.class.getSimpleName(), true);
                // On a query failure the cursor is null, but the adapter is still built with it.
                // displayTotals then throws at moveToFirst, so the list gets no adapter and the
                // label keeps its layout text.
                cursor = null;
            }

            // Create adapter.
            adapter = new TransReportsB2BOrderAdapter(getActivity(), cursor);
            displayTotals(cursor);

        } catch (Exception e) {
            AppLogger.logException("loadReportsB2BOrderData", e, "TransactionReportsB2BOrder", true);
        }
    }

    /**
     * Set the adapter to the list of reports.
     */
    public final void displayTotals(Cursor cursorp) {
        try {
            //----------------------------------------------------------- Get Value data
            int totalSKU = 0;
            String sku;
            double totalAmount = 0;
            // Two rows with TLSD "3" and "5" and Amount 10.5 and 4.25 give totalSKU 8 (only when
            // param316 is 1) and totalAmount 14.75. An empty cursor skips the loop and leaves both
            // at 0.
            if (cursorp.moveToFirst()) {
                do {
                    sku = cursorp.getString(cursorp.getColumnIndex("TLSD"));
                    if (RouteSettings.param316 == 1)
                        totalSKU = totalSKU + Integer.parseInt(sku);
                    totalAmount = totalAmount + cursorp.getDouble(cursorp.getColumnIndex("Amount"));
                } while (cursorp.moveToNext());
            }

            // Attached only after the summing loop, so any failure above leaves the list without
            // an adapter.
            reportList.setAdapter(adapter);

            // When param316 is 1 the label shows the total, the SKU sum and the row count (2 in
            // the example above). Otherwise it shows the total only. In both cases the total is
            // rounded with SessionLoader.amountDecimals as the second argument.
            if (RouteSettings.param316 == 1) {
                ((TextView) rootView.findViewById(R.id.tvTotalOrdAmt)).setText(getResources().getString(R.string.LblText_Total) + " " + CommonUtils.formatDouble(CommonUtils.roundDecimal(totalAmount, SessionLoader.amountDecimals)) + "   " + getString(R.string.LblText_sku) + totalSKU + "   " + getString(R.string.LblText_Size) + cursorp.getCount());
            } else {
                ((TextView) rootView.findViewById(R.id.tvTotalOrdAmt)).setText(getResources().getString(R.string.LblText_Total) + " " + CommonUtils.formatDouble(CommonUtils.roundDecimal(totalAmount, SessionLoader.amountDecimals)));
            }

        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, "TransactionReportsB2BOrder", true);
        }
    }

}
