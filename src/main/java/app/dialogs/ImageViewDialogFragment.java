/*
 * Dialog fragment that pages through image URLs with BannerPagerAdapter in a ClickableViewPager,
 * adding tab dots when there is more than one image. Arguments from newInstance are read in
 * onCreateView, which picks one of two layouts by the lpimage flag; onStart then stretches the
 * window full screen with a transparent background for the enlarged variant. Touching outside
 * closes it.
 */
package app.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.evdenor.xnappsalesng.adapter.ClickableViewPager;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.ui2.BannerPagerAdapter;

public class ImageViewDialogFragment extends DialogFragment {

    public String[] productUrls;
    public ClickableViewPager imagePager;
    public BannerPagerAdapter pagerAdapter;
    public String giftDescription;
    public String modifiedDate;

    /**
     * Stores the URLs and modified date and always sets lpimage to false, so dialogs from this
     * factory use the normal layout. Style 1 is STYLE_NO_TITLE.
     */
    public static ImageViewDialogFragment newInstance(String[] productUrls, String modifiedDate) {
        ImageViewDialogFragment dlg = new ImageViewDialogFragment();
        try {
            Bundle args = new Bundle();
            args.putStringArray("strArrayProduct_url", productUrls);
            args.putString("strModifiedDate", modifiedDate);
            args.putBoolean("lpimage", false);
            dlg.setArguments(args);
            dlg.setStyle(1, 0);
        } catch (Exception e) {
            AppLogger.logException("ImageViewDlgFragment - newInstance", e, "ImageViewDlgFragment", true);
        }
        return dlg;
    }

    public boolean enlarged = false;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // getDialog() already exists here because a DialogFragment creates its dialog before
            // inflating its view.
            getDialog().setCanceledOnTouchOutside(true);

            // Read the arguments
            productUrls = getArguments().getStringArray("strArrayProduct_url");
            // newInstance never stores this key, so it is null for fragments built there.
            giftDescription = getArguments().getString("GiftDescription");
            modifiedDate = getArguments().getString("strModifiedDate");
            enlarged = getArguments().getBoolean("lpimage");
            rootView = inflater.inflate(
                    enlarged ?
                        R.layout.enlarged_imageview_lp
                        :R.layout.enlarged_imageview
                    , container);
            setupImages();

        } catch (Exception e) {
            AppLogger.logException("onCreateView", e, "ImageViewDlgFragment", true);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Window size is set in onStart because the dialog window is being shown then; only
            // the enlarged layout fills the screen.
            if(enlarged) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (Exception e) {
            AppLogger.logException("onStart", e, "ImageViewDlgFragment", true);
        }
    }

    public void setupImages() {
        try {
            imagePager = rootView.findViewById(R.id.pager);

            pagerAdapter = new BannerPagerAdapter(
                    getActivity(),
                    productUrls,
                    giftDescription,
                    modifiedDate,
                    enlarged
            );
            imagePager.setAdapter(pagerAdapter);

            RelativeLayout linearLayout = rootView.findViewById(R.id.rLayout);
            // Counts the adapter's imageUrls, not productUrls directly; the dots and dark strip
            // appear only for two or more images, and a single image leaves the strip as the
            // layout defines it.
            if (pagerAdapter.imageUrls.length > 1) {
                linearLayout.setVisibility(View.VISIBLE);
                linearLayout.setBackgroundColor(Color.DKGRAY);

                TabLayout tabDots = rootView.findViewById(R.id.tabDots);
                tabDots.setupWithViewPager(imagePager,false);
            }
        }
        catch(Exception e) {
            AppLogger.logException("ImageViewDlgFragment - loadImages", e, "ImageViewDlgFragment", true);
        }
    }
}
