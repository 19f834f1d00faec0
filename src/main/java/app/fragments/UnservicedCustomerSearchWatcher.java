/*
 * Watches the unserviced customer search field and refilters the owner's list after every edit. It
 * shows the clear button, stores the cleaned query in the fragment's searchText and passes it to
 * unservicedAdapter.filter; the two earlier callbacks do nothing.
 */
package app.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;

public final class UnservicedCustomerSearchWatcher implements TextWatcher {
    public final UnservicedCustomerFragment owner;

    public UnservicedCustomerSearchWatcher(UnservicedCustomerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable sq) {
        UnservicedCustomerFragment self = owner;
        try {
            if (sq != null) {
                AppLogger.trace("Customer Search:" + sq.toString(), "UnservicedCustomerFragment", 2, "TRACE", false);
                self.clearButton.setVisibility(View.VISIBLE);
                // Newlines are removed and each single quote is doubled, so "Joe's\n" becomes
                // "Joe''s", the escaping used inside SQL string literals. The clear button is
                // shown even when an edit leaves the field empty.
                self.searchText = sq.toString().replace("\n", "");
                self.searchText = self.searchText.replace("'", "''");
                self.unservicedAdapter.filter(self.searchText);
            }
        } catch (Exception exp) {
            AppLogger.logException("afterTextChanged", exp, "UnservicedCustomerFragment", true);
        }
    }
}
