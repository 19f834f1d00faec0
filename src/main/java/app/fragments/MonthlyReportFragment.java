/*
 * Shows a sales report as rows built by CustomizedFormBuilder, optionally limited by an item count
 * taken from the arguments. onCreate reads the limit, and onCreateView inflates the layout and
 * calls initVariables. initVariables works out the route week and day, loads a DailyReport for
 * them, builds the rows and, when there are any, binds them through
 * DailyReportActivity.bindReportRows. Each stage logs and swallows its own exceptions, so a
 * failure skips the steps after it but the inflated view is still returned.
 */
package app.fragments;

import app.logging.AppLogger;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.model2.ListRowHolder;
import app.promotion.RouteRepository;
import app.sales.DailyReport;
import app.util.CommonUtils;
import app.util.CustomizedFormBuilder;

import com.evdenor.xnappsalesng.activities.DailyReportActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class MonthlyReportFragment extends Fragment {
    public View rootView;                            // maintains layout for UI
    public DailyReport reportSource;                 // maintains report source details
    public CustomizedFormBuilder reportLoader;         // Custom form builder
    public LinearLayout reportLayout;              // Layout for report rows
    public ArrayList<ListRowHolder> reportItems;  // maintains item-list for Report
    public int itemLimit = 0; // item limit taken from the fragment arguments

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "RouteHomeFragment", 2, "TRACE", false);
            BaseBundle args = getArguments();
            if (args != null) {
                // getInt returns 0 when the key is absent, and that makes initVariables use the
                // unlimited field layout.
                itemLimit = args.getInt("arg_item_limit");
                AppLogger.trace("onCreate limit" + itemLimit, "RouteHomeFragment", 2, "TRACE", false);
            }
        } catch (Exception poException) {
            AppLogger.logException("onCreate", poException, "RouteHomeFragment", true);
        }


    }

    /*--------------------------------------------------------------------------
    / Inflates the report layout and loads the report rows.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            AppLogger.trace("onCreate", "DailyReportActivity", 2, "TRACE", false);
            rootView = inflater.inflate(R.layout.fragment_daily_report, container, false);
            initVariables();
        } catch (Exception poEx) {
            AppLogger.logException("onCreate", poEx, "DailyReportActivity", true);
        }
        // Returned even when initVariables fails; this is null only if inflation fails on the
        // first call.
        return rootView;
    }

    /*--------------------------------------------------------------------------
   / Initialize variables and report rows
    */
    public void initVariables() {
        try {
            // load route week/day; a failure here is logged and loading goes on
            try {
                new RouteRepository(getActivity(), 4).calculateWeekDay(CommonUtils.formatCurrentDate("yyyy-MM-dd"));
            } catch (Exception e) {
                AppLogger.logException("setWeekAndDay", e, this.getClass().getSimpleName(), true);
            }

            reportSource = new DailyReport();
            // Reads the static week and day from RouteRepository after the calculation above; if
            // that calculation failed, whatever values those fields already hold are used.
            reportSource.loadDailyReport(RouteRepository.routeWeek, RouteRepository.routeDay);

            //report builder instance
            reportLoader = new CustomizedFormBuilder(getActivity());

            reportLayout = rootView.findViewById(R.id.llDbReportLayout);

            //report layout
            if (itemLimit > 0) {
                // A positive limit is passed to loadDailySalesReport; otherwise the rows come from
                // the "DAILY_SALES_REPORT" field configuration.
                reportItems = reportLoader.loadDailySalesReport(getActivity(), reportLayout, 1, itemLimit);
            } else {
                reportItems = reportLoader.loadFields(
                        getActivity(),reportLayout,"DAILY_SALES_REPORT", 2, true, 1);
            }

            //report data
            if (reportItems != null && reportItems.size() > 0) {
                // Rows exist, so the report layout is shown, the default layout is hidden and the
                // rows are filled from reportSource.
                reportLayout.setVisibility(View.VISIBLE);
                ((LinearLayout) rootView.findViewById(R.id.dailyReportDefault)).setVisibility(View.GONE);
                // A new DailyReportActivity instance is created here only to call its row-binding
                // method.
                new DailyReportActivity().bindReportRows(reportItems,
                        reportSource,
                        reportLoader);
            }

        } catch (Exception e) {
            AppLogger.logException("initVariables", e, this.getClass().getSimpleName(), true);
        }
    }

}
