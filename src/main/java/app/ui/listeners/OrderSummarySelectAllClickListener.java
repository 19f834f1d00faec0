/*
 * Toggles every eligible order summary row between selected and unselected, using the label's
 * current text to decide which. Deselecting clears locked on sequence-0 rows; selecting sets it on
 * sequence-0 rows with step above 0. It then counts the locked rows, resets the label if none are
 * locked, and rebuilds the adapter from syncState.orderLines.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Toast;

import app.logging.AppLogger;
import app.model2.TransactionItem;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class OrderSummarySelectAllClickListener implements View.OnClickListener {
    private final OrderSummaryActivity activity;
    public OrderSummarySelectAllClickListener(OrderSummaryActivity activity){
        this.activity=activity;
    }
    @Override
    public void onClick(View v) {
        try {
            // The label's text, compared case-insensitively with the resource strings, decides the
            // action. A label matching neither string changes no rows.
            if (activity.selectAllLabel.getText().toString().equalsIgnoreCase(activity.getString(R.string.LblText_deSelectAll))){
                Toast.makeText(activity,activity.getResources().getString(R.string.Txt_Deleting_item_cart),Toast.LENGTH_LONG).show();
                AppLogger.trace("btnSelectAll - Deleting all item from the cart", "OrderSummaryActivity",2,"NAV", false);
                activity.selectAllIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.deselect));
                for (int i = 0; i < activity.orderSummaryAdapter.items.size(); i++)
                    if (activity.orderSummaryAdapter.items.get(i).sequence == 0)
                        activity.orderSummaryAdapter.items.get(i).locked = false;

                activity.selectAllLabel.setText(activity.getString(R.string.LblText_SelectAll));
            }
            else
            if (activity.selectAllLabel.getText().toString().equalsIgnoreCase(activity.getString(R.string.LblText_SelectAll))){
                Toast.makeText(activity,activity.getResources().getString(R.string.Txt_Adding_Item_to_Cart),Toast.LENGTH_LONG).show();
                AppLogger.trace("btnSelectAll - Adding all item to the cart.", "OrderSummaryActivity",2,"NAV", false);
                activity.selectAllIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.select_all));
                // Rows with step 0 are skipped, matching the single-tap rule that such rows cannot
                // be toggled.
                for (int i = 0; i < activity.orderSummaryAdapter.items.size(); i++)
                    if (activity.orderSummaryAdapter.items.get(i).sequence == 0 && activity.orderSummaryAdapter.items.get(i).step > 0)
                        activity.orderSummaryAdapter.items.get(i).locked = true;

                activity.selectAllLabel.setText(activity.getString(R.string.LblText_deSelectAll));
            }
            // reset the select-all label when no item is selected
            int selectedCount = 0;
            for (TransactionItem record : activity.orderSummaryAdapter.items)
                if (record.locked)
                    selectedCount++;
            // For example, if no sequence-0 row has a step above 0, selecting all locks nothing,
            // and the label just set to "deselect all" goes back to "select all".
            if (selectedCount == 0)
                activity.selectAllLabel.setText(activity.getString(R.string.LblText_SelectAll));

            // The adapter is rebuilt from syncState.orderLines, so the flags set above show only
            // if its items are those same objects.
            activity.orderSummaryAdapter.updateList(activity.syncState.orderLines,activity.isEditable);

        } catch (Exception e) {
            AppLogger.logException("imgcheckBoxAll onClick",e,"OrderSummaryActivity",true);
        }
    }
}
