/*
 * Empties the ProspectScreen search field, hides the clear button and reloads the prospects.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.ProspectScreen;

/**
 * Clear button handler for ProspectScreen search bar.
 */
public final class ProspectClearClickListener implements View.OnClickListener {

    public final ProspectScreen screen;

    public ProspectClearClickListener(ProspectScreen screen) { this.screen = screen; }

    @Override
    public final void onClick(View v) {
        AppLogger.trace("Clear button click:", "ProspectScreen",
                2, "TRACE", false);
        screen.searchEdit.setText("");
        screen.clearButton.setVisibility(View.GONE);
        // Passes an empty string rather than a WHERE fragment, so the list loads without the
        // CustomerName filter that CustomerSearchWatcher builds.
        screen.loadProspects("");
    }
}
