package app.callbacks;

import app.model2.ItemView;

/**
 * The host of IncentiveHomeFragment: told when a block of the incentive dashboard has loaded.
 */
public interface IncentiveDashboardCallback {

    /** The block has loaded. */
    void onBlockComplete(ItemView block);
}
