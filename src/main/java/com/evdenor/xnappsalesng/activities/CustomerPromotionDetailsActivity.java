package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evdenor.xnappsalesng.khz.R;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import app.util.SyncState;

import app.sales.CustomerRepository;
import app.sales.AppConfig;
import app.sales.CustomerVisitDb;
import app.sales.DbOrderTransaction;

import app.fragments.OrderHomeFragment;
import app.fragments.PromotionListFragment;

import app.listeners.CartItemSubmitListener;

import app.model2.BonusItem;
import app.model2.CartItem;
import app.model2.QualificationItem;

import app.features.DatabaseQuery;
import app.features.RouteDataHelper;

import app.visit.RouteVisitRepository;

import app.ui2.PromoAdapter;
import app.ui2.PromoSlabAdapter;

import app.settings.UnitMeasureUtils;


import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows one promotion with its budgets, slabs, assignment and qualification items, and can add or
 * remove one promotion's worth of qualification items from the current order.
 */
public class CustomerPromotionDetailsActivity extends BaseNavigationActivity implements CartItemSubmitListener {

    public TextView promoTypeText;                  // promotion type label
    public ImageView promoBannerImage;              // banner image
    public TextView promoDescriptionText;           // promotion description
    public TextView assignmentDescText;             // assignment description
    public TextView promoDateText;                  // promotion date
    public TextView promoAddedFooterText;           // footer: promotions added count label
    public TextView alertMessageText;               // alert text shown when opened from the promotion list
    public TextView seeMoreText;                    // see more / see less toggle
    public TextView promotionTypeBadge;             // circular promotion type icon (C/F/%)
    public ImageView deleteIcon;                    // delete icon

    public RecyclerView promoSlabsList;             // slab list
    public RecyclerView assignmentItemsList;        // assignment items list
    public FrameLayout fragmentContainer;           // qualification item list fragment container
    public Button quickBuyButton;                   // quick buy button
    public LinearLayout footerLayout;               // footer section container

    public BonusItem promoPlan;                     // selected promotion detail
    public int promoPlanNumber;                     // promotion number passed in intent
    public String quotaCode = "";                   // quota-based qualification code
    public int addedPromoCount = 0;                 // how many times the cart quantities cover the promotion
    public OrderHomeFragment qualificationFragment; // fragment for qualification item list
    public String qualificationKey;                 // key passed to the qualification list fragment
    public ArrayList<QualificationItem> qualificationItems = new ArrayList<>(); // parsed qualification items
    public boolean loadQuickBuy = false;            // true when the quick buy section is enabled
    public double quickBuyQuantity;                 // calculated quantity for quick buy

    public static final int NO_VALUE = 0;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_cust_promo_details;
    }

    /**
     * Initialises all UI elements and reads the promotion-plan number and quick buy flag from the intent.
     * Called early in {@code onCreate} before any data is loaded.
     */
    public final void initViews() {
        try {
            // Placed first in the try so the helper refers to this instance even if a later view
            // lookup throws.
            RouteDataHelper.getInstance().wrapped = this;

            fragmentContainer   = findViewById(R.id.frag_container);
            promoBannerImage    = findViewById(R.id.ivPromotionDesc);
            promoTypeText       = findViewById(R.id.tvPromotionType);
            promotionTypeBadge  = findViewById(R.id.ivPromotionType);
            promoDescriptionText = findViewById(R.id.tvPromDescription);
            assignmentDescText  = findViewById(R.id.tvAssignmentDes);
            promoDateText       = findViewById(R.id.tvPromoDate);
            fragmentContainer   = findViewById(R.id.frag_container);
            quickBuyButton      = findViewById(R.id.btnQuickBuy);
            deleteIcon          = findViewById(R.id.ivDelete);
            promoAddedFooterText = findViewById(R.id.tvPromtionAdded);
            footerLayout          = findViewById(R.id.llbottom);
            promoSlabsList      = findViewById(R.id.rvPromoSlabs);
            seeMoreText         = findViewById(R.id.tvQualifySeeMore);
            assignmentItemsList = findViewById(R.id.rvAssignmentItem);
            alertMessageText    = findViewById(R.id.tvAlertMsg);

            // An intent without extras throws here. The catch then skips the comingFrom handling
            // below, so the footer stays shown.
            promoPlanNumber = this.getIntent().getExtras().getInt("com.evdenor.xnappsalesng.intentdata.PromoPlanNumber");
            loadQuickBuy    = this.getIntent().getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.LoadQuickBuy", false);

            // Opened from the promotion list: hide the footer, show the alert and raise the sync flag
            if (getIntent() != null && getIntent().hasExtra("comingFrom")
                    && getIntent().getStringExtra("comingFrom").equals(PromotionListFragment.class.getSimpleName())) {
                footerLayout.setVisibility(View.GONE);
                alertMessageText.setVisibility(View.VISIBLE);
                SyncState.getInstance().fullSync = true;
            }
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Loads the promotion detail record (banner, description, dates, budget info).
     * The query path depends on the current Quota Mode: by quota code or by plan number.
     */
    public final void loadPromotionDetails() {
        try {
            AppLogger.trace("loadPromotionDetails", "CustomerPromotionDetails", 2, "TRACE", false);

            // Fetch promotion record using the appropriate key for the current mode
            if (AppConfig.quotaMode == 1) {
                quotaCode = getIntent().getExtras().getString("com.evdenor.xnappsalesng.intentdata.QuotaCode");
                promoPlan = DatabaseQuery.getPromoByQuotaCode(quotaCode);
            } else if (AppConfig.quotaMode == 0) {
                promoPlan = DatabaseQuery.getPromoByPlanNumber(promoPlanNumber);
            }

            // Load banner image from the URL stored in the promotion record
            String bannerUrl = promoPlan.bannerUrl;
            if (bannerUrl != null && !bannerUrl.isEmpty() && URLUtil.isValidUrl(bannerUrl)) {
                promoBannerImage.setVisibility(View.VISIBLE);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(R.drawable.ic_default_banner)
                        .signature(new com.bumptech.glide.signature.ObjectKey(promoPlan.bannerCacheKey));
                com.bumptech.glide.Glide.with(this)
                        .load(bannerUrl)
                        .apply(options)
                        .into(promoBannerImage);
            } else {
                promoBannerImage.setVisibility(View.GONE);
            }

            promoDescriptionText.setText(promoPlan.description);
            promoDateText.setText(CommonUtils.convertDateFormat(promoPlan.promotionDate, "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy"));
            promoTypeText.setText(promoPlan.promotionTypeName);

            // Set circular badge icon based on promotion type
            switch (promoPlan.promotionType) {
                case 1:
                    promotionTypeBadge.setText("C");
                    promotionTypeBadge.setBackgroundResource(R.drawable.circle_green_bg);
                    break;
                case 2:
                    promotionTypeBadge.setText("%");
                    promotionTypeBadge.setBackgroundResource(R.drawable.circle_red_bg);
                    break;
                case 4:
                    promotionTypeBadge.setText("F");
                    promotionTypeBadge.setBackgroundResource(R.drawable.cirle_amber);
                    break;
                case 5:
                    promotionTypeBadge.setText("C");
                    promotionTypeBadge.setBackgroundResource(R.drawable.circle_green_bg);
                    break;
                case 6:
                    promotionTypeBadge.setText("%");
                    promotionTypeBadge.setBackgroundResource(R.drawable.circle_red_bg);
                    break;
            }

            // Populate budget card - only show budget sections that have a positive total
            if (promoPlan.salesmanBudgetTotal > 0) {
                findViewById(R.id.llSalesmanBudget).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTotal))
                        .setText(CommonUtils.formatNumber(promoPlan.salesmanBudgetTotal, AppConfig.decimalPlaces));
                ((TextView) findViewById(R.id.tvConsumed))
                        .setText(CommonUtils.formatNumber(promoPlan.salesmanBudgetConsumed, AppConfig.decimalPlaces));
                ((TextView) findViewById(R.id.tvBal))
                        .setText(CommonUtils.formatNumber(promoPlan.salesmanBudgetTotal - promoPlan.salesmanBudgetConsumed, AppConfig.decimalPlaces));
            }

            if (promoPlan.routeBudgetTotal > 0) {
                findViewById(R.id.llRouteBudget).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvRouteTotal))
                        .setText(CommonUtils.formatNumber(promoPlan.routeBudgetTotal, AppConfig.decimalPlaces));
                ((TextView) findViewById(R.id.tvRouteConsumed))
                        .setText(CommonUtils.formatNumber(promoPlan.routeBudgetConsumed, AppConfig.decimalPlaces));
                ((TextView) findViewById(R.id.tvRouteBal))
                        .setText(CommonUtils.formatNumber(promoPlan.routeBudgetTotal - promoPlan.routeBudgetConsumed, AppConfig.decimalPlaces));
            }

            if (promoPlan.dtBudgetTotal > 0) {
                findViewById(R.id.llDtBudget).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tvTotalDT))
                        .setText(CommonUtils.formatNumber(promoPlan.dtBudgetTotal, AppConfig.decimalPlaces));
                ((TextView) findViewById(R.id.tvConsumedDt))
                        .setText(CommonUtils.formatNumber(promoPlan.dtBudgetConsumed, AppConfig.decimalPlaces));
                ((TextView) findViewById(R.id.tvBalDt))
                        .setText(CommonUtils.formatNumber(promoPlan.dtBudgetTotal - promoPlan.dtBudgetConsumed, AppConfig.decimalPlaces));

                // Show the capping value only when capping is on and a value is set
                if (promoPlan.cappingEnabled == 1 && promoPlan.cappingValue != -1) {
                    findViewById(R.id.llDtCappingVal).setVisibility(View.VISIBLE);
                    findViewById(R.id.vCapping).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tvCappingValDt))
                            .setText(CommonUtils.formatNumber(promoPlan.cappingValue, AppConfig.decimalPlaces));
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadPromotionDetails", e, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Loads the assignment product list.
     * Only executes for promotion types that have assignment items (type 4 or 7).
     */
    public final void loadAssignmentItems() {
        AppLogger.trace("loadAssignmentItems", "CustomerPromotionDetails", 2, "TRACE", false);
        try {
            // Assignment items are only shown for promotion types 4 and 7
            if (promoPlan.promotionType == 4 || promoPlan.promotionType == 7) {
                Cursor assignmentCursor = DbOrderTransaction.queryProductItems(null, "", "", String.valueOf(promoPlan.assignmentId), -4, "", "", false, 0, 0);
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
                assignmentItemsList.setLayoutManager(layoutManager);
                // The adapter takes the cursor and it is not closed here. The same applies to the
                // slab cursor in setPromoSlabs.
                PromoAdapter promoAdapter = new PromoAdapter(this, assignmentCursor);
                assignmentItemsList.setAdapter(promoAdapter);

                // The one-free-item text appears only for two or more assignment items; with one
                // or none it keeps its layout visibility.
                if (assignmentCursor != null && assignmentCursor.getCount() > 1) {
                    assignmentDescText.setVisibility(View.VISIBLE);
                    assignmentDescText.setText(getResources().getString(R.string.MsgTxt_onefreeItem_description));
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadAssignmentItems", e, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Queries the promotion qualification cursor and initialises the
     * {@link OrderHomeFragment} to display the qualification items.
     * If the qualification list exceeds 20 items, it is not parsed and the footer is hidden.
     *
     * @return number of qualification rows, or 0 when they were not queried
     */
    public final int loadPromoQualificationSection() {
        AppLogger.trace("loadPromoQualificationSection", "CustomerPromotionDetails", 2, "TRACE", false);
        int itemCount = 0;
        Cursor qualificationCursor = null;
        try {
            // Without quick buy, hide the footer section; otherwise fetch qualification
            if (!loadQuickBuy) {
                footerLayout.setVisibility(View.GONE);
            } else {
                // Query qualification items using quota code or plan number
                if (AppConfig.quotaMode == 1 && quotaCode.length() > 0) {
                    qualificationCursor = DatabaseQuery.getPromoQualificationByQuota(quotaCode);
                } else {
                    qualificationCursor = DatabaseQuery.getQualificationByPlan(promoPlan.qualificationId, true);
                }
                // The count is taken only with quick buy on, so the method returns 0 otherwise.
                // onCreate checks stock for the same lists that are parsed here, up to 20 rows.
                itemCount = qualificationCursor.getCount();

                // Skip list parsing and hide the footer for promotions with more than 20 qualification items
                if (itemCount > 20) {
                    footerLayout.setVisibility(View.GONE);
                    qualificationItems = new ArrayList<>();
                } else {
                    qualificationItems = buildQualificationList(qualificationCursor);
                }
            }

            // Build the qualification key identifying which product group to display
            if (AppConfig.quotaMode == 1) {
                qualificationKey = DatabaseQuery.qualificationKeys.toString();
                if (!qualificationKey.isEmpty()) {
                    // Drops the last character of the accumulated key string. The empty check
                    // avoids substring(0, -1), which would throw.
                    qualificationKey = qualificationKey.substring(0, qualificationKey.length() - 1);
                }
            } else {
                qualificationKey = String.valueOf(promoPlan.qualificationId);
            }

            // Add the OrderHomeFragment to the frame layout
            if (fragmentContainer != null) {
                // The second argument tells the fragment whether any comingFrom extra was given.
                qualificationFragment = OrderHomeFragment.newInstanceForItemList(qualificationKey, getIntent().hasExtra("comingFrom"));
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.frag_container, qualificationFragment, null);
                transaction.commit();
            }
        } catch (Exception e) {
            AppLogger.logException("loadPromoQualificationSection", e, "CustomerPromotionDetails", true);
        } finally {
            if (qualificationCursor != null && !qualificationCursor.isClosed()) {
                qualificationCursor.close();
            }
        }
        return itemCount;
    }

    /**
     * Re-queries the qualification cursor and rebuilds {@code qualificationItems}.
     * Called after cart changes so the list reflects the updated quantities.
     */
    public final void refreshQualification() {
        Cursor refreshCursor = null;
        try {
            if (AppConfig.quotaMode == 1 && quotaCode.length() > 0) {
                refreshCursor = DatabaseQuery.getPromoQualificationByQuota(quotaCode);
            } else {
                refreshCursor = DatabaseQuery.getQualificationByPlan(promoPlan.qualificationId, true);
            }

            // Rebuild the list unless it has more than 20 items
            qualificationItems = (refreshCursor.getCount() > 20) ? new ArrayList<>() : buildQualificationList(refreshCursor);
        } catch (Exception e) {
            AppLogger.logException("refreshQualification", e, "CustomerPromotionDetails", true);
        } finally {
            // The cursor is normally closed by buildQualificationList already. This closes it on
            // the >20 path or after an exception.
            if (refreshCursor != null && !refreshCursor.isClosed()) {
                refreshCursor.close();
            }
        }
    }

    /**
     * Builds the content list of promotion qualification items from the cursor,
     * updates the added count and the footer, and closes the cursor.
     *
     * @param cursor result cursor from the qualification query
     * @return list of parsed qualification items
     */
    public final ArrayList<QualificationItem> buildQualificationList(Cursor cursor) {
        ArrayList<QualificationItem> result = new ArrayList<>();
        try {
            int baseQty = 0;
            int rowIndex = 0;
            double totalQualQty = 0;
            boolean allowAddToCart = true;

            if (cursor.moveToFirst()) {
                do {
                    QualificationItem visit = new QualificationItem();
                    String productCode = cursor.getString(cursor.getColumnIndex("ItemCode"));

                    // Check for duplicate item code to avoid adding the same product twice
                    boolean isDuplicate = false;
                    try {
                        Iterator<QualificationItem> it = result.iterator();
                        while (it.hasNext()) {
                            if (it.next().itemCode.equals(productCode)) {
                                isDuplicate = true;
                                break;
                            }
                        }
                    } catch (Exception ignored) {}

                    if (!isDuplicate) {
                        double qualificationQuantity = cursor.getDouble(cursor.getColumnIndex("QualificationQuantity"));
                        visit.itemPrice  = cursor.getDouble(cursor.getColumnIndex("ItemPrice"));
                        int itemNum = cursor.getInt(cursor.getColumnIndex("ItemNumber"));
                        visit.itemDescription  = cursor.getString(cursor.getColumnIndex("ItemDescription"));
                        visit.itemCode  = productCode;
                        visit.itemTypeCode = cursor.getInt(cursor.getColumnIndex("ItemTypeCode"));
                        visit.denominator = cursor.getDouble(cursor.getColumnIndex("Denominator"));
                        visit.numerator  = cursor.getDouble(cursor.getColumnIndex("Numerator"));
                        String categoryHierarchyCode = cursor.getString(cursor.getColumnIndex("HierarchyCode"));
                        String categoryEnglish = cursor.getString(cursor.getColumnIndex("CategoryId"));
                        String subCategoryEnglish = cursor.getString(cursor.getColumnIndex("SubCategoryId"));
                        String imageUrl = cursor.getString(cursor.getColumnIndex("ProductImageURL"));
                        String tags = cursor.getString(cursor.getColumnIndex("SearchTags"));
                        visit.orderQuantity = cursor.getDouble(cursor.getColumnIndex("OrderQuantity"));
                        String itemDescription = cursor.getString(cursor.getColumnIndex("ItemPromotionDesc"));

                        // Resolve the quantity from the group when qualification quantity is stored as 0
                        double initialQty = qualificationQuantity;
                        // The group's free quantity stands in only when the cursor has exactly one
                        // row. With several rows a stored 0 stays 0.
                        if (cursor.getCount() == 1 && qualificationQuantity == 0) {
                            initialQty = DatabaseQuery.getFreeQuantity(cursor.getInt(cursor.getColumnIndex("GroupNumber")));
                        }

                        // In quota mode, block add-to-cart if any of several items has zero qty
                        if (AppConfig.quotaMode == 1 && cursor.getCount() > 1 && initialQty == 0) {
                            allowAddToCart = false;
                        }

                        String categoryDesc;
                        String subCategoryDesc;
                        if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase("English")) {
                            categoryDesc = cursor.getString(cursor.getColumnIndex("CategoryName"));
                            subCategoryDesc = cursor.getString(cursor.getColumnIndex("SubCategoryName"));
                        } else {
                            categoryDesc = cursor.getString(cursor.getColumnIndex("CategoryNameA"));
                            subCategoryDesc = cursor.getString(cursor.getColumnIndex("SubCategoryNameA"));
                        }

                        visit.qualificationQty = initialQty;
                        // Whole sets of the promotion this row's order quantity covers;
                        // numerator/denominator scale qualificationQty to order units. Example:
                        // orderQuantity 24, qualificationQty 2, numerator 6, denominator 1 gives
                        // 24 / 12 = 2. A zero divisor makes a double Infinity, which the cast
                        // turns into Integer.MAX_VALUE; 0/0 gives NaN, which casts to 0.
                        int maxAllowed = (int) (visit.orderQuantity / ((visit.numerator * initialQty) / visit.denominator));
                        if (rowIndex == 0) {
                            // The first kept row seeds the minimum, so a low value from a later
                            // row can still lower it. Duplicate rows never get here, but rows
                            // dropped at the price filter below still count.
                            baseQty = maxAllowed;
                        }
                        rowIndex++;
                        // Keep the minimum allowed quantity across all items
                        if (baseQty > maxAllowed) {
                            baseQty = maxAllowed;
                        }
                        // When includeZeroPrice is 0 every row is kept; any other value keeps only
                        // rows with a positive price. Only kept rows add to the total that decides
                        // the footer.
                        if (AppConfig.includeZeroPrice == 0 || visit.itemPrice > 0) {
                            totalQualQty += initialQty;
                            result.add(visit);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // Sync the in-memory promotion added count from the computed base quantity
            addedPromoCount = baseQty;

            // Show the footer only when items can be added and the total qualification qty is above 0
            if (totalQualQty > 0 && allowAddToCart) {
                footerLayout.setVisibility(View.VISIBLE);
            } else {
                footerLayout.setVisibility(View.GONE);
            }

            setFooter();
        } catch (Exception e) {
            AppLogger.logException("getQualificationDetails", e, "CustomerPromotionDetails", true);
        } finally {
            // This method closes the cursor it is given, so callers must not read it afterwards.
            // Their own finally blocks check isClosed for that reason.
            if (!cursor.isClosed()) cursor.close();
        }
        return result;
    }

    /**
     * Updates the footer text and delete icon visibility based on how many
     * times the promotion has been added.
     */
    public final void setFooter() {
        AppLogger.trace("setFooter", "CustomerPromotionDetails", 2, "TRACE", false);
        try {
            // The delete icon appears only when the order covers the promotion at least once.
            if (addedPromoCount > 0) {
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
            promoAddedFooterText.setText(getResources().getString(R.string.LblText_Promotionadded) + "(" + addedPromoCount + ")");
        } catch (Exception e) {
            AppLogger.logException("setFooter", e, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Wires click listeners for the Quick Buy button and the "See More" toggle.
     */
    public final void setClickListeners() {
        // No listeners without an intent or when a source screen is given
        if (getIntent() == null || getIntent().hasExtra("comingFrom")) {
            return;
        }
        try {
            // Quick Buy: adds one promotion's worth of the qualification items to the order
            quickBuyButton.setOnClickListener(view -> {
                try {
                    AppLogger.trace("quick buy onClick", "CustomerPromotionDetails", 2, "TRACE", false);
                    quickBuyAddDelete(true);
                    // The fragment is refreshed only while its container is visible. The
                    // qualification list is rebuilt either way so order quantities and the added
                    // count match the order.
                    if (fragmentContainer.getVisibility() == View.VISIBLE) {
                        qualificationFragment.refreshProductsForBlock(null);
                    }
                    refreshQualification();
                    // buildQualificationList already calls setFooter. This extra call keeps the
                    // footer current when the list has more than 20 rows and is not rebuilt.
                    setFooter();
                } catch (Exception e) {
                    AppLogger.logException("OnClick : btnQuickBuy", e, "CustomerPromotionDetails", true);
                }
            });

            // See More / See Less: switches the list mode of the qualification fragment
            seeMoreText.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View view) {
                    try {
                        // The label text holds the toggle state. While it reads "see more" the
                        // fragment shows the -2 list, which onResume also applies.
                        if (seeMoreText.getText().toString().equalsIgnoreCase(getString(R.string.LBTxtSeeMore))) {
                            qualificationFragment.applyItemListParams(qualificationKey, -7);
                            qualificationFragment.refreshProductsForBlock(null);
                            seeMoreText.setText(getString(R.string.LBTxtSeeLess));
                        } else {
                            seeMoreText.setText(getString(R.string.LBTxtSeeMore));
                            qualificationFragment.applyItemListParams(qualificationKey, -2);
                            qualificationFragment.refreshProductsForBlock(null);
                        }
                    } catch (Exception e) {
                        AppLogger.logException("OnClick : tvQualifySeeMore", e, "CustomerPromotionDetails", true);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("setOnClickListener", e, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Loads promotion price slabs and binds them to the slab recycler view.
     * Slabs are hidden if unavailable or disabled in configuration.
     */
    public final void setPromoSlabs() {
        try {
            AppLogger.trace("setPromoSlabs", "CustomerPromotionDetails", 2, "TRACE", false);
            Cursor slabCursor = DatabaseQuery.getPromoSlabs(promoPlan.promotionId);
            // Slabs need both rows and slabsEnabled == 1. The list is hidden otherwise, even when
            // rows exist.
            if (slabCursor != null && slabCursor.getCount() > 0 && AppConfig.slabsEnabled == 1) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                promoSlabsList.setLayoutManager(layoutManager);
                PromoSlabAdapter slabAdapter = new PromoSlabAdapter(this, slabCursor, promoPlan);
                promoSlabsList.setAdapter(slabAdapter);
                promoSlabsList.setVisibility(View.VISIBLE);
            } else {
                promoSlabsList.setVisibility(View.GONE);
                if (slabCursor != null) slabCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("setPromoSlabs", e, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Initialises the activity: sets up action bar, views, data loading, and click listeners.
     * With quick buy enabled, checks the stock of the qualification items first and
     * stops before the listeners are set when one is out of stock.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "CustomerPromotionDetails", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.LblMenu_Customer_Promo_Details), 0, 0);
            initViews();
            loadPromotionDetails();
            // Order matters: promoPlan must be loaded before the qualification, assignment and
            // slab sections read it.
            int qualCount = loadPromoQualificationSection();
            loadAssignmentItems();
            setPromoSlabs();
            setFooter();

            // Quick buy with at most 20 qualification rows: check the stock of the qualification items
            if (loadQuickBuy && qualCount <= 20 && AppConfig.oosCheckEnabled == 1) {
                Cursor oosCursor = DbOrderTransaction.queryProductItems(null, "", "", qualificationKey, -7, "", "", false, 0, 0);
                if (oosCursor != null && oosCursor.moveToFirst()) {
                    do {
                        double oosThreshold = oosCursor.getDouble(oosCursor.getColumnIndex("InventoryThreshold"));
                        double stockIndex = oosCursor.getDouble(oosCursor.getColumnIndex("OOSIndex"));
                        double currentStock = oosCursor.getDouble(oosCursor.getColumnIndex("InventoryStock"));

                        // If any item is OOS, mark the Quick Buy button as OOS and skip the listeners
                        if (currentStock == 0 || currentStock < (stockIndex * oosThreshold)) {
                            quickBuyButton.setText(getString(R.string.LblText_OOS));
                            quickBuyButton.setBackgroundColor(androidx.core.content.ContextCompat.getColor(this, R.color.txt_grey));
                            quickBuyButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            promoAddedFooterText.setVisibility(View.GONE);
                            // Returning here also skips setClickListeners and
                            // registerInstanceReceiver, so Quick Buy and See More get no
                            // listeners.
                            oosCursor.close();
                            return;
                        }
                    } while (oosCursor.moveToNext());
                }
                if (oosCursor != null) oosCursor.close();
            }
            setClickListeners();

            registerInstanceReceiver("CustomerPromotionDetails");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Click handler for the delete icon: removes one promotion's worth of the qualification items.
     */
    public void onDelete(View view) {
        try {
            quickBuyAddDelete(false);
            if (fragmentContainer.getVisibility() == View.VISIBLE) {
                qualificationFragment.refreshProductsForBlock(null);
            }
            refreshQualification();
            setFooter();
            AppLogger.trace("onDelete- Promotion : " + addedPromoCount, "CustomerPromotionDetails", 2, "TRACE", false);
        } catch (Exception e) {
            AppLogger.logException("onDelete", e, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Adds or removes one promotion's worth of each qualification item to/from the active order.
     * Calculates the new quantity from the current order quantity and passes a
     * {@link CartItem} to {@link RouteDataHelper} for each item.
     *
     * @param add {@code true} to add the items, {@code false} to remove them
     */
    public final void quickBuyAddDelete(boolean add) {
        try {
            // Without an active visit nothing is dispatched and only the toast is shown.
            if (CustomerVisitDb.visitKey == NO_VALUE) {
                Toast.makeText(this, getResources().getString(R.string.Msg_PleaseStartVisit), Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<String> displayQtyList = new ArrayList<>();
                for (QualificationItem item : qualificationItems) {
                    // Calculate new quantity: add or remove the qualification quantity of the item
                    quickBuyQuantity = add
                            ? item.orderQuantity + (item.qualificationQty * item.numerator / item.denominator)
                            : item.orderQuantity - (item.qualificationQty * item.numerator / item.denominator);

                    String[] uomData = DatabaseQuery.getUomIdsForItem(item.itemCode, item.itemTypeCode);
                    String formattedQuantity = UnitMeasureUtils.getDisplayQty(item.itemCode, quickBuyQuantity, Integer.valueOf(uomData[0]), item.itemTypeCode);
                    double newTotalAmount = item.itemPrice * quickBuyQuantity;
                    String displayQuantity = UnitMeasureUtils.getDisplayQtyUom(item.itemTypeCode, item.itemCode, false);
                    displayQtyList.add(formattedQuantity);

                    // Build the cart item and pass it on
                    CartItem event = new CartItem();
                    // A non-numeric UOM id throws here and ends the loop in the catch. Items
                    // already dispatched earlier in the loop stay dispatched.
                    event.itemNumber = Integer.valueOf(uomData[0]);
                    event.itemCode = item.itemCode;
                    event.itemDescription = item.itemDescription;
                    event.totalQty = quickBuyQuantity;
                    event.displayQty = formattedQuantity;
                    event.uomLabel = displayQuantity;
                    event.totalValue = newTotalAmount;
                    event.entryType = 1;
                    event.itemTypeCode = item.itemTypeCode;
                    RouteDataHelper.getInstance().dispatchEvent(event);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("quickBuyAddDelete", e, "CustomerPromotionDetails", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                // Hide the side menu when it is shown, otherwise close the screen
                if (menuLayout.getVisibility() == View.VISIBLE) {
                    menuLayout.setVisibility(View.GONE);
                    floatingButton.setVisibility(View.VISIBLE);
                    showCartCount();
                } else {
                    finish();
                    super.onBackPressed();
                }
            } catch (Exception e) {
                AppLogger.logException("onKeyDown", e, "CustomerPromotionDetails", true);
            }
        }
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Reload the qualification list
            qualificationFragment.applyItemListParams(qualificationKey, -2);
            seeMoreText.setText(getString(R.string.LBTxtSeeMore));
            // Show the see-more toggle only when the list has more than 5 rows
            if ((qualificationFragment.orderCursor != null ? qualificationFragment.orderCursor.getCount() : 0) > 5) {
                seeMoreText.setVisibility(View.VISIBLE);
            } else {
                seeMoreText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppLogger.logException("onResume", e, "CustomerPromotionDetails", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            if (RouteDataHelper.getInstance().wrapped == this) {
                RouteDataHelper.getInstance().wrapped = null;
            }
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "CustomerPromotionDetails", true);
        }
    }

    @Override
    public final void onAddItemToCartSubmit(CartItem item) {
        try {
            AppLogger.trace("onAddItemToCartSubmit - itemNumber:" + item.itemNumber + " itemCode: " + item.itemCode + " totalQty: " + item.totalQty + " totalValue: " + item.totalValue, "CustomerPromotionDetails", 2, "TRACE", false);

            // For an edited order whose only item is set to zero, show the dialog instead of updating
            if (AppPreferences.readIntPreference(this, "EditedOrder") > 0) {
                long count = new RouteVisitRepository(this).getHeldOrderItemCount(CustomerRepository.customerId);
                if (count == 1 && item.totalQty == 0) {
                    long freeItemCount = new RouteVisitRepository(this).getHeldOrderItemCountAlt(CustomerRepository.customerId);
                    if (freeItemCount == item.itemNumber) {
                        CommonUtils.showClearCartDialog(this);
                        return;
                    }
                }
            }

            DbOrderTransaction.updateHeldOrderItem(item);
            // Rebuilt after the update so the added count and footer reflect the stored
            // quantities.
            refreshQualification();
        } catch (Exception e) {
            AppLogger.logException("onAddItemToCartSubmit", e, "CustomerPromotionDetails", true);
        }
    }
}
