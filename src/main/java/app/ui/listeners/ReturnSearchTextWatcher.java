/*
 * Searches return products as the user types, filling the activity's short-description adapter
 * with a new cursor. Only afterTextChanged does anything. It cleans the text, stores it on the
 * activity and on the adapter, and swaps in the cursor returned by DbCommon.searchProducts. The
 * other two TextWatcher callbacks are empty.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evdenor.xnappsalesng.activities.ReturnDescriptionActivity;

import app.db2.DbCommon;
import app.ui2.ReturnDamageAdapter;
import app.logging.AppLogger;

public final class ReturnSearchTextWatcher implements TextWatcher {

    public final ReturnDescriptionActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public ReturnSearchTextWatcher(ReturnDescriptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        ReturnDescriptionActivity activity = this.activity;
        try {

            AppLogger.trace("Return Damage Search:" + s.toString(), "ReturnDamageActivity", 2,
                    "TRACE", false);

            // The second test matches empty text and the first matches any other text, so this
            // block runs for every change. An empty box searches with an empty description.
            if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
                activity.clearTextButton.setVisibility(View.VISIBLE);
                // Line breaks are removed and each single quote is doubled. For example, it's
                // becomes it''s before it is stored and searched.
                activity.shortDescription = s.toString().replace("\n", "");
                activity.shortDescription = activity.shortDescription.replace("'", "''");
                AppLogger.info("return Searched Product : " + activity.shortDescription, "OrderHomeActivity");

                //pass along the description to select data from db
                ReturnDamageAdapter adapter = activity.shortDescriptionAdapter;
                adapter.selectedDescription = activity.shortDescription;
                try {
                    // changeCursor swaps the adapter's data for the search result. The inner catch
                    // logs a failed query so the watcher keeps running.
                    adapter.changeCursor(DbCommon.searchProducts(adapter.selectedDescription));
                } catch (Exception ex) {
                    AppLogger.logException("refreshViews", ex, "OrderHomeFragment", true);
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("afterTextChanged", ex, "StockTakeActivity", true);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
