/*
 * Supplies a fixed number of TopSalesChartFragment pages, each told its page index and whether it
 * is the SKU or the outlet variant through its arguments bundle. Page titles depend on position
 * and on EmbeddedDashboardFragment.skuTab. getItemPosition returns POSITION_NONE, so after
 * notifyDataSetChanged every existing page is treated as gone and rebuilt through getItem.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evdenor.xnappsalesng.khz.R;

import app.fragments.EmbeddedDashboardFragment;
import app.fragments.TopSalesChartFragment;
import app.logging.AppLogger;

/**
 * ViewPager adapter for top SKUs / top outlets, MTD and YTD
 */

public final class TopSkuPagerAdapter extends FragmentStatePagerAdapter {

    public Context context;
    public int pageCount = 0;
    public boolean fromSku;
    
//        CONSTRUCTOR

    public TopSkuPagerAdapter(final FragmentManager fm, final Context context, final int count, final boolean sku) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older behavior of calling setUserVisibleHint on
        // fragments as the visible page changes.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        try {
            this.context = context;
            this.pageCount = count;
            this.fromSku = sku;
        } catch (Exception e) {
            AppLogger.logException("TopSKUFragmentAdapter", e, "CustomerSelectionFragmentAdapter", true);
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        int UTCUser = EmbeddedDashboardFragment.secondTabIndex;
        // Position 0 is always MTD, because it is checked before skuTab. The position equal to
        // skuTab is YTD, and any other position is MTD. With skuTab 1 and two pages, the titles
        // are MTD then YTD.
        if (position == 0) {
            return fromSku ? context.getResources().getString(R.string.title_activity_top_sku_MTD) : context.getResources().getString(R.string.title_activity_top_outlet_MTD);
        } else if (position == EmbeddedDashboardFragment.skuTab) {
            return fromSku ? context.getResources().getString(R.string.title_activity_top_sku_YTD) : context.getResources().getString(R.string.title_activity_top_outlet_YTD);
        } else {
            return fromSku ? context.getResources().getString(R.string.title_activity_top_sku_MTD) : context.getResources().getString(R.string.title_activity_top_outlet_MTD);
        }
    }

    @Override
    public Fragment getItem(final int pos) {
        final Fragment fragment = new TopSalesChartFragment();
        final Bundle args = new Bundle();
        // to track the currently populated page
        args.putInt("CURRENT_PAGE", pos);
        // Each new fragment gets its position under CURRENT_PAGE and the SKU or outlet choice
        // under IS_FROM_SKU.
        args.putBoolean("IS_FROM_SKU", fromSku);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count is the value given at construction and is not changed here.
        return pageCount;
    }
}
