/*
 * Relays a debounced survey row click to the listener with only the position stored at bind time,
 * so the receiver looks up the survey itself.
 */
package app.ui2;

import android.view.View;

import app.util.DebouncedViewClickListener;
import app.callbacks.DocumentActionListener;

public final class SurveyItemClickListener extends DebouncedViewClickListener {
    public final DocumentActionListener listener;
    public final int position;
    public SurveyItemClickListener(DocumentActionListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void handleClick(View v) {
        listener.onItemClick(position);
    }
}
