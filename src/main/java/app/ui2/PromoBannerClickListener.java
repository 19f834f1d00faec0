/*
 * Opens a promotion details dialog when a promotion banner is tapped, after the base class's
 * debounce. It reads the banner at the captured position and passes its code, name, status,
 * detail, note and number (as a string) to the dialog factory. The dialog is shown on the support
 * fragment manager of the adapter's context, which must be a CustomerPromotionListActivity.
 */
package app.ui2;

import androidx.fragment.app.FragmentManager;
import android.view.View;

import app.dialogs.CouponDetailsFragment;
import app.logging.AppLogger;
import app.model2.BannerItem;
import app.util.DebouncedViewClickListener;

import com.evdenor.xnappsalesng.activities.CustomerPromotionListActivity;

import java.util.ArrayList;

public final class PromoBannerClickListener extends DebouncedViewClickListener {

    public final CouponAdapter.CouponViewHolder holder;
    public final ArrayList items;
    public final int position;

    public PromoBannerClickListener(CouponAdapter.CouponViewHolder holder, ArrayList items, int position) {
        this.holder = holder;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        int position = this.position;
        ArrayList items = this.items;
        FragmentManager fm;
        try {
            // A context of any other type throws ClassCastException, which the catch logs, so no
            // dialog appears.
            fm = ((CustomerPromotionListActivity) holder.adapter.context).getSupportFragmentManager();
            // Each argument is read from the same list entry, so the list must not change between
            // the click and this call.
            CouponDetailsFragment.newPromoInstance(
                    ((BannerItem) items.get(position)).promoCode,
                    ((BannerItem) items.get(position)).promoName,
                    ((BannerItem) items.get(position)).promoStatus,
                    ((BannerItem) items.get(position)).promoDetail,
                    ((BannerItem) items.get(position)).promoNote,
                    String.valueOf(((BannerItem) items.get(position)).promoNumber))
                    .show(fm, "fragment_coupon_details");
            ((BannerItem) items.get(position)).getClass();
            String couponNum = "0";
            // The logged coupon number is the fixed "0" set above, not a value read from the
            // banner.
            AppLogger.trace("COUPON banner clicked with coupon Num: " + couponNum, "CouponFragment", 2, "NAV", false);
        } catch (Exception e) {
            AppLogger.logException("onCustomViewClick", e, "CouponFragment", true);
        }
    }
}
