/*
 * A tap, handled through DebouncedViewClickListener's handleClick, reports only the row position
 * fixed at construction to the callback's onItemClick. The tapped view is not passed on.
 */
package app.ui2;

import android.view.View;

import app.callbacks.DocumentActionListener;
import app.util.DebouncedViewClickListener;

public final class MediaDocRowClickListener
    extends DebouncedViewClickListener {
    public final DocumentActionListener callback;
    public final int position;

    public MediaDocRowClickListener(DocumentActionListener callback, int position) {
        super();
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void handleClick(View v) {
        callback.onItemClick(position);
    }
}
