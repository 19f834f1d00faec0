/*
 * Clears the stock take search box and hides its clear button when that button is tapped.
 */
package app.ui.listeners;

import android.view.View;

import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;
import app.logging.AppLogger;

/**
 * Clears the search text and hides the clear button.
 */
public final class StockClearTextListener implements View.OnClickListener {
    public final StockTakeScreenActivity activity;

    public StockClearTextListener(StockTakeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppLogger.trace("Clear text button click ", "StockTakeScreenActivity", 2, "TRACE", false);
        StockTakeScreenActivity activity = this.activity;
        // The existing Editable is cleared in place, so text watchers on the box see the change as
        // an ordinary edit.
        activity.searchEditText.getText().clear();
        activity.clearTextButton.setVisibility(View.GONE);
    }
}
