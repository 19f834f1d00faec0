/*
 * Shows the orders taken on the current route, with totals. onCreateView inflates the layout,
 * gives the list a layout manager and calls loadOrders. loadOrders runs one grouped SQL query
 * through SyncState's database adapter, keeps the resulting cursor in orderCursor, and hands it
 * both to a new TransactionReportsOrderAdapter and to showOrders. showOrders walks the cursor to
 * add up amount, quantity and SKU lines, attaches the adapter and writes a summary line. The
 * cursor stays open while the list is shown and is closed in onDestroyView.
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

import app.logging.AppLogger;
import app.db2.DbCommon;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.ui2.TransactionReportsOrderAdapter;
import app.util.CommonUtils;
import app.util.SyncState;
import app.promotion.RouteRepository;
import com.evdenor.xnappsalesng.khz.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class TransactionReportsOrderFragment extends Fragment {

    public View rootView;
    public RecyclerView orderList;
    public TransactionReportsOrderAdapter orderAdapter;
    /**
     * Owned by this fragment and read by the adapter, so it must stay open while the list is
     * visible; onDestroyView closes it and sets it to null so a later call cannot close it twice.
     */
    private Cursor orderCursor;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppLogger.log("onCreate", "TransactionReportsOrder", 2, "TRACE", false);
            //inflating the layout xml file
            rootView = inflater.inflate(R.layout.trans_reports_order_tkn_main, container, false);
            try {
                //init the order list view
                orderList = rootView.findViewById(R.id.rv_TransReportsOdrTknList);
                orderList.setLayoutManager(new LinearLayoutManager(getActivity()));
            } catch (Exception ex) {
                AppLogger.logException("initVariable", ex, "TransactionReportsOrder", true);
            }
            loadOrders();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "TransactionReportsOrder", true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (orderCursor != null) {
            orderCursor.close();
            orderCursor = null;
        }
    }

    public void loadOrders() {
        try {
            AppLogger.log("loadReportsOrderTakenData", "TransactionReportsOrder", 2, "TRACE", false);
            // Stays null if the query throws. The adapter is then built over null, and showOrders
            // throws on moveToFirst; that exception is caught and logged, which leaves the list
            // without an adapter and the totals unset.
            Cursor incompleteTrxList = null;
            Map<String, String> map = new LinkedHashMap<String, String>();
            try {
                // The query returns one row per transaction that is of header type 1 or 12, has
                // detail type 1, is not voided and belongs to the current route, counting only
                // non-free detail lines with quantity above zero. TotalQty sums the line
                // quantities and TLSD counts the lines, so lines of 2 and 3 give 5 and 2. Amount
                // is the header's balance due, and CustomerNameA falls back to CustomerName when
                // it is empty or null. NetOffAmount becomes 0 when the sum or the header net-off
                // is null. Rows are ordered by visit.
                AppLogger.log("getTransOdrTknReports", "TransactionReportsOrder", 2, "TRACE", false);
                //query for getting the order taken list
                String sqlQuery = "SELECT "
                        + "CTH.TransactionKey AS TransactionKey, "
                        + "CTH.VisitKey AS VisitKey, "
                        + "C.CustomerName AS CustomerName, "
                        + "C.CustomerID AS CustomerID, "
                        + "CTH.OrderDeliveryDate AS OrderDeliveryDate, "
                        + "CASE WHEN (C.CustomerNameA = '' OR C.CustomerNameA IS NULL) "
                        + "THEN C.CustomerName "
                        + "ELSE C.CustomerNameA "
                        + "END AS CustomerNameA , "
                        + "C.CustomerCode AS CustomerCode, "
                        + "COALESCE(SUM(CTD.ItemQuantity),0) AS TotalQty, "
                        + "COALESCE(COUNT(CTD.ItemNumber),0) AS TLSD, "
                        + "CTH.BalanceDueAmount  AS Amount, "
                        + "COALESCE(SUM(CTD.ItemQuantity * CTD.ItemTotalPromotion) + CTH.NetOffAmount,0) AS NetOffAmount, "
                        + "COALESCE(SUM(CTD.DefaultUOMQuantity),0) AS DefaultUOMQuantity, "
                        + "CTH.DocumentNumber AS DocumentNumber, "
                        + "(CTH.DocumentPrefix ||'-'|| CTH.DocumentNumber) AS DocPrefixNumber, "
                        + "CTH.BalanceDueAmount AS BalanceDueAmount, "
                        + "CTH.TotalTaxes AS TotalTaxes, "
                        + "CTH.OrderType AS OrderType "
                        + "FROM  RtCstTrnHeader AS CTH "
                        + "INNER JOIN RtCstTrnDetail AS CTD ON CTH.RouteKey = CTD.RouteKey "
                        + "AND CTH.VisitKey = CTD.VisitKey AND CTH.TransactionKey = CTD.TransactionKey "
                        + "INNER JOIN RtCustomer AS C ON C.CustomerID = CTH.CustomerID "
                        + "WHERE CTH.TransactionType IN (1,12) "
                        + "AND CTD.TransactionType = 1 "
                        + "AND CTH.VoidIndicator = 0 "
                        + "AND CTD.ItemQuantity > 0 "
                        + " AND CTH.RouteKey = ?RouteKey "
                        + "AND CTD.IsFreeGood = 0 "
                        + "GROUP BY CTH.TransactionKey, CTH.VisitKey, C.CustomerName, C.CustomerNameA, CTH.BalanceDueAmount, CTH.NetOffAmount "
                        + "ORDER BY CTH.VisitKey ";
                // The current route key is bound as a string to the ?RouteKey placeholder in the
                // query.
                map.put("\\?RouteKey", String.valueOf(RouteRepository.routeKey));

                //get all list of order transaction
                incompleteTrxList = SyncState.getInstance().getXsdDbAdapter().getRecordsWithParams(sqlQuery, map);
                // Kept in the field only so that onDestroyView can close it.
                orderCursor = incompleteTrxList;
            } catch (Exception ex) {
                AppLogger.logException("getTransOdrTknReports", ex, DbCommon.class.getSimpleName(), true);
            }
            orderAdapter = new TransactionReportsOrderAdapter(getActivity(), incompleteTrxList);
            showOrders(incompleteTrxList);
        } catch (Exception ex) {
            AppLogger.logException("loadReportsOrderTakenData", ex, "TransactionReportsOrder", true);
        }
    }


    /**
     * Every row is visited once. For example, rows with Amount 10.5 and 4.5 and TLSD 2 and 3 give
     * a total amount of 15.0 and, when param316 is 1, a SKU count of 5 and a size of 2 taken from
     * getCount. The amount is rounded to amountDecimals before it is formatted.
     */
    public void showOrders(Cursor cursor) {
        try {
            //set adapter for order taken list
            double totalOrdAmount = 0;
            double totalOrdQty = 0;
            int skuCount = 0;
            String skuCountValue;

            // An empty cursor skips the loop: the totals stay 0 and the adapter is still attached.
            if (cursor.moveToFirst()) {
                do {
                    // TLSD comes from COUNT and is parsed with Integer.parseInt; a parse failure
                    // ends the loop through the catch, before the adapter is set.
                    skuCountValue = cursor.getString(cursor.getColumnIndex("TLSD"));
                    // Quantity is added from DefaultUOMQuantity, not TotalQty, and only when
                    // uomQtyThreshold is positive.
                    if (AppConfig.uomQtyThreshold > 0) {
                        totalOrdQty += cursor.getDouble(cursor.getColumnIndex("DefaultUOMQuantity"));
                    }
                    if (RouteSettings.param316 == 1) {
                        skuCount = skuCount + Integer.parseInt(skuCountValue);
                    }
                    totalOrdAmount += cursor.getDouble(cursor.getColumnIndex("Amount"));

                } while (cursor.moveToNext());
            }

            orderList.setAdapter(orderAdapter);

            if (RouteSettings.param316 == 1) {
                ((TextView) rootView.findViewById(R.id.tvTotalOrdAmt)).setText(getResources().getString(R.string.LblText_Total) + " " + CommonUtils.formatDouble(CommonUtils.roundDecimal(totalOrdAmount, SessionLoader.amountDecimals)) + "   " + getString(R.string.LblText_sku) + " " + skuCount + "   " + getString(R.string.LblText_Size) + " " + cursor.getCount());
            } else {
                ((TextView) rootView.findViewById(R.id.tvTotalOrdAmt)).setText(getResources().getString(R.string.LblText_Total) + " " + CommonUtils.formatDouble(CommonUtils.roundDecimal(totalOrdAmount, SessionLoader.amountDecimals)));
            }
            // The quantity line is only ever made visible here; otherwise it keeps whatever
            // visibility the layout gives it.
            if (AppConfig.uomQtyThreshold > 0) {
                rootView.findViewById(R.id.tvTotalOrdQty).setVisibility(View.VISIBLE);
                ((TextView) rootView.findViewById(R.id.tvTotalOrdQty)).setText(getResources().getString(R.string.TotalQty) + " " + CommonUtils.formatDouble(totalOrdQty));
            }

        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, "TransactionReportsOrder", true);
        }

    }
}
