/*
 * On every edit, it sets the TPR info search text as the adapter's itemCode filter, refreshes the
 * views and manages the clear button. The text is kept in activity.defaultFilter with each single
 * quote doubled; for example O'Neil becomes O''Neil.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.TPRInfoActivity;

public final class TprInfoSearchWatcher implements TextWatcher {
    public final TPRInfoActivity activity;

    public TprInfoSearchWatcher(TPRInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not used
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not used
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            // True for every string, so the else branch never runs, and every edit, clearing
            // included, refilters.
            if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
                AppLogger.trace("TRPInfo search:" + s.toString(), "CustomerPromotionList", 2, "TRACE", false);
                activity.clearButton.setVisibility(View.VISIBLE);
                activity.defaultFilter = s.toString().replace("'", "''");
                if (activity.tprAdapter != null) {
                    activity.tprAdapter.itemCode = activity.defaultFilter;
                    activity.refreshViews();
                }
                // The button shown above is hidden again when the filter is empty, so it stays
                // visible only while there is text.
                if (activity.defaultFilter.isEmpty()) {
                    activity.clearButton.setVisibility(View.GONE);
                }
                // Each edit installs a new click listener, replacing the old one. Its setText("")
                // fires this watcher again, which sets defaultFilter to "" and refreshes. The
                // listener then assigns that empty filter and refreshes a second time.
                activity.clearButton.setOnClickListener(new DebouncedViewClickListener() {

                    @Override
                    public void handleClick(View v) {
                        activity.searchField.setText("");
                        if (activity.tprAdapter != null) {
                            activity.tprAdapter.itemCode = activity.defaultFilter;
                            activity.refreshViews();
                        }
                    }
                });
                if (activity.tprAdapter != null) {
                    activity.tprAdapter.notifyDataSetChanged();
                }
            } else {
                activity.clearButton.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            AppLogger.logException("afterTextChanged", ex, "CustomerPromotionList", true);
        }
    }
}
