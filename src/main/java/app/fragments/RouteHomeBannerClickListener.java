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
 * Handles taps on route home banners. The index i must be valid for banners, and every entry must
 * be a TransactionRecord.
 */
public final class RouteHomeBannerClickListener implements ClickableViewPager.BannerClickCallback {
    public final RouteHomeFragment owner;
    public final ArrayList banners;

    public RouteHomeBannerClickListener(RouteHomeFragment routeHomeFragment, ArrayList arrayList) {
        this.owner = routeHomeFragment;
        this.banners = arrayList;
    }

    @Override
    public final void onBannerClick(int i) {
        RouteHomeFragment routeHomeFragment = this.owner;
        AppLogger.trace("banner clicked with SearchBlockType: " + routeHomeFragment.routeHomeDetails.rank, "RouteHomeFragment", 2, "NAV", false);
        ArrayList arrayList = this.banners;
        // Without a unitOfMeasure, the banner can only show an image from remark. A missing, empty
        // or invalid URL shows a toast instead and nothing opens.
        if (((TransactionRecord) arrayList.get(i)).unitOfMeasure == null || ((TransactionRecord) arrayList.get(i)).unitOfMeasure.isEmpty()) {
            if (((TransactionRecord) arrayList.get(i)).remark == null || ((TransactionRecord) arrayList.get(i)).remark.isEmpty() || !URLUtil.isValidUrl(((TransactionRecord) arrayList.get(i)).remark)) {
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(routeHomeFragment.getActivity(), routeHomeFragment.getResources().getString(R.string.TextMsg_For_EnlargedImagforWelcome), 1).show();
                return;
            }
            String[] strArr = {((TransactionRecord) arrayList.get(i)).remark};
            FragmentManager fragmentManager = routeHomeFragment.getActivity().getSupportFragmentManager();
            DialogFragment imageViewDialogFragment = ImageViewDialogFragment.newInstance(strArr, ((TransactionRecord) arrayList.get(i)).note);
            // Style 2 is DialogFragment.STYLE_NO_FRAME; theme 0 keeps the default theme.
            imageViewDialogFragment.setStyle(2, 0);
            imageViewDialogFragment.show(fragmentManager, "ImageViewDlg");
            return;
        }
        // Banners with a unitOfMeasure open promotion details for recordId. The quota code is
        // added only when quotaMode is 1.
        Intent intent = new Intent(routeHomeFragment.getActivity(), CustomerPromotionDetailsActivity.class);
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber", ((TransactionRecord) arrayList.get(i)).recordId);
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", false);
        if (AppSettings.quotaMode == 1) {
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.QuotaCode", ((TransactionRecord) arrayList.get(i)).price);
        }
        StringBuilder sb = new StringBuilder("Promo banner clicked with plancode: ");
        sb.append(((TransactionRecord) arrayList.get(i)).productCode);
        sb.append(", desc ");
        TransactionRecord transactionRecord = (TransactionRecord) arrayList.get(i);
        sb.append(transactionRecord.productName);
        AppLogger.trace(sb.toString(), "OrderHomeFragment", 2, "NAV", false);
        routeHomeFragment.startActivity(intent);
    }
}
