/*
 * Supplies the dashboard tabs to a ViewPager. The page count is fixed when the adapter is built.
 * Each position is matched against tab indexes held in EmbeddedDashboardFragment to pick its
 * fragment and title, and position 0 is always the volume tab.
 */
package app.ui2;

import androidx.fragment.app.FragmentManager;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.fragments.EmbeddedDashboardFragment;
import app.fragments.OutletsBuyingFragment;
import app.fragments.ProductiveCallsFragment;
import app.fragments.ValueFragment;
import app.fragments.VolumeFragment;

import com.evdenor.xnappsalesng.khz.R;

public final class VolumeTabPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public final Context context;
    public int count;

    public VolumeTabPagerAdapter(FragmentManager fragmentManager, Context context, int i) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.count = 0;
        this.context = context;
        this.count = i;
    }

    @Override
    public final int getCount() {
        return count;
    }

    // POSITION_NONE, so pages are rebuilt whenever the data set changes
    @Override
    public final int getItemPosition(Object obj) {
        return -2;
    }

    @Override
    public final CharSequence getPageTitle(int i) {
        // The volume title is the fallback for any position that matches none of the tab indexes.
        CharSequence charSequence = context.getResources().getString(R.string.TitleText_Volume);
        if (i == 0) {
            return  context.getResources().getString(R.string.TitleText_Volume);
        } else if (i == EmbeddedDashboardFragment.secondTabIndex) {
            return  context.getResources().getString(R.string.LblText_PromoScrValue);
        } else if (i == EmbeddedDashboardFragment.thirdTabIndex) {
            return  context.getResources().getString(R.string.TitleText_Outlets_buying);
        } else if (i == EmbeddedDashboardFragment.fourthTabIndex) {
            return  context.getResources().getString(R.string.TitleText_Productive_calls);
        }
        return charSequence;
    }

    @Override
    public final Fragment getItem(int i) {
        // Uses the same mapping as getPageTitle; an unmatched position gets a new VolumeFragment.
        if (i == 0) {
            return new VolumeFragment();
        } else if (i == EmbeddedDashboardFragment.secondTabIndex) {
            return new ValueFragment();
        } else if (i == EmbeddedDashboardFragment.thirdTabIndex) {
            return new OutletsBuyingFragment();
        } else if (i == EmbeddedDashboardFragment.fourthTabIndex) {
            return new ProductiveCallsFragment();
        }
        return new VolumeFragment();
    }
}
