/*
 * Lists the cart's promotions in a vertical RecyclerView and lets the user confirm them with a
 * Continue button. onCreate first registers the instance receiver and sets a title-only action
 * bar, then runs three steps in an order that matters. initPromoList finds the list and button,
 * clickEventHandler creates the PromotionCheckListener and attaches PromotionDoneClickListener,
 * and setPromoListAdapter builds the adapter from PromotionCalculation.cartList and that listener.
 * If an earlier step fails, the later ones find null fields; they throw, and the exception is
 * caught and logged.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.os.Bundle;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.PromoSelectionListAdapter;
import app.ui.listeners.PromotionCheckListener;
import app.ui.listeners.PromotionDoneClickListener;
import app.promotion.PromotionCalculation;

import com.evdenor.xnappsalesng.khz.R;
import com.evdenor.xnappsalesng.khz.R;

public class PromotionSelectionActivity extends BaseNavigationActivity {

    public RecyclerView promoListView;
    public Button continueButton;

    public PromotionCheckListener promotionSelectionController;
    public PromoSelectionListAdapter promoAdapter;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_promotion_selection;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate", "PromotionSelectionActivity", 2, "TRACE", false);
            registerInstanceReceiver("PromotionSelectionActivity");

            // Passing null means no toolbar buttons, unlike the filter screen, which passes button
            // 16.
            setActionBar(null, getResources().getString(R.string.LblMenu_PromoSlectoin_List), 0, 0);

            initPromoList();

            clickEventHandler();

            setPromoListAdapter();

        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "PromotionSelectionActivity", true);
        }
    }

    public final void initPromoList() {
        try {
            AppLogger.trace("initPromotionSelectionList ::", "PromotionSelectionActivity", 2, "TRACE", false);
            promoListView = this.findViewById(R.id.rvPromoSelectionList);
            continueButton = this.findViewById(R.id.btnContinue);

            continueButton.setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));

            promoListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        } catch (Exception ex) {
            AppLogger.logException("initPromotionSelectionList", ex, "PromotionSelectionActivity", true);
        }
    }

    private void clickEventHandler() {
        try {
            AppLogger.trace("clickEventHandler ::", "PromotionSelectionActivity", 2, "TRACE", false);
            // Must exist before setPromoListAdapter runs, because the adapter receives this
            // controller.
            promotionSelectionController = new PromotionCheckListener(this);
            continueButton.setOnClickListener(new PromotionDoneClickListener(this));

        } catch (Exception ex) {
            AppLogger.logException("clickEventHandler", ex, "PromotionSelectionActivity", true);
        }
    }

    private void setPromoListAdapter() {
        try {
            AppLogger.trace("setPromoListAdapter ::", "PromotionSelectionActivity", 2, "TRACE", false);
            // Reads the static cart list from PromotionCalculation, so the list shows whatever
            // that list holds when the activity is created.
            promoAdapter = new PromoSelectionListAdapter(PromotionCalculation.cartList, promotionSelectionController);
            promoListView.setAdapter(promoAdapter);
        } catch (Exception ex) {
            AppLogger.logException("setPromoListAdapter", ex, "PromotionSelectionActivity", true);
        }
    }

}
