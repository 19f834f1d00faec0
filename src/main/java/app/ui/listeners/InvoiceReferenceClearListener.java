/*
 * Clears the invoice reference search field and hides its clear button, logging the click under
 * the "StockTakeScreenActivity" tag.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.InvoiceReferenceDetailsActivity;

public final class InvoiceReferenceClearListener implements View.OnClickListener {
    public final InvoiceReferenceDetailsActivity activity;

    public InvoiceReferenceClearListener(InvoiceReferenceDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppLogger.trace("Clear text button click ", "StockTakeScreenActivity", 2, "TRACE", false);
        activity.searchField.getText().clear();
        // Hidden after clearing, because clearing notifies the field's text watchers first, and
        // InvoiceReferenceTextWatcher shows the button even for empty text.
        activity.clearSearchButton.setVisibility(View.GONE);
    }
}
