/*
 * Handles a tap on a return or damage item row by passing the row's holder, the first unit row and
 * its input field, and the position captured at bind time to the adapter's performOnclick.
 */
package app.ui2;

import android.view.View;

import app.logging.AppLogger;

public final class ReturnDamageClickListener implements View.OnClickListener {
    
    public final ReturnDamageItemAdapter adapter;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder item;
    public final int position;

    public ReturnDamageClickListener(ReturnDamageItemAdapter adapter,ReturnDamageItemAdapter.ReturnDamageViewHolder item,int position) {
        this.adapter = adapter;
        this.item = item;
        this.position =position;
    }

    @Override
    public final void onClick(View view) {
    	final ReturnDamageItemAdapter.ReturnDamageViewHolder viewHolder = item;
        AppLogger.trace("onClick ", "ReturnDamageAdapter", 2, "TRACE", false);
        try {
        	// Always uses unitRows index 0; an empty unitRows list throws
        	// IndexOutOfBoundsException, which is caught and logged, so the tap does nothing.
        	adapter.performOnclick(viewHolder, viewHolder.unitRows.get(0).inputField, viewHolder.unitRows.get(0),position);
        } catch (Exception e) {
            AppLogger.logException("onClick ", e, "ReturnDamageAdapter", true);
        }
    }
}
