/*
 * Passes a long press on an asset row to the adapter's item long-click listener with the captured
 * position, and returns true so the press counts as consumed.
 */
package app.ui2;

import android.view.View;

public final class PositionLongClickListener implements View.OnLongClickListener {

    public final AssetTrackingAdapter.AssetViewHolder holder;
    public final int position;

    public PositionLongClickListener(AssetTrackingAdapter.AssetViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View v) {
        this.holder.adapter.itemLongClickListener.onItemLongClick(this.position);
        return true;
    }
}
