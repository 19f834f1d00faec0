/*
 * Fetches a list of dashboards from the sync server, shows the entries that fit this screen's
 * resolution, and opens a tapped entry's returned URL in WebViewActivity. onCreate builds the
 * request through getDashboardList, and RestCallTask sends it under an action name. The single
 * dashboardReceiver is registered for both action names and passes successful responses to
 * handleApiResponse, which branches on that name. A list response fills dashboardList and builds
 * the RecyclerView. A row tap calls getDashboardList again with the row's id, and the URL response
 * launches the web view. The receiver lives from initViews until onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.util.SyncState;
import app.logging.AppLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.features.RouteDataHelper;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sync.RestCallTask;
import app.ui2.EmbeddedDashboardAdapter;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QsDashboardActivity extends BaseNavigationActivity {

    public RecyclerView dashboardRecycler;
    /**
     * Name of the last tapped row, handed to WebViewActivity as "SelectedURL" when the URL
     * response arrives; it stays empty until a row is tapped.
     */
    public String selectedUrl = "";
    /**
     * Unfiltered array from the list response; initRecyclerView reads it, so it must be set by
     * handleApiResponse first.
     */
    public JSONArray dashboardList;
    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_qs_dashboard;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "QSDashboardActivity", 2, "TRACE", false);


            String title = getResources().getString(R.string.title_activity_qs_dashboard);

            setActionBar(null, title, 0, 0);

            // Runs before the request below so the receiver is registered before any response
            // broadcast can arrive.
            initViews();

            // The empty dashboard id is not sent for a list request; only the other request type
            // adds it.
            getDashboardList("DashboardList", "");

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, this.getClass().getSimpleName(), true);
        }
    }
    public final void initViews()
    {
        try {
            dashboardRecycler = findViewById(R.id.rvDashboardList);

            IntentFilter mStatusIntentFilter = null;

            // One receiver instance serves both action names; onReceive and handleApiResponse tell
            // the replies apart by intent action.
            mStatusIntentFilter = new IntentFilter("intentActionGetDashBoardList");
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
            registerReceiver(dashboardReceiver, mStatusIntentFilter, null, null, RECEIVER_NOT_EXPORTED);
            mStatusIntentFilter = new IntentFilter("intentActionGetQuickSightDashBoard");
            registerReceiver(dashboardReceiver, mStatusIntentFilter, null, null, RECEIVER_NOT_EXPORTED);



    } catch (Exception e) {
            AppLogger.logException("initVariable", e, this.getClass().getSimpleName(), true);
    }

}
    public final void getDashboardList(String requestType, String dashboardId)
    {
        try
        {
            // The action name travels as the fourth service parameter and matches a filter
            // registered in initViews; the URL request swaps it below.
            String intent = "intentActionGetDashBoardList";
            JSONObject data = new JSONObject();
            data.put("connection_name", SyncState.getInstance().sqlConnectionName);
            data.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));
            data.put("request_type", requestType);
            data.put("principle_code",  RouteDataHelper.cachedBody);
            data.put("location_code", AppConfig.locationCode) ;
            data.put("route_code", RouteSettings.routeCode);
            // The request type picks the body shape: the URL request adds only dashboard_id, while
            // the list request adds the screen density bucket and horizontal resolution.
            if(requestType.equals("QuickSightDashboard")) {
                data.put("dashboard_id", dashboardId);
                intent = "intentActionGetQuickSightDashBoard";
            }else{
                AppLogger.debug("callGetDashBoardListApi: " + getResources().getDisplayMetrics().density);
                double deviceDensity = getResources().getDisplayMetrics().density;
                String resolution = "ldpi";
                // The ladder takes the first threshold the density reaches: for example 2.625
                // fails 4.0 and 3.0 and passes 2.0, giving "xhdpi", while 0.75 fails every test
                // and keeps "ldpi".
                resolution = deviceDensity>=4.0 ? "xxxhdpi" :
                        deviceDensity>=3.0 ? "xxhdpi" :
                                deviceDensity>=2.0 ? "xhdpi" :
                                        deviceDensity>=1.5 ? "hdpi" :
                                                deviceDensity>=1.0 ? "mdpi" :
                                                        "ldpi" ;

                data.put("mobile_dpi", resolution);
                data.put("mobile_horizontal_resolution", CommonUtils.getDisplayResolution(this));

            }
            // The fields are nested under a top-level "data" key before sending.
            JSONObject dataParent = new JSONObject();
            dataParent.put("data", data);

            AppLogger.trace("callGetDashBoardListApi: "+ dataParent, this.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);

            // Order is upload path, endpoint name, HTTP method, reply action name, JSON body.
            String[] serviceParams = {SyncState.getInstance().uploadPath, "quicksight_dashboard", "POST", intent, dataParent.toString()};

            RestCallTask initTask = new RestCallTask(this, getResources().getString(R.string.MsgTxt_Please_Wait), true);
            initTask.execute(serviceParams);

        } catch (Exception e) {
            AppLogger.logException("callGetDashBoardListApi", e, this.getClass().getSimpleName(), true);
        }
    }
    public final void initRecyclerView()
    {
        try {
            dashboardRecycler.setHasFixedSize(true);
            dashboardRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            // A local copy shadows the field: it keeps entries whose name contains "-W" followed
            // by this device's resolution, and entries with no "-W" at all. If the resolution is
            // 1080, "Sales-W1080" and "Sales" are kept and "Sales-W720" is dropped. An entry
            // without "name" throws, and the catch leaves the list unset.
            JSONArray dashboardList = new JSONArray();
            for (int i=0; i<this.dashboardList.length(); i++){
                if(this.dashboardList.getJSONObject(i).getString("name").contains("-W"+ CommonUtils.getDisplayResolution(this))){
                    dashboardList.put(this.dashboardList.getJSONObject(i));
                }else if(!this.dashboardList.getJSONObject(i).getString("name").contains("-W")){
                    dashboardList.put(this.dashboardList.getJSONObject(i));
                }
            }
            EmbeddedDashboardAdapter.DashboardActionListener listener =
                    new EmbeddedDashboardAdapter.DashboardActionListener() {
                        /** A row tap: asks the server for the embed URL of the entry at that position of the list shown. */
                        @Override
                        public void onItemClick(int position, String dashboardName) {
                            selectedUrl = dashboardName;
                            // The position indexes the filtered local array captured by this
                            // listener, not the full field, so the id matches the row the user
                            // sees.
                            getDashboardList("QuickSightDashboard", dashboardList.optJSONObject(position).optString("id"));
                        }
                    };
            EmbeddedDashboardAdapter dashboardAdapter = new EmbeddedDashboardAdapter(dashboardList, listener);
            dashboardRecycler.setAdapter(dashboardAdapter);

        } catch (Exception e) {
            AppLogger.logException("initRecyclerViewData", e, this.getClass().getSimpleName(), true);
        }

    }
    public static void handleApiResponse(QsDashboardActivity qsDashboardActivity, String response, String action){
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Re-parsing the text of "result" accepts it whether the server sent a nested object
            // or a JSON string.
            JSONObject result = new JSONObject(jsonObject.get("result").toString());

            // Unknown action names fall through with no effect.
            switch (action) {
                case "intentActionGetQuickSightDashBoard":
                    AppLogger.trace("handleUploadApiResponse: INTENT_ACTION_GET_QUICK_SIGHT_DASH_BOARD " + result.getString("url"), qsDashboardActivity.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);
                    Intent webViewIntent = new Intent(qsDashboardActivity,  WebViewActivity.class);
                    webViewIntent.putExtra("WebViewURL", result.getString("url"));
                    webViewIntent.putExtra("SelectedURL", qsDashboardActivity.selectedUrl);
                    qsDashboardActivity.startActivity(webViewIntent);
                    break;
                case "intentActionGetDashBoardList":
                    // Each list reply replaces the stored array, and a new adapter is built from
                    // it.
                    qsDashboardActivity.dashboardList =   result.getJSONArray("dashboardList");
                    AppLogger.trace("handleUploadApiResponse: array " + qsDashboardActivity.dashboardList.length(), qsDashboardActivity.getClass().getSimpleName(), Log.VERBOSE, "NAV", false);
                    qsDashboardActivity.initRecyclerView();
                    break;


            }         }catch (JSONException e) {
            AppLogger.logException("handleDownloadApiResponse", e, qsDashboardActivity.getClass().getSimpleName(), true);
        }
    }
    /**
     * Created with the activity, so the same instance exists for both registrations and for
     * unregistering.
     */
    public final DashboardResultReceiver dashboardReceiver = new DashboardResultReceiver();
    private final class DashboardResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Replies without a status extra, or with any status but 200, are dropped
                // silently.
                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS")) {
                    int status_code = intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS",
                            0);
                    if (status_code == 200) {
                        switch (intent.getAction()) {
                            case "intentActionGetDashBoardList":
                            case "intentActionGetQuickSightDashBoard":
                                // A missing, null or empty response body is skipped, so
                                // handleApiResponse only ever parses non-empty text.
                                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE")
                                        && intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") != null
                                        && !intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE").isEmpty()) {
                                    handleApiResponse(QsDashboardActivity.this, intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE"), intent.getAction());
                                }
                                break;

                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("BroadcastReceiver", e, DashboardResultReceiver.class.getSimpleName(), true);
            }
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();
        // One unregister call removes the receiver from both filters it was registered with.
        unregisterReceiver(dashboardReceiver);
    }
}
