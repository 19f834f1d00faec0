/*
 * Shows up to three coupon sections, for brand banners, sitewide summaries and loyalty summaries,
 * each with its own RecyclerView and title. onCreateView styles the three titles first. It then
 * copies the three serialized lists from the fragment arguments into this fragment's final lists.
 * Each non-empty list gets an adapter, and its recycler and title are made visible; an empty
 * section keeps the visibility set by the layout. One CouponItemListener bound to this fragment is
 * shared by all three adapters.
 */
package app.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import listeners.CouponCallback;
import app.logging.AppLogger;
import app.model2.BannerItem;
import app.model2.Summary;
import app.ui2.CouponAdapter;
import app.ui2.CouponListAdapter;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class CouponFragment extends Fragment {

    /**
     * The framework re-creates fragments through this public no-argument constructor.
     */
    public CouponFragment() {}

    // Data lists
    public final ArrayList<BannerItem> brandList = new ArrayList<>();
    /**
     * These lists are final. Each view creation clears and refills the same instances, so
     * arguments replace earlier contents rather than adding to them.
     */
    public final ArrayList<Summary> siteList    = new ArrayList<>();
    public final ArrayList<Summary> loyaltyList = new ArrayList<>();

    public RecyclerView siteRecycler, loyaltyRecycler, brandRecycler;
    public TextView siteTitle, loyaltyTitle, brandTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);

        // Find RecyclerViews by ID
        siteRecycler = view.findViewById(R.id.rvSite);
        loyaltyRecycler = view.findViewById(R.id.rvLoylity);
        brandRecycler = view.findViewById(R.id.rvBrand);

        // Find Titles by ID
        siteTitle = view.findViewById(R.id.tvSiteTitle);
        loyaltyTitle = view.findViewById(R.id.tvLoylity);
        brandTitle = view.findViewById(R.id.tvBrand);

        // Apply styling (Dancing Script font)
        styleTitle(siteTitle);
        styleTitle(loyaltyTitle);
        styleTitle(brandTitle);


        Context context = getContext();

        try {
            siteRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            loyaltyRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            brandRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

            // A single listener instance serves the brand, sitewide and loyalty adapters alike.
            CouponItemListener couponCallback = new CouponItemListener(this);

            Bundle arguments = getArguments();
            // Without arguments, the lists keep whatever they held before and are shown again as
            // they are.
            if (arguments != null) {
                brandList.clear();
                // Each key must hold an ArrayList. A missing key passes null to addAll, which
                // throws; the catch logs it, and no section below gets an adapter.
                brandList.addAll((ArrayList<BannerItem>) arguments.getSerializable("brandList"));
                siteList.clear();
                siteList.addAll((ArrayList<Summary>) arguments.getSerializable("sitewideList"));
                loyaltyList.clear();
                loyaltyList.addAll((ArrayList<Summary>) arguments.getSerializable("loyaltyList"));
            }

            // Brand items use CouponAdapter with the context. The two summary lists use
            // CouponListAdapter with the activity.
            if (brandList.size() > 0) {
                brandRecycler.setVisibility(View.VISIBLE);
                brandTitle.setVisibility(View.VISIBLE);
                CouponAdapter brandAdapter = new CouponAdapter(
                        context, brandList, couponCallback);
                brandRecycler.setAdapter(brandAdapter);
            }

            if (siteList.size() > 0) {
                CouponListAdapter siteAdapter = new CouponListAdapter(
                        getActivity(), siteList, couponCallback);
                siteRecycler.setVisibility(View.VISIBLE);
                siteTitle.setVisibility(View.VISIBLE);
                siteRecycler.setAdapter(siteAdapter);
            }

            if (loyaltyList.size() > 0) {
                CouponListAdapter loyaltyAdapter = new CouponListAdapter(
                        getActivity(), loyaltyList, couponCallback);
                loyaltyRecycler.setVisibility(View.VISIBLE);
                loyaltyTitle.setVisibility(View.VISIBLE);
                loyaltyRecycler.setAdapter(loyaltyAdapter);
            }
        } catch (Exception e) {
            // A failure stops all remaining sections, but the inflated view is still returned,
            // with its sections in layout-default visibility.
            AppLogger.logException("loadData", e, "CouponFragment", true);
        }

        return view;
    }

    /**
     * Applies the font, pixel padding of 30 left, 10 top, 65 right and 10 bottom, non-capitalised
     * white text, and a title_bg background tinted with the theme background colour. A failure is
     * logged and leaves the title partly styled.
     */
    public void styleTitle(TextView titleTextView) {
        try {
            Typeface dancingFont = Typeface.createFromAsset(
                    getResources().getAssets(), "dancing_script.otf");
            titleTextView.setTypeface(dancingFont, Typeface.NORMAL);
            titleTextView.setPadding(30, 10, 65, 10);
            titleTextView.setAllCaps(false);
            titleTextView.setTextColor(getResources().getColor(R.color.white));

            // Tint background drawable with theme color
            Drawable background = ContextCompat.getDrawable(getContext(), R.drawable.title_bg);
            // The tint colour comes from the static themedResources of BaseNavigationActivity,
            // read without a theme, so that resource set must already exist.
            DrawableCompat.setTint(background,
                    BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
            titleTextView.setBackground(background);
        } catch (Exception ex) {
            AppLogger.logException("setTextView", ex, "CouponFragment", true);
        }
    }

}
