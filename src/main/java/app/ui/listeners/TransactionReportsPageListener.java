/*
 * Hides the report toolbar icons on every page except TransactionReportsActivity.firstTabIndex.
 */
package app.ui.listeners;

import androidx.viewpager.widget.ViewPager;

import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;

public final class TransactionReportsPageListener implements ViewPager.OnPageChangeListener {
    private final TransactionReportsActivity activity;

    public TransactionReportsPageListener(TransactionReportsActivity activity){
        this.activity=activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // The icons are shown only when the selected page equals firstTabIndex; any other page
        // hides them.
        activity.setToolbarIconsHidden(position != TransactionReportsActivity.firstTabIndex);
    }
}
