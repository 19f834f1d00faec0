/*
 * Shows incentive programs from the RtRouteIncentive table in a RecyclerView, split into two lists
 * by their Duration column. The factory methods put an ItemView, an optional transaction type and
 * a full-data flag into the arguments, and onCreate reads them back. onAttach keeps the activity
 * as the callback only when it is an IncentiveDashboardActivity. onCreateView inflates the layout
 * only when an ItemView is present, and picks the monthly or quarterly display by its viewType.
 * Both display methods load the same rows, using the transaction type, or else the current
 * yyyy-MM, as a StartDate prefix; each then shows one list and reports completion to the callback.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.IncentiveDashboardActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import app.callbacks.IncentiveDashboardCallback;
import app.features.RouteDataHelper;
import app.logging.AppLogger;
import app.model2.ItemView;
import app.model2.IncentiveProgram;
import app.ui2.IncentiveDashboardAdapter;
import app.ui2.MonthlyIncentiveAdapter;
import app.util.CommonUtils;
import app.util.SyncState;

public class IncentiveHomeFragment extends Fragment {
    /**
     * Stays null unless the attached activity is an IncentiveDashboardActivity, which is why both
     * display methods check it before calling.
     */
    public IncentiveDashboardCallback listener = null;
    public View view;
    private static final String ARG_INCETIVE_HOME_DETAILS = "arg_incentive_home_details";
    private static final String ARG_IS_FULL_DATA = "arg_is_full_data";
    private static final String ARG_TRANS_TYPE = "arg_transaction_type";

    public ItemView incentiveHomeDetails;
    public String transactionType;
    public ArrayList<IncentiveProgram> monthlyItems;
    /**
     * Initialised here so it is non-null before any load; monthlyItems stays null until
     * loadIncentives runs.
     */
    public ArrayList<IncentiveProgram> quarterlyItems = new ArrayList<>();
    public MonthlyIncentiveAdapter adapter;
    public RecyclerView recyclerView;

    public IncentiveHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Sets the full-data flag to false and stores a transaction type, which later replaces the
     * current month as the StartDate filter.
     */
    public static IncentiveHomeFragment newInstanceWithType(ItemView detail, String transactionType) {
        IncentiveHomeFragment fragment = new IncentiveHomeFragment();
        try {
            Bundle args = new Bundle();
            args.putParcelable(ARG_INCETIVE_HOME_DETAILS, detail);
            args.putString(ARG_TRANS_TYPE, transactionType);
            args.putBoolean(ARG_IS_FULL_DATA, false);
            fragment.setArguments(args);
        } catch (Exception ex) {
            AppLogger.logException("Instance", ex, "CustomerHomeFragment", true);
        }
        return fragment;
    }

    /**
     * Stores no transaction type, so onCreate reads null and the display methods filter by the
     * current year and month.
     */
    public static IncentiveHomeFragment newInstanceWithFullData(ItemView detail, boolean isfullData) {
        IncentiveHomeFragment fragment = new IncentiveHomeFragment();
        try {
            AppLogger.trace("IncentiveHomeFragment::Instance ", "RouteHomeFragment", 2, "TRACE", false);
            Bundle args = new Bundle();
            args.putParcelable(ARG_INCETIVE_HOME_DETAILS, detail);
            args.putBoolean(ARG_IS_FULL_DATA, isfullData);
            fragment.setArguments(args);
        } catch (Exception ex) {
            AppLogger.logException("Instance", ex, "RouteHomeFragment", true);
        }
        return fragment;
    }

    @Override
    public final void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The cast assumes IncentiveDashboardActivity implements the callback; if it does not,
            // the ClassCastException is logged and the listener stays null.
            if (context instanceof IncentiveDashboardActivity) {
                AppLogger.trace("Activity::RouteHomeActivity", "RouteHomeFragment", 2, "TRACE", false);
                listener = (IncentiveDashboardCallback) context;
            }
        } catch (Exception ex) {
            AppLogger.logException("onAttach", ex, "RouteHomeFragment", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getArguments() != null) {
                incentiveHomeDetails = getArguments().getParcelable(ARG_INCETIVE_HOME_DETAILS);

                boolean isFullData = getArguments().getBoolean(ARG_IS_FULL_DATA);

                // Null when the fragment was built with newInstanceWithFullData.
                this.transactionType = getArguments().getString(ARG_TRANS_TYPE);
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "IncentiveHomeFragment", true);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        try {
            AppLogger.trace("onCreateView", "IncentiveHomeFragment", 2, "TRACE", false);
            // Without details the view stays null and null is returned; a viewType other than 11
            // or 12 returns the layout with nothing filled in.
            if (incentiveHomeDetails != null) {
                view = inflater.inflate(R.layout.fragment_incentive_home, container, false);

                // 11 shows the monthly incentives, 12 the quarterly ones
                switch (incentiveHomeDetails.viewType) {
                    case 11:
                        showMonthlyIncentives();
                        break;
                    case 12:
                        showQuarterlyIncentives();
                        break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreateView", ex, "IncentiveHomeFragment", true);
        }

        return view;
    }

    public final void loadIncentives(String filterData) {
        // Both fields get new lists; the local quarterlyItems declared below shadows the field,
        // and rows are gathered into the locals and copied into the fields at the end, so a failed
        // query leaves them empty rather than null.
        monthlyItems = new ArrayList<>();
        quarterlyItems = new ArrayList<>();
        ArrayList<IncentiveProgram> tempItems = new ArrayList<>();
        ArrayList<IncentiveProgram> quarterlyItems = new ArrayList<>();
        Cursor cursor = null;
        try {
            getContext();
            try {
                String queryStr = "";

                // A non-empty filter matches StartDate by prefix, with quotes doubled so they stay
                // literal: the filter o'k gives LIKE ('o''k%').
                if(!filterData.isEmpty()){
                    queryStr = "SELECT * FROM RtRouteIncentive WHERE startDate LIKE ('"
                            + filterData.replace("'", "''") + "%')";
                } else {
                    // An empty filter returns every row, ordered by the month part of StartDate.
                    queryStr = "SELECT * FROM RtRouteIncentive ORDER BY strftime('%m', StartDate)";
                }

                cursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery(queryStr);

            } catch (Exception e) {
                AppLogger.logException("getIncentiveDashboard", e, RouteDataHelper.class.getSimpleName(), true);
            }

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    IncentiveProgram item = new IncentiveProgram();
                    // Duration is stored in id and decides the list below; for example, Duration 1
                    // goes to the monthly list.
                    item.id = cursor.getInt(cursor.getColumnIndex("Duration"));
                    cursor.getString(cursor.getColumnIndex("StartDate"));
                    item.title = cursor.getString(cursor.getColumnIndex("ProgramName"));

                    item.subtitle = cursor.getString(cursor.getColumnIndex("ProgramNameA"));
                    item.iconName = cursor.getString(cursor.getColumnIndex("SubProgramName"));
                    item.colorHex = cursor.getString(cursor.getColumnIndex("SubProgramNameA"));
                    item.url = cursor.getString(cursor.getColumnIndex("IncentiveType"));
                    // The payout and target columns go into the generic left, top, right and
                    // bottom fields: actual payout, max payout, target and achievement, in that
                    // order.
                    item.left = cursor.getFloat(cursor.getColumnIndex("ActualPayout"));
                    item.top = cursor.getFloat(cursor.getColumnIndex("MaxPayout"));
                    item.right = cursor.getFloat(cursor.getColumnIndex("IncentiveTarget"));
                    item.bottom = cursor.getFloat(cursor.getColumnIndex("IncentiveAchievement"));

                    // a duration of 3 marks a quarterly incentive
                    if (item.id == 3) {
                        quarterlyItems.add(item);
                    } else
                        tempItems.add(item);
                } while (cursor.moveToNext());

            }

            // Copied into the fields only after every row has been read.
            monthlyItems.addAll(tempItems);
            this.quarterlyItems.addAll(quarterlyItems);
        } catch (Exception ex) {
            AppLogger.logException("getFilteredData", ex, "IncentiveHomeFragment", true);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public final void showMonthlyIncentives() {

        try {
            recyclerView = (RecyclerView) view.findViewById(R.id.rvIncentiveData);

            Context context = getActivity().getApplicationContext();
            LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutmanager);

            // The current year and month, as yyyy-MM, is used as the StartDate prefix unless a
            // transaction type was supplied.
            String yearMonth = CommonUtils.formatCurrentDate("yyyy-MM");
            if(transactionType != null) {
                loadIncentives(transactionType);
            } else loadIncentives(yearMonth);

            // Built over the monthlyItems list that loadIncentives has just replaced.
            adapter = new MonthlyIncentiveAdapter(getActivity(), this.monthlyItems);

            recyclerView.setAdapter(adapter);

            // Tells the activity this block has finished, passing back the same details the
            // fragment was created with.
            if(listener != null)
                listener.onBlockComplete(incentiveHomeDetails);
        } catch (Exception ex) {
            AppLogger.logException("loadFilteredData", ex, "IncentiveHomeFragment", true);
        }
    }

    public final void showQuarterlyIncentives() {
        try {
            recyclerView = (RecyclerView) view.findViewById(R.id.rvIncentiveData);

            Context context = getActivity().getApplicationContext();
            LinearLayoutManager layoutmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutmanager);

            String key = CommonUtils.formatCurrentDate("yyyy-MM");
            // Loads both lists, as the monthly path does; only the quarterly one is shown here.
            if(transactionType != null) {
                loadIncentives(transactionType);
            } else loadIncentives(key);

            // Quarterly rows use IncentiveDashboardAdapter rather than MonthlyIncentiveAdapter.
            IncentiveDashboardAdapter quarterlyAdapter = new IncentiveDashboardAdapter(getActivity(), this.quarterlyItems);

            recyclerView.setAdapter(quarterlyAdapter);
            if(listener != null)
                listener.onBlockComplete(incentiveHomeDetails);

        } catch (Exception ex) {
            AppLogger.logException("loadQuarterlyFilteredData", ex, "IncentiveHomeFragment", true);
        }
    }
}
