/*
 * Pages through AddNewCustomerFragment instances in the order addFragment was called. The pager
 * gets back the same stored instance for a position each time it asks.
 */
package app.ui2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragments.AddNewCustomerFragment;

import java.util.ArrayList;

public final class FragmentListPagerAdapter extends FragmentPagerAdapter {

    public final ArrayList fragments;

    public FragmentListPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        fragments = new ArrayList<AddNewCustomerFragment>();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    /**
     * Fragments added after the adapter is attached appear only once notifyDataSetChanged is
     * called.
     */
    public void addFragment(AddNewCustomerFragment fragment) {
        fragments.add(fragment);
    }
}
