/*
 * Sets or clears the locked flag on every item in the shared AppState.returnProductList, then
 * refreshes the product list through the activity's presenter. The select-all label's current text
 * is the toggle state. "Deselect all" unlocks every item, relabels to "select all" and shows the
 * deselect icon. "Select all" does the reverse. Because the list is static, the change holds for
 * every screen that reads it.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.logging.AppLogger;
import app.model2.TransactionItem;
import com.evdenor.xnappsalesng.activities.AppState;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class SelectAllClickListener implements View.OnClickListener {
    public final ReturnDamageSummaryActivity activity;

    public SelectAllClickListener(ReturnDamageSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Labels are compared to the resource strings ignoring case. If the label matches neither,
        // no item changes, but the count check and the refresh below still run.
        if (activity.selectAllView.getText().toString().equalsIgnoreCase(activity.getString(R.string.LblText_deSelectAll))) {
            Toast.makeText(activity, activity.getResources().getString(R.string.Removing_HeaderReason), Toast.LENGTH_LONG).show();
            AppLogger.trace("btnSelectAll - Removing reason from all items", "OrderSummaryActivity", 2, "NAV", false);
            activity.selectAllCheckBox.setImageDrawable(activity.getResources().getDrawable(R.drawable.deselect));
            for (int i = 0; i < AppState.returnProductList.size(); i++) {
                AppState.returnProductList.get(i).locked = false;
            }
            activity.selectAllView.setText(activity.getString(R.string.LblText_SelectAll));
        } else if (activity.selectAllView.getText().toString().equalsIgnoreCase(activity.getString(R.string.LblText_SelectAll))) {
            Toast.makeText(activity, activity.getResources().getString(R.string.Adding_HeaderReason), Toast.LENGTH_LONG).show();
            AppLogger.trace("btnSelectAll - Adding reason from all items.", "OrderSummaryActivity", 2, "NAV", false);
            activity.selectAllCheckBox.setImageDrawable(activity.getResources().getDrawable(R.drawable.select_all));
            for (int i = 0; i < AppState.returnProductList.size(); i++) {
                AppState.returnProductList.get(i).locked = true;
            }
            activity.selectAllView.setText(activity.getString(R.string.LblText_deSelectAll));
        }
        // Counts locked items after the toggle. If none are locked, the label is reset to select
        // all. For example, select all on an empty list first relabels to deselect all, then the
        // count of 0 sets it back.
        int count = 0;
        for (TransactionItem m : AppState.returnProductList) {
            if (m.locked)
                count++;
        }
        if (count == 0)
            activity.selectAllView.setText(activity.getString(R.string.LblText_SelectAll));

        activity.presenter.updateProductList(activity.reasonPanelVisible,"","",false);
    }
}
