/*
 * Filters the sales achievement report as the user types in its search box. After each edit it
 * shows or hides the clear button and stores the escaped search text on the activity. It then
 * copies that text and the current filter onto the adapter, refreshes the views and notifies the
 * adapter. Only afterTextChanged does any work.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.SalesAchievementReportActivity;

public final class SalesAchievementSearchWatcher implements TextWatcher {
    public final SalesAchievementReportActivity salesActivity;

    public SalesAchievementSearchWatcher(SalesAchievementReportActivity activity) {
        this.salesActivity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {

        // A null editable skips everything, and the previous search stays in place.
        if (editable != null) {
            try {
                SalesAchievementReportActivity activity = salesActivity;
                if (!editable.toString().isEmpty()) {
                    AppLogger.trace("Search:" + editable.toString(),
                        SalesAchievementReportActivity.class.getSimpleName(),
                        2, "TRACE", false);
                    activity.clearSearchButton.setVisibility(View.VISIBLE);
                    // Each single quote is doubled, which is how SQL string literals escape it, so
                    // O'Neil is stored as O''Neil.
                    activity.searchText = editable.toString().replace("'", "''");

                } else {
                    AppLogger.trace("Search:" + editable.toString(),
                        SalesAchievementReportActivity.class.getSimpleName(),
                        2, "TRACE", false);
                    activity.clearSearchButton.setVisibility(View.GONE);
                    // Empty input resets searchText to an empty string rather than null.
                    activity.searchText = "";
                }
                // The adapter may still be null. The labels are copied before refreshViews, and
                // notifyDataSetChanged runs after it.
                if (activity.reportAdapter != null) {
                    activity.reportAdapter.periodLabel = activity.searchText;
                    activity.reportAdapter.regionLabel = activity.filterSelection;
                }
                activity.refreshViews();
                if (activity.reportAdapter != null) {
                    activity.reportAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Any failure during the refresh is logged, and the watcher stays attached for the
                // next edit.
                AppLogger.logException("afterTextChanged", e,
                    SalesAchievementReportActivity.class.getSimpleName(), true);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }
}
