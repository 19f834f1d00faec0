/*
 * Handles the keypad OK button of an order item row: it runs the adapter's quantity validation and
 * automatic unit update for that row, then passes the click on to the hosting activity.
 */
package app.ui2;

import android.view.View;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

public final class KeypadOkClickListener implements View.OnClickListener {
    
    public final OrderHomeDefaultAdapter adapter;
    public final OrderHomeDefaultAdapter.ItemViewHolder item;
    public final BaseNavigationActivity activity;

    public KeypadOkClickListener(OrderHomeDefaultAdapter orderHomeDefaultAdapter, OrderHomeDefaultAdapter.ItemViewHolder viewHolder,BaseNavigationActivity navigationActivity) {
        this.adapter = orderHomeDefaultAdapter;
        this.item = viewHolder;
        this.activity = navigationActivity;
    }

    @Override
    public final void onClick(View view) {
        final OrderHomeDefaultAdapter orderHomeDefaultAdapter = adapter;
        final OrderHomeDefaultAdapter.ItemViewHolder itemViewHolder = item;
         
        try {
            AppLogger.trace("onClick btnKeyPadOk ", "OrderHomeDefaultAdapter", 2, "TRACE", false);
            // Validation runs before the unit update and the activity callback; an exception in
            // any step is logged and skips the steps after it.
            orderHomeDefaultAdapter.validateOrderQuantity(itemViewHolder);
            orderHomeDefaultAdapter.updateAutoUom(itemViewHolder);
            activity.btnKeyPadOk(view);
            // When the notes section is visible, the notes text is set back to a single line.
            if (itemViewHolder.notesLayout.getVisibility() == View.VISIBLE) {
            	itemViewHolder.productNotesText.setSingleLine(true);
            }
        } catch (Exception e) {
            AppLogger.logException("Button btnKeyPadOk Click", e, "OrderHomeDefaultAdapter", true);
        }
    }
}
