/*
 * Reacts to each completed edit of the order-home search field. It shows the clear button and
 * checks the pending item quantity; unless that check stops it, it reruns the all-products search.
 * The text is cleaned and stored in the activity, then passed to the fragment with the coverage,
 * search-code and group-code settings, and the fragment reloads. Start and end times are kept in
 * activity fields and logged as a duration.
 */
package app.ui.listeners;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import app.fragments.OrderHomeFragment;
import app.sales.DbOrderTransaction;
import com.evdenor.xnappsalesng.activities.OrderHomeActivity;
import app.logging.AppLogger;

import java.util.concurrent.TimeUnit;

/**
 * Search-field watcher on OrderHomeActivity: reloads the all-products list
 * for the typed text and logs how long that took.
 */
public final class OrderHomeSearchWatcher implements TextWatcher {
    private final OrderHomeActivity activity;

    public OrderHomeSearchWatcher(OrderHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable edt) {
        // The condition holds for any text, including an empty field, so every edit runs this
        // body.
        if (edt.toString().length() > 0 || edt.toString().equalsIgnoreCase("")) {
            activity.lastTapTime = System.currentTimeMillis();
            long lastTapSecs = TimeUnit.MILLISECONDS.toSeconds(activity.lastTapTime);
            // making the x_button visible
            activity.clearTextButton.setVisibility(View.VISIBLE);
            // checking the order quantity before searching
            if (DbOrderTransaction.checkOrderQuantity(activity, activity.itemQuantity, activity.maxOrderQty,
                    activity.minOrderQty, activity.itemDescription, activity.baseUom)) {
                return;
            }

            if (activity.placeholderView.getVisibility() == View.VISIBLE) {
                activity.placeholderView.setVisibility(View.GONE);
            }

            activity.searchText = edt.toString().replace("\n", "");
            // single quotes doubled for the SQL query
            activity.searchText = activity.searchText.replace("'", "''");

            activity.allProductContainer.setVisibility(View.VISIBLE);

            AppLogger.info("Searched Product : " + activity.searchText
                    , "OrderHomeActivity");

            OrderHomeFragment allFragment = activity.allProductFragment;
            allFragment.applyHierarchyParams(
                    activity.coverageIndicator, activity.searchText,
                    activity.selectedSearchCode, activity.selectedGroupCode);
            // The fragment's parameters must be set before this refresh, which is called with
            // null.
            activity.allProductFragment.refreshProductsForBlock(null);

            activity.pendingTimeMillis = System.currentTimeMillis();
            long pendingTimeSecs = TimeUnit.MILLISECONDS.toSeconds(activity.pendingTimeMillis);
            long diff = activity.pendingTimeMillis - activity.lastTapTime;


            AppLogger.info("Time Difference is : " + diff
                    , "OrderHomeActivity");

            // Each timestamp is truncated to seconds separately, so this value can differ from
            // diff / 1000. Example: times of 1999 ms and 2001 ms give a diff of 2 ms but a
            // difference of 1 second.
            AppLogger.info("Time Difference in seconds : " + (pendingTimeSecs - lastTapSecs)
                    , "OrderHomeActivity");
        }
    }
}
