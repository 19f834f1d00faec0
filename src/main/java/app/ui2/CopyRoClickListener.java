/*
 * Copies the slash-separated quantities in the holder's roDisplayQty into the row's unit input
 * fields, one part per unit in order, and leaves the caret at the end of each field.
 */
package app.ui2;

import android.view.View;

import app.logging.AppLogger;

public final class CopyRoClickListener implements View.OnClickListener {

    public final OrderHomeDefaultAdapter.ItemViewHolder holder;

    public CopyRoClickListener(OrderHomeDefaultAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        try {
            AppLogger.trace("onClick CopyRO ", "OrderHomeDefaultAdapter", 2, "TRACE", false);
            // For "3/0/12" the three parts go to units 0, 1 and 2. Units beyond the last part keep
            // their text, and parts beyond the last unit are dropped.
            String[] items = holder.roDisplayQty.split("/");

            for (int i = 0; i < holder.units.size(); ++i) {
                if (items.length <= i) {
                    continue;
                }

                holder.units.get(i).inputField.setText(items[i]);
                holder.units.get(i).inputField.setSelection(holder.units.get(i).inputField.getText().length());
            }
        } catch (Exception ex) {
            AppLogger.logException("Button Copy Ro Click", ex, "OrderHomeDefaultAdapter", true);
        }
    }
}
