/*
 * On each edit of the invoice reference search box, it shows the clear button, stores the text in
 * activity.searchText and reruns the activity's search filter. Exceptions are logged, not thrown.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.InvoiceReferenceDetailsActivity;

public final class InvoiceReferenceTextWatcher implements TextWatcher {
    public final InvoiceReferenceDetailsActivity activity;

    public InvoiceReferenceTextWatcher(InvoiceReferenceDetailsActivity activity) {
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
            // The condition holds for every string, the empty one included, so each edit
            // refilters. Clearing the box also filters with an empty search text.
            if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
                activity.clearSearchButton.setVisibility(View.VISIBLE);
                // Newlines are removed before filtering; for example "INV12\n" is stored as
                // "INV12".
                if (s.toString().contains("\n")) {
                    activity.searchText = s.toString().replace("\n", "");
                } else {
                    activity.searchText = s.toString();
                }
                InvoiceReferenceDetailsActivity.filteredDataForSearch(activity);
            }
        } catch (Exception ex) {
            AppLogger.logException("afterTextChanged", ex, "StockTakeActivity", true);
        }
    }
}
