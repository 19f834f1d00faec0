/*
 * Pages a set of banner images in a ViewPager, one page per URL. Each image is loaded with Glide,
 * using modifiedDate wrapped in a TimestampSignature as the cache signature. Loyalty mode switches
 * to a layout with no description area and centre-crops the image. Otherwise the single shared
 * description appears on every page when it is not empty. instantiateItem adds the inflated view
 * to the container and returns that view as the page key, which isViewFromObject compares by
 * identity and destroyItem removes.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;

import imagekeys.TimestampSignature;
import app.imaging.ImageOptions;
import app.image.ImageOptionsBase;
import app.logging.AppLogger;
import androidx.viewpager.widget.PagerAdapter;

public final class BannerPagerAdapter extends PagerAdapter {
    public final Context context;
    /**
     * Set to true in the constructor, so every loaded or default image gets the shadow background.
     */
    public final boolean showShadow;
    public final String[] imageUrls;
    public final String description;
    public final String modifiedDate;
    public final LayoutInflater inflater;
    public final boolean loyaltyMode;

    public BannerPagerAdapter(FragmentActivity context, String[] imageUrls, String description, String modifiedDate, boolean loyaltyMode) {
        this.context = context;
        showShadow = true;
        this.imageUrls = imageUrls;
        this.description = description;
        this.modifiedDate = modifiedDate;
        // The inflater is fetched once from the activity and reused for every page.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loyaltyMode = loyaltyMode;
    }

    @Override
    public int getCount() {
        return imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String[] images = imageUrls;
        boolean loyalty = loyaltyMode;
        // Chooses the layout per page from loyaltyMode: pager_item when false, loyalty_pager_item
        // when true.
        int layoutId = !loyalty ? R.layout.pager_item : R.layout.loyalty_pager_item;
        View itemView = inflater.inflate(layoutId, container, false);

        LinearLayout descriptionLayout;

        String desc;
        TextView descriptionView;

        ImageView imageView;

        Context safeContext = context;

        try {
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            // The loyalty layout has no description area
            if (!loyalty) {
                descriptionView = (TextView) itemView.findViewById(R.id.tvDescription);
                descriptionLayout = (LinearLayout) itemView.findViewById(R.id.llDesc);

                desc = description;
                // The description area is only made visible here, never hidden, so with no
                // description the layout's own default visibility applies.
                if (desc != null && !desc.isEmpty()) {
                    descriptionLayout.setVisibility(View.VISIBLE);
                    descriptionView.setText(desc);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("instantiateItem", e, BannerPagerAdapter.class.getSimpleName(), true);
            // The inflated view is returned at once, before the image step and before
            // container.addView runs.
            return itemView;
        }

        String url;

        try {
            imageView.setAdjustViewBounds(true);
            itemView.setBackgroundColor(-12303292);
            url = images[position];
        } catch (Exception e) {
            AppLogger.logException("instantiateItem", e, BannerPagerAdapter.class.getSimpleName(), true);
            return itemView;
        }

        try {
            // A null or empty URL shows ic_default_banner instead of starting a Glide load.
            if (url != null && !url.equalsIgnoreCase("")) {

                ImageOptionsBase<ImageOptions> options = new ImageOptions();
                options.placeholder(R.drawable.category_default);
                options.signature(new TimestampSignature(modifiedDate));

                // imageUrls[position] is the same entry already read into url.
                Glide.with(safeContext)
                        .load(imageUrls[position])
                        .apply(options)
                        .into(imageView);
            } else {
                imageView.setImageDrawable(safeContext.getResources().getDrawable(R.drawable.ic_default_banner));
            }

            if (showShadow) {
                imageView.setBackgroundResource(R.drawable.shadow_bg);
            }

            // The page is added to the container before it is returned, because destroyItem later
            // removes that same view from the container.
            container.addView(itemView);
            // In loyalty mode the image is centre-cropped, after the view has been added.
            if (loyalty)
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } catch (Exception e) {
            AppLogger.logException("instantiateItem", e, BannerPagerAdapter.class.getSimpleName(), true);
        }

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
