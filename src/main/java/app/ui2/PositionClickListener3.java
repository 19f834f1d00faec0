package app.ui2;

import android.view.View;

import app.util.DebouncedViewClickListener;
import app.callbacks.DocumentActionListener;

/**
 * Forwards a debounced click with the position fixed at construction, not the holder's current
 * position.
 */
public final class PositionClickListener3 extends DebouncedViewClickListener  {

    public final DocumentActionListener listener;
    public final int position;

    public PositionClickListener3(DocumentActionListener listener, int position) {

        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
         listener.onItemClick(position);
    }
}
