/*
 * Turns a plain click on the bound view into a long click on the holder's row view, so both
 * gestures reach the row's long-click handling.
 */
package app.ui2;

import android.view.View;

public final class LongClickForwarder implements View.OnClickListener {
    public final OrderHomeDefaultAdapter.ItemViewHolder holder;

    public LongClickForwarder(OrderHomeDefaultAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        holder.itemView.performLongClick();
    }
}
