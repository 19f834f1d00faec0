/*
 * Pages promotion banners in a ViewPager, one page per TransactionRecord. A record whose remark is
 * a valid URL becomes an image loaded by Glide. Any other record shows a text card built from its
 * fields: a type label from freeQuantity, an HTML description from productName and an end date
 * from taxRate. instantiateItem adds each page to the container and returns the page itself as its
 * key. isViewFromObject compares that key by identity, and destroyItem removes it.
 */
package app.ui2;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import imagekeys.TimestampSignature;
import app.imaging.ImageOptions;
import app.logging.AppLogger;
import androidx.viewpager.widget.PagerAdapter;
import app.sales.TransactionRecord;
import app.util.CommonUtils;
import app.util.SyncState;

public final class RouteHomeBannerPagerAdapter extends PagerAdapter {
    public final Context context;
    public final ArrayList<TransactionRecord> items;
    public final LayoutInflater inflater;
    public final boolean showShadow;
    /**
     * Selects the larger text sizes and the extra sub-header margin in instantiateItem.
     */
    public boolean isTablet = false;

    public RouteHomeBannerPagerAdapter(Context context, ArrayList<TransactionRecord> items) {
        this.context = context;
        this.items = items;
        // Pages are inflated against the container without attaching and are attached later by
        // addView.
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showShadow = false;
        SyncState.getInstance();
        // The tablet layout is always used for the promo banners
        isTablet = true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works here because instantiateItem returns the page view itself as the key
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView mImageView;
        View itemView = null;
        try {
            itemView = inflater.inflate(R.layout.banner_image_row, container,
                    false);
            mImageView = (ImageView) itemView
                    .findViewById(R.id.banner_imageView);
            TransactionRecord bannerRecord = items.get(position);
            // Only a remark that is non-null, non-empty and a valid URL is loaded as an image.
            // Anything else falls through to the text card.
            if (bannerRecord.remark != null && !bannerRecord.remark.isEmpty() && URLUtil.isValidUrl(bannerRecord.remark)) {
                mImageView.setVisibility(View.VISIBLE);
                ImageOptions imageOptions = new ImageOptions();
                imageOptions.placeholder(R.drawable.ic_default_banner);
                // The signature built from note becomes part of Glide's cache key, so a changed
                // note makes Glide load the image again instead of reusing a cached copy.
                imageOptions.signature(new TimestampSignature(bannerRecord.note));
                Glide.with(context)
                        .load(bannerRecord.remark)
                        .apply(imageOptions)
                        .into(mImageView);
            } else {
                LinearLayout llPromoDetails = itemView.findViewById(R.id.llpromoDetails);
                llPromoDetails.setVisibility(View.VISIBLE);
                TextView tvPromoType = itemView.findViewById(R.id.tvPromotionType);
                TextView tvPromoAppliedDate = itemView.findViewById(R.id.tvPromoAppliedDate);
                LinearLayout llPromoSubHeader = itemView.findViewById(R.id.llpromoSubHeader);
                TextView tvEnds = itemView.findViewById(R.id.tvEnds);
                WebView tvPromoDescription = itemView.findViewById(R.id.webViewPromoDescription);

                CommonUtils.setPromoTypeLabel(tvPromoType, bannerRecord.freeQuantity);
                // JavaScript is switched off before the HTML from productName is loaded.
                tvPromoDescription.getSettings().setJavaScriptEnabled(false);

                String productName = bannerRecord.productName;
                // More than 120 characters selects the smaller sizes below, even on a tablet: 121
                // characters uses the small set, 120 does not. A null productName throws here, and
                // the page is then not added.
                boolean promoLengthIsHigh = productName.length() > 120;
                // The base URL and history URL are empty, and the content is rendered as HTML in
                // UTF-8.
                tvPromoDescription.loadDataWithBaseURL("", productName, "text/html", "UTF-8", "");

                tvPromoAppliedDate.setText(CommonUtils.convertDateFormat(bannerRecord.taxRate, "yyyy-MM-dd HH:mm:ss",
                        "dd MMM yyyy"));
                // Hides the "ends" label when the converted date text is empty, so it never stands
                // without a date.
                if (tvPromoAppliedDate.getText().toString().isEmpty()) {
                    tvEnds.setVisibility(View.GONE);
                } else {
                    tvEnds.setVisibility(View.VISIBLE);
                }
                WebSettings settings = tvPromoDescription.getSettings();

                if (promoLengthIsHigh) {
                    tvPromoType.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xs_txt_L17_M5));
                    tvEnds.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xs_txt_L12_M4));
                    tvPromoAppliedDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xs_txt_L12_M4));
                    // setDefaultFontSize takes an int, so the pixel dimension is truncated.
                    settings.setDefaultFontSize((int) context.getResources().getDimension(R.dimen.xs_txt_L16_M4));
                } else {
                    tvPromoType.setTextSize(TypedValue.COMPLEX_UNIT_PX, isTablet ?
                            context.getResources().getDimension(R.dimen.xs_txt_L22_M7) :
                            context.getResources().getDimension(R.dimen.xs_txt_L17_M5));
                    tvEnds.setTextSize(TypedValue.COMPLEX_UNIT_PX, isTablet ?
                            context.getResources().getDimension(R.dimen.xs_txt_L14_M5) :
                            context.getResources().getDimension(R.dimen.xs_txt_L12_M4));
                    tvPromoAppliedDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, isTablet ?
                            context.getResources().getDimension(R.dimen.xs_txt_L14_M5) :
                            context.getResources().getDimension(R.dimen.xs_txt_L12_M4));
                    settings.setDefaultFontSize((int) (isTablet ?
                            context.getResources().getDimension(R.dimen.xs_txt_L24_M8) :
                            context.getResources().getDimension(R.dimen.xs_txt_L16_M4)));
                }
                // A new LayoutParams replaces the sub-header's existing one, so its width becomes
                // match_parent and its height wrap_content, with only the top margin set.
                if (isTablet) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, (int) context.getResources().getDimension(R.dimen.xs_margin_L8_M6), 0, 0);
                    llPromoSubHeader.setLayoutParams(params);
                }
            }
            if (showShadow) {
                mImageView
                        .setBackgroundResource(R.drawable.shadow_bg);
            }

            // Reached only if no step above threw. On an exception, the inflated view (or null if
            // inflation failed) is returned without being added.
            container.addView(itemView);

        } catch (Exception ex) {
            AppLogger.logException("instantiateItem", ex, "CustomPagerAdapter", true);
        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            // Only LinearLayout or FrameLayout pages are removed. Any other object, including
            // null, is left in place.
            if (object instanceof LinearLayout) {
                container
                        .removeView((LinearLayout) object);
            } else if (object instanceof FrameLayout) {
                container
                        .removeView((FrameLayout) object);
            }
        } catch (Exception exc) {
            AppLogger.logException("destroyItem", exc,
                    "CustomPagerAdapter",
                    true);
        }

    }
}
