/*
 * Turns each edit of the search text into an SQL WHERE fragment on CustomerName and reloads the
 * prospect list of ProspectScreen with it.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.ProspectScreen;

/**
 * TextWatcher for the search bar in ProspectScreen.
 */
public final class CustomerSearchWatcher implements TextWatcher {

    public final ProspectScreen screen;

    public CustomerSearchWatcher(ProspectScreen screen) { this.screen = screen; }

    @Override
    public final void afterTextChanged(Editable s) {
        // The test passes for both empty and non-empty text, so every change reloads the list.
        if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
            AppLogger.trace("Customer Search:" + s.toString(), "CustomerSelectionActivity",
                    2, "TRACE", false);
            screen.clearButton.setVisibility(View.VISIBLE);
            screen.searchText = s.toString().replace("\n", "");
            screen.searchText = screen.searchText.replace("'", "''");
            // The text is trimmed and inner spaces become wildcards: " red shop " gives " WHERE
            // CustomerName like '%red%shop%' ", and empty text gives '%%'.
            screen.searchText = " WHERE CustomerName like '%" + screen.searchText.trim().replace(" ", "%") + "%' ";
            screen.loadProspects(screen.searchText);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
