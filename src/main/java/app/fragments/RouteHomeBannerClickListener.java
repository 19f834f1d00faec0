/*
 * Decides what a tap on a route home banner opens, based on the tapped TransactionRecord. A record
 * with no unitOfMeasure is an image banner. Its remark must be a valid URL, which is shown
 * full-frame in an ImageViewDialogFragment along with its note; otherwise a toast appears. A
 * record with a unitOfMeasure opens CustomerPromotionDetailsActivity for its recordId, and its
 * price is added as the quota code when AppSettings.quotaMode is 1.
 */
package app.fragments;

import android.content.Intent;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.logging.AppLogger;
import app.dialogs.ImageViewDialogFragment;
import app.sales.AppSettings;
import app.sales.TransactionRecord;

import com.evdenor.xnappsalesng.activities.CustomerPromotionDetailsActivity;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Handles taps on route home banners. The position must be valid for banners, and every entry must
 * be a TransactionRecord.
 */
public final class RouteHomeBannerClickListener implements ClickableViewPager.BannerClickCallback {
    public final RouteHomeFragment owner;
    /**
     * A raw list held by reference, so later changes by the caller affect which record a position
     * maps to.
     */
    public final ArrayList banners;

    public RouteHomeBannerClickListener(RouteHomeFragment owner, ArrayList banners) {
        this.owner = owner;
        this.banners = banners;
    }

    @Override
    public final void onBannerClick(int position) {
        AppLogger.trace("banner clicked with SearchBlockType: " + owner.routeHomeDetails.rank, "RouteHomeFragment", 2, "NAV", false);
        // Both null and empty unitOfMeasure take the image path; any non-empty value, even a
        // single space, takes the promotion path.
        if (((TransactionRecord) banners.get(position)).unitOfMeasure == null || ((TransactionRecord) banners.get(position)).unitOfMeasure.isEmpty()) {
            // A null remark, an empty remark, and any remark that URLUtil.isValidUrl rejects all
            // end with the toast and nothing else opens.
            if (((TransactionRecord) banners.get(position)).remark == null || ((TransactionRecord) banners.get(position)).remark.isEmpty() || !URLUtil.isValidUrl(((TransactionRecord) banners.get(position)).remark)) {
                Toast.makeText(owner.getActivity(), owner.getResources().getString(R.string.TextMsg_For_EnlargedImagforWelcome), Toast.LENGTH_LONG).show();
                return;
            }
            // The dialog takes an array of image URLs, so the single remark is wrapped in a
            // one-element array.
            String[] imageUrls = {((TransactionRecord) banners.get(position)).remark};
            FragmentManager fragmentManager = owner.getActivity().getSupportFragmentManager();
            DialogFragment imageViewDialogFragment = ImageViewDialogFragment.newInstance(imageUrls, ((TransactionRecord) banners.get(position)).note);
            // Theme 0 keeps the default theme.
            imageViewDialogFragment.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
            imageViewDialogFragment.show(fragmentManager, "ImageViewDlg");
            return;
        }
        Intent intent = new Intent(owner.getActivity(), CustomerPromotionDetailsActivity.class);
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", ((TransactionRecord) banners.get(position)).recordId);
        // The promotion screen is always opened with quick-buy loading off.
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", false);
        if (AppSettings.quotaMode == 1) {
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", ((TransactionRecord) banners.get(position)).price);
        }
        StringBuilder sb = new StringBuilder("Promo banner clicked with plancode: ");
        sb.append(((TransactionRecord) banners.get(position)).productCode);
        sb.append(", desc ");
        sb.append(((TransactionRecord) banners.get(position)).productName);
        // The log records the plan code and description under the OrderHomeFragment tag before the
        // screen starts.
        AppLogger.trace(sb.toString(), "OrderHomeFragment", 2, "NAV", false);
        owner.startActivity(intent);
    }
}
