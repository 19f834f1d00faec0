package app.ui2;

import android.view.View;

import app.listeners.ItemSelectionListener;

import java.util.ArrayList;

/**
 * Reports the row position fixed when the listener was made, along with the whole list, so the
 * callback indexes the list itself.
 */
public final class ItemClickListener implements View.OnClickListener {

    public final ItemSelectionListener listener;
    public final ArrayList items;
    public final int position;

    public ItemClickListener(ItemSelectionListener listener, ArrayList items, int position) {
        this.listener = listener;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        listener.onItemSelected(this.position, this.items);
    }
}
