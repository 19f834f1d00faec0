/*
 * Shows a leaderboard of salesmen ranked by a volume metric. onCreateView inflates the layout and
 * calls initialize, which finds the list and registers the broadcast receiver. loadData then
 * rebuilds volumeItems from the locally cached dashboard JSON. When the cache gives no rows,
 * callVolumeApi posts a request, and the receiver later stores a successful response, reloads and
 * redraws. setSpinnerData stamps a metric id on every row, and setLeaderboardAdapter sorts by it
 * through VolumeComparator before binding a new adapter.
 */
package app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

public class VolumeFragment extends Fragment {

    public View rootView;
    public RecyclerView recyclerView;

    /**
     * These are the rows shown in the list. Each loadData call clears and refills them, and
     * setLeaderboardAdapter sorts them in place.
     */
    public final ArrayList<LeaderboardEntry> volumeItems = new ArrayList<>();
    /**
     * initialize sets this from SyncState.getInstance. callVolumeApi reads salesmanName from it,
     * so callVolumeApi has to run after initialize.
     */
    public SyncState dataStore;

    public final VolumeReceiver updateReceiver = new VolumeReceiver();
    public static final int DEFAULT_MODE = 0;


    /**
     * Handles the reply to callVolumeApi. It acts only when the status extra is present and equals
     * 200 and the action is the volume leaderboard one; any other intent is ignored.
     */
    final class VolumeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS"))
                if (intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 0) == 200) {

                    switch (intent.getAction()) {
                        case "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_volume":
                            // Stores the raw response under the same pair of arguments that
                            // loadData reads with, so the reload just below sees the new data.
                            DbCommon.insertEmbeddedDashboard(intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE"), 5, 1);

                            loadData();

                            // When the response yields no parsed rows, the list is hidden instead
                            // of being bound.
                            if ((volumeItems != null) && (volumeItems.size() > 0))
                                setLeaderboardAdapter(volumeItems);
                            else
                                recyclerView.setVisibility(View.GONE);

                            break;
                    }
                }
            } catch (Exception e) {
                // Any failure here is logged instead of propagating, including a null action
                // reaching the String switch.
                AppLogger.logException("receiver", e, "VolumeFragment", true);
            }
        }
    }

    public VolumeFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.fragment_leaderboard_volume, container, false);
            initialize();
            loadData();
            // Cached rows are shown without a network call. Only a cache that gives no rows
            // triggers callVolumeApi.
            if ((volumeItems != null) && (volumeItems.size() > 0)) {
                setLeaderboardAdapter(volumeItems);
            }
            else
              callVolumeApi();
        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, "VolumeFragment", true);
        }
        return rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initialize, so the receiver is only registered while the
        // view exists.
        this.getContext().unregisterReceiver(this.updateReceiver);
    }

    public final void callVolumeApi() {


        try {

            AppLogger.trace("callVolumeAPI ", "VolumeFragment", 2, "TRACE", false);
            // Nothing is sent when the salesman name or the API base URL is empty, and no message
            // is shown in that case.
            if (!dataStore.salesmanName.isEmpty()) {
                if (!AppConfig.apiBaseUrl.isEmpty()) {
                    JSONObject requestJson = new JSONObject();

                    requestJson.put("principle_code", RouteDataHelper.cachedBody);
                    requestJson.put("location_code", AppConfig.locationCode);
                    requestJson.put("route_code", RouteSettings.routeCode);
                    requestJson.put("metric_type", "Volume");

                    String myJson = requestJson.toString();
                    AppLogger.info("Request Json : " + myJson, "VolumeFragment");

                    // The action string passed here is the one the receiver's filter matches,
                    // which is how the response gets back to VolumeReceiver.
                    new RestCallTask(getActivity(), getContext().getResources().getString(R.string.MsgTxt_Download_Dashboard_Data_Wait), true).
                            execute(AppConfig.apiBaseUrl + "/api/1.0/salesman_leader_board_list_vis", "", "POST",
                                    "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_volume",
                                    myJson);

                }
            }
        } catch (Exception e) {
            AppLogger.logException("callVolumeAPI", e, "VolumeFragment", true);
        }
    }

    public final void initialize() {

        try {

            recyclerView = rootView.findViewById(R.id.rv_volume);


            if (dataStore == null)
                dataStore = SyncState.getInstance();


            // This registration runs on every initialize call, so once per onCreateView, and
            // onDestroyView removes it.
            this.getContext().registerReceiver(this.updateReceiver, new IntentFilter("com.evdenor.xnappsalesng.intentdata.salesman_leader_board_volume"), null, null, 4);

        } catch (Exception e) {
            AppLogger.logException("initialize", e, "VolumeFragment", true);
        }
    }

    /**
     * Each JSON object becomes one LeaderboardEntry, whose fields hold the metric values as strings,
     * and phone the asm name. A missing key throws and ends the loop, keeping the rows parsed so far.
     */
    public final void loadData() {
        try {
            // Clearing first makes a reload replace the rows instead of appending to them.
            volumeItems.clear();
            String salesmanPerformance = DbCommon.getDashboardData(5, 1);
            if ((salesmanPerformance != null) && (!salesmanPerformance.isEmpty())) {
                JSONArray json = new JSONArray(salesmanPerformance);
                for (int i = 0; i < json.length(); i++) {
                    LeaderboardEntry volumeItem = new LeaderboardEntry();
                    JSONObject itemData = json.getJSONObject(i);
                    volumeItem.name = itemData.getString("salesman_name");
                    volumeItem.monthTillDate = itemData.getString("month_till_date_value");
                    volumeItem.lastMonthTillDate = itemData.getString("last_month_till_date_value");
                    volumeItem.weekTillDate = itemData.getString("week_till_date_value");
                    volumeItem.lastDate = itemData.getString("last_date_value");
                    // Every loaded row starts with id 0. VolumeComparator treats id 0 as no
                    // ordering, so rows keep their stored order until setSpinnerData picks a
                    // column.
                    volumeItem.id = 0;
                    volumeItem.phone = itemData.getString("asm_name");

                    volumeItems.add(volumeItem);

                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadData", e, "VolumeFragment", true);
        }
    }

    public final void setLeaderboardAdapter(ArrayList<LeaderboardEntry> itemList) {
        try {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // Sorts the caller's list in place. Here that list is volumeItems itself, so the new
            // order persists for later redraws.
            Collections.sort(itemList, new VolumeComparator());
            String labelText = getActivity().getString(R.string.TitleText_Volume);
            // A fresh adapter is built and attached on every call.
            LeaderboardAdapter leaderboardAdapter = new LeaderboardAdapter(itemList, labelText);
            recyclerView.setAdapter(leaderboardAdapter);

        } catch (Exception e) {
            AppLogger.logException("setLeaderboardAdapter", e, "VolumeFragment", true);
        }
    }

    public final void setSpinnerData(int metricId) {
        try {
            if (volumeItems == null || volumeItems.size() <= 0)
                return;
            // Ids 0 to 3 are stamped on every row, and any other metricId returns without
            // redrawing. For example, metricId 2 sets id 2 on all rows, so the sort orders them by
            // monthTillDate, largest first.
            switch (metricId) {

                case 0:
                    for (LeaderboardEntry volumeItem : volumeItems) {
                        volumeItem.id = 0;
                    }
                    break;
                case 1:
                    for (LeaderboardEntry volumeItem : volumeItems) {
                        volumeItem.id = 1;
                    }

                    break;
                case 2:
                    for (LeaderboardEntry volumeItem : volumeItems) {
                        volumeItem.id = 2;
                    }

                    break;
                case 3:
                    for (LeaderboardEntry volumeItem : volumeItems) {
                        volumeItem.id = 3;
                    }

                    break;
                default:
                    return;

            }

            setLeaderboardAdapter(volumeItems);

        } catch (Exception e) {
            AppLogger.logException("setSpinnerData", e, "VolumeFragment", true);
        }
    }

    /**
     * The first row's id picks the column. A row with the smaller value sorts later, so the
     * largest comes first. For example, with id 1 and lastMonthTillDate values "3" and "7", comparing ("3",
     * "7") returns 1, so "7" goes first. Values are read with Double.parseDouble, and a
     * non-numeric string throws NumberFormatException, which setLeaderboardAdapter catches.
     */
    public static final class VolumeComparator implements Comparator<LeaderboardEntry>
    {

        public final int compare(LeaderboardEntry vol1, LeaderboardEntry vol2) {
            int ret = 0;
            // For id 0, or any id not listed, ret stays 0. Every pair then counts as equal, and
            // the stable Collections.sort leaves the order unchanged.
            switch (vol1.id) {
                case 1:
                    // vol2 is passed before vol1 to reverse the natural order, which gives a
                    // descending sort.
                    ret = Double.compare(Double.parseDouble(vol2.lastMonthTillDate), Double.parseDouble(vol1.lastMonthTillDate));
                    break;
                case 2:
                    ret = Double.compare(Double.parseDouble(vol2.monthTillDate), Double.parseDouble(vol1.monthTillDate));
                    break;
                case 3:
                    ret = Double.compare(Double.parseDouble(vol2.weekTillDate), Double.parseDouble(vol1.weekTillDate));
                    break;
                case 4:
                    ret = Double.compare(Double.parseDouble(vol2.lastDate), Double.parseDouble(vol1.lastDate));
                    break;

            }
            return ret;

        }
    }
}
