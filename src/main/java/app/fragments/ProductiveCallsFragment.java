/*
 * Shows a leader board of salesmen's productive-call figures in a RecyclerView, using rows cached
 * in the local dashboard store under keys 5 and 4. On view creation it loads that cache, and only
 * when the cache is empty does it post a request to the leader board service. dataReceiver,
 * registered in initialize, stores a successful reply in the same cache, reloads items, and shows
 * or hides the list. setSpinnerData writes a period code into every row's id, and
 * setLeaderboardAdapter sorts on that code before attaching a new adapter.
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

public class ProductiveCallsFragment extends Fragment {

    /**
     * setSpinnerData maps this index to id 0, which the comparator treats as equal rows, so load
     * order is kept.
     */
    public static final int DEFAULT_INDEX = 0;
    public RecyclerView recyclerView;
    public View rootView;
    /**
     * Shared by loadApiData, the receiver and setLeaderboardAdapter; the adapter gets this same
     * list, and sorting reorders it in place.
     */
    public final ArrayList<LeaderboardEntry> items = new ArrayList<>();
    /**
     * Singleton fetched in initialize; its salesmanName decides whether callProductiveCallsApi
     * sends anything.
     */
    public SyncState dataStore;

    /**
     * Handles broadcasts for the action that callProductiveCallsApi passes to RestCallTask.
     */
    public final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS")) {
                    // A missing status extra reads as 0, and anything but 200 is ignored, so a
                    // failed call leaves the cache and list unchanged.
                    int status = intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 0);
                    if (status == 200) {
                        switch (intent.getAction()) {
                            case "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_productive_calls":
                                // Stores the raw reply under the same keys 5 and 4 that
                                // loadApiData reads, so the reload below rebuilds rows from it.
                                DbCommon.insertEmbeddedDashboard(intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE"), 5, 4);
                                loadApiData();
                                // An empty or unparseable reply leaves items empty, and the list
                                // is hidden rather than given an empty adapter.
                                if (items != null && items.size() > 0)
                                    setLeaderboardAdapter(items);
                                else
                                    recyclerView.setVisibility(View.GONE);
                                break;

                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("receiver", e, ProductiveCallsFragment.class.getSimpleName(), true);
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_leaderboard_productivecalls, container, false);
            // initialize must come first: it finds recyclerView, sets dataStore and registers the
            // receiver, which the calls below rely on.
            initialize();
            loadApiData();
            // Cached rows are shown without a network call; the service is asked only when the
            // cache yields nothing.
            if (items.size() > 0)
                setLeaderboardAdapter(items);
            else
                callProductiveCallsApi();
        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, ProductiveCallsFragment.class.getSimpleName(), true);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initialize; a recreated view runs initialize again and
        // registers anew.
        getActivity().unregisterReceiver(this.dataReceiver);
    }


    /**
     * @method callProductiveCallsApi()
     * @description To call Productive calls API service
     */
    public void callProductiveCallsApi() {
        try {
            AppLogger.trace("callProductiveCallsAPI ", ProductiveCallsFragment.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            // Both checks must pass, or the method returns without sending a request: an empty
            // salesman name or base URL skips the call.
            if (!dataStore.salesmanName.isEmpty()) {
                if (!AppConfig.apiBaseUrl.isEmpty()) {
                    JSONObject productiveCall = new JSONObject();
                    productiveCall.put("principle_code", RouteDataHelper.cachedBody);
                    productiveCall.put("location_code", AppConfig.locationCode);
                    productiveCall.put("route_code", RouteSettings.routeCode);
                    // ValueFragment posts to the same endpoint with an identical body except for
                    // this metric_type value.
                    productiveCall.put("metric_type", "Productive calls");

                    String postData = productiveCall.toString();
                    AppLogger.info("Request Json : " + postData, ProductiveCallsFragment.class.getSimpleName());

                    String servicePath;
                    servicePath = AppConfig.apiBaseUrl + "/api/1.0/salesman_leader_board_list_vis";
                    // The fourth argument repeats the action that dataReceiver is registered for.
                    new RestCallTask(getActivity(), getActivity().getResources().getString(R.string.MsgTxt_Download_Dashboard_Data_Wait), true)
                            .execute(servicePath, "", "POST", "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_productive_calls", postData);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("callProductiveCallsAPI", e, ProductiveCallsFragment.class.getSimpleName(), true);
        }
    }

    /**
     * @description to set UI Elements
     */
    public void initialize() {
        try {
            recyclerView = (RecyclerView) this.rootView.findViewById(R.id.rv_productive_calls);
            if (dataStore == null)
                dataStore = SyncState.getInstance();
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from dataReceiver.
            getContext().registerReceiver(dataReceiver, new IntentFilter("com.evdenor.xnappsalesng.intentdata.salesman_leader_board_productive_calls"), null, null, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            AppLogger.logException("initialize", e, ProductiveCallsFragment.class.getSimpleName(), true);
        }
    }

    /**
     * @method loadApiData()
     * @description loads the stored leader board data into the list
     */
    public void loadApiData() {
        try {
            // Clearing first means repeated loads, such as one per receiver callback, replace rows
            // instead of appending duplicates.
            items.clear();
            String contactPojos = DbCommon.getDashboardData(5, 4);
            // A null or empty cache leaves items empty, which onCreateView takes as the cue to
            // call the service.
            if (contactPojos != null && !contactPojos.isEmpty()) {
                JSONArray itemList = new JSONArray(contactPojos);
                // getString throws on a missing key, which ends the loop; rows parsed before that
                // stay in items and the error is logged.
                for (int i = 0; i < itemList.length(); i++) {
                    LeaderboardEntry stop = new LeaderboardEntry();
                    JSONObject itemListObj = itemList.getJSONObject(i);
                    // phone holds asm_name.
                    stop.name = itemListObj.getString("salesman_name");
                    stop.monthTillDate = itemListObj.getString("month_till_date_value");
                    stop.lastMonthTillDate = itemListObj.getString("last_month_till_date_value");
                    stop.weekTillDate = itemListObj.getString("week_till_date_value");
                    stop.lastDate = itemListObj.getString("last_date_value");
                    // id 0 means no sort key until setSpinnerData picks a period.
                    stop.id = 0;
                    stop.phone = itemListObj.getString("asm_name");
                    items.add(stop);

                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadAPIData", e, ProductiveCallsFragment.class.getSimpleName(), true);
        }
    }

    /**
     * @method setLeaderboardAdapter()
     * @description display the leader board adapter
     */
    public void setLeaderboardAdapter(ArrayList<LeaderboardEntry> items) {
        try {
            RecyclerView recyclerView = ProductiveCallsFragment.this.recyclerView;
            getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The sort key comes from the first compared row's id: 1 lastMonthTillDate, 2
            // monthTillDate, 3 weekTillDate, 4 lastDate, highest first. For example, with id 2 and
            // monthTillDate values 10, 30, 20, the order
            // becomes 30, 20, 10. A non-numeric value throws, is logged, and no adapter is set.
            Collections.sort(items, new Comparator<LeaderboardEntry>() {
                // Only o1.id is read; setSpinnerData gives every row the same id, so each
                // comparison uses one field.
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
            String label = getContext().getString(R.string.TitleText_Productive_calls);
            // A new adapter is built on every call, so the sorted list and label replace whatever
            // was shown.
            LeaderboardAdapter adapter = new LeaderboardAdapter(items, label);
            this.recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException("setLeaderboardAdapter", e, ProductiveCallsFragment.class.getSimpleName(), true);
        }
    }

    /**
     * @method setSpinnerData()
     * @description sets the selected period on every entry and refreshes the leader board
     */
    public void setSpinnerData(int selectedIndex) {
        try {
            // This is the items field itself, so the ids written below persist until a receiver
            // reload resets them to 0.
            ArrayList<LeaderboardEntry> selectedIndexData = items;
            // Index 1 maps to lastMonthTillDate, 2 to monthTillDate, 3 to weekTillDate and 0 to no
            // sort; id 4 is never set here, and any other index returns without refreshing.
            switch (selectedIndex) {
                case 0:
                    // An empty list returns early, so nothing is redrawn when no data has loaded.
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
            // Runs only after a case has stored its id; for example, index 3 re-sorts by
            // weekTillDate, highest first, and re-attaches the list.
            setLeaderboardAdapter(selectedIndexData);
        } catch (Exception e) {
            AppLogger.logException("setSpinnerData", e, ProductiveCallsFragment.class.getSimpleName(), true);
        }
    }
}
