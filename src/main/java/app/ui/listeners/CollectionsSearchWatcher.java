/*
 * Filters the CollectionsActivity list on each text change, showing the clear button and passing
 * the cleaned search text to the adapter's filter; any exception is logged, not thrown.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;

/**
 * TextWatcher for the search bar in CollectionsActivity.
 */
public final class CollectionsSearchWatcher implements TextWatcher {

    public final CollectionsActivity activity;

    public CollectionsSearchWatcher(CollectionsActivity activity) { this.activity = activity; }

    @Override
    public final void afterTextChanged(Editable s) {
        // Empty text still passes this check, so clearing the field calls filter with an empty
        // string and still shows the clear button.
        if (s != null) {
            try {
                activity.clearTextButton.setVisibility(View.VISIBLE);
                // Newlines are removed and each single quote is doubled, so typing it's becomes
                // it''s before it reaches the filter.
                activity.searchText = s.toString().replace("\n", "");
                activity.searchText = activity.searchText.replace("'", "''");
                activity.adapter.filter(activity.searchText);
            } catch (Exception e) {
                AppLogger.logException("afterTextChanged", e, "CollectionsActivity", true);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
