/*
 * Reruns the hierarchy query after every completed edit. The text, stripped of newlines, is stored
 * in the activity's searchText. It is then passed with the activity's hierarchy level to the
 * database lookup, and the resulting cursor replaces the adapter's cursor.
 */
package app.ui.listeners;

import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;

import app.sales.DbOrderTransaction;
import com.evdenor.xnappsalesng.activities.OrderHierarchyListActivity;
import app.logging.AppLogger;

/**
 * Filters the hierarchy list of OrderHierarchyListActivity as the user types.
 */
public final class OrderHierarchySearchWatcher implements TextWatcher {
    private final OrderHierarchyListActivity activity;

    public OrderHierarchySearchWatcher(OrderHierarchyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // For non-null text this check always passes, because the text is either non-empty or
        // equal to "". Clearing the field therefore also reruns the query, with an empty search.
        if (editable != null
                && (editable.toString().length() > 0
                || editable.toString().equalsIgnoreCase(""))) {
            // Newlines are removed so an entered line break never reaches the query.
            activity.searchText = editable.toString().replace("\n", "");
            AppLogger.trace(
                    "Hierarchy Search:" + activity.searchText,
                    "OrderHierarchyList",
                    2,
                    "TRACE",
                    false);
            Cursor newCursor = DbOrderTransaction.getHierarchyList(
                    activity.hierarchyLevel,
                    "",
                    activity.searchText);
            activity.hierarchyAdapter.swapCursor(newCursor);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
