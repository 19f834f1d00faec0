/*
 * Filters a customer list as the user types in a search box. On every edit it shows the owning
 * fragment's clear button and stores a cleaned copy of the text in the fragment's shared
 * searchText field. It then passes that text to the fragment's customer adapter.
 */
package app.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;

/**
 * Text watcher for customer search box
 */
public final class CustomerSearchTextWatcher implements TextWatcher {

    public final ServicedCustomerFragment fragment;

    public CustomerSearchTextWatcher(ServicedCustomerFragment servicedCustomerFragment) {
        this.fragment = servicedCustomerFragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // With no text there is nothing to filter, so the fragment is left unchanged.
        if (s == null) return;
        try {
            AppLogger.trace("Customer Search:" + s.toString() , "ServicedCustomerFragment", 2, "TRACE", false);
            fragment.clearButton.setVisibility(View.VISIBLE);
            // Newlines are removed so pasted multi-line text becomes one search term.
            fragment.searchText = s.toString().replace("\n", "");
            // Each single quote is doubled, so O'Brien is stored and filtered as O''Brien.
            fragment.searchText = fragment.searchText.replace("'", "''");
            fragment.customerAdapter.filter(fragment.searchText);
        } catch (Exception ex) {
            // Any failure is logged and swallowed, so a bad keystroke cannot stop the watcher.
            AppLogger.logException("afterTextChanged", ex, "ServicedCustomerFragment", true);
        }
    }
}
