/*
 * Resets the search state of OrderHomeActivity: it empties the stored search text, clears the edit
 * field's content and hides the clear button.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;

/**
 * Handles clear-text button click in OrderHomeActivity.
 */
public final class ClearTextClickListener implements View.OnClickListener {

    public final OrderHomeActivity activity;

    public ClearTextClickListener(OrderHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        AppLogger.trace("Clear text button click ", "ProductListViewPagerActivity",
                2, "TRACE", false);
        activity.searchText = "";
        // The Editable is cleared in place, so the field keeps the same text object instead of
        // getting a new one.
        activity.searchEditText.getText().clear();
        activity.clearTextButton.setVisibility(View.GONE);
    }
}
