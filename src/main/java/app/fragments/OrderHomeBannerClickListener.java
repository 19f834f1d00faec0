/*
 * Turns a tap on an order-home banner into navigation. It reads the host fragment's
 * searchBlock.rank to learn the banner block type. For merged banners it also reads the tapped
 * item's childBlockType. It then opens either a promotion details screen for one plan or a
 * promotion list for a tag group. The tapped position indexes the fragment's bannerItems list, so
 * it must lie within that list's bounds. Opening a tag-group list also changes the shared
 * SyncState singleton.
 */
package app.fragments;

import android.content.Intent;

import com.evdenor.xnappsalesng.activities.CustomerPromotionDetailsActivity;
import com.evdenor.xnappsalesng.activities.CustomerPromotionListActivity;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;

import app.sales.AppConfig;
import app.logging.AppLogger;
import app.util.SyncState;

/**
 * Click listener for order home banner items
 */
public final class OrderHomeBannerClickListener implements ClickableViewPager.BannerClickCallback {

    public final OrderHomeFragment fragment;

    public OrderHomeBannerClickListener(OrderHomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onBannerClick(int position) {
        // The rank field of the fragment's current search block is what selects the branch below.
        AppLogger.trace("banner clicked with SearchBlockType: " + fragment.searchBlock.rank , "OrderHomeFragment", 2, "NAV", false);
        Intent i;
        // block types: 1 = promotion, 15 = promotion tag group, 16 = merged banner
        switch (fragment.searchBlock.rank) {
            // A merged banner mixes item kinds, so the target is chosen per tapped item from its
            // childBlockType. Child types other than 1 and 15 fall through and nothing opens.
            case 16:
                AppLogger.trace("Merge banner clicked with ChildBlockType: " + fragment.bannerItems.get(position).childBlockType , "OrderHomeFragment", 2, "NAV", false);
                switch (fragment.bannerItems.get(position).childBlockType) {
                    // This branch does the same as the outer case 1, applied to one item of a
                    // merged banner.
                    case 1: {
                        i = new Intent(fragment.getActivity(), CustomerPromotionDetailsActivity.class);
                        i.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", fragment.bannerItems.get(position).promoPlanNumber);
                        i.putExtra("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", true);
                        // The quota code is only attached when the global AppConfig.quotaFlag
                        // equals 1. With any other value, the details screen gets no QuotaCode
                        // extra.
                        if (AppConfig.quotaFlag == 1)
                            i.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", fragment.bannerItems.get(position).quotaCode);
                        AppLogger.trace("Promo banner clicked with plancode: " + fragment.bannerItems.get(position).planCode + ", desc " + fragment.bannerItems.get(position).description , "OrderHomeFragment", 2, "NAV", false);
                        fragment.startActivity(i);
                        break;
                    }
                    case 15: {
                        i = new Intent(fragment.getActivity(), CustomerPromotionListActivity.class);
                        // fullSync on the shared SyncState is cleared before the list screen
                        // starts. Any code reading that flag afterwards sees false.
                        SyncState.getInstance().fullSync = false;
                        i.putExtra("PROMOTAGGROUPCODE", fragment.bannerItems.get(position).searchTagCode);
                        i.putExtra("PROMOTAGGROUPDESC", fragment.bannerItems.get(position).description);
                        AppLogger.trace("PROMOTION_Tag group banner clicked with SearchTagCode: " + fragment.bannerItems.get(position).searchTagCode , "OrderHomeFragment", 2, "NAV", false);
                        fragment.startActivity(i);
                        break;
                    }
                }
                // Without this break, a merged banner would fall into case 1 and start a second
                // activity.
                break;
            // A plain promotion banner passes the plan number and asks the details screen to load
            // quick-buy.
            case 1: {
                i = new Intent(fragment.getActivity(), CustomerPromotionDetailsActivity.class);
                i.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", fragment.bannerItems.get(position).promoPlanNumber);
                i.putExtra("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", true);
                if (AppConfig.quotaFlag == 1)
                    i.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", fragment.bannerItems.get(position).quotaCode);
                AppLogger.trace("Promo banner clicked with plancode: " + fragment.bannerItems.get(position).planCode + ", desc " + fragment.bannerItems.get(position).description , "OrderHomeFragment", 2, "NAV", false);
                fragment.startActivity(i);
                break;
            }
            // Same as the merged child type 15, except that no trace line is written. Ranks other
            // than 1, 15 and 16 open nothing.
            case 15: {
                i = new Intent(fragment.getActivity(), CustomerPromotionListActivity.class);
                SyncState.getInstance().fullSync = false;
                i.putExtra("PROMOTAGGROUPCODE", fragment.bannerItems.get(position).searchTagCode);
                i.putExtra("PROMOTAGGROUPDESC", fragment.bannerItems.get(position).description);
                fragment.startActivity(i);
                break;
            }
        }
    }
}
