/*
 * Supplies ViewPager pages for promotion banners, one per BannerItem. instantiateItem inflates
 * banner_image_row. With a valid URL, the page shows the item's image through Glide, cached under
 * a TimestampSignature built from lastModified. Otherwise it shows a text panel with the promotion
 * type, an HTML description in a WebView and the end date, sized by description length and
 * isLargeLayout. destroyItem removes the page. isViewFromObject compares by identity because the
 * page view itself is the key object.
 */
package app.ui2;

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

import app.imaging.ImageOptions;
import app.logging.AppLogger;
import app.model2.BannerItem;
import androidx.viewpager.widget.PagerAdapter;
import imagekeys.TimestampSignature;
import app.util.CommonUtils;
import app.util.SyncState;
import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class PromoBannerPagerAdapter extends PagerAdapter {
    public final Context context;
    public final LayoutInflater layoutInflater;
    public final boolean showShadow;
    public final ArrayList<BannerItem> promoItems;
    public boolean isLargeLayout = false;

    public PromoBannerPagerAdapter(Context context, ArrayList promoItems, boolean isLargeLayout) {
        this.context = context;
        this.promoItems = promoItems;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showShadow = false;
        SyncState.getInstance();
        this.isLargeLayout = isLargeLayout;
    }

    @Override
    public final void destroyItem(ViewGroup viewPager, int position, Object object) {
        try {
            // Only a LinearLayout or FrameLayout page is removed. Any other object passed in is
            // left in the pager.
            if (object instanceof LinearLayout) {
                viewPager.removeView((LinearLayout) object);
            } else if (object instanceof FrameLayout) {
                viewPager.removeView((FrameLayout) object);
            }
        } catch (Exception e) {
            AppLogger.logException("destroyItem", e, "CustomPagerAdapter", true);
        }
    }

    @Override
    public final int getCount() {
        return this.promoItems.size();
    }

    @Override
    public final Object instantiateItem(ViewGroup viewPager, int position) {
        // If inflation throws, null is returned. If a later step throws, the partly built page is
        // returned without having been added to the pager.
        View promoItem = null;
        ImageView img = null;
        try {
            promoItem = this.layoutInflater.inflate(R.layout.banner_image_row, viewPager, false);
            img = (ImageView) promoItem.findViewById(R.id.banner_imageView);
            BannerItem pc = this.promoItems.get(position);
            String url = pc.imageUrl;
            Context context = this.context;
            // The image path needs a non-empty URL that URLUtil.isValidUrl accepts. A null, empty
            // or rejected URL takes the text panel instead.
            if (url != null && !url.isEmpty() && URLUtil.isValidUrl(pc.imageUrl)) {
                img.setVisibility(View.VISIBLE);
                ImageOptions options = new ImageOptions();
                options.placeholder(R.drawable.ic_default_banner);
                options.signature(new TimestampSignature(pc.lastModified));
                Glide.with(context).load(pc.imageUrl).apply(options).into(img);
            } else {
                ((LinearLayout) promoItem.findViewById(R.id.llpromoDetails)).setVisibility(View.VISIBLE);
                TextView tvPromoType = promoItem.findViewById(R.id.tvPromotionType);
                TextView tvDate = promoItem.findViewById(R.id.tvPromoAppliedDate);
                LinearLayout llpromosubavail = promoItem.findViewById(R.id.llpromoSubHeader);
                TextView tvEnds = promoItem.findViewById(R.id.tvEnds);
                WebView wvDescription = promoItem.findViewById(R.id.webViewPromoDescription);
                CommonUtils.setPromoTypeLabel(tvPromoType, pc.promoType);
                WebSettings settings = wvDescription.getSettings();
                settings.setJavaScriptEnabled(true);
                // Long descriptions use the smaller text sizes
                boolean isLarger = pc.description != null && pc.description.length() > 120;
                // The description is loaded as HTML with UTF-8 encoding, using an empty base URL
                // and history URL.
                wvDescription.loadDataWithBaseURL("", pc.description, "text/html", "UTF-8", "");
                String promoDate = pc.endDate;
                if (promoDate != null) {
                    // The end date is converted from yyyy-MM-dd HH:mm:ss to dd MMM yyyy. With a
                    // null endDate, tvDate keeps its layout text.
                    tvDate.setText(CommonUtils.convertDateFormat(promoDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
                }
                // The Ends label appears only when the date view ends up with non-empty text.
                if (tvDate.getText().toString().isEmpty()) {
                    tvEnds.setVisibility(View.GONE);
                } else {
                    tvEnds.setVisibility(View.VISIBLE);
                }

                if(isLarger){
                    // getDimension already returns pixels, so each size is set with
                    // COMPLEX_UNIT_PX to avoid scaling twice.
                    tvPromoType.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xs_txt_L17_M5));
                    tvEnds.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xs_txt_L12_M4));
                    tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.xs_txt_L12_M4));
                    // The cast truncates the pixel dimension to a whole number for the WebView's
                    // default font size.
                    settings.setDefaultFontSize((int)context.getResources().getDimension(R.dimen.xs_txt_L16_M4));
                } else {
                    tvPromoType.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.isLargeLayout ? context.getResources().getDimension(R.dimen.xs_txt_L22_M7) : context.getResources().getDimension(R.dimen.xs_txt_L17_M5));
                    tvEnds.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.isLargeLayout ? context.getResources().getDimension(R.dimen.xs_txt_L14_M5) : context.getResources().getDimension(R.dimen.xs_txt_L12_M4));
                    tvDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.isLargeLayout ? context.getResources().getDimension(R.dimen.xs_txt_L14_M5) : context.getResources().getDimension(R.dimen.xs_txt_L12_M4));
                    settings.setDefaultFontSize(this.isLargeLayout ? (int)context.getResources().getDimension(R.dimen.xs_txt_L24_M8) : (int)context.getResources().getDimension(R.dimen.xs_txt_L16_M4));
                }
                // For large layouts, the sub-header's layout parameters are replaced with full
                // width, wrapped height and a top margin. This happens for any description length.
                if(isLargeLayout){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, (int)context.getResources().getDimension(R.dimen.xs_margin_L8_M6),0,0);
                    llpromosubavail.setLayoutParams(params);
                }
            }
            if (this.showShadow) {
                img.setBackgroundResource(R.drawable.shadow_bg);
            }
            // PagerAdapter requires the page to be added to the container here. The same view is
            // then returned as the key that isViewFromObject matches.
            viewPager.addView(promoItem);
        } catch (Exception e) {
            AppLogger.logException("instantiateItem", e, "CustomPagerAdapter", true);
        }
        return promoItem;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
