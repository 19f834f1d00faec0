/*
 * Handles taps on a product details banner pager. Every tap is logged with the owner's search
 * block rank. Only a rank of 1 leads anywhere else: it opens the customer promotion details screen
 * for the tapped banner, with quick buy turned on.
 */
package app.fragments;

import android.content.Intent;

import app.logging.AppLogger;
import app.sales.AppConfig;
import com.evdenor.xnappsalesng.activities.CustomerPromotionDetailsActivity;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;

public final class BannerClickListener implements ClickableViewPager.BannerClickCallback {
    public final ProductDetailsFragment owner;

    public BannerClickListener(ProductDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onBannerClick(int position) {
        ProductDetailsFragment self = owner;
        AppLogger.trace("banner clicked with SearchBlockType: " + self.searchBlock.rank, "ProductDetailsFragment", 2, "NAV", false);
        // position indexes owner.banners and must lie within that list, or get throws; taps when
        // the rank is anything other than 1 end after the log line.
        if (self.searchBlock.rank == 1) {
            Intent intent = new Intent(self.getActivity(), CustomerPromotionDetailsActivity.class);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", self.banners.get(position).promoPlanNumber);
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", true);
            // The quota code is attached only when AppConfig.quotaEnabled is exactly 1; any other
            // value leaves that extra out entirely.
            if (AppConfig.quotaEnabled == 1) {
                intent.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", self.banners.get(position).quotaCode);
            }
            AppLogger.trace("Promo banner clicked with plancode: " + self.banners.get(position).planCode + ", desc " + self.banners.get(position).description, "OrderHomeFragment", 2, "NAV", false);
            self.startActivity(intent);
        }
    }
}
