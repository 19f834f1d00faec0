package app.ui.listeners;

import com.google.android.material.tabs.TabLayout;
import com.evdenor.xnappsalesng.activities.CustomerPromotionListActivity;

/**
 * Only onTabSelected acts: it sets the promotion list's view pager to the tab's position. The other callbacks are empty.
 */
public final class CustomerPromotionTabListener implements TabLayout.OnTabSelectedListener {
    public final CustomerPromotionListActivity promotionActivity;

    public CustomerPromotionTabListener(CustomerPromotionListActivity activity) {
        this.promotionActivity = activity;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        promotionActivity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {

    }
}
