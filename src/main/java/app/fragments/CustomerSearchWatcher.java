/*
 * Turns each edit of the customer search box into a filter on the AdhocCustomerFragment it holds.
 * After every change it shows the fragment's clear button, cleans the text into
 * fragment.filterText and passes that text to fragment.adapter.filter; the other two callbacks do
 * nothing.
 */
package app.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;

public final class CustomerSearchWatcher implements TextWatcher {

    public final AdhocCustomerFragment fragment;

    public CustomerSearchWatcher(AdhocCustomerFragment customerSearchFragment) {
        fragment = customerSearchFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        try {
            if (editable != null) {
                AppLogger.log("Customer Search:" + editable.toString(), "AdhocCustomerFragment", 2, "TRACE", false);
                // The clear button is shown after every edit, even one that leaves the box empty.
                fragment.clearButton.setVisibility(View.VISIBLE);
                // Newlines are removed and single quotes doubled, the escaping used in SQL string
                // literals, so typing O'Neil followed by Enter gives the filter O''Neil.
                fragment.filterText = editable.toString().replace("\n", "");
                fragment.filterText = fragment.filterText.replace("'", "''");
                fragment.adapter.filter(fragment.filterText);
            }

        } catch (Exception e) {
            AppLogger.logException("afterTextChanged", e, "AdhocCustomerFragment", true);
        }
    }
}
