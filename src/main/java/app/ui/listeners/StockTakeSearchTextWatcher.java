/*
 * Reacts to each edit of the stock take search box. It shows the clear button, hides the empty
 * view, cleans the text into activity.itemFilter and asks the activity to refresh its list with
 * that filter.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;

public final class StockTakeSearchTextWatcher implements TextWatcher {
    public final StockTakeScreenActivity activity;

    public StockTakeSearchTextWatcher(StockTakeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The test holds for every value, empty text included, so each edit runs the steps below.
        if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
            final StockTakeScreenActivity activity = this.activity;

            activity.clearTextButton.setVisibility(View.VISIBLE);

            if (activity.emptyView.getVisibility() == View.VISIBLE) {
                activity.emptyView.setVisibility(View.GONE);
            }

            // Strip line breaks and double single quotes before searching.
            activity.itemFilter = s.toString().replace("\n", "");
            // Each single quote becomes two, so it's is stored as it''s and passed on in that
            // form.
            activity.itemFilter = activity.itemFilter.replace("'", "''");
            activity.refreshAdapterView(activity.itemFilter);
        }
    }

    /**
     * Only afterTextChanged acts. This method and onTextChanged are left empty.
     */
    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
