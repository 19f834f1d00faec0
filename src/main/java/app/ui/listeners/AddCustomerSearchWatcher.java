/*
 * Text watcher for the existing-customer screen. After each applied edit it traces the full search
 * text and passes it to the activity's customer adapter filter; the before-change and on-change
 * callbacks do nothing.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.evdenor.xnappsalesng.activities.AddExistingCstActivity;
import app.logging.AppLogger;

/**
 * Filters the customer list as the user types in the search field.
 */
public final class AddCustomerSearchWatcher implements TextWatcher {
    private final AddExistingCstActivity activity;

    public AddCustomerSearchWatcher(AddExistingCstActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        AppLogger.trace(
                "Search:" + editable.toString(),
                "AddExistingCustomer",
                2,
                "TRACE",
                false);
        // Each edit refilters with the whole current text, so clearing the field passes an empty
        // string to the filter.
        activity.customerAdapter.filter(editable.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
