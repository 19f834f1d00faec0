/*
 * Click handler that resets the ad hoc customer search: it empties the search field, hides the
 * clear button and refilters the adapter with an empty query.
 */
package app.fragments;

import android.view.View;

import app.logging.AppLogger;

public final class ClearButtonListener implements View.OnClickListener {
    public final AdhocCustomerFragment owner;

    public ClearButtonListener(AdhocCustomerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        AppLogger.trace("Clear button click:", "AdhocCustomerFragment", 2, "TRACE", false);
        AdhocCustomerFragment self = owner;
        self.searchEdit.setText("");
        self.clearButton.setVisibility(View.GONE);
        self.adapter.filter("");
    }
}
