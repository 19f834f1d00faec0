/*
 * Shows a two-page promotion selection screen. onCreate sets the action bar title and then builds
 * the pager, tabs and continue button through initPromotionList. That method resets the static
 * promoState and attaches PromotionV1DoneClickListener to the button. It then sets pageCount to 2
 * and selectedTab to 1 and hands that page count to PromotionPagerAdapter before wiring the
 * SlidingTabLayout to the pager. The static fields are shared by every instance in the process, so
 * they outlive any single activity.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import data.PromoAdapterContext;

import app.logging.AppLogger;

import app.fragments.PromotionPagerAdapter;
import app.model2.PromotionRecord;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import app.ui.listeners.PromotionV1DoneClickListener;

public class PromotionSelectionActivityV1 extends BaseNavigationActivity {

    public ViewPager viewPager;
    public int  pageCount = 0;
    /**
     * Replaced with a fresh instance each time initPromotionList runs, so an earlier visit's state
     * does not carry over through this field.
     */
    public static PromoAdapterContext promoState;
    public Button continueButton;
    /**
     * Static and final: all instances share the same list object, and this class never clears it.
     */
    public static final ArrayList<PromotionRecord> promoList = new ArrayList<>();
    public static final ArrayList<PromotionRecord> selectedPromos = new ArrayList<>();
    public static boolean isLoaded = false;
    public static int selectedTab;
    public PromotionSelectionActivityV1() {
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_promotion_selection_v1;
    }

    @Override
    public final void onBackPressed() {
        try {
            // Back returns RESULT_OK, not RESULT_CANCELED, before closing.
            setResult(Activity.RESULT_OK);
            finish();
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, this.getClass().getSimpleName(), true);
        }

    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "PromotionSelectionActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.LblMenu_PromoSlectoin_List), 0, 0);
            // Runs after super.onCreate because it looks up views with findViewById.
            initPromotionList();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "PromotionSelectionActivity", true);
        }
    }
    public final void initPromotionList() {
        try {
            AppLogger.trace("initPromotionSelectionList ::", "PromotionSelectionActivity", 2, "TRACE", false);

            continueButton = findViewById(R.id.btnContinue);
            continueButton.setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer,null));

            try {
                AppLogger.trace("clickEventHandler ::", "PromotionSelectionActivity", 2, "TRACE", false);
                // Created before the listener is attached, so the listener can already reach a
                // live context when the button is first tapped.
                promoState = new PromoAdapterContext();

                continueButton.setOnClickListener(new PromotionV1DoneClickListener(this));
            } catch (Exception e) {
                AppLogger.logException("clickEventHandler", e, "PromotionSelectionActivity", true);
            }

            try {
                AppLogger.trace("loadTabs", "PromotionSelectionActivity", 2, "TRACE", false);

                // Must be set before the adapter below is built, since the adapter receives this
                // count.
                pageCount = 2;

                selectedTab = 1;

            } catch (Exception ex) {
                AppLogger.logException("loadTabs", ex, this.getClass().getSimpleName(), true);
            }

            viewPager = findViewById(R.id.viewpager_promo_selection);

            SlidingTabLayout tabs = findViewById(R.id.sliding_tabs_layout_promo_selection);

            viewPager.setAdapter(new PromotionPagerAdapter(getSupportFragmentManager(), PromotionSelectionActivityV1.this, pageCount));

            tabs.setDividerColors(getResources().getColor(android.R.color.black));
            tabs.setSelectedIndicatorColors(themedResources.getColor(R.color.ul_theme_background,null));
            // The custom tab layout and text ids are set before setViewPager runs, and the adapter
            // is already attached at that point.
            tabs.customTabLayoutId = R.layout.custom_tab;
            tabs.customTabTextViewId = R.id.customText;
            tabs.setViewPager(viewPager);
            viewPager.setCurrentItem(0);
        } catch (Exception ex) {
            AppLogger.logException("initPromotionSelectionList", ex, "PromotionSelectionActivity", true);
        }
    }
}
