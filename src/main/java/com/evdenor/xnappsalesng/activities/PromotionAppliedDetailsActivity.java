/*
 * Shows the promotions applied to an order as one list. onCreate sets the action bar, binds the
 * views, then calls loadPromotionDetailsList, which needs those views. When the screen is opened
 * from order history, that method first calls DbOrderTransaction.loadPromotionDetails, then reads
 * the static PromotionCalculation.appliedPromotions. It splits the promotions into a free-goods
 * group (type 4) and a general group, each preceded by one header row, with free goods first.
 * combinePromotions then merges rows that share a promotion code before PromoAppliedAdapter
 * displays the result.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import app.model2.AppliedPromotion;
import app.model2.CartLine;

import app.promotion.PromotionCalculation;

import app.sales.AppConfig;
import app.sales.DbOrderTransaction;

import app.ui2.PromoAppliedAdapter;

import app.util.CommonUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PromotionAppliedDetailsActivity extends BaseNavigationActivity {

    public LinearLayout headerLayout;
    public TextView orderNoText,itemCountText,statusDateText;
    public Button continueButton;
    public RecyclerView promoRecyclerView;

    /**
     * Merges promotion rows in one pass over cloned records, keyed in insertion order, then
     * normalises the header flags. It is static and reads nothing from the activity.
     */
    public static ArrayList combinePromotions(ArrayList<AppliedPromotion> arrPromotion) {
        AppLogger.trace("getCombinedPromotion start",
                "PromotionAppliedDetailsActivity", 2, "NAV", false);


        // Returned even after an exception, so the caller may receive an empty or partly filled
        // list.
        ArrayList combinedPromotion = new ArrayList();

        try {

            ArrayList<AppliedPromotion> arrCloned = new ArrayList<AppliedPromotion>(arrPromotion.size());
            for (AppliedPromotion record : arrPromotion)
            {
                // Merging works on the results of clone() for each record rather than on the
                // objects in the input list.
                arrCloned.add(record.clone());
            }

            // A LinkedHashMap keeps first-insertion order, so the free-goods group the caller puts
            // first stays ahead of the general group. A key that is replaced also keeps its first
            // position.
            Map<Object, AppliedPromotion> promoMap = new LinkedHashMap<>();
            for (AppliedPromotion promo : arrCloned) {

                if (promo.promotionCode != null && promoMap.containsKey(promo.promotionCode)) // not bundle promotion
                {
                    AppliedPromotion mergedPromo = promoMap.get(promo.promotionCode);

                    // Type 4 rows add quantity and amount only. Other types also add value times
                    // quantity to originalValue, with a quantity of 0 or less counted as 1. For
                    // example, a first row with value 10 and qty 2 is stored as 20, and a second
                    // row with value 10 and qty 3 makes it 50, with qty 5.
                    if (promo.promotionTypeCode == 4) {
                        mergedPromo.promotionQuantity += promo.promotionQuantity;

                        mergedPromo.promotionAmount += promo.promotionAmount;
                    } else {
                        mergedPromo.promotionAmount += promo.promotionAmount;
                        mergedPromo.originalValue += promo.originalValue * (promo.promotionQuantity > 0 ? promo.promotionQuantity : 1);
                        mergedPromo.promotionQuantity += promo.promotionQuantity;
                    }
                } else {
                    // if duplicate key happens: replace old one

                    Object key;

                    // Header rows are keyed by their type code as text, for example "4", so each
                    // group keeps one header entry.
                    if (promo.freeGoodsHeader || promo.generalHeader)
                        key = String.valueOf(promo.promotionTypeCode);
                    else {
                        // Non-header rows of every type have originalValue scaled by quantity on
                        // first insertion, matching the scaling applied when later rows merge.
                        promo.originalValue *= promo.promotionQuantity > 0 ? promo.promotionQuantity : 1;
                        // A null code gets a fresh Object key, so such rows are never merged or
                        // replaced.
                        key = promo.promotionCode != null ? promo.promotionCode : new Object();
                    }

                    promoMap.put(key, promo);
                }
            }

            // Each header row is output as a fresh AppliedPromotion that carries only its flag. The
            // description and type set by the caller are dropped. Every other row has its flag
            // cleared.
            for (AppliedPromotion promo : promoMap.values()) {
                if (promo.promotionTypeCode == 4) {
                    if (promo.freeGoodsHeader) {
                        promo = new AppliedPromotion();
                        promo.freeGoodsHeader = true;
                    } else
                        promo.freeGoodsHeader = false;
                } else {
                    if (promo.generalHeader) {
                        promo = new AppliedPromotion();
                        promo.generalHeader = true;
                    }else
                        promo.generalHeader = false;
                }
                combinedPromotion.add(promo);
            }

        } catch (Exception e) {
            AppLogger.logException("getCombinedPromotion", e, "PromotionAppliedDetailsActivity", true);
        }

        return combinedPromotion;
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_promotion_applied_details;
    }

    /**
     * Must run before loadPromotionDetailsList, which sets visibility and text on these views and
     * attaches the adapter.
     */
    public final void bindViews() {
        try {
            promoRecyclerView = findViewById(R.id.rvPromoList);
            headerLayout = findViewById(R.id.llHeader);
            orderNoText = findViewById(R.id.tvOrderNo);
            itemCountText = findViewById(R.id.tvItemCounts);
            statusDateText = findViewById(R.id.tvStatusDate);
            continueButton = findViewById(R.id.btnContinue);

            continueButton.setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));

            promoRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The continue button only closes this screen.
                    finish();
                }
            });
            
        } catch (Exception ex) {
            AppLogger.logException(
                    "initVariables",
                    ex,
                    "PromotionAppliedDetailsActivity",
                    true
            );
        }

    }

    public final void loadPromotionDetailsList() {

        try {
            AppLogger.info("setPromotionDetailsList", "PromotionAppliedDetailsActivity");

            // The order-history flag triggers a database load by SapNo and document number before
            // the static promotion list is read.
            if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.fromorderhistory", false))
                DbOrderTransaction.loadPromotionDetails(getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.SapNo"),
                        getIntent().getExtras().getInt("com.evdenor.xnappsalesng.intentdata.documentno"));

            // The header and continue button appear only when extras exist and at least one
            // promotion is present. The count uses AppState.cartItems with 0 decimals, so 3 items
            // show as "( 3 " followed by the LblText_items string and " )".
            if (getIntent().getExtras() != null && PromotionCalculation.appliedPromotions.size() > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.VISIBLE);

                orderNoText.setText(getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.orderNo", ""));
                itemCountText.setText("( " + CommonUtils.formatNumber(AppState.cartItems.size(), 0) + " " + getApplicationContext().getResources().getString(R.string.LblText_items) + " )");
                statusDateText.setText(getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.orderDate", ""));
            } else {
                headerLayout.setVisibility(View.GONE);
                continueButton.setVisibility(View.GONE);
            }

            // Each group gets a single header row, added before its first member, that copies the
            // type code and description of that first member.
            ArrayList<AppliedPromotion> freeGoodsArr = new ArrayList<>();
            ArrayList<AppliedPromotion> generalArr = new ArrayList<>();
            boolean isFreeGoodsHeaderLoaded = false;
            boolean isGeneralHeadesLoaded = false;

            for (AppliedPromotion metrics2 : PromotionCalculation.appliedPromotions) {
                AppliedPromotion headerRow;

                if (metrics2.promotionTypeCode == 4) {
                    if (!isFreeGoodsHeaderLoaded) {
                        headerRow = new AppliedPromotion();
                        headerRow.freeGoodsHeader = true;
                        headerRow.promotionTypeCode = metrics2.promotionTypeCode;
                        headerRow.promotionDescription = metrics2.promotionDescription;

                        freeGoodsArr.add(headerRow);
                        isFreeGoodsHeaderLoaded = true;
                    }
                    // The flag is cleared on real rows so that only the inserted rows act as
                    // headers.
                    metrics2.freeGoodsHeader = false;
                    freeGoodsArr.add(metrics2);
                }else {
                    if(!isGeneralHeadesLoaded){
                        headerRow = new AppliedPromotion();
                        headerRow.generalHeader = true;
                        headerRow.promotionTypeCode = metrics2.promotionTypeCode;
                        headerRow.promotionDescription = metrics2.promotionDescription;

                        generalArr.add(headerRow);
                        isGeneralHeadesLoaded = true;
                    }
                    metrics2.generalHeader = false;
                    // Takes the price of the promotion's item in the cart. With no such cart item
                    // the price stays 0.
                    if(AppConfig.autoFillPrice == 1 && metrics2.originalValue==0)
                        for (CartLine cartLine : AppState.cartItems)
                            if (cartLine.itemNumber == metrics2.itemNumber)
                                metrics2.originalValue = cartLine.unitPrice;
                    // When several cart lines have the promotion's item number, the last match
                    // sets the price.
                    generalArr.add(metrics2);
                }
            }

            // Joining the lists puts every free-goods row before every general row, and
            // combinePromotions keeps that order.
            freeGoodsArr.addAll(generalArr);
            ArrayList<AppliedPromotion> arrSorted = combinePromotions(freeGoodsArr);

            AppLogger.info("Sorted array : " +  arrSorted , "PromotionAppliedDetailsActivity");

            // The adapter receives the merged list. Both groups are still in it, each led by a
            // header row.
            PromoAppliedAdapter adapter = new PromoAppliedAdapter(this, arrSorted);
            promoRecyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            AppLogger.logException("setPromotionDetailsList", ex, "PromotionAppliedDetailsActivity", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "PromotionAppliedDetailsActivity",
                    2, "TRACE", false);

            setActionBar(null,
                    getResources().getString(R.string.title_activity_Promo_applied_Details),
                    0,
                    0);

            bindViews();
            loadPromotionDetailsList();

            // Registers the receiver that onDestroy unregisters through baseReceiver.
            registerInstanceReceiver("PromotionAppliedDetailsActivity");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "PromotionAppliedDetailsActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "PromotionAppliedDetailsActivity", true);
        }
    }

}
