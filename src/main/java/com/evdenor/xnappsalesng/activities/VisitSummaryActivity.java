/*
 * Shows the blocks of one visit's summary screen in a list. The visit key from the intent builds a
 * DbRouteVisitSummary; loadVisitScreenBlocks turns each block row it returns into a
 * VisitSummaryRow holding the description and block type, lets a type-specific query fill in more
 * fields for types 26 to 30, and the rows feed a VisitDetailsAdapter.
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

import app.ui2.VisitDetailsAdapter;
import app.model2.VisitSummaryRow;
import app.sales.DbRouteVisitSummary;
import app.settings.UnitMeasureUtils;
import app.util.AppConstants;
import app.util.AppPreferences;

import java.util.ArrayList;

/**
 * Shows the summary screen blocks of a single visit.
 */
public class VisitSummaryActivity extends BaseNavigationActivity {

    public RecyclerView recyclerView;
    /**
     * Created in initialize and used by every query in loadVisitScreenBlocks, so initialize must
     * run first.
     */
    public DbRouteVisitSummary visitQuery;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_visit_summary;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", VisitSummaryActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);

            // Code to set the action bar attributes.
            setActionBar(null, this.getResources().getString(R.string.TitleText_Visit_Summary), 0, 0);

            // If initialize fails, visitQuery stays null, the first query throws inside
            // loadVisitScreenBlocks, an empty list comes back and no adapter is set.
            initialize();
            loadVisitSummaryDetailsData();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, VisitSummaryActivity.class.getSimpleName(), true);
        }
    }

    private void initialize() {
        try {
            recyclerView = findViewById(R.id.visitRecyclerview);

            Intent intent = this.getIntent();
            // A missing VisitKey extra gives visit id 0.
            int intVisitId = intent.getIntExtra("VisitKey", 0);
            visitQuery = new DbRouteVisitSummary(this, intVisitId);

        } catch (Exception e) {
            AppLogger.logException("initialize", e, VisitSummaryActivity.class.getSimpleName(), true);
        }
    }

    private void loadVisitSummaryDetailsData() {
        try {
            ArrayList<VisitSummaryRow> arrayVisitDetails = loadVisitScreenBlocks();

            // With no rows the RecyclerView gets neither layout manager nor adapter and shows
            // nothing.
            if (arrayVisitDetails.size() > 0) {
                VisitDetailsAdapter adapter = new VisitDetailsAdapter(this, arrayVisitDetails);
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            AppLogger.logException("loadVisitSummaryDetailsData", e, VisitSummaryActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Returns one row per cursor row, in cursor order. On an exception the rows built so far are
     * returned and the error is logged; the cursor is closed in every case.
     */
    public final ArrayList<VisitSummaryRow> loadVisitScreenBlocks() {
        ArrayList<VisitSummaryRow> arrayAppScreenBlockDetails = new ArrayList<>();
        Cursor cur = null;
        try {
            cur = visitQuery.getVisitSummaryScreenBlocks(8);
            // A null cursor, or one with no rows, skips the loop and yields an empty list.
            if (cur != null && cur.moveToFirst()) {
                do {
                    VisitSummaryRow createAppScreenBlockFields = new VisitSummaryRow();

                    // The "AppScreenBlockDescriptionA" column is used only when a language is set,
                    // non-empty and differs from AppConstants.defaultLanguage ignoring case; a
                    // null, empty or default language reads "AppScreenBlockDescription".
                    if (AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase(AppConstants.defaultLanguage))
                        createAppScreenBlockFields.note = cur.getString(cur.getColumnIndexOrThrow("AppScreenBlockDescriptionA"));
                    else
                        createAppScreenBlockFields.note = cur.getString(cur.getColumnIndexOrThrow("AppScreenBlockDescription"));


                    // The block type read here selects which query, if any, fills the rest of the
                    // row.
                    createAppScreenBlockFields.first = cur.getInt(cur.getColumnIndexOrThrow("AppScreenBlockType"));
                    // Types 26, 27 and 28 differ only in the first argument:
                    // UnitMeasureUtils.sequence, 2 and 4. Any other type keeps only note and
                    // first.
                    switch (createAppScreenBlockFields.first) {
                        case 26:
                            visitQuery.getOrderInvoiceReturnDetails(UnitMeasureUtils.sequence, 8, createAppScreenBlockFields);
                            break;
                        case 27:
                            visitQuery.getOrderInvoiceReturnDetails(2, 8, createAppScreenBlockFields);
                            break;
                        case 28:
                            visitQuery.getOrderInvoiceReturnDetails(4, 8, createAppScreenBlockFields);
                            break;
                        case 29:
                            visitQuery.getCollectionDetails(8, createAppScreenBlockFields);
                            break;
                        case 30:
                            visitQuery.getTotalVisitTimeDetails(8, createAppScreenBlockFields);
                            break;
                        default:
                            break;
                    }
                    // Rows of every type are added, including types the switch leaves untouched.
                    arrayAppScreenBlockDetails.add(createAppScreenBlockFields);

                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            AppLogger.logException("getVisitScreenBlockDetails", e, VisitSummaryActivity.class.getSimpleName(), true);
        } finally {
            if (cur != null && !cur.isClosed()) {
                cur.close();
            }
        }
        return arrayAppScreenBlockDetails;
    }
}
