/*
 * Forwards a debounced click on a printer row to DocumentActionListener.onItemClick with the row's
 * position.
 */
package app.ui2;

import android.view.View;

import app.callbacks.DocumentActionListener;
import app.util.DebouncedViewClickListener;

public final class PrinterRowClickListener extends DebouncedViewClickListener {
    public final DocumentActionListener listSelector;
    /**
     * Fixed when the listener is built and never updated afterwards.
     */
    public final int position;

    public PrinterRowClickListener(DocumentActionListener listener, int i) {
        this.listSelector = listener;
        this.position = i;
    }

    @Override
    public final void handleClick(View view) {
        this.listSelector.onItemClick(this.position);
    }
}
