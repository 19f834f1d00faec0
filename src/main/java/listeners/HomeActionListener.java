package listeners;

import app.model2.ItemViewHolder;

/**
 * The host of CustomerHomeFragment: told when a block has loaded and what it shows, so that it
 * can show or hide the block.
 */
public interface HomeActionListener {

    /** The block described by item has loaded. */
    void onBlockLoaded(ItemViewHolder item);
}
