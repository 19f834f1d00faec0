/*
 * Passes a debounced click on to a DocumentActionListener with the row position fixed when this
 * object was built; no other row data travels with it.
 */
package app.ui2;

import android.view.View;

import app.util.DebouncedViewClickListener;
import app.callbacks.DocumentActionListener;

public final class RouteTransactionRowClickListener extends DebouncedViewClickListener  {

    public final DocumentActionListener listener;
    public final int position;

    public RouteTransactionRowClickListener(DocumentActionListener listener, int position) {

        this.listener = listener;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
         listener.onItemClick(position);
    }
}
