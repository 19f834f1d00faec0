/*
 * Forwards a click on a promotion row to a PromotionRowClickListener, passing the row's position
 * and list. Clicks that arrive within one second of the last accepted click on the same row holder
 * are ignored.
 */
package app.ui2;

import android.os.SystemClock;
import android.view.View;

import app.util.DebouncedViewClickListener;
import app.listeners.PromotionRowClickListener;

import java.util.ArrayList;

public final class ThrottledClickListener extends DebouncedViewClickListener {
    public final PromotionsAdapter.PromotionViewHolder holder;
    public final PromotionRowClickListener listener;
    public final ArrayList items;
    public final int position;

    public ThrottledClickListener(PromotionsAdapter.PromotionViewHolder promotionViewHolder, PromotionRowClickListener beatSelectionListener,
                                  ArrayList tripRecords, int i) {
        super();
        this.holder = promotionViewHolder;
        this.listener = beatSelectionListener;
        this.items = tripRecords;
        this.position = i;
    }

    @Override
    public final void handleClick(View view) {
        long currentTime = SystemClock.elapsedRealtime();
        // lastClickTime lives on the holder, so the one-second window is per row view and also
        // spans listeners replaced by rebinding. For example, clicks at 0 ms and 600 ms: the
        // second is dropped.
        if (currentTime - holder.lastClickTime < 1000L) {
            return;
        }
        this.holder.lastClickTime = SystemClock.elapsedRealtime();
        this.listener.onItemClick(this.position, this.items);
    }
}
