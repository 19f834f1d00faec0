/*
 * Hosts the insight dashboards. The bottom bar swaps one of five EmbeddedDashboardFragment blocks
 * into the screen's container. Toolbar item 81 starts a chain of downloads. loadDashboardDetails
 * posts a request for one dashboard id and tags it with a reply action. broadcastReceiver catches
 * that reply, stores it through DbCommon.insertEmbeddedDashboard when the status is 200, and then
 * requests the next id in the order 1→2→3→4→5. After 5 the chain ends. The receiver is registered
 * in onCreate and unregistered in onDestroy. Both the back key and the toolbar back item open
 * RouteHomeActivity with request code 12.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.features.RouteDataHelper;
import app.db2.DbCommon;
import app.fragments.EmbeddedDashboardFragment;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sync.RestCallTask;

import com.evdenor.xnappsalesng.khz.R;

import java.util.Arrays;

import org.json.JSONObject;

public class EmbeddedDashboardActivity extends BaseNavigationActivity implements BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Toolbar tag passed to setActionBar. onToolbarMenuItemSelected matches the same tag to leave
     * for RouteHomeActivity.
     */
    private static final int BACK_2_NODE = 25;
    public BottomNavigationView bottomNavigationView;
    public EmbeddedDashboardFragment dashboard;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_embedded_bottom_navigation_bar;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "EmbeddedDashboardsActivity", 2, "TRACE", false);
            setContentView(getContentLayoutId());

            // Tag 81 is the toolbar item that onToolbarMenuItemSelected maps to the first
            // download, dashboard 1.
            setActionBar(Arrays.asList(81), getResources().getString(R.string.lbl_menu_text_insight), 0, BACK_2_NODE);
            initVariables();
            setupBottomNavigationItems();

            getWindowManager().getDefaultDisplay().getHeight();
            registerInstanceReceiver("EmbeddedDashboardsActivity");
            // The chain's replies (loadDashboardDetails' actions) come back to broadcastReceiver.
            IntentFilter chainReplies = new IntentFilter();
            for (String reply : new String[]{"visit_dashboard", "sellout_by_category", "top_20_sku_dashboard", "top_sell_outlet", "salesman_leader_board"}) {
                chainReplies.addAction("com.evdenor.xnappsalesng.intentdata." + reply);
            }
            // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts away from this receiver. Only the
            // five reply actions listed above reach it.
            registerReceiver(broadcastReceiver, chainReplies, null, null, RECEIVER_NOT_EXPORTED);

        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "EmbeddedDashboardsActivity", true);
        }

    }

    public EmbeddedDashboardActivity() {
    }

    private void initVariables() {

        bottomNavigationView = findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    /**
     * A bottom bar item shows its dashboard block in the screen's container: leader board 0,
     * visits 1, categories 2, top SKUs 3, top outlets 4.
     */
    @Override
    public final boolean onNavigationItemSelected(android.view.MenuItem item) {
        // The position in this array is the block number given to the fragment. For example,
        // tapping bottom_nav_top_sku at index 3 builds newInstance(3). An unmatched id replaces
        // nothing, but true is still returned, so the item shows as selected.
        int[] items = {R.id.bottom_nav_leaderboard, R.id.bottom_nav_visits, R.id.bottom_nav_category,
                R.id.bottom_nav_top_sku, R.id.bottom_nav_top_outlets};
        for (int block = 0; block < items.length; block++) {
            if (item.getItemId() == items[block]) {
                dashboard = EmbeddedDashboardFragment.newInstance(block);
                getSupportFragmentManager().beginTransaction().replace(R.id.dashboardContainer, dashboard).commit();
            }
        }
        return true;
    }

    private void setupBottomNavigationItems() {
        // Selecting an item through BottomNavigationView calls the listener that initVariables
        // set, so the leader board block (0) is loaded when the screen opens. For this reason the
        // listener has to be set before this call.
        bottomNavigationView.setSelectedItemId(R.id.bottom_nav_leaderboard);

    }

    // Each response is stored, then the next dashboard in the chain is requested.
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AppLogger.trace("broadcastReceiver:" + intent.getAction(), "EmbeddedDashboardsActivity", 2, "TRACE", false);

                // Every branch reads the body and status from the extras. Missing extras give a
                // status of 0, so nothing is stored, yet the next request is still sent. A non-200
                // reply therefore never breaks the chain.
                if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.visit_dashboard")) {
                    String result = (intent.getExtras() != null) ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                    int response = (intent.getExtras() != null) ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                    if (response == 200) {
                        AppLogger.trace("VisitDashboardMetricsAPIResponse " + result, "EmbeddedDashboardsActivity", 2, "TRACE", false);
                        DbCommon.insertEmbeddedDashboard(result, 1, -1);
                    }
                    // Visits (1) done, so dashboard 2 is requested with metric type "1". That
                    // value is sent because id 2 is one of the ids that carry metric_type.
                    loadDashboardDetails("1", 2);

                } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.sellout_by_category")) {
                    String result = (intent.getExtras() != null) ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                    int response = (intent.getExtras() != null) ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                    if (response == 200) {
                        AppLogger.trace("SellOutByCategoryListVisAPIResponse " + result, "EmbeddedDashboardsActivity", 2, "TRACE", false);
                        DbCommon.insertEmbeddedDashboard(result, 2, -1);
                    }
                    // Categories (2) done, so dashboard 3 is requested with metric type "3".
                    loadDashboardDetails("3", 3);

                } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.top_20_sku_dashboard")) {
                    String result = (intent.getExtras() != null) ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                    int response = (intent.getExtras() != null) ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                    if (response == 200) {
                        AppLogger.trace("Top20SKUDashboardMetricsResponse " + result, "EmbeddedDashboardsActivity", 2, "TRACE", false);
                        DbCommon.insertEmbeddedDashboard(result, 3, -1);
                    }
                    // Dashboard 4 sends no metric_type, so the empty string is never put into the
                    // request.
                    loadDashboardDetails("", 4);

                } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.top_sell_outlet")) {
                    String result = (intent.getExtras() != null) ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                    int response = (intent.getExtras() != null) ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                    if (response == 200) {
                        AppLogger.trace("Top10OutletDashboardMetricResponse " + result, "EmbeddedDashboardsActivity", 2, "TRACE", false);
                        DbCommon.insertEmbeddedDashboard(result, 4, -1);
                    }
                    // Dashboard 5 is the last request; it carries the metric type "Volume".
                    loadDashboardDetails("Volume", 5);

                } else if (intent.getAction().equals("com.evdenor.xnappsalesng.intentdata.salesman_leader_board")) {
                    String result = (intent.getExtras() != null) ? intent.getExtras().getString("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") : null;
                    int response = (intent.getExtras() != null) ? intent.getExtras().getInt("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") : 0;
                    if (response == 200) {
                        AppLogger.trace("SalesmanLeaderBoardListVisAPIResponse " + result, "EmbeddedDashboardsActivity", 2, "TRACE", false);
                        // Last link of the chain: nothing further is requested. This dashboard
                        // alone is stored with 1 as the third argument instead of -1.
                        DbCommon.insertEmbeddedDashboard(result, 5, 1);
                    }

                }

            } catch (Exception ex) {
                AppLogger.logException("receiver", ex, "EmbeddedDashboardsActivity", true);
            }
        }
    };

    /**
     * Maps dashboardId to its endpoint path and to the reply action that broadcastReceiver
     * matches, then posts a JSON body of principle, location and route codes. Ids 2, 3 and 5 also
     * send leaderBoardMetricType as metric_type. Ids outside 1–5 leave the url and intentAction
     * empty.
     */
    public final void loadDashboardDetails(String leaderBoardMetricType, int dashboardId) {
        try {
            String url = "";
            String intentAction = "";
            switch (dashboardId) {
                case 5:
                    url = "/api/1.0/salesman_leader_board_list_vis";
                    intentAction = "com.evdenor.xnappsalesng.intentdata.salesman_leader_board";
                    break;
                case 2:
                    intentAction = "com.evdenor.xnappsalesng.intentdata.sellout_by_category";
                    url = "/api/1.0/sellout_by_category_list_vis";
                    break;
                case 3:
                    // Top SKU data is requested from the sell-out endpoint
                    intentAction = "com.evdenor.xnappsalesng.intentdata.top_20_sku_dashboard";
                    // Both id 2 and id 3 post to this path; their requests differ in metric_type
                    // ("1" versus "3") and in the reply action.
                    url = "/api/1.0/sellout_by_category_list_vis";
                    break;
                case 4:
                    url = "/api/1.0/top_sell_outlet_list_vis";
                    intentAction = "com.evdenor.xnappsalesng.intentdata.top_sell_outlet";
                    break;
                case 1:
                    url = "/api/1.0/visit_dashboard_metrics";
                    intentAction = "com.evdenor.xnappsalesng.intentdata.visit_dashboard";
                    break;
            }
            AppLogger.info("getAllDashBoardDetails : " + dashboardId, "EmbeddedDashboardsActivity");
            // Without the analytics token (salesmanName, from the report login) or an API base
            // URL no request is sent. The chain then stops at this dashboard.
            if (!sessionState.salesmanName.isEmpty() && !AppConfig.apiBaseUrl.isEmpty()) {

                String requestJson = "";
                JSONObject js = new JSONObject();
                js.put("principle_code", RouteDataHelper.cachedBody);
                js.put("location_code", AppConfig.locationCode);
                js.put("route_code", RouteSettings.routeCode);
                // For ids 1 and 4 the first argument has no effect on the request.
                if (dashboardId == 5
                        || dashboardId == 2
                        || dashboardId == 3) {
                    js.put("metric_type", leaderBoardMetricType);

                }
                requestJson = js.toString();
                AppLogger.info("Request Json : " + requestJson, "EmbeddedDashboardsActivity");
                // The positional arguments for RestCallTask are the full URL, an empty string, the
                // HTTP method, the reply action, and the JSON body.
                String[] params = {AppConfig.apiBaseUrl + url, "", "POST", intentAction, requestJson};
                String message = getResources().getString(R.string.MsgTxt_Download_Dashboard_Data_Wait);
                new RestCallTask(this, message, true).execute(params);

            }
        } catch (Exception ex) {
            AppLogger.logException("getAllDashBoardDetails Exception: ", ex, "EmbeddedDashboardsActivity", true);

        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in onCreate, so replies arriving after the screen
        // is gone are not handled.
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public final void onToolbarMenuItemSelected(int itemTag) {
        switch (itemTag) {
            case BACK_2_NODE:
                // Returning here keeps the base class from also handling the back tag. Tag 81
                // falls through to super after starting the download.
                startActivityForResult(new Intent(this, RouteHomeActivity.class), 12);
                return;
            case 81:
                loadDashboardDetails("", 1);
                break;

        }
        super.onToolbarMenuItemSelected(itemTag);

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // The back key opens RouteHomeActivity with the same request code as the toolbar back
            // item. All other keys, and any exception, go to the base handler.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                final Intent intent = new Intent(this, RouteHomeActivity.class);
                startActivityForResult(intent, 12);
           } else {
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "EmbeddedDashboardsActivity", true);
            return super.onKeyDown(keyCode, event);
        }
        return false;
    }
}
