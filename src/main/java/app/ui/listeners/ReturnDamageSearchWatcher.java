/*
 * Applies the search text of ReturnDamageActivity to its return adapter on every change, showing
 * the clear button and hiding the empty-state layout first. The adapter gets the cleaned text with
 * the activity's current filterText and is then told to refresh. Exceptions are logged, not
 * thrown.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;

/**
 * TextWatcher for the search bar in ReturnDamageActivity.
 */
public final class ReturnDamageSearchWatcher implements TextWatcher {

    public final ReturnDamageActivity activity;

    public ReturnDamageSearchWatcher(ReturnDamageActivity activity) { this.activity = activity; }

    @Override
    public final void afterTextChanged(Editable s) {
        try {
            AppLogger.trace("Return Damage Search:" + s.toString(), "ReturnDamageActivity",
                    2, "TRACE", false);
            // True for empty text as well, so clearing the field also resets the adapter's search
            // to an empty string.
            if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
                activity.clearButton.setVisibility(View.VISIBLE);
                // The empty-state view is hidden before filtering and is not shown again here,
                // even if the filter matches nothing.
                if (activity.emptyLayout.getVisibility() == View.VISIBLE) {
                    activity.emptyLayout.setVisibility(View.GONE);
                }
                activity.searchText = s.toString().replace("\n", "");
                // Single quotes are doubled, so it's becomes it''s.
                activity.searchText = activity.searchText.replace("'", "''");
                AppLogger.info("Searched Product : " + activity.searchText, "OrderHomeActivity");
                activity.returnAdapter.setFilter(activity.searchText, activity.filterText, false);
                activity.returnAdapter.refreshViews();
            }
        } catch (Exception e) {
            AppLogger.logException("afterTextChanged", e, "StockTakeActivity", true);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
