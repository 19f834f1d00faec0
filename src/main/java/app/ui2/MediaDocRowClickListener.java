package app.ui2;

import android.view.View;

import app.callbacks.DocumentActionListener;
import app.util.DebouncedViewClickListener;

/**
 * Reports only the bound position to the DocumentActionListener. The position is fixed at
 * creation, so each bind needs a new listener.
 */
public final class MediaDocRowClickListener
    extends DebouncedViewClickListener {
    public final DocumentActionListener callback;
    public final int position;

    public MediaDocRowClickListener(DocumentActionListener callback1, int position1) {
        super();
        callback = callback1;
        position = position1;
    }

    @Override
    public void handleClick(View v) {
        callback.onItemClick(position);
    }
}
