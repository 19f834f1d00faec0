/*
 * Builds the daily sales report screen. onCreate reads an optional item limit from the arguments.
 * onCreateView inflates the layout and then runs setupReport, which needs rootView to be set
 * already. setupReport works out the route week and day for today and loads a DailyReport for the
 * static RouteRepository.routeWeek and routeDay. It then builds rows with CustomizedFormBuilder
 * and, when there are any, shows them in place of the default layout and hands them to
 * DailyReportActivity.bindReportRows.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.evdenor.xnappsalesng.activities.DailyReportActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.model2.ListRowHolder;
import app.promotion.RouteRepository;
import app.sales.DailyReport;
import app.util.CommonUtils;
import app.util.CustomizedFormBuilder;

import java.util.ArrayList;

public class DailyReportFragment2 extends Fragment {
    public View                     rootView;
    /**
     * Stays 0 when there are no arguments or the key is absent, because Bundle.getInt defaults to
     * 0; a value of 0 or less selects the full field list in setupReport.
     */
    public int                             itemLimit;
    public DailyReport        reportData;
    public CustomizedFormBuilder   reportBuilder;
    public LinearLayout             reportContainer;
    public ArrayList<ListRowHolder>    reportItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "RouteHomeFragment", 2, "TRACE", false);
            Bundle arguments = getArguments();
            if(arguments!=null ) {
                itemLimit = arguments.getInt("arg_item_limit");
                AppLogger.trace("onCreate limit" + itemLimit, "RouteHomeFragment", 2, "TRACE", false);
            }

        } catch (Exception er)    {
            AppLogger.logException("onCreate", er, "RouteHomeFragment", true);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            AppLogger.trace("onCreate", "DailyReportActivity", 2, "TRACE", false);

            // setupReport looks up its views in rootView, so inflation has to come first; if
            // either step throws, the error is logged and whatever rootView holds is returned.
            rootView = inflater.inflate(R.layout.fragment_daily_report, container, false);
             setupReport();
        } catch (Exception er)    {
            AppLogger.logException("onCreate", er, "DailyReportActivity", true);
        }

        return rootView;
    }

    public final void setupReport() {
        try {
            // A nested try logs a failure in working out the week and day on its own, so the
            // report still loads using whatever values the static routeWeek and routeDay already
            // hold.
            try {
                RouteRepository rp = new RouteRepository(getActivity(), 4);
                //Determines current week & day
                rp.calculateWeekDay(CommonUtils.formatCurrentDate("yyyy-MM-dd"));

            } catch (Exception er)    {
                AppLogger.logException("setWeekAndDay", er, getClass().getSimpleName(), true);
            }

            reportData = new DailyReport();
            reportData.loadDailyReport(    RouteRepository.routeWeek    ,    RouteRepository.routeDay    );
            reportBuilder = new CustomizedFormBuilder(getActivity());
            reportContainer = rootView.findViewById(R.id.llDbReportLayout);
            // A positive limit, e.g. 5, loads the daily sales report capped at 5 items; otherwise
            // every field of the DAILY_SALES_REPORT form is loaded.
            if (itemLimit > 0) {
                reportItems = reportBuilder.loadDailySalesReport(getActivity(), reportContainer, 2, itemLimit);
            } else {
                reportItems = reportBuilder.loadFields(getActivity(), reportContainer, "DAILY_SALES_REPORT", 2, true, 2);
            }
            // With a null or empty result the default layout stays visible and nothing is bound.
            if (reportItems != null && reportItems.size() > 0) {
                reportContainer.setVisibility(View.VISIBLE);
                LinearLayout default_report  =   rootView.findViewById(R.id.dailyReportDefault);
                default_report.setVisibility(View.GONE);
                new DailyReportActivity();
                DailyReportActivity.bindReportRows(reportItems, reportData, reportBuilder);
            }

        } catch (Exception er)    {
            AppLogger.logException("initVariables", er, getClass().getSimpleName(), true);
        }
    }

}
