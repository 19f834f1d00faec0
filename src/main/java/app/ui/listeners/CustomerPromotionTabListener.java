package app.ui.listeners;

import com.google.android.material.tabs.TabLayout;
import com.evdenor.xnappsalesng.activities.CustomerPromotionListActivity;

/**
 * Only b acts: it sets the promotion list's view pager to tab.d. The other callbacks are empty.
 */
public final class CustomerPromotionTabListener implements TabLayout.d_2 {
    public final CustomerPromotionListActivity promotionActivity;

    public CustomerPromotionTabListener(CustomerPromotionListActivity activity) {
        this.promotionActivity = activity;
    }

    @Override
    public final void a() {

    }

    @Override
    public final void b(TabLayout.Tab tab) {
        promotionActivity.viewPager.setCurrentItem(tab.d);
    }

    @Override
    public final void c() {

    }
}
