/*
 * Reacts to edits of the promotion search box and filters the fragment's promotion list. Only
 * afterTextChanged does any work. It shows the clear button, stores a cleaned copy of the text in
 * fragment.filterText and runs a CustomerPromotionFilter over fragment.promoAdapter with that
 * text.
 */
package app.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;

import app.logging.AppLogger;
import app.ui2.CustomerPromotionFilter;
import app.ui2.PromotionsAdapter;

public final class PromotionSearchTextWatcher implements TextWatcher {

    // Fields.
    public final PreSalesPromotionListFragment fragment;


    /**
     * Constructor.
     */
    public PromotionSearchTextWatcher(@NonNull PreSalesPromotionListFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Nothing to do.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Nothing to do.
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {

            if (s.toString().length() <= 0 && !s.toString().equalsIgnoreCase("")) {
                return;
            }

            AppLogger.trace("Promotion search:" + s.toString(), "PreSalesPromotionListFragment", 2, "TRACE", false);
            // Shown on every change that reaches this point, including one that leaves the text
            // empty.
            fragment.clearButton.setVisibility(View.VISIBLE);
            // Line breaks are removed and each single quote is doubled, so the text O'Neil is
            // stored as O''Neil.
            fragment.filterText = s.toString().replace("\n", "");
            fragment.filterText = fragment.filterText.replace("'", "''");

            // Refresh the list with the new search text.
            String query = fragment.filterText;
            try {
                AppLogger.trace("refreshViews ", "PreSalesPromotionListFragment", 2, "TRACE", false);
                PromotionsAdapter adapter = fragment.promoAdapter;
                // A new filter is made on each change. Its failures are logged under refreshViews,
                // apart from the outer catch.
                new CustomerPromotionFilter(adapter).filter(query);
            } catch (Exception ex) {
                AppLogger.logException("refreshViews", ex, "PreSalesPromotionListFragment", true);
            }

        } catch (Exception ex) {
            AppLogger.logException("afterTextChanged", ex, "PreSalesPromotionListFragment", true);
        }
    }
}
