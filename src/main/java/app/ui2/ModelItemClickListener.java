package app.ui2;

import android.view.View;

import java.util.ArrayList;

import listeners.OrderActionListener;
import app.util.DebouncedViewClickListener;

/**
 * On click, passes the index and list fixed at construction to the order listener. Clicks arrive
 * through the onClick of DebouncedViewClickListener.
 */
public final class ModelItemClickListener extends DebouncedViewClickListener {

    //	LISTENERS
    public final OrderActionListener listener;

    //	FIELDS
    public final ArrayList items;
    public final int index;

//		CONSTRUCTOR

    public ModelItemClickListener(final OrderActionListener listener, final ArrayList list, final int index) {
        super();
        this.listener = listener;
        this.items = list;
        this.index = index;
    }

    @Override
    public void handleClick(View v) {
        listener.onOrderItemClick(index, items);
    }
}
