/*
 * Turns a click on the sales report filter screen's Done control into a result for the calling
 * screen, passing the selected filter string as one intent extra.
 */
package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.logging.AppLogger;
import app.util.DebouncedViewClickListener;

import com.evdenor.xnappsalesng.activities.SalesAchievementReportFilterActivity;

/**
 * Handles click on the Done button in SalesAchievementReportFilterActivity.
 * Stores the selected-filter string, returns it to the caller via setResult(),
 * and finishes the activity.
 */
public final class SalesFilterDoneClickListener extends DebouncedViewClickListener {

    public final SalesAchievementReportFilterActivity activity;

    public SalesFilterDoneClickListener(SalesAchievementReportFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(View v) {
        try {
            AppLogger.info("doneBtnClick", "SalesAchievementReportFilter");
            // The string is kept on the activity and also sent back, so both hold the same value.
            activity.selectedFilterNames = activity.getSelectedFilterString();

            Intent intent = new Intent();
            // The calling screen must read the result back under this exact key.
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED", activity.selectedFilterNames);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } catch (Exception ex) {
            // On any exception the failure is only logged: no result is set and the filter screen
            // stays open.
            AppLogger.logException("doneBtnClick", ex, "SalesAchievementReportFilter", true);
        }
    }
}
