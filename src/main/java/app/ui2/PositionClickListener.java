/*
 * Passes the position fixed at construction to the DocumentActionListener when handleClick runs.
 * The clicked view is ignored, and any other click behaviour comes from
 * DebouncedViewClickListener.
 */
package app.ui2;

import android.view.View;

import app.callbacks.DocumentActionListener;
import app.util.DebouncedViewClickListener;

public final class PositionClickListener extends DebouncedViewClickListener {

    public final DocumentActionListener callback;
    public final int position;

    public PositionClickListener(DocumentActionListener listener, int position) {
        callback = listener;
        this.position = position;
    }

    @Override
    public void handleClick(View view) {
        callback.onItemClick(position);
    }
}
