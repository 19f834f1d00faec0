/*
 * Supplies the tabs of the achievement details screen. It gives a tab count fixed by the caller, a
 * title for each tab position and a new fragment for each position. Both getPageTitle and getItem
 * compare the position against tab-index constants on QPSAchievementDetailsActivity, so those
 * constants and pageCount have to agree. As a FragmentStatePagerAdapter, it may destroy fragments
 * of pages out of view and later rebuild them through getItem.
 */
package app.ui2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evdenor.xnappsalesng.activities.QPSAchievementDetailsActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.fragments.PromotionAssignmentFragment;
import app.fragments.PromotionDetailsFragment;
import app.fragments.PromotionListFragment2;
import app.fragments.QualificationFragment;

public final class AchievementPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
    public final Context context;
    /**
     * Value returned by getCount; the pager only asks for titles and fragments at positions below
     * it.
     */
    public final int pageCount;

    public AchievementPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older behaviour, in which pages are told about
        // visibility through setUserVisibleHint rather than through lifecycle limits.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence previous;
        // The constants are checked in a fixed order: promoListTab, qualificationTab,
        // categoryQualificationTab, uomTab, assignmentTab, then extraTab. The first match wins, so
        // if two constants were equal the earlier title is used. A position matching none of them
        // falls back to the Range label, the same title as promoListTab.
        previous =
                position == QPSAchievementDetailsActivity.promoListTab ?
                        context.getResources().getString(R.string.LblText_Range) :
                        position == QPSAchievementDetailsActivity.qualificationTab ?
                                context.getResources().getString(R.string.LblText_Qualification) :
                                position == QPSAchievementDetailsActivity.categoryQualificationTab ?
                                        context.getResources().getString(R.string.LblText_Assignment) :
                                        position == QPSAchievementDetailsActivity.uomTab ?
                                                context.getResources().getString(R.string.LblText_Quota) :
                                                position == QPSAchievementDetailsActivity.assignmentTab ?
                                                        context.getResources().getString(R.string.LblText_Cust_Quota) :
                                                        position == QPSAchievementDetailsActivity.extraTab ?
                                                                context.getResources().getString(R.string.LblText_Location_Quota) :
                                                                context.getResources().getString(R.string.LblText_Range);
        return previous;
    }

    @Override
    public Fragment getItem(int position) {
        // Only promoListTab, qualificationTab, categoryQualificationTab and uomTab get their own
        // fragment type. Every other position gets PromotionListFragment2. Each call creates a new
        // fragment.
        Fragment item;
        item =
                position == QPSAchievementDetailsActivity.promoListTab ?
                        new PromotionListFragment2() :
                        position == QPSAchievementDetailsActivity.qualificationTab ?
                                new QualificationFragment() :
                                position == QPSAchievementDetailsActivity.categoryQualificationTab ?
                                        new PromotionAssignmentFragment() :
                                        position == QPSAchievementDetailsActivity.uomTab ?
                                                new PromotionDetailsFragment() :
                                                new PromotionListFragment2();
        return item;
    }
}
