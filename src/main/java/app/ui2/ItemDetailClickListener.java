/*
 * On each handleClick, passes the holder it was built with to that holder's own
 * onItemClickedFromSummary, so the holder handles the click with itself as the argument.
 */
package app.ui2;

import android.view.View;

import app.util.DebouncedViewClickListener;

public final class ItemDetailClickListener extends DebouncedViewClickListener {

    public final OrderHomeDefaultAdapter.ItemViewHolder holder;

    public ItemDetailClickListener(OrderHomeDefaultAdapter.ItemViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void handleClick(View v) {
        holder.onItemClickedFromSummary(holder);
    }
}
