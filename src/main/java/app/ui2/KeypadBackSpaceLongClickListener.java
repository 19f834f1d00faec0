/*
 * Handles a long press on the keypad backspace of an order item row. It opens the clear-quantity
 * confirmation dialog for that item and, only on confirm, empties the input field of every unit on
 * the row.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import app.callbacks.Callback;
import app.logging.AppLogger;
import app.model2.ItemUnit;
import app.util.CommonUtils;

public final class KeypadBackSpaceLongClickListener implements View.OnLongClickListener {

    public final OrderHomeDefaultAdapter adapter;
    public final OrderHomeDefaultAdapter.ItemViewHolder item;

    public KeypadBackSpaceLongClickListener(OrderHomeDefaultAdapter orderHomeDefaultAdapter, OrderHomeDefaultAdapter.ItemViewHolder viewHolder) {
        this.adapter = orderHomeDefaultAdapter;
        this.item = viewHolder;
    }

    @Override
    public final boolean onLongClick(View view) {
        OrderHomeDefaultAdapter.ItemViewHolder itemViewHolder = item;
        AppLogger.trace("onClick btnKeyPadBackSpace ", "OrderHomeDefaultAdapter", 2, "TRACE", false);
        CommonUtils.showClearQtyDialog(adapter.context, itemViewHolder.itemNumber, 0, new Callback() {
            @Override
            public final void onConfirm() {
                // Units that have no input field are skipped.
                for (ItemUnit routeWaypoint : item.units) {
                    TextView textView = routeWaypoint.inputField;
                    if (textView != null) {
                        textView.setText("");
                    }
                }
            }
        });
        // Returning true consumes the long press, so no normal click follows it.
        return true;
    }
}
