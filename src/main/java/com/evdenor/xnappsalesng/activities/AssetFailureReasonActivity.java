/*
 * Shows a list of failure reasons for one asset, preselects the reason already stored for the
 * asset and process given in the launching intent, and returns the tapped reason to the caller.
 * onCreate calls initViews first, which reads the stored reason into selectedReason and sets up
 * the list, then loadReasons, which fills the list from a cursor and calls selectCurrentReason to
 * highlight the row whose Description equals that stored reason. A tap finishes the screen at once
 * with the chosen Description in the "ReasonCode" extra, while the Back key finishes without a
 * result. The cursor is shared by the list and the preselection logic and is closed in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import logging.ErrorLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.sales.CustomerRepository;
import app.ui2.AssetFailureReasonAdapter;
import app.util.AppPreferences;
import app.util.ListDividerDecoration;
import app.listeners.CursorItemClickListener;

public class AssetFailureReasonActivity extends BaseNavigationActivity{

    /**
     * Description of the current reason; stays empty if the lookup fails, and is compared with
     * each row's Description to find the row to preselect.
     */
    public String selectedReason = "";
    public RecyclerView reasonList;
    public Cursor cursor = null;
    public AssetFailureReasonAdapter adapter;
    /**
     * Row index of the preselected reason, or -1 while no row matches.
     */
    public int selectedPosition = -1;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_asset_reason_selection;
    }

    public final void initViews() {
        try {
            // Look up the reason currently saved for this asset and process
            int assetID = getIntent().getIntExtra("AssetId", 0);
            int processIdentifier = getIntent().getIntExtra("ProcessIdentifier", 0);
            // A failed lookup is swallowed so the screen still opens, with selectedReason left
            // empty and no row preselected.
            try {
                selectedReason = DbCommon.getFailureReason(assetID, processIdentifier);
            } catch (Exception ignored) {
            }
            // Initialize RecyclerView
            reasonList = findViewById(R.id.rvAssetReasons);
            reasonList.setHasFixedSize(true);
            // Vertical list
            reasonList.setLayoutManager(new LinearLayoutManager(this, 1, false));
            reasonList.addItemDecoration(new ListDividerDecoration(this, getResources().getDrawable(R.drawable.divider_grey)));

            // Show customer name in header
            TextView txtCustomerName = findViewById(R.id.txtCustomerName);
            txtCustomerName.setText(CustomerRepository.customerAltName);
        }catch (Exception e){
            ErrorLogger.logException("initVariables", e, "AssetFailureReason", true);
        }
    }

    // Load reason list and setup RecyclerView with selection logic
    public final void loadReasons() {
        try {
            // Kept in a field so selectCurrentReason can scan it and onDestroy can close it.
            cursor = DbCommon.getReasons(46);

            CursorItemClickListener listener = new CursorItemClickListener() {
                @Override
                public final void onItemClick(int position, Cursor c) {
                    // The adapter passes a cursor and the tapped row index; the cursor is moved to
                    // that row before reading so Description comes from the tapped row.
                    c.moveToPosition(position);
                    try {
                        ErrorLogger.trace("Asset Reason selected:" + c.getString(
                                c.getColumnIndex("Description")), getClass().getSimpleName(),
                                2, "NAV", false);
                        selectedReason = c.getString(c.getColumnIndex("Description"));

                        // One tap both records the choice and ends the screen; there is no
                        // separate confirm step.
                        setResultAndFinish(AssetFailureReasonActivity.this, selectedReason);
                    } catch (Exception e) {
                        ErrorLogger.logException("onItemClick", e, "AssetFailureReason", true);
                    }
                }
            };

            adapter = new AssetFailureReasonAdapter(this, cursor, listener);

            // Nothing is highlighted until selectCurrentReason finds a match.
            adapter.selectedPosition = -1;
            reasonList.setAdapter(adapter);

            selectCurrentReason();
        } catch (Exception e) {
            ErrorLogger.logException("loadReasonList", e, "AssetFailureReason", true);
        }
    }

    /**
     * Static so the click listener can call it with the outer activity; it puts the reason
     * Description in the "ReasonCode" extra, sets RESULT_OK, shows a success toast, then finishes.
     */
    public static void setResultAndFinish(AssetFailureReasonActivity activity, String selectedReason) {
        ErrorLogger.trace("btnDone", "AssetFailureReason",
                2, "NAV", false);
        try {
            Intent output = new Intent();
            output.putExtra("ReasonCode", selectedReason);
            activity.setResult(RESULT_OK, output);
            Toast.makeText(activity, activity.getString(R.string.Msg_UpdateSuccess),
                    Toast.LENGTH_SHORT).show();
            activity.finish();
        } catch (Exception e) {
            ErrorLogger.logException("btnDone", e, activity.getClass().getSimpleName(), true);
        }
    }

    /**
     * Walks the cursor from the first row: if rows 0 to 3 read A, B, C and D and selectedReason is
     * C, selectedPosition becomes 2, the adapter highlights row 2 and the list scrolls to it. Only
     * the first matching row is used, and with an empty cursor or no match selectedPosition stays
     * -1 and nothing changes.
     */
    public final void selectCurrentReason(){
        try{
            // Preselect existing selection
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (cursor.getString(cursor.getColumnIndex("Description")).equals(selectedReason)) {
                        selectedPosition = cursor.getPosition();
                        adapter.selectedPosition = selectedPosition;
                        adapter.notifyDataSetChanged();
                        reasonList.smoothScrollToPosition(selectedPosition);
                        break;
                    }
                } while (cursor.moveToNext());
            }
            // Ensure adapter's cursor is at the correct selected position
            if (adapter != null && adapter.cursor.getCount() > 0 && selectedPosition != -1) {
                adapter.cursor.moveToPosition(selectedPosition);
            }

        }catch (Exception e) {
            ErrorLogger.logException("setSelectedReason", e, getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            ErrorLogger.trace("onCreate ", getClass().getSimpleName(), 2
                    , "TRACE", false);
            setActionBar(null, getResources().getString(R.string.TitleText_ReasonCode), 0, 0);
            AppPreferences.writeStringPreference("current_screen", this.getClass()
                    .getSimpleName());

            // Initialize views, handle current selection, and load reasons
            initViews();
            loadReasons();

        }catch (Exception e){
            ErrorLogger.logException("onCreate", e, "AssetFailureReason", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try{
            //Close the database related objects safely
            if (cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }catch (Exception e){
            ErrorLogger.logException("onDestroy", e, "AssetFailureReason", true);
        }
    }
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try{
            // Only the first press of Back is handled, and it finishes without calling setResult,
            // so the caller gets RESULT_CANCELED and no reason. Held-down repeats and all other
            // keys return false and are left unhandled.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                finish();
                return true;
            }
        }catch (Exception e){
            ErrorLogger.logException("onKeyDown", e, "AssetFailureReason", true);
        }
        return false;
    }
}
