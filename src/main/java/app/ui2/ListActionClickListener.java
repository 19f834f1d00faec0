/*
 * On a tap, hands its fixed position and the list it was built with to the callback's
 * onPromoItemClick. The list is kept by reference, so any changes made to it later are seen at
 * click time.
 */
package app.ui2;

import android.view.View;

import app.callbacks.ListActionCallback;
import app.util.DebouncedViewClickListener;

import java.util.ArrayList;

public final class ListActionClickListener
    extends DebouncedViewClickListener {
    public final ListActionCallback callback;
    public final ArrayList items;
    public final int position;

    public ListActionClickListener(ListActionCallback callback, ArrayList items, int position) {
        super();
        this.callback = callback;
        this.items = items;
        this.position = position;
    }

    @Override
    public void handleClick(View v) {
        ArrayList items = this.items;
        int position = this.position;
        callback.onPromoItemClick(position, items);
    }
}
