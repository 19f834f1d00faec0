/*
 * Carries a list position fixed at construction and, when the DebouncedViewClickListener base
 * class's handleClick hook runs, reports that position to the DocumentActionListener's
 * onItemClick.
 */
package app.fragments;

import android.view.View;

import app.callbacks.DocumentActionListener;
import app.util.DebouncedViewClickListener;

public final class PositionClickListener extends DebouncedViewClickListener
{

    public final DocumentActionListener listener;
    public final int position;

    public PositionClickListener(DocumentActionListener listener, int pos)
    {
        super();
        this.listener = listener;
        this.position = pos;
    }

    @Override
    public final void handleClick(View v)
    {
        listener.onItemClick(position);
    }
}
