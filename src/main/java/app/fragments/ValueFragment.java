/*
 * Lists salesmen ranked by sales-value figures, read from the local dashboard cache under keys 5
 * and 2 and shown in a RecyclerView. When the view is created, the cache is loaded first, and only
 * an empty cache triggers a POST to the leader board service. dataReceiver saves a successful
 * reply back under the same keys, reloads items, and either shows or hides the list. Choosing a
 * period through setSpinnerData stamps its code on each row's id, which setLeaderboardAdapter uses
 * to sort before attaching a fresh adapter.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.db2.DbCommon;
import app.features.RouteDataHelper;
import app.logging.AppLogger;
import app.model2.LeaderboardEntry;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sync.RestCallTask;
import app.ui2.LeaderboardAdapter;
import app.util.SyncState;

/**
 * @description Leader  board value Fragment
 */

public class ValueFragment extends Fragment {

    /**
     * setSpinnerData(0) gives each row id 0, which compares all rows as equal and keeps the cache
     * order.
     */
    public static final int DEFAULT_INDEX = 0;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * One list reused across loads; setLeaderboardAdapter sorts it in place and hands the same
     * list to the adapter.
     */
    public final ArrayList<LeaderboardEntry> items = new ArrayList<>();
    /**
     * Fetched once from SyncState in initialize; an empty salesmanName stops callValuesApi from
     * sending.
     */
    public SyncState dataStore;

    /**
     * Registered in initialize for the action that callValuesApi hands to RestCallTask, and
     * removed in onDestroyView.
     */
    public final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS")) {
                    // Without a status extra, the default 0 fails the 200 check, so only
                    // successful replies touch the cache.
                    int status = intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 0);
                    if (status == 200) {
                        // A null action throws inside the switch and ends in the catch below,
                        // where it is only logged.
                        switch (intent.getAction()) {
                            case "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_value":
                                // Keys 5 and 2 match those read by loadApiData, so the saved reply
                                // becomes the next set of rows.
                                DbCommon.insertEmbeddedDashboard(intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE"), 5, 2);
                                loadApiData();
                                // If no rows remain after the reload, the list is hidden instead
                                // of being given an empty adapter.
                                if (items != null && items.size() > 0)
                                    setLeaderboardAdapter(items);
                                else
                                    recyclerView.setVisibility(View.GONE);
                                break;

                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("receiver", e, ValueFragment.class.getSimpleName(), true);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_leaderboard_value, container, false);
            // Order matters: initialize sets up recyclerView, dataStore and the receiver that
            // loadApiData, setLeaderboardAdapter and callValuesApi depend on.
            initialize();
            loadApiData();
            // A non-empty cache is displayed directly; otherwise a request is made and the
            // receiver fills the list later.
            if (items.size() > 0)
                setLeaderboardAdapter(items);
            else
                callValuesApi();
        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, ValueFragment.class.getSimpleName(), true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initialize, so the receiver does not outlive the view.
        getActivity().unregisterReceiver(this.dataReceiver);
    }


    /**
     * @method callValuesApi()
     * @description To call Values API service by passing it with required parameters
     */
    public void callValuesApi() {
        try {
            AppLogger.trace("callValuesAPI ", ValueFragment.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            // If the salesman name or the base URL is empty, nothing is sent and the method
            // returns quietly.
            if (!dataStore.salesmanName.isEmpty()) {
                if (!AppConfig.apiBaseUrl.isEmpty()) {
                    JSONObject value = new JSONObject();
                    value.put("principle_code", RouteDataHelper.cachedBody);
                    value.put("location_code", AppConfig.locationCode);
                    value.put("route_code", RouteSettings.routeCode);
                    // Matches ProductiveCallsFragment's request body except for this metric_type
                    // value.
                    value.put("metric_type", "Value");

                    String postData = value.toString();
                    AppLogger.info("Request Json : " + postData, ValueFragment.class.getSimpleName());

                    String servicePath;
                    servicePath = AppConfig.apiBaseUrl + "/api/1.0/salesman_leader_board_list_vis";
                    // The action string in the fourth argument is the one dataReceiver's filter
                    // listens for.
                    new RestCallTask(getActivity(), getResources().getString(R.string.MsgTxt_Download_Dashboard_Data_Wait), true)
                            .execute(servicePath, "", "POST", "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_value", postData);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("callValuesAPI", e, ValueFragment.class.getSimpleName(), true);
        }
    }

    /**
     * @description to set UI Elements
     */
    public void initialize() {
        try {
            recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rv_value);
            if (dataStore == null)
                dataStore = SyncState.getInstance();
            // Not exported, so broadcasts from other apps do not reach dataReceiver.
            getActivity().registerReceiver(dataReceiver, new IntentFilter("com.evdenor.xnappsalesng.intentdata.salesman_leader_board_value"), null, null, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            AppLogger.logException("initialize", e, ValueFragment.class.getSimpleName(), true);
        }
    }

    /**
     * @method loadApiData()
     * @description loads the stored leader board data into the list
     */
    public void loadApiData() {
        try {
            // Emptied before parsing so that each reload replaces the rows rather than adding to
            // them.
            items.clear();
            String contactPojos = DbCommon.getDashboardData(5, 2);
            // Null or empty cached text leaves items empty, which makes onCreateView request fresh
            // data.
            if (contactPojos != null && !contactPojos.isEmpty()) {
                JSONArray itemList = new JSONArray(contactPojos);
                // Each array element must be an object with all six keys read below; a missing key
                // throws, stops parsing, and keeps the rows added so far.
                for (int i = 0; i < itemList.length(); i++) {
                    LeaderboardEntry stop = new LeaderboardEntry();
                    JSONObject itemListObj = itemList.getJSONObject(i);
                    // phone holds asm_name.
                    stop.name = itemListObj.getString("salesman_name");
                    stop.monthTillDate = itemListObj.getString("month_till_date_value");
                    stop.lastMonthTillDate = itemListObj.getString("last_month_till_date_value");
                    stop.weekTillDate = itemListObj.getString("week_till_date_value");
                    stop.lastDate = itemListObj.getString("last_date_value");
                    // Rows start unsorted; setSpinnerData sets the period code later.
                    stop.id = 0;
                    stop.phone = itemListObj.getString("asm_name");
                    items.add(stop);

                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadAPIData", e, ValueFragment.class.getSimpleName(), true);
        }
    }

    /**
     * @method setLeaderboardAdapter()
     * @description display the leader board adapter
     */
    public void setLeaderboardAdapter(ArrayList<LeaderboardEntry> items) {
        try {
            RecyclerView recyclerView = ValueFragment.this.recyclerView;
            getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The first row's id picks the field: 1 lastMonthTillDate, 2 monthTillDate, 3
            // weekTillDate, 4 lastDate, sorted descending. For example, with id 1 and
            // lastMonthTillDate values 5, 12, 8, the order becomes 12,
            // 8, 5. Unparseable numbers throw and are logged, and no adapter is set.
            Collections.sort(items, new Comparator<LeaderboardEntry>() {
                // Reads only o1.id; because setSpinnerData stamps one id on all rows, every
                // comparison uses the same field.
                public int compare(LeaderboardEntry o1, LeaderboardEntry o2) {
                    if (o1.id == 1)
                        return Double.compare(Double.parseDouble(o2.lastMonthTillDate), Double.parseDouble(o1.lastMonthTillDate));
                    else if (o1.id == 2)
                        return Double.compare(Double.parseDouble(o2.monthTillDate), Double.parseDouble(o1.monthTillDate));
                    else if (o1.id == 3)
                        return Double.compare(Double.parseDouble(o2.weekTillDate), Double.parseDouble(o1.weekTillDate));
                    else if (o1.id == 4)
                        return Double.compare(Double.parseDouble(o2.lastDate), Double.parseDouble(o1.lastDate));
                    else
                        return 0;
                }
            });
            getActivity();
            // A fresh adapter on each call replaces the previous one, carrying the new order and
            // the value label.
            LeaderboardAdapter adapter = new LeaderboardAdapter(items, getContext().getString(R.string.LblText_PromoScrValue));
            this.recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException("setLeaderboardAdapter", e, ValueFragment.class.getSimpleName(), true);
        }
    }

    /**
     * @method setSpinnerData()
     * @description sets the selected period on every entry and refreshes the leader board
     */
    public void setSpinnerData(int selectedIndex) {
        try {
            // An alias of the items field, so the ids written here stay on the rows until
            // loadApiData rebuilds them with id 0.
            ArrayList<LeaderboardEntry> selectedIndexData = items;
            // Index to id: 0 keeps cache order, 1 sorts by lastMonthTillDate, 2 by monthTillDate
            // and 3 by weekTillDate; indexes outside 0 to 3 return with no redraw, and id 4 is
            // never set here.
            switch (selectedIndex) {
                case 0:
                    // With no rows loaded, every case returns before any redraw.
                    if (selectedIndexData != null && selectedIndexData.size() > 0) {
                        for (LeaderboardEntry row : selectedIndexData) {
                            row.id = 0;
                        }
                    } else {
                        return;
                    }
                    break;
                case 2:
                    if (selectedIndexData != null && selectedIndexData.size() > 0) {
                        for (LeaderboardEntry row : selectedIndexData) {
                            row.id = 2;
                        }
                    } else {
                        return;
                    }
                    break;
                case 3:
                    if (selectedIndexData != null && selectedIndexData.size() > 0) {
                        for (LeaderboardEntry row : selectedIndexData) {
                            row.id = 3;
                        }
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
                case 1:
                    if (selectedIndexData != null && selectedIndexData.size() > 0) {
                        for (LeaderboardEntry row : selectedIndexData) {
                            row.id = 1;
                        }
                    } else {
                        return;
                    }
                    break;
            }
            // Reached only after a case has stamped its id; for example, index 2 with
            // monthTillDate values 4, 9, 7 redraws as 9, 7, 4.
            setLeaderboardAdapter(selectedIndexData);
        } catch (Exception e) {
            AppLogger.logException("setSpinnerData", e, ValueFragment.class.getSimpleName(), true);
        }
    }
}
