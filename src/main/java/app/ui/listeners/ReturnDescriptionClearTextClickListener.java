/*
 * Empties the return description search field and hides the clear button.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.ReturnDescriptionActivity;

public final class ReturnDescriptionClearTextClickListener implements View.OnClickListener {
    private final ReturnDescriptionActivity activity;
    public ReturnDescriptionClearTextClickListener(ReturnDescriptionActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        AppLogger.trace("Clear text button click ", "StockTakeScreenActivity",2,"TRACE", false);
        activity.searchEditText.getText().clear();
        // The button is hidden because, once the field is empty, there is nothing left to clear.
        activity.clearTextButton.setVisibility(View.GONE);
    }
}
