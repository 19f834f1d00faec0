/*
 * Pages through a fixed list of OrderHomeFragment instances, returning the list element for each
 * position rather than creating new fragments.
 */
package app.ui2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.fragments.OrderHomeFragment;

import java.util.List;

/**
 * PagerAdapter for paging through a list of OrderHomeFragment instances.
 */
public final class TabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

    public final List<OrderHomeFragment> fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, List<OrderHomeFragment> fragments) {
        // 1: only the current fragment is resumed
        super(fragmentManager, 1);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every fragment is reported as no longer present, so after notifyDataSetChanged the pager
        // drops and rebuilds each page from the list.
        return POSITION_NONE;
    }
}
