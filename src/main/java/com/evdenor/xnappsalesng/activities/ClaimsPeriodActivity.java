/*
 * Lists the claim headers that have not yet been submitted, reading them from the local database
 * and showing one row per header in a vertical RecyclerView. onCreate sets the title, finds the
 * list view and calls loadClaimPeriods, which queries the headers, maps each row into a Report and
 * hands the list to showPeriodList to build a fresh adapter. When a screen started with request
 * code 1 returns RESULT_OK, the same load runs again so the list reflects any changes.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.ClaimsPeriodAdapter;

import app.util.SyncState;

import java.util.ArrayList;

import app.model2.Report;

public class ClaimsPeriodActivity extends BaseNavigationActivity {
    public RecyclerView periodRecyclerView;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_claims_period;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "ClaimsPeriodActivity", Log.VERBOSE, "TRACE", false);

            setActionBar(null, getResources().getString(R.string.TitleText_Selet_Period), 0, 0);
            try {
                periodRecyclerView = (RecyclerView) findViewById(R.id.rv_claimsPeriod);
            } catch (Exception ex) {
                AppLogger.logException("initVariable", ex, "ClaimsPeriodActivity", true);
            }
            this.loadClaimPeriods();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "ClaimsPeriodActivity", true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1 with RESULT_OK reloads; a cancelled result or any other request code
        // leaves the current list as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            loadClaimPeriods();
        }
    }

    public final void loadClaimPeriods() {
        Cursor claimHeaderCursor = null;
        SyncState sSyncState = SyncState.getInstance();

        // If the query throws, the cursor stays null, so the list below is empty and the condition
        // at the display step is false; the screen keeps whatever it showed before.
        try {
            // Claim headers that have not been submitted yet
            claimHeaderCursor = sSyncState.getXsdDbAdapter().getRecordsByQuery("SELECT ClaimPeriod, ClaimMonth, SalesmanClaimID FROM RtSalesmanClaimHeader WHERE SubmitStatus = 0");
        } catch (Exception e) {
            AppLogger.logException("getClaimHeaderDetails", e, "DbClaimDetails", true);
        }
        ArrayList<Report> gridResultList = new ArrayList<>();
        try {
            if (null != claimHeaderCursor && claimHeaderCursor.moveToFirst()) {
                do {
                    // Report fields are reused for other data: count holds ClaimPeriod, total
                    // holds SalesmanClaimID and source holds the ClaimMonth text. For example, a
                    // row (3, "March", 17) becomes count 3, total 17, source "March".
                    Report report = new Report();
                    report.count = claimHeaderCursor.getInt(claimHeaderCursor.getColumnIndexOrThrow("ClaimPeriod"));
                    report.total = claimHeaderCursor.getInt(claimHeaderCursor.getColumnIndexOrThrow("SalesmanClaimID"));
                    report.source = claimHeaderCursor.getString(claimHeaderCursor.getColumnIndexOrThrow("ClaimMonth"));
                    gridResultList.add(report);
                } while (claimHeaderCursor.moveToNext());
            }

            // With no rows the adapter is only replaced when a list is already on screen, so a
            // reload that finds nothing clears it.
            if (gridResultList.size() > 0 || (null != claimHeaderCursor && null != periodRecyclerView.getAdapter())) {
                showPeriodList(gridResultList);
            }

        } catch (Exception ex) {
            AppLogger.logException("loadClaimsPeriodData", ex, "ClaimsPeriodActivity", true);
        } finally {
            // Closing in finally releases the cursor even when reading a column or building the
            // adapter throws part way through.
            if (null != claimHeaderCursor && !claimHeaderCursor.isClosed()) {
                claimHeaderCursor.close();
            }
        }

    }

    public final void showPeriodList(ArrayList<Report> gridResultList) {
        try {
            // Each call builds a new layout manager and adapter from the whole list, so a reload
            // replaces the displayed rows rather than updating them.
            periodRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
            // No-op click callback
            ClaimsPeriodAdapter.PeriodClickListener periodClickListener = new ClaimsPeriodAdapter.PeriodClickListener() {

            };

            ClaimsPeriodAdapter mClaimsPeriodAdapter = new ClaimsPeriodAdapter(ClaimsPeriodActivity.this, gridResultList, periodClickListener);
            periodRecyclerView.setAdapter(mClaimsPeriodAdapter);
        } catch (Exception e) {
            AppLogger.logException("setAdapter", e, "ClaimsPeriodActivity", true);
        }
    }


}
