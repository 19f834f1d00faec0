/*
 * Lists the QPS enrollments for the visited customer from a REST service and handles the reply
 * after saving. initViews registers one receiver for both the download and the upload broadcast,
 * and onCreate then starts the download through RestCallTask. The result comes back as a broadcast
 * carrying a status and a response string, and only status 200 is acted on. A download response
 * fills the list from its details array, while an upload response shows its status message and
 * marks the matching selected rows as accepted. The receiver is unregistered in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.util.SyncState;
import app.logging.AppLogger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui2.QpsEnrollmentAdapter;

import app.sync.RestCallTask;

import app.util.AppConstants;

import app.ui.MultiActionClickListener;

public class QPSEnrollmentActivity extends BaseNavigationActivity {

    public static final int DEFAULT_CODE = 0;
    public RecyclerView rvQPSEnrollmentList;
    public FloatingActionButton fabSaveBtn;
    public QpsEnrollmentAdapter qpsEnrollmentAdapter;
    /**
     * Rows from the latest download response, null until one arrives; the upload handler reads and
     * extends this same array.
     */
    public JSONArray detailsArray = null;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_qps_enrollment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "QPSEnrollmentActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.QPSEnrollment), 0, 0);
            initViews();
            callDownloadApi();
            // Set after initViews, which assigns fabSaveBtn; if initViews failed, this throws and
            // the catch below logs it.
            fabSaveBtn.setOnClickListener(new MultiActionClickListener(4, this));
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "QPSEnrollmentActivity", true);
        }
    }

    public final void initViews() {
        try {
            rvQPSEnrollmentList = findViewById(R.id.rvQPSEnrollmentList);
            fabSaveBtn = findViewById(R.id.fabSaveBtn);
            // 1 is the vertical orientation, so a divider is drawn between rows.
            rvQPSEnrollmentList.addItemDecoration(new DividerItemDecoration(this, 1));

            String permission = AppConstants.value;
            // Flag 4 registers the receiver as not exported
            registerReceiver(responseReceiver, new IntentFilter("intentActionDownloadQPSApi"), null, null, 4);
            // The same receiver handles both actions and tells them apart by the intent action.
            registerReceiver(responseReceiver, new IntentFilter("intentActionUploadQPSApi"), null, null, 4);
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Builds the request body from the principle code, location code, visited customer code and
     * connection name, then runs the call. The fourth argument is the action the receiver listens
     * for, so the reply reaches handleDownloadApiResponse. A null visited customer raises an
     * exception that this catch does not handle; it reaches onCreate's catch.
     */
    public final void callDownloadApi() {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("principleCode", AppConfig.principleCode);
            requestObj.put("locationCode", AppConfig.locationCode);
            requestObj.put("customerCode", AppState.visitedCustomer.customerCode);
            requestObj.put("connectionName", SyncState.getInstance().sqlConnectionName);
            String jsonText = requestObj.toString();
            AppLogger.trace("callDownloadApi: " + jsonText, getClass().getSimpleName(), 2, "NAV", false);
            RestCallTask restCallTask = new RestCallTask(this, getResources().getString(R.string.MsgTxt_Please_Wait), true);
            restCallTask.execute(new String[]{AppConfig.apiBaseUrl, "", "", "intentActionDownloadQPSApi", jsonText});
        } catch (JSONException excp) {
            AppLogger.logException("callDownloadApi", excp, getClass().getSimpleName(), true);
        }
    }

    /**
     * Replaces the adapter with one built from the response's details array; a missing key or bad
     * JSON is logged and leaves the list as it was.
     */
    private void handleDownloadApiResponse(String strResponse) {
        try {
            JSONObject responseObj = new JSONObject(strResponse);
            AppLogger.trace("handleUploadApiResponse: " + responseObj, getClass().getSimpleName(), 2, "NAV", false);
            detailsArray = responseObj.getJSONArray("details");
            qpsEnrollmentAdapter = new QpsEnrollmentAdapter(detailsArray);
            rvQPSEnrollmentList.setAdapter(qpsEnrollmentAdapter);
        } catch (JSONException e) {
            AppLogger.logException("handleDownloadApiResponse", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Shows the statusMessage, then compares each original row with every selected row by
     * promotionCode. Each match sets agreementAccepted to 1 on the selected object and appends it
     * to detailsArray. n is taken before the loop, so appended rows are not scanned again: with
     * rows A and B and selection B, the array ends as A, B, and B with agreementAccepted 1.
     */
    private void handleUploadApiResponse(String strResponse) {
        try {
            JSONObject responseObj = new JSONObject(strResponse);
            AppLogger.trace("handleUploadApiResponse: " + responseObj, getClass().getSimpleName(), 2, "NAV", false);
            Toast.makeText(this, responseObj.getString("statusMessage"), Toast.LENGTH_SHORT).show();
            for (int i = 0, n = detailsArray.length(); i < n; i++) {
                for (int j = 0; j < qpsEnrollmentAdapter.getSelectedEnrollmentList().length(); j++) {
                    if (detailsArray.getJSONObject(i).getString("promotionCode").equals(qpsEnrollmentAdapter.getSelectedEnrollmentList().getJSONObject(j).getString("promotionCode"))) {
                        JSONObject jo = qpsEnrollmentAdapter.getSelectedEnrollmentList().getJSONObject(j);
                        jo.put("agreementAccepted", 1);
                        detailsArray.put(jo);
                    }
                }
            }
            qpsEnrollmentAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            AppLogger.logException("handleUploadApiResponse", e, getClass().getSimpleName(), true);
        }
    }

    public final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other status, or a broadcast without a status, is ignored without notice.
            if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS") && intent.getIntExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_STATUS", 0) == 200) {
                String action = intent.getAction();
                switch (action) {
                    case "intentActionUploadQPSApi":
                        String strResponse = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                        handleUploadApiResponse(strResponse);
                        return;
                    case "intentActionDownloadQPSApi":
                        // A missing or empty download response falls through to default and is
                        // ignored.
                        if (intent.hasExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") && intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE") != null && !intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE").isEmpty()) {
                            strResponse = intent.getStringExtra("com.evdenor.xnappsalesng.INTENT_DATA_RESTSERVICE_RESPONSE");
                            handleDownloadApiResponse(strResponse);
                            return;
                        }
                    default:
                        return;
                }
            }
        }
    };

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations made in initViews.
        unregisterReceiver(responseReceiver);
    }
}
