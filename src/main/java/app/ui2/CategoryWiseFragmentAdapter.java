/*
 * Supplies the pages of a tabbed pager that shows the same pie-slice list as a monthly or a yearly
 * chart. The tab count and the PieSlice list come from the constructor. getItem and getPageTitle
 * test positions in the same order, so titles and pages stay paired: position 0 is monthly, the
 * position held in EmbeddedDashboardFragment.categoryGraphTab is yearly, and any other position
 * falls back to monthly. Returning POSITION_NONE makes the pager rebuild every page whenever the
 * adapter is notified of a change.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evdenor.xnappsalesng.khz.R;

import app.fragments.CategoryWiseMonthlyPieGraph;
import app.fragments.CategoryWiseYearlyPieGraph;
import app.fragments.EmbeddedDashboardFragment;
import app.logging.AppLogger;
import app.model2.PieSlice;

import java.util.ArrayList;

// Monthly Yearly adapter
public final class CategoryWiseFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Shared by every page that is built; the yearly page receives it in its arguments under the
     * key PieCharData.
     */
    public ArrayList<PieSlice> items;
    public int count = 0;
    public Context context;

    public CategoryWiseFragmentAdapter(FragmentManager fragmentManager, Context context,
                                       int noOfTabs, ArrayList<PieSlice> items) {
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        try {
            this.context = context;
            this.count = noOfTabs;
            this.items = items;
        } catch (Exception e) {
            AppLogger.logException("CategoryWiseFragmentAdapter", e,
                    "CategoryWiseFragmentAdapter", true);
        }
    }

    @Override
    public final int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    @Override
    public final CharSequence getPageTitle(int position) {
        CharSequence tabTitle;
        // Position 0 is tested first, so if categoryGraphTab were also 0 the monthly title would
        // win, which matches getItem.
        if (position == 0){
            tabTitle = context.getResources().getString(R.string.Lbl_monthly_chart);
        } else if (position == EmbeddedDashboardFragment.categoryGraphTab){
            tabTitle = context.getResources().getString(R.string.Lbl_yearlyChart);
        } else{
            tabTitle = context.getResources().getString(R.string.Lbl_monthly_chart);
        }
        return tabTitle;
    }

    @Override
    public final Fragment getItem(int position) {
        if (position == 0) {
            return CategoryWiseMonthlyPieGraph.newInstance(items);
        } else if (position == EmbeddedDashboardFragment.categoryGraphTab) {
            // If building the yearly page throws, the error is logged and whatever was built so
            // far is returned, possibly null.
            Fragment yearlyPieGraph = null;
            try {
                yearlyPieGraph = new CategoryWiseYearlyPieGraph();

                Bundle args = new Bundle();
                args.putParcelableArrayList("PieCharData", items);

                yearlyPieGraph.setArguments(args);
            } catch (Exception e) {
                AppLogger.logException("CategoryWiseYearlyPieGraph", e,
                        "CategoryWiseYearlyPieGraph", true);
            }
            return yearlyPieGraph;
        } else {
            return CategoryWiseMonthlyPieGraph.newInstance(items);
        }
    }

    @Override
    public final int getCount() {
        return count;
    }

}
