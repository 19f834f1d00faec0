/*
 * Builds the daily sales report screen. newInstance stores an item limit, onCreate reads it, and
 * onCreateView inflates the layout and calls loadReport. loadReport first sets RouteRepository's
 * static week and day for today's date, then loads a DailyReport for them and builds report rows
 * with CustomizedFormBuilder into llDbReportLayout. A positive limit builds only the first rows;
 * otherwise the full configured form is built. If no rows come back, loadDefaultReport fills the
 * fixed TextViews of the layout from the same DailyReport.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.logging.AppLogger;
import app.model2.ListRowHolder;
import app.sales.DailyReport;
import app.sales.SessionLoader;
import app.promotion.RouteRepository;
import app.util.CommonUtils;
import app.util.CustomizedFormBuilder;
import com.evdenor.xnappsalesng.activities.DailyReportActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class DailyReportFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_ITEM_LIMIT = "arg_item_limit";

    public View rootView;
    /**
     * Zero when no arguments were given, because Bundle.getInt returns 0 for a missing key; zero
     * selects the full report in loadReport.
     */
    public int itemLimit;

    public DailyReport summary;
    public LinearLayout reportLayout;

    public ArrayList<ListRowHolder> reportItems;

    public CustomizedFormBuilder reportHelper;

    public DailyReportFragment() {
        // Required empty public constructor
    }

    public static DailyReportFragment newInstance(int limit) {
        DailyReportFragment fragment = new DailyReportFragment();
        try {
            Bundle args = new Bundle();
            args.putInt(ARG_ITEM_LIMIT, limit);
            fragment.setArguments(args);
        } catch (Exception ex) {
            AppLogger.logException("Instance", ex, "DailyReportActivity", true);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                itemLimit = getArguments().getInt(ARG_ITEM_LIMIT);
            }
            AppLogger.log("onCreate limit " + itemLimit, "RouteHomeFragment", 2, "TRACE", false);
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "RouteHomeFragment", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppLogger.log("onCreate", "DailyReportActivity", 2, "TRACE", false);
            rootView = inflater.inflate(R.layout.fragment_daily_report, container, false);
            loadReport();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "DailyReportActivity", true);
        }
        return rootView;
    }

    public void loadReport() {
        try {
            try {
                // This inner try has to run before DailyReport is loaded, because calculateWeekDay
                // sets the static routeWeek and routeDay read a few lines below. If it fails, the
                // error is logged and loading goes on with whatever week and day those fields
                // already hold.
                RouteRepository tempRepository = new RouteRepository(getActivity(), 4);
                tempRepository.calculateWeekDay(CommonUtils.formatCurrentDate("yyyy-MM-dd"));
            } catch (Exception ex) {
                AppLogger.logException("setWeekAndDay", ex, getClass().getSimpleName(), true);
            }
            // summary is the only data source for both the row binding and loadDefaultReport, so
            // it must be loaded before either of them runs.
            summary = new DailyReport();
            summary.loadDailyReport(RouteRepository.routeWeek, RouteRepository.routeDay);
            reportHelper = new CustomizedFormBuilder(getActivity());
            reportLayout = rootView.findViewById(R.id.llDbReportLayout);

            //if item limit was passed, only show first couple of items in the daily report
            if(itemLimit > 0) {
                // With itemLimit 3, for example, loadDailySalesReport is called with 0 and 3 and
                // only those first rows are built.
                reportItems = reportHelper.loadDailySalesReport(getActivity(), reportLayout, 0, itemLimit);
            }
            else {
                // Without a limit, the whole form configured under DAILY_SALES_REPORT is built
                // into reportLayout.
                reportItems = reportHelper.loadFields(getActivity(), reportLayout, "DAILY_SALES_REPORT", 2, true,0);
            }
            // A null list and an empty list are treated alike: both fall back to the fixed default
            // layout.
            if (reportItems != null && reportItems.size() > 0) {
                // The row layout is shown and the default block hidden before the rows are bound
                // to the summary through bindReportRows.
                reportLayout.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dailyReportDefault).setVisibility(View.GONE);
                DailyReportActivity tempActivity = new DailyReportActivity();
                tempActivity.bindReportRows(reportItems, summary, reportHelper);
            }
            else {
                loadDefaultReport();
            }
        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Fallback report that writes summary fields straight into fixed TextViews, and the lint
     * suppression covers the text built by concatenation. It needs summary to have been created in
     * loadReport. Any exception, such as a missing view, is logged and stops the remaining setText
     * calls, so the later views keep their layout values.
     */
    @SuppressLint("SetTextI18n")
    public void loadDefaultReport() {
        try {
            // Most values are formatted with amountDecimals. Average SKU and productivity always
            // use 2 decimals. Each value goes to the view named on its own line.
            AppLogger.log("loadDefaultDailyReport ", "DailyReportActivity", 2, "TRACE", false);
            ((TextView) rootView.findViewById(R.id.tvValueOutletvisit)).setText(summary.outletCount);
            ((TextView) rootView.findViewById(R.id.tvValueSalesOrder)).setText(CommonUtils.formatNumber(summary.salesOrderCount, SessionLoader.amountDecimals));
            ((TextView) rootView.findViewById(R.id.tvValueSKUs)).setText(CommonUtils.formatNumber(summary.totalSku, SessionLoader.amountDecimals));
            ((TextView) rootView.findViewById(R.id.tvValueAvgSKU)).setText(CommonUtils.formatNumber(summary.skuPerOrder, 2));
            ((TextView) rootView.findViewById(R.id.tvTotalSalesAmount)).setText(CommonUtils.formatNumber(summary.collectionAmount, SessionLoader.amountDecimals));
            ((TextView) rootView.findViewById(R.id.tvValueProductivity)).setText(CommonUtils.formatNumber(summary.visitPercent, 2) + "%");
            ((TextView) rootView.findViewById(R.id.tvValuePromoDiscValue)).setText(CommonUtils.formatNumber(summary.netOffTotal, SessionLoader.amountDecimals));
            ((TextView) rootView.findViewById(R.id.tvValuePromoDiscVolume)).setText(CommonUtils.formatNumber(summary.totalFreeGoods, SessionLoader.amountDecimals) + " (" + CommonUtils.formatNumber(summary.freeGoodsCount, SessionLoader.amountDecimals) + ")");
            ((TextView) rootView.findViewById(R.id.tvValueOffInvoicePromo)).setText(CommonUtils.formatNumber(summary.promotionAmount, SessionLoader.amountDecimals));
            ((TextView) rootView.findViewById(R.id.tvValuePOSMItems)).setText(summary.posmCount);
            ((TextView) rootView.findViewById(R.id.tvValueTotalOrderQty)).setText(CommonUtils.formatNumber(summary.salesOrderQuantity, SessionLoader.amountDecimals));
            ((TextView) rootView.findViewById(R.id.tvOutstandingValue)).setText(String.valueOf(summary.outstandingValueAndCount[0]));
            ((TextView) rootView.findViewById(R.id.tvOutstandingCount)).setText(String.valueOf(summary.outstandingValueAndCount[1]));
            ((TextView) rootView.findViewById(R.id.tvTotalTimeInOutlet)).setText(summary.timeInOutlet);
            ((TextView) rootView.findViewById(R.id.tvTotalTimeInMarket)).setText(summary.timeInMarket);
            ((TextView) rootView.findViewById(R.id.tvVolumeEc)).setText(String.valueOf(summary.travelDistance));
            ((TextView) rootView.findViewById(R.id.tvOrderedOutlet)).setText(String.valueOf(summary.orderedOutletCount));
        } catch (Exception ex) {
            AppLogger.logException("loadDefaultDailyReport", ex, getClass().getSimpleName(), true);
        }
    }
}
