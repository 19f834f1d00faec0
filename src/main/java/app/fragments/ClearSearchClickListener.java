/*
 * When clicked, clears the unserviced-customer search: it empties the search box, hides the clear
 * button and resets the adapter's filter to an empty string.
 */
package app.fragments;

import android.view.View;

import app.logging.AppLogger;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final UnservicedCustomerFragment fragment;

    public ClearSearchClickListener(UnservicedCustomerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        AppLogger.trace("Clear button click:", "UnservicedCustomerFragment", 2, "TRACE", false);
        fragment.searchEdit.setText("");
        fragment.clearButton.setVisibility(View.GONE);
        fragment.unservicedAdapter.filter("");
    }
}
