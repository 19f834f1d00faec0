/*
 * Handles taps on customer home banners. It acts only when the fragment's customerDetails has
 * blockType 15 or 20. A banner carrying both a coupon id and a detail id opens the coupon details
 * dialog. Otherwise a banner with a valid image URL opens a frameless image viewer, and any other
 * banner only shows a toast. Both dialogs are shown through one shared show call with their own
 * tag.
 */
package app.fragments;

import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.evdenor.xnappsalesng.adapter.ClickableViewPager;
import com.evdenor.xnappsalesng.khz.R;

import app.dialogs.CouponDetailsFragment;
import app.dialogs.ImageViewDialogFragment;
import app.logging.AppLogger;
import app.model2.BannerItem;

import java.util.ArrayList;

public final class CustomerHomeBannerClickListener implements ClickableViewPager.BannerClickCallback {

    // Fields.
    public final CustomerHomeFragment fragment;
    /**
     * A raw list whose elements are cast to BannerItem at each use. The tapped position indexes it
     * directly, so an out-of-range position throws, and nothing here catches that.
     */
    public final ArrayList banners;


    /**
     * Constructor.
     */
    public CustomerHomeBannerClickListener(@NonNull CustomerHomeFragment fragment, ArrayList banners) {
        this.fragment = fragment;
        this.banners = banners;
    }


    @Override
    public void onBannerClick(int position) {
        AppLogger.trace("banner clicked with SearchBlockType: ", "CustomerHomeFragment", 2, "NAV", false);
        // A null customerDetails or any other blockType makes the tap do nothing, with no message.
        if (fragment.customerDetails != null && (fragment.customerDetails.blockType == 15 || fragment.customerDetails.blockType == 20)) {
            DialogFragment dialog;
            String tag;
            FragmentManager fragmentManager;

            // Both ids must be non-zero. The coupon id is passed as is and the detail id as a
            // string.
            if (banners != null && ((BannerItem) banners.get(position)).couponId != 0 && ((BannerItem) banners.get(position)).detailId != 0) {
                tag = "fragment_coupon_details";
                // The coupon dialog goes through getParentFragmentManager, while the image dialog
                // below uses the activity's support fragment manager.
                fragmentManager = fragment.getParentFragmentManager();
                dialog = CouponDetailsFragment.newInstance(((BannerItem) banners.get(position)).couponId, String.valueOf(((BannerItem) banners.get(position)).detailId));
            } else {
                // The URL must be non-null, non-empty and accepted by URLUtil.isValidUrl. A null
                // banners list also ends in the toast branch.
                if (banners != null
                        && ((BannerItem) banners.get(position)).imageUrl != null && !((BannerItem) banners.get(position)).imageUrl.isEmpty()
                        && URLUtil.isValidUrl(((BannerItem) banners.get(position)).imageUrl)) {
                    tag = "ImageViewDlg";
                    // The viewer takes an array, so the single URL is wrapped in a one-element
                    // array.
                    String[] images = { ((BannerItem) banners.get(position)).imageUrl };
                    fragmentManager = fragment.getActivity().getSupportFragmentManager();
                    dialog = ImageViewDialogFragment.newInstance(images, ((BannerItem) banners.get(position)).imageModifiedDate);
                    // Theme 0 lets the dialog use the default theme for the no-frame style.
                    dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
                } else {
                    Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.TextMsg_For_EnlargedImagforWelcome), Toast.LENGTH_LONG).show();
                    // Returns because no dialog was built, so the shared show call below must be
                    // skipped.
                    return;
                }
            }

            dialog.show(fragmentManager, tag);
        }
    }

}
