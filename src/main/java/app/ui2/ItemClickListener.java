package app.ui2;

import android.database.Cursor;
import android.view.View;

import app.listeners.ItemSelectionListener;
import listeners.CollectionListener;

import java.util.ArrayList;

/**
 * Reports the row position fixed when the listener was made, along with the whole list, so the
 * callback indexes the list itself.
 * Made with a cursor, it forwards a row tap with the position and cursor captured at bind. The
 * cursor is the same object, not a copy of the row's values.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final ItemSelectionListener listener;
    public final ArrayList items;
    public final int position;
    private final Cursor cursor;
    private final CollectionListener collectionListener;

    public ItemClickListener(ItemSelectionListener listener, ArrayList items, int position) {
        this.listener = listener;
        this.items = items;
        this.position = position;
        this.cursor = null;
        this.collectionListener = null;
    }

    public ItemClickListener(CollectionListener listener, Cursor cursor, int position) {
        this.collectionListener = listener;
        this.cursor = cursor;
        this.position = position;
        this.listener = null;
        this.items = null;
    }

    @Override
    public final void onClick(View view) {
        if (collectionListener != null) {
            collectionListener.onItemClick(position, cursor);
            return;
        }
        listener.onItemSelected(this.position, this.items);
    }
}
