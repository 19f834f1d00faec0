/*
 * Builds and shows a list of route summary rows. getSummaryItems reads the screen-block rows from
 * DbRouteVisitSummary, turns each into a VisitSummaryRow with a language-dependent description and
 * a block type, and lets the helper fill in the figures for known block types. onCreate then binds
 * the rows to a vertical RecyclerView.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui2.VisitSummaryAdapter;
import app.model2.VisitSummaryRow;
import app.sales.DbRouteVisitSummary;
import shipping.DropShipmentInterface;
import app.util.AppConstants;
import app.util.AppPreferences;

import java.util.ArrayList;

public class RouteSummaryActivity extends BaseNavigationActivity {

    public RecyclerView recyclerView;
    public DbRouteVisitSummary summaryHelper;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_visit_summary;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "RouteSummaryActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.TitleText_Route_Summary), 0, 0);

            // If this setup fails, summaryHelper stays null and getSummaryItems catches the
            // resulting exception and returns an empty list.
            try{
                recyclerView = (RecyclerView) findViewById(R.id.visitRecyclerview);
                summaryHelper =new DbRouteVisitSummary(this, 0);
            } catch (Exception ex) {
                AppLogger.logException("initialize", ex, "RouteSummaryActivity", true);
            }

            try {
                ArrayList<VisitSummaryRow> data = getSummaryItems();
                // With no rows, no layout manager or adapter is attached, so the list stays blank.
                if (data.size() > 0) {
                    VisitSummaryAdapter adapter = new VisitSummaryAdapter(this, data);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
                    recyclerView.setAdapter(adapter);
                }

            } catch (Exception ex) {
                AppLogger.logException("loadRouteSummaryDetailsData", ex, "RouteSummaryActivity", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "RouteSummaryActivity", true);
        }
    }

    public final ArrayList<VisitSummaryRow> getSummaryItems() {
        ArrayList<VisitSummaryRow> miscItems = new ArrayList<>();
        Cursor miscCursor = null;
        try {
            miscCursor = summaryHelper.getVisitSummaryScreenBlocks(7);
            if (miscCursor != null && miscCursor.moveToFirst()) {
                do {
                    VisitSummaryRow item = new VisitSummaryRow();
                    // A null, empty or default language reads AppScreenBlockDescription; any other
                    // language reads AppScreenBlockDescriptionA.
                    item.note = (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.DEFAULT_LANGUAGE)) ? miscCursor.getString(miscCursor.getColumnIndexOrThrow("AppScreenBlockDescription")) : miscCursor.getString(miscCursor.getColumnIndexOrThrow("AppScreenBlockDescriptionA"));
                    item.first = miscCursor.getInt(miscCursor.getColumnIndexOrThrow("AppScreenBlockType"));
                    // Types 21, 22 and 23 load order, invoice or return figures with a different
                    // first argument; 24 loads collections and 25 total visit time. Any other type
                    // keeps only its description and type.
                    switch (item.first) {
                        case 21:
                            summaryHelper.getOrderInvoiceReturnDetails(DropShipmentInterface.PARAMETER_TYPE_1, 7, item);
                            break;
                        case 22:
                            summaryHelper.getOrderInvoiceReturnDetails(2, 7, item);
                            break;
                        case 23:
                            summaryHelper.getOrderInvoiceReturnDetails(4, 7, item);
                            break;
                        case 24:
                            summaryHelper.getCollectionDetails(7,item);
                            break;
                        case 25:
                            summaryHelper.getTotalVisitTimeDetails(7,item);
                            break;
                    }
                    // Each row is added whatever its type, so unmatched block types still appear
                    // in the list.
                    miscItems.add(item);
                } while (miscCursor.moveToNext());
            }
        } catch (Exception ex) {
            // An exception part-way through the cursor still returns the rows added before it.
            String className = "RouteSummaryActivity";
            String functionName = "getRouteSummaryScreenDetails";
            AppLogger.logException(functionName, ex, className, true);
        } finally {
            // The cursor is closed whether the loop finished or failed.
            if (miscCursor != null && !miscCursor.isClosed()) {
                miscCursor.close();
            }
        }
        return miscItems;
    }

}
