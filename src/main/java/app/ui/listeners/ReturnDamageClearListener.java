/*
 * Clears the return and damage search text and hides its clear button, logging the click under the
 * "StockTakeScreenActivity" tag.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;

public final class ReturnDamageClearListener implements View.OnClickListener {
    public final ReturnDamageActivity activity;

    public ReturnDamageClearListener(ReturnDamageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppLogger.trace(
                "Clear text button click ",
                "StockTakeScreenActivity",
                2,
                "TRACE",
                false
        );
        activity.searchEditText.getText().clear();
        // The button is hidden after clearing, because clearing the Editable notifies any watchers
        // on the field first.
        activity.clearButton.setVisibility(View.GONE);
    }
}
