/*
 * Supplies the promotion screen's tab pages, as many as the count given at construction. Page 0 is
 * always the eligible list. A later page is the ineligible list only when its position equals
 * PromotionSelectionActivityV1.selectedTab, and otherwise it is eligible as well.
 */
package app.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;
import com.evdenor.xnappsalesng.khz.R;

public final class PromotionPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public final Context context;
    public final int count;

    public PromotionPagerAdapter(FragmentManager fragmentManager, Context context, int count) {
        super(fragmentManager, 0);
        this.context = context;
        this.count = count;
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return (position == 0 || position != PromotionSelectionActivityV1.selectedTab) ? this.context.getResources().getString(R.string.TitleText_Eligible) : this.context.getResources().getString(R.string.TitleText_InEligible);
    }

    @Override
    public final Fragment getItem(int position) {
        // With selectedTab 1, page 0 gets type 0 and page 1 gets type 1; if selectedTab is 0,
        // every page gets type 0.
        return position == 0 ? PromotionTabFragment.newInstance(0) : position == PromotionSelectionActivityV1.selectedTab ? PromotionTabFragment.newInstance(1) : PromotionTabFragment.newInstance(0);
    }
}
