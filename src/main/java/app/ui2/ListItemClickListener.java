/*
 * Passes a row tap on to an ItemCheckListener as onItemChecked, with the row position and the list
 * that row belongs to, both fixed when the listener is created.
 */
package app.ui2;

import android.view.View;

import listeners.ItemCheckListener;
import app.util.DebouncedViewClickListener;

import java.util.ArrayList;

public final class ListItemClickListener extends DebouncedViewClickListener {
    public final ItemCheckListener listener;
    public final ArrayList items;
    public final int position;

    public ListItemClickListener(ItemCheckListener listener, ArrayList items, int position) {
        this.listener = listener;
        this.items = items;
        this.position = position;
    }

    @Override
    public void handleClick(View v) {
        listener.onItemChecked(position, items);
    }
}
