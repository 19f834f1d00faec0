package app.ui2;

import android.view.View;

import app.logging.AppLogger;

/**
 * Copies the "/"-separated parts of the row's itemCode into its input rows, in order.
 */
public final class CopyRoClickListener implements View.OnClickListener {

    public final OrderHomeDefaultAdapter.ItemViewHolder holder;

    public CopyRoClickListener(OrderHomeDefaultAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        OrderHomeDefaultAdapter.ItemViewHolder holder2 = this.holder;

        try {
            AppLogger.trace("onClick CopyRO ", "OrderHomeDefaultAdapter", 2, "TRACE", false);
            // "A/B/C" fills the first three inputs. Extra inputs stay unchanged, and extra parts
            // are ignored. Trailing empty parts are dropped by split, so "A/B/" fills only two.
            String[] items = holder2.roDisplayQty.split("/");

            for (int index2 = 0; index2 < holder2.units.size(); ++index2) {
                if (items.length <= index2) {
                    continue;
                }

                holder2.units.get(index2).inputField.setText(items[index2]);
                // Puts the caret at the end of the copied text.
                holder2.units.get(index2).inputField.setSelection(holder2.units.get(index2).inputField.getText().length());
            }
        } catch (Exception ex) {
            AppLogger.logException("Button Copy Ro Click", ex, "OrderHomeDefaultAdapter", true);
        }
    }
}
