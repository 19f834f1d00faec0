/*
 * The fragment shows a salesman leaderboard for the "Outlets buying" metric. On view creation it
 * registers a broadcast receiver and reads cached dashboard JSON, stored under keys (5, 3), into
 * leaderboardItems. It then either displays that data or posts a REST request. The response comes
 * back through the receiver, is stored under the same keys, and is reread and displayed.
 * applySortMode writes a sort mode into every entry's id, and LeaderboardComparator reads it to
 * order entries in descending order. The receiver registered in initViews is unregistered in
 * onDestroyView, so the two calls must stay paired.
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

import app.db2.DbCommon;
import app.features.RouteDataHelper;
import app.logging.AppLogger;
import app.model2.LeaderboardEntry;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sync.RestCallTask;
import app.ui2.LeaderboardAdapter;
import app.util.SyncState;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutletsBuyingFragment extends Fragment
{
    /**
     * Mode 0 makes the comparator return 0 for every pair, and Collections.sort is stable, so
     * entries keep their cached JSON order.
     */
    public static final int DEFAULT_SORT_MODE = 0;
    public View rootView;
    /**
     * The same list instance is reused; loadApiData clears and refills it in place, and sorting
     * also reorders it in place.
     */
    public final ArrayList<LeaderboardEntry> leaderboardItems;
    public RecyclerView recyclerView;
    /**
     * This is filled lazily from SyncState.getInstance() in initViews, and callOutletsBuyingApi
     * reads salesmanName from it.
     */
    public SyncState dataManager;

    public OutletsBuyingFragment()
    {
        this.leaderboardItems = new ArrayList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        try
        {
            rootView = inflater.inflate(R.layout.fragment_leaderboard_outletsbuying, container, false);
            // initViews must run after inflation because it looks up the RecyclerView in rootView,
            // and before loadApiData so the receiver exists before any request is sent.
            initViews();
            loadApiData();

            try
            {
                // Cached data from an earlier download is shown without a network call; only an
                // empty cache triggers the REST request.
                if (leaderboardItems.size() > 0)
                {
                    setLeaderboardAdapter(leaderboardItems);
                }
                else
                {
                    callOutletsBuyingApi();
                }
            }
            catch (Exception e)
            {
                AppLogger.logException("onCreateView", e, "OutletsBuyingFragment", true);
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("onCreateView", e, "OutletsBuyingFragment", true);
        }
        return  rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // This undoes the registration done in initViews, so no response reaches this fragment
        // once its view is gone.
        getContext().unregisterReceiver(outletsReceiver);
    }

    public final BroadcastReceiver outletsReceiver =  new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Broadcasts without a status extra, or with any status other than HTTP 200, are
                // ignored and leave the shown list unchanged.
                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS"))
                {
                    int status = intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 0);
                    if (status == HttpURLConnection.HTTP_OK)
                    {
                        switch (intent.getAction())
                        {
                            case "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_outlets_buying":

                                    String responseJson = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                                    // The raw response is stored under the keys (5, 3) that
                                    // loadApiData reads, so the next onCreateView finds it cached
                                    // and skips the request.
                                    DbCommon.insertEmbeddedDashboard(responseJson, 5, 3);
                                    loadApiData();
                                    if (leaderboardItems != null && leaderboardItems.size() > 0)
                                    {
                                        setLeaderboardAdapter(leaderboardItems);
                                    }
                                    else
                                    {
                                        // An empty or unparseable response hides the list instead
                                        // of leaving an earlier adapter on screen.
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                    break;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                AppLogger.logException("receiver", e, "OutletsBuyingFragment", true);
            }
        }
    };

    public void callOutletsBuyingApi()
    {
        try
        {
            // The request is sent only when both the salesman name and the service URL are
            // non-empty; otherwise nothing is sent and the list stays empty.
            if(!dataManager.salesmanName.isEmpty() && !AppConfig.restServiceUrl.isEmpty()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("principle_code", RouteDataHelper.cachedBody);
                jsonObject.put("location_code", AppConfig.locationCode);
                jsonObject.put("route_code", RouteSettings.routeCode);
                jsonObject.put("metric_type", "Outlets buying");

                String requestJson = jsonObject.toString();

                AppLogger.info("Request Json : " + requestJson, "OutletsBuyingFragment");

                RestCallTask restCallTask = new RestCallTask(getContext(), getContext().getResources().getString(R.string.MsgTxt_Download_Dashboard_Data_Wait), true);
                String actionIntent = "com.evdenor.xnappsalesng.intentdata.salesman_leader_board_outlets_buying";
                // The fourth array element is the broadcast action that the receiver above filters
                // on, which is how the response finds its way back to this fragment.
                restCallTask.execute(new String[]{AppConfig.restServiceUrl + "/api/1.0/salesman_leader_board_list_vis", "", "POST", actionIntent, requestJson});
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("callOutletsBuyingAPI", e, "OutletsBuyingFragment", true);
        }
    }

    public void initViews()
    {
        try
        {
            recyclerView = rootView.findViewById(R.id.rv_outlets_buying);
            if(dataManager == null)
            {
                this.dataManager = SyncState.getInstance();
            }
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
            getContext().registerReceiver(outletsReceiver, new IntentFilter("com.evdenor.xnappsalesng.intentdata.salesman_leader_board_outlets_buying"), null, null, Context.RECEIVER_NOT_EXPORTED);
        }
        catch (Exception e)
        {
            AppLogger.logException("initialize", e, "OutletsBuyingFragment", true);
        }
    }
    public void loadApiData()
    {
        try
        {
            AppLogger.trace("loadAPIData ", "OutletsBuyingFragment", 2, "TRACE", false);
            // The list is cleared before parsing, so a reload never duplicates entries.
            leaderboardItems.clear();
            String responseValue = DbCommon.getDashboardData(5, 3);

            // A null or empty cache leaves the list empty, which makes onCreateView request fresh
            // data.
            if (responseValue != null && !responseValue.isEmpty()) {
                JSONArray dashboardDataArray = new JSONArray(responseValue);
                for (int index = 0; index < dashboardDataArray.length(); index++) {
                    // name is the salesman and phone asm_name. id carries
                    // the sort mode and is reset to 0 here.
                    LeaderboardEntry stop = new LeaderboardEntry();
                    JSONObject dashboardDataItem = dashboardDataArray.getJSONObject(index);
                    // getString throws on a missing key, which ends the loop; entries added before
                    // the bad item stay in the list.
                    stop.name = dashboardDataItem.getString("salesman_name");
                    stop.monthTillDate = dashboardDataItem.getString("month_till_date_value");
                    stop.lastMonthTillDate = dashboardDataItem.getString("last_month_till_date_value");
                    stop.weekTillDate = dashboardDataItem.getString("week_till_date_value");
                    stop.lastDate = dashboardDataItem.getString("last_date_value");
                    stop.id = 0;
                    stop.phone = dashboardDataItem.getString("asm_name");
                    leaderboardItems.add(stop);
                }
            }
        }
        catch (Exception e)
        {
            AppLogger.logException("loadAPIData", e, "OutletsBuyingFragment", true);
        }

    }

    public void setLeaderboardAdapter(ArrayList<LeaderboardEntry> leaderboardItems)
    {
        try
        {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            // Sorting reorders the passed list in place, and here that list is the
            // leaderboardItems field itself.
            Collections.sort(leaderboardItems, new LeaderboardComparator());
            recyclerView.setAdapter(new LeaderboardAdapter(leaderboardItems, this.getActivity().getString(R.string.TitleText_Outlets_buying)));
        }
        catch (Exception e)
        {
            AppLogger.logException("setLeaderboardAdapter", e, "OutletsBuyingFragment", true);
        }
    }

    /**
     * Entries are ordered by descending value of one period, chosen by the mode: 1 is last month,
     * 2 is month, 3 is week and 4 is last date; any other mode gives 0. For example, with mode 2
     * and monthTillDate values "12.5" and "30", compare(30, 12.5) is positive, so "30" sorts
     * first. A value that is not numeric makes parseDouble throw, and setLeaderboardAdapter logs
     * the exception without setting a new adapter.
     */
    public static final class LeaderboardComparator implements Comparator<LeaderboardEntry> {

        public int compare(LeaderboardEntry o1, LeaderboardEntry o2) {
            // The mode is read only from o1, which relies on applySortMode having given every
            // entry the same id.
            int mode = o1.id;

            int result =
                    mode == 1 ? Double.compare(Double.parseDouble(o2.lastMonthTillDate), Double.parseDouble(o1.lastMonthTillDate)) :
                            mode == 2 ? Double.compare(Double.parseDouble(o2.monthTillDate), Double.parseDouble(o1.monthTillDate)) :
                                    mode == 3 ? Double.compare(Double.parseDouble(o2.weekTillDate), Double.parseDouble(o1.weekTillDate)) :
                                            mode == 4 ? Double.compare(Double.parseDouble(o2.lastDate), Double.parseDouble(o1.lastDate)) : 0;

            return result;

        }
    }
    /**
     * Modes 0 to 3 write that mode into every entry and redisplay the list. Any other value
     * returns without changes, and an empty list returns before any redraw.
     */
    public void applySortMode(int sortMode)
    {
        ArrayList<LeaderboardEntry> list = leaderboardItems;
        try
        {
            int i;
            switch (sortMode) {
                case 0:
                    if (list == null || list.size() <= 0)
                    {
                        return;
                    }
                    i = 0;
                    while (i < list.size()) {
                        list.get(i).id = 0;
                        ++i;
                    }
                    break;
                case 1:
                    if (list == null || list.size() <= 0)
                    {
                        return;
                    }
                    i = 0;
                    while (i < list.size()) {
                        list.get(i).id = 1;
                        ++i;
                    }
                    break;
                case 2:
                    if (list == null || list.size() <= 0)
                    {
                        return;
                    }
                    i = 0;
                    while (i < list.size()) {
                        list.get(i).id = 2;
                        ++i;
                    }
                    break;
                case 3:
                    if (list == null || list.size() <= 0)
                    {
                        return;
                    }
                    i = 0;
                    while (i < list.size()) {
                        list.get(i).id = 3;
                        ++i;
                    }
                    break;
                default:
                    return;
            }
            // Redisplaying builds a new layout manager and adapter over the newly sorted list.
            setLeaderboardAdapter(list);
        }
        catch (Exception e)
        {
            AppLogger.logException("setSpinnerData", e, "OutletsBuyingFragment", true);
        }
    }
}
