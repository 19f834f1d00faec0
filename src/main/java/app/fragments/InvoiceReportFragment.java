/*
 * Shows the invoice transactions as a list, with a totals line under it. onCreateView inflates the
 * layout, gives the RecyclerView a linear layout manager, fetches the cursor from
 * DbCommon.getTransInvoiceReports, builds the adapter on it and passes the same cursor to
 * displayTotals. displayTotals sums Amount (and TLSD when RouteSettings.param316 is 1), then
 * attaches the adapter and writes the label. Setup, loading and totals each have their own catch,
 * so one failure is logged without stopping the steps before it.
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
import app.sales.SessionLoader;
import app.ui2.InvoiceReportAdapter;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;

public class InvoiceReportFragment extends Fragment {

    // Fields.
    public View rootView;
    /**
     * If the lookup fails this stays null, and displayTotals throws at setAdapter before the label
     * is written.
     */
    public RecyclerView reportList;
    public InvoiceReportAdapter adapter;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppLogger.trace("onCreate", "TransactionReportsInvoice", 2, "TRACE", false);
            rootView = inflater.inflate(R.layout.trans_reports_invoice_main, container, false);
            // Kept in its own try, so a missing list view is logged and loading still runs.
            try {
                reportList = (RecyclerView) rootView.findViewById(R.id.rv_TransReportsInvoiceList);
                reportList.setLayoutManager(new LinearLayoutManager(getActivity()));
            } catch (Exception ex) {
                AppLogger.logException("initVariable", ex, "TransactionReportsInvoice", true);
            }

            try {
                // Get all invoice reports.
                AppLogger.trace("loadReportsInvoiceData", "TransactionReportsInvoice", 2, "TRACE", false);
                // If this call throws, the adapter is not built and displayTotals is not called;
                // the catch below logs it.
                Cursor cursor = DbCommon.getTransInvoiceReports();

                // Create adapter.
                adapter = new InvoiceReportAdapter(getActivity(), cursor);
                displayTotals(cursor);

            } catch (Exception ex) {
                AppLogger.logException("loadReportsInvoiceData", ex, "TransactionReportsInvoice", true);
            }

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "TransactionReportsInvoice", true);
        }
        return rootView;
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
            // An empty cursor skips the loop, so the label shows a total of 0, and with param316
            // at 1 an SKU sum of 0 and a count of 0.
            if (cursorp.moveToFirst()) {
                do {
                    sku = cursorp.getString(cursorp.getColumnIndex("TLSD"));
                    if (RouteSettings.param316 == 1)
                        totalSKU = totalSKU + Integer.parseInt(sku);
                    totalAmount = totalAmount + cursorp.getDouble(cursorp.getColumnIndex("Amount"));
                } while (cursorp.moveToNext());
            }

            // Attached only after summing, so a failure in the loop leaves the list without an
            // adapter.
            reportList.setAdapter(adapter);

            // With param316 at 1 the label joins the rounded total, the SKU sum and the cursor's
            // row count, separated by three spaces; otherwise it shows only the total. The total
            // is first rounded with SessionLoader.amountDecimals, then formatted.
            if (RouteSettings.param316 == 1) {
                ((TextView) rootView.findViewById(R.id.tvTotalOrdAmt)).setText(getResources().getString(R.string.LblText_Total) + " " + CommonUtils.formatDouble(CommonUtils.roundDecimal(totalAmount, SessionLoader.amountDecimals)) + "   " + getString(R.string.LblText_sku) + totalSKU + "   " + getString(R.string.LblText_Size) + cursorp.getCount());
            } else {
                ((TextView) rootView.findViewById(R.id.tvTotalOrdAmt)).setText(getResources().getString(R.string.LblText_Total) + " " + CommonUtils.formatDouble(CommonUtils.roundDecimal(totalAmount, SessionLoader.amountDecimals)));
            }

        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, "TransactionReportsInvoice", true);
        }
    }

}
