/*
 * Re-filters the brand hierarchy list on BrandActivity each time the search text changes, storing
 * the filter on the activity and swapping a new cursor into its adapter.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import app.sales.DbOrderTransaction;
import com.evdenor.xnappsalesng.activities.BrandActivity;
import app.logging.AppLogger;

public final class BrandSearchWatcher implements TextWatcher {
    public final BrandActivity activity;

    public BrandSearchWatcher(BrandActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (s == null) {
            return;
        }
        // Any non-null text passes this test, empty included, so clearing the box also re-queries
        // with an empty filter.
        if (s.toString().length() > 0 || s.toString().equalsIgnoreCase("")) {
            String searchText = s.toString().replace("\n", "");
            BrandActivity host = activity;
            host.lastFilter = searchText;
            // Single quotes are doubled, e.g. it's becomes it''s, and line breaks were already
            // removed above.
            host.lastFilter = searchText.replace("'", "''");
            AppLogger.info("Searched Brand : " + host.lastFilter, "Brands");
            host.adapter.changeCursor(DbOrderTransaction.getHierarchyList(host.level, host.brand.body, host.lastFilter.toString()));
        }
    }
}
