package app.ui2;

import android.view.View;

import java.util.ArrayList;

import listeners.ItemCheckListener;
import app.util.DebouncedViewClickListener;

/**
 * On click, passes the index and list fixed at construction to the check listener. Clicks arrive
 * through the onClick of DebouncedViewClickListener.
 */
public final class TargetItemClickListener extends DebouncedViewClickListener {

    //	LISTENERS
    public final ItemCheckListener listener;

    //	FIELDS
    public final ArrayList items;
    public final int index;

//		CONSTRUCTOR

    public TargetItemClickListener(final ItemCheckListener listener, final ArrayList list, final int index) {
        super();
        this.listener = listener;
        this.items = list;
        this.index = index;
    }

    @Override
    public void handleClick(View v) {
        listener.onItemChecked(index, items);
    }
}
