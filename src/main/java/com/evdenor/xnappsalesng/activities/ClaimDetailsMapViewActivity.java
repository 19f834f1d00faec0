/*
 * Shows one sales round's visits for a travel claim: the round's date, distance, start and end
 * times, and a list of the visited customers. onCreate adds toolbar item 21, then calls initViews
 * before loadMapData, because loadMapData writes into the time views that initViews binds.
 * loadMapData reads the round's visited rows from the local database into claimDetailList, one
 * Report per row, and gives the list to MapCustomerAdapter. Item 21 sends the same list to
 * ClaimDetailsMapViewDetailsActivity, which plots it on a map.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model2.Report;
import app.ui2.MapCustomerAdapter;
import core.AppSettings2;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClaimDetailsMapViewActivity extends BaseNavigationActivity {

    public RecyclerView mapRecyclerView;
    public TextView distanceView;
    public TextView travelDateView;
    public TextView startTimeView,endTimeView;
    /**
     * Filled by loadMapData and later sent whole to the map screen. Each Report reuses its fields
     * for round and visit values, as mapped in loadMapData.
     */
    public final ArrayList<Report> claimDetailList = new ArrayList<>();

    public final void initViews(){
        try{
            if (getIntent() != null) {
                travelDateView = findViewById(R.id.tvTravelDate);
                distanceView = findViewById(R.id.tvCalculateDist);
                startTimeView = findViewById(R.id.tvStartTime);
                endTimeView = findViewById(R.id.tvEndTime);
                // A missing distance extra shows as 0.0. The travel date is reordered from
                // yyyy-MM-dd to dd-MM-yyyy.
                distanceView.setText(String.valueOf(getIntent().getDoubleExtra("CalculateDist", 0)));
                travelDateView.setText(CommonUtils.convertDateFormat(getIntent().getStringExtra("TravelDate"), "yyyy-MM-dd", "dd-MM-yyyy"));
            }
            mapRecyclerView = findViewById(R.id.rv_MapView);

        }catch (Exception e){
            AppLogger.logException("initVariable", e, "ClaimDetailsMapViewActivity", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_view_map;
    }

    public final void loadMapData(){
        AppSettings2 appSettings = AppSettings2.getInstance();

        // The round key from the launching intent is the only filter on the query.
        String roundKey = getIntent().getStringExtra("RoundKey");

        // Get database objects
        Map<String, Object> parameters = new LinkedHashMap<>();

        android.database.Cursor customerListCursor=null;
        try {
            // The key is the escaped form of the ?RoundKey placeholder that sits inside quotes in
            // the query text below.
            parameters.put("\\?RoundKey", roundKey);

            // Joining detail to header repeats the round's start and end values on every row. Rows
            // without a VisitDate are left out, and visits come in start-time order, with ties
            // broken by customer name.
            String sql = "SELECT RoundStartDateTime, RoundEndDateTime, RoundStartGeoCodeX, RoundStartGeoCodeY, RoundEndGeoCodeX, RoundEndGeoCodeY, CustomerName, VisitStartDateTime, StartGeoCodeX, StartGeoCodeY, EndGeoCodeX, EndGeoCodeY FROM RptDailyActivityDetail AS DAD INNER JOIN RptDailyActivityHeader AS DAH ON DAD.RoundKey = DAH.RoundKey WHERE DAH.RoundKey = '?RoundKey' AND DAD.VisitDate IS NOT NULL ORDER BY VisitStartDateTime, CustomerName";
            customerListCursor = appSettings.getXsdDbAdapter().getRecordsWithParams(sql, parameters);
        }catch(Exception e){
            AppLogger.logException("getMapDetails", e, "DbClaimDetails", true);
            // A null cursor makes the reading block below skip straight to its empty-list
            // handling.
            customerListCursor = null;
        }

        try {
            if (customerListCursor != null && customerListCursor.moveToFirst()) {
                Report claimDetail;
                do {
                    // Read one visit row into a claim detail.
                    claimDetail = new Report() ;

                    // Report fields are reused, not matched by name. regionCode and regionName
                    // hold the round start and end times; minY/maxX hold the round start X/Y and
                    // maxY/zoom the round end X/Y. countryCode is the customer, countryName the
                    // visit start time, rate/tax the visit start X/Y, and fee/minX the visit end
                    // X/Y. ClaimDetailsMapViewDetailsActivity reads them back with this same
                    // mapping.
                    claimDetail.regionName = customerListCursor.getString(customerListCursor.getColumnIndexOrThrow("RoundEndDateTime"));
                    claimDetail.regionCode= customerListCursor.getString(customerListCursor.getColumnIndexOrThrow("RoundStartDateTime"));
                    claimDetail.minY = customerListCursor.getDouble(customerListCursor.getColumnIndexOrThrow("RoundStartGeoCodeX"));
                    claimDetail.maxX = customerListCursor.getDouble(customerListCursor.getColumnIndexOrThrow("RoundStartGeoCodeY"));
                    claimDetail.maxY= customerListCursor.getDouble(customerListCursor.getColumnIndexOrThrow("RoundEndGeoCodeX"));
                    claimDetail.zoom = customerListCursor.getDouble(customerListCursor.getColumnIndexOrThrow("RoundEndGeoCodeY"));
                    claimDetail.countryCode= customerListCursor.getString(customerListCursor.getColumnIndexOrThrow("CustomerName"));
                    claimDetail.countryName= customerListCursor.getString(customerListCursor.getColumnIndexOrThrow("VisitStartDateTime"));
                    claimDetail.tax = customerListCursor.getDouble(customerListCursor.getColumnIndexOrThrow("StartGeoCodeY"));
                    claimDetail.rate = customerListCursor.getDouble(customerListCursor.getColumnIndexOrThrow("StartGeoCodeX"));
                    claimDetail.fee= customerListCursor.getDouble(customerListCursor.getColumnIndexOrThrow("EndGeoCodeX"));
                    claimDetail.minX = customerListCursor.getDouble(customerListCursor.getColumnIndexOrThrow("EndGeoCodeY"));

                    claimDetailList.add(claimDetail);

                } while (customerListCursor.moveToNext());
            }
            // With no rows, the time views stay empty and no adapter is set. Round times are taken
            // from the first row because every row carries the same round values.
            if (claimDetailList != null && claimDetailList.size() > 0){
                // Converts stored times to a 12-hour clock, so 14:05:00 shows as 02:05 PM; a null
                // time shows as empty text.
                startTimeView.setText(claimDetailList.get(0).regionCode != null ? CommonUtils.convertDateFormat(claimDetailList.get(0).regionCode, "yyyy-MM-dd HH:mm:ss", "hh:mm a") : "");
                endTimeView.setText(claimDetailList.get(0).regionName != null ? CommonUtils.convertDateFormat(claimDetailList.get(0).regionName, "yyyy-MM-dd HH:mm:ss", "hh:mm a") : "");

                showClaimDetails(claimDetailList);
            }

        }catch(Exception e){
            AppLogger.logException("loadMapViewData", e, "ClaimDetailsMapViewActivity", true);
        } finally {
            // Runs on success or failure, so a cursor that was opened is always closed.
            if (customerListCursor != null && !customerListCursor.isClosed()) {
                customerListCursor.close();
            }
        }
    }

    /**
     * Sets a fresh layout manager and adapter each time it is called; the listener passed to the
     * adapter overrides no methods.
     */
    public final void showClaimDetails(ArrayList<Report> claimDetails) {
        mapRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        MapCustomerAdapter.ClaimCustomerListener listener = new MapCustomerAdapter.ClaimCustomerListener()   {};
        MapCustomerAdapter mapCustomerAdapter = new MapCustomerAdapter(this, claimDetails, listener);
        mapRecyclerView.setAdapter(mapCustomerAdapter);
    }

    //region OptionMenu Item Listeners
    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {

        switch (menuItemId){

            case 21:
                AppLogger.trace("onToolBarMenuItemSelected -MENU_ITEM_SHOW_MAP", "ClaimDetailsMapViewActivity",
                        2, "NAV", false);
                // The list travels as a Serializable extra under CustomerClaimDetails.
                // IsMapButtonClick tells the map screen to plot the whole round rather than a
                // single visit.
                Intent mapIntent = new Intent(this, ClaimDetailsMapViewDetailsActivity.class);
                mapIntent.putExtra("IsMapButtonClick",true);
                mapIntent.putExtra("CustomerClaimDetails", claimDetailList);
                startActivity(mapIntent);
                break;

            default:
                super.onToolbarMenuItemSelected(menuItemId);
                break;
        }
    }

    //endregion
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            AppLogger.trace("onCreate ", "ClaimDetailsMapViewActivity",
                    2, "TRACE", false);

            // Item 21 is offered in the options menu and handled in onToolbarMenuItemSelected.
            List<Integer> optionMenus = Arrays.asList(21);

            setActionBar(optionMenus, getResources().getString(R.string.TitleText_Map_View),
                    0,
                    0);

            initViews();
            loadMapData();

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "ClaimDetailsMapViewActivity", true);
        }

    }

}
