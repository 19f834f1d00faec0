/*
 * Lists the travel claim entries for one claim and month passed in the intent, then uploads them
 * as hotel bill details. onCreate runs initViews and then loadClaimData. initViews builds the
 * views, resets the shared claimList and registers uploadReceiver. loadClaimData reads claim rows
 * from the local database, collapses rows that share a travel date through isClaimDateAvailable
 * and hands the list to the recycler adapter. The submit button turns claimList into a JSON
 * request sent by RestCallTask, and uploadReceiver handles the reply under the same action name,
 * records it through ClaimSubmitter and closes the screen with RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.ClaimSubmitter;
import app.sync.RestCallTask;
import app.ui2.TravelClaimAdapter;
import app.model2.Report;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import app.util.SyncState;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelClaimsActivity extends BaseNavigationActivity {

    /**
     * Static, so the list is shared by every instance of this screen; initViews replaces it with a
     * new empty list on each creation, and both the upload request and the success handler read
     * it.
     */
    public static ArrayList<Report> claimList;
    public RecyclerView claimsRecycler;

    /**
     * Sum of the bill amounts in the last request built; set in callUpdateClaimDetailsAPI and read
     * again in uploadReceiver, so it must keep its value between sending and the reply.
     */
    public double totalAmount = 0;
    public TextView periodText;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_travel_claims;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", TravelClaimsActivity.class.getSimpleName(), 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.TitleText_Travel_Claim), 0, 0);
            initViews();
            loadClaimData();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, TravelClaimsActivity.class.getSimpleName(), true);
        }
    }

    public final void initViews() {
        try {
            claimList = new ArrayList<>();
            claimsRecycler = findViewById(R.id.rv_TravelClaims);

            periodText = findViewById(R.id.tvSelectedPeriod);
            // Expects the ClaimMonth extra to hold at least two parts separated by "/", and uses
            // the first two in the period label; a missing extra or a value without "/" throws, is
            // logged below, and skips the receiver registration at the end.
            String[] monthdata = getIntent().getStringExtra("ClaimMonth").split("/");
            periodText.setText(getString(R.string.LblText_For_Period) + " " + monthdata[0] + " " + monthdata[1]);

            Button submit = findViewById(R.id.submit);

            submit.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View v) {
                    // An empty list only shows a message, because building the request reads
                    // claimList.get(0).
                    if (claimList != null && claimList.size() > 0) {
                        callUpdateClaimDetailsAPI();
                    } else {
                        Toast.makeText(TravelClaimsActivity.this, getString(R.string.Msg_No_Data_Upload), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Registered last and not exported, so only broadcasts sent within the app reach it;
            // if an earlier step throws, the receiver is never registered.
            registerReceiver(uploadReceiver, new IntentFilter("intentActionUploadClaimsData"), null, null, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, TravelClaimsActivity.class.getSimpleName(), true);
        }
    }

    private void callUpdateClaimDetailsAPI() {

        try {
            JSONObject claimMainObj = new JSONObject();

            claimMainObj.put("connection_name", sessionState.sqlConnectionName);
            claimMainObj.put("request_time", CommonUtils.formatCurrentDate("yyyy-MM-dd HH:mm:ss", true));

            // The claim ID is taken from the first entry's total field, which loadClaimData fills
            // from the ClaimID extra for every entry.
            claimMainObj.put("supervisor_claimid", claimList.get(0).total);
            // Reset before summing so a second press does not add to the previous total; for
            // entries with lng 150.0 and 250.5 the sent total is 400.5.
            totalAmount = 0;
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < claimList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                totalAmount = totalAmount + claimList.get(i).lng;
                // Each entry becomes one detail object whose date, amount, document URL and round
                // key come from its timeZone, lng, locale and endDate fields.
                jsonObject.put("hotel_bill_date", claimList.get(i).timeZone);
                jsonObject.put("hotel_bill_amount", claimList.get(i).lng);
                jsonObject.put("hotel_bill_document_url", claimList.get(i).locale);
                jsonObject.put("round_key", claimList.get(i).endDate);
                jsonArray.put(jsonObject);
            }

            claimMainObj.put("total_hotel_bill_amount", totalAmount);
            claimMainObj.put("details", jsonArray);

            JSONObject mainObj = new JSONObject();
            mainObj.put("data", claimMainObj);

            String output = mainObj.toString();
            AppLogger.trace("callUpdateClaimDetailsAPI: " + mainObj, TravelClaimsActivity.class.getSimpleName(),
                    2, "NAV", false);
            // The action name passed here matches the filter uploadReceiver was registered with,
            // which is how the reply reaches this screen; the last argument is the request body.
            new RestCallTask(TravelClaimsActivity.this, getResources().getString(R.string.MsgTxt_Please_Wait), true).execute(sessionState.uploadPath,
                    "updateclaimdetails", "POST", "intentActionUploadClaimsData", output);
        } catch (JSONException e) {
            AppLogger.logException("callUpdateClaimDetailsAPI", e, TravelClaimsActivity.class.getSimpleName(), true);
        }
    }

    public final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                // Only an HTTP status of 200 is handled; any other status, or a missing status
                // extra, ends here with no feedback to the user.
                if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS")) {
                    int responseCode = intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 0);
                    if (responseCode == 200) {
                        switch (intent.getAction()) {
                            case "intentActionUploadClaimsData":
                                try {
                                    String response = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                                    JSONObject responseJSON = new JSONObject(response);
                                    // Success needs both status_id 1 and a nonzero
                                    // supervisor_claimid in the reply; otherwise the screen stays
                                    // open with the list unchanged.
                                    if (responseJSON.getInt("status_id") == 1) {
                                        if (responseJSON.getInt("supervisor_claimid") != 0) {
                                            ClaimSubmitter claimSubmitter = new ClaimSubmitter();
                                            // Uses totalAmount and claimList as they stood when
                                            // the request was built, which is why the list is
                                            // cleared only after this local update.
                                            claimSubmitter.updateSalesmanClaimDetails(totalAmount, responseJSON.getInt("supervisor_claimid"), claimList);
                                            Toast.makeText(TravelClaimsActivity.this, getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_LONG).show();
                                            claimList.clear();
                                            // Sets RESULT_OK with an empty intent before
                                            // finishing, so the starting activity receives a
                                            // success result.
                                            TravelClaimsActivity.this.setResult(Activity.RESULT_OK, new Intent());
                                            finish();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logException("receiver", e, TravelClaimsActivity.class.getSimpleName(), true);
            }
        }
    };

    public final void loadClaimData() {
        SyncState syncState = SyncState.getInstance();
        Cursor cursor = null;
        // ClaimID falls back to 0 when the extra is absent, and the query then looks for rows
        // whose SalesmanClaimID is 0.
        int claimID = getIntent().getIntExtra("ClaimID", 0);
        LinkedHashMap<String, String> namedParameters = new LinkedHashMap<>();
        try {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(" SELECT TravelDate, CD.RoundKey, DistanceTravelled, DAAmount, TAAmount, SalesmanClaimID, ")
                    .append("DAD.BeatName AS BeatName, DAH.TotalDistanceTravelled AS TotalDistanceTravelled FROM RtSalesmanClaimDetails AS CD ")
                    .append("INNER JOIN  RptDailyActivityDetail AS DAD ON CD.RoundKey = DAD.RoundKey ")
                    .append("INNER JOIN RptDailyActivityHeader AS DAH  ON CD.RoundKey = DAH.RoundKey ");
            // Only rounds with a visit date are listed, in travel date order; each joined detail
            // row gives one cursor row, so one date can appear several times.
            strBuilder.append(" WHERE SalesmanClaimID = ?SalesmanClaimID AND DAD.VisitDate IS NOT NULL ORDER BY TravelDate ");
            // The key is the query's placeholder with its question mark backslash-escaped; the
            // value is the claim ID as text.
            namedParameters.put("\\?SalesmanClaimID", String.valueOf(claimID));
            cursor = syncState.getXsdDbAdapter().getRecordsWithParams(strBuilder.toString(), namedParameters);
        } catch (Exception e) {
            AppLogger.logException("getClaimHeaderDetails", e, "DbClaimDetails", true);
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Report claim = new Report();
                    claim.total = getIntent().getIntExtra("ClaimID", 0);
                    claim.startDate = cursor.getString(cursor.getColumnIndexOrThrow("TravelDate"));
                    claim.endDate = cursor.getString(cursor.getColumnIndexOrThrow("RoundKey"));
                    claim.alt = cursor.getDouble(cursor.getColumnIndexOrThrow("DistanceTravelled"));
                    claim.bearing = cursor.getDouble(cursor.getColumnIndexOrThrow("DAAmount"));
                    claim.ratio = cursor.getDouble(cursor.getColumnIndexOrThrow("TAAmount"));
                    // The beat name is kept in currency so that isClaimDateAvailable can join the
                    // names of rows that share a date.
                    claim.currency = cursor.getString(cursor.getColumnIndexOrThrow("BeatName"));
                    claim.endDate = cursor.getString(cursor.getColumnIndexOrThrow("RoundKey"));
                    claim.lat = cursor.getDouble(cursor.getColumnIndexOrThrow("TotalDistanceTravelled"));
                    // A row whose travel date is already listed is not added; its beat name is
                    // merged into the existing entry instead, so rows for beats A and B on one
                    // date become a single entry showing "A, B".
                    boolean isFound = isClaimDateAvailable(claimList,claim);
                    if(!isFound)
                    claimList.add(claim);
                } while (cursor.moveToNext());
            }

            // The adapter is attached only when at least one entry was loaded.
            if (claimList != null && claimList.size() > 0) {
                setupAdapter(claimList);
            }
        } catch (Exception e) {
            AppLogger.logException("loadTravelClaimData", e, TravelClaimsActivity.class.getSimpleName(), true);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    // Returns true when an entry for the same travel date exists, merging the beat name into it.
    public static boolean isClaimDateAvailable(ArrayList<Report> claimList, Report newClaim) {
        try {
            if (claimList != null && claimList.size() > 0) {
                for (Report claimItem : claimList) {
                    // Both dates go through the same conversion, so equal results mark the same
                    // travel date; the first match ends the search.
                    String newClaimDate = CommonUtils.convertDateFormat(newClaim.startDate,
                            "yyyy-MM-dd",
                            "dd-MM-yyyy");
                    String claimItemDate = CommonUtils.convertDateFormat(claimItem.startDate,
                            "yyyy-MM-dd",
                            "dd-MM-yyyy");
                    if (newClaimDate.equals(claimItemDate) ) {
                        // The name is appended only when the joined text does not already contain
                        // it, so repeated rows for one beat add nothing.
                        if (newClaim.currency!=null && !claimItem.currency.contains(newClaim.currency)) {
                            claimItem.currency = claimItem.currency + ", " + newClaim.currency;
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is logged and the method returns false, so the caller adds the row as
            // a separate entry.
            AppLogger.logException("isClaimDateAvailable", e, TravelClaimsActivity.class.getSimpleName(), true);
        }
        return false;
    }

    public final void setupAdapter(ArrayList<Report> claimList) {
        try {
            claimsRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            // The listener overrides no methods of TravelClaimListener.
            TravelClaimAdapter.TravelClaimListener callback = new TravelClaimAdapter.TravelClaimListener() {};
            TravelClaimAdapter travelAdapter = new TravelClaimAdapter(TravelClaimsActivity.this, claimList, callback);
            claimsRecycler.setAdapter(travelAdapter);
        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, TravelClaimsActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which happens when initViews failed before registration; it is only logged.
            unregisterReceiver(uploadReceiver);
        } catch (IllegalArgumentException e) {
            AppLogger.logException("onDestroy", e, TravelClaimsActivity.class.getSimpleName(), true);
        }
    }
}
