/*
 * Resets the serviced-customer search: it empties the search box, hides the clear button and shows
 * the unfiltered customer list.
 */
package app.fragments;

import android.view.View;

import app.logging.AppLogger;

/**
 * Clear Search box click listener
 */
public final class ServicedCustomerClearSearchClickListener implements View.OnClickListener {

    public final ServicedCustomerFragment fragment;

    public ServicedCustomerClearSearchClickListener(ServicedCustomerFragment servicedCustomerFragment) {
        this.fragment = servicedCustomerFragment;
    }

    @Override
    public void onClick(View v) {
        AppLogger.trace("Clear button click:", "ServicedCustomerFragment", 2, "TRACE", false);
        // If a text watcher on this box shows the clear button, that runs here first, so hiding
        // the button must come after this.
        fragment.searchEditText.setText("");
        fragment.clearButton.setVisibility(View.GONE);
        // Filtering with an empty string restores the unfiltered list.
        fragment.customerAdapter.filter("");
    }
}
