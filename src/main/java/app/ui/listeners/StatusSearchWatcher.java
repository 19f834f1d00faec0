/*
 * Pushes non-empty search text of OrderRequestStatus into the status adapter's filter and
 * refreshes the views, showing the clear button.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.OrderRequestStatus;

/**
 * TextWatcher for the search bar in OrderRequestStatus.
 */
public final class StatusSearchWatcher implements TextWatcher {

    public final OrderRequestStatus status;

    public StatusSearchWatcher(OrderRequestStatus status) { this.status = status; }

    @Override
    public final void afterTextChanged(Editable s) {
        // Empty text is ignored, so erasing the field by hand leaves the last filter in place;
        // SearchClearClickListener does the reset.
        if (s != null && !s.toString().isEmpty()) {
            try {
                AppLogger.trace("Search:" + s.toString(), "OrderRequestStatus",
                        2, "TRACE", false);
                status.clearButton.setVisibility(View.VISIBLE);
                // Only quotes are doubled here; newlines are kept, unlike the other search
                // watchers.
                status.searchText = s.toString().replace("'", "''");
                // With no adapter yet, only searchText is stored, and refreshViews still runs.
                if (status.statusAdapter != null) {
                    status.statusAdapter.filterText = status.searchText;
                }
                status.refreshViews();
                if (status.statusAdapter != null) {
                    // notifyDataSetChanged follows refreshViews, so the adapter redraws with the
                    // new filterText.
                    status.statusAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                AppLogger.logException("afterTextChanged", e, "OrderRequestStatus",
                        true);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
