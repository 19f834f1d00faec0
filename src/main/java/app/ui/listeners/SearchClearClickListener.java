/*
 * Resets the OrderRequestStatus search: it empties the field, hides the clear button, clears the
 * adapter's filter text and refreshes the views.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.OrderRequestStatus;

/**
 * Handles clear-search button click in OrderRequestStatus.
 */
public final class SearchClearClickListener implements View.OnClickListener {

    public final OrderRequestStatus status;

    public SearchClearClickListener(OrderRequestStatus status) { this.status = status; }

    @Override
    public final void onClick(View v) {
        AppLogger.trace("Search clear button click:", "OrderRequestStatus",
                2, "TRACE", false);
        status.searchEdit.setText("");
        status.clearButton.setVisibility(View.GONE);
        if (status.statusAdapter != null) {
            // StatusSearchWatcher ignores empty text, so the filter is reset here; without this
            // the old text would stay applied after refreshViews.
            status.statusAdapter.filterText = "";
        }
        status.refreshViews();
    }
}
