/*
 * Forwards a handled click to the DocumentActionListener as onItemClick with the position fixed at
 * construction. Because the position is captured then, the listener must be rebuilt whenever rows
 * move.
 */
package app.ui2;

import android.view.View;

import app.callbacks.DocumentActionListener;
import app.util.DebouncedViewClickListener;

public final class ItemPositionClickListener extends DebouncedViewClickListener {

    public final DocumentActionListener listener;
    public final int position;

    public ItemPositionClickListener(DocumentActionListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        listener.onItemClick(position);
    }
}
