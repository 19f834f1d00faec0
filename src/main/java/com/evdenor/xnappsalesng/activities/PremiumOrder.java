/*
 * Runs an order-entry screen: it adds an OrderHomeFragment to the product container and sets up a
 * keypad and a horizontal hierarchy carousel. Filter state lives in three fields: the carousel
 * choice, the filter string and the coverage indicator from the filter screen. Each time a cart
 * item is submitted, a carousel entry is picked or a result returns, this state is pushed to the
 * fragment with applyFilterParams and then refreshProductsForBlock, always in that order.
 * initProductList, called from onCreate, must run before any callback, because the callbacks use
 * orderFragment. The static filter lists shared with ProductFilterActivity are cleared at init and
 * again in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.sales.CustomerRepository;
import app.logging.AppLogger;

import app.features.RouteDataHelper;

import app.listeners.CartItemSubmitListener;

import app.model2.CartItem;
import app.model2.HierarchyItem;

import app.sales.AppConfig;
import app.sales.DbOrderTransaction;

import app.settings.UnitMeasureUtils;

import app.ui2.BrandAdapter;

import app.fragments.OrderHomeFragment;

import app.util.AppPreferences;
import app.util.CommonUtils;

import app.visit.RouteVisitRepository;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Receives cart submissions as a CartItemSubmitListener and answers the toolbar and filter-screen
 * results by reloading the fragment with the current filter state.
 */
public class PremiumOrder extends BaseNavigationActivity implements CartItemSubmitListener {

    /**
     * Filter string returned by ProductFilterActivity under request code 100. It stays empty until
     * a filter result arrives.
     */
    public  String                  selectedFilter        = "";
    /**
     * Code of the carousel entry last picked. While empty, the carousel criteria get no hierarchy
     * clause and the adapter is given "All" as the selected label.
     */
    public  String                  selectedHierarchyCode = "";
    public  RecyclerView            hierarchyRecyclerView;
    /**
     * Fixed empty, so every parent test in setupHierarchyCarousal takes the branch built from
     * selectedHierarchyCode alone.
     */
    public  final String            parentHierarchyCode   = "";
    public  OrderHomeFragment       orderFragment;
    /**
     * Coverage value read from the filter result, defaulting to 0. It is passed as the first
     * argument of applyFilterParams.
     */
    public int coverageIndicator=0;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_premium_order;
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Cart item submit
    // ─────────────────────────────────────────────────────────────────────────
    @Override
    public final void onAddItemToCartSubmit(CartItem pvCartItem) {
        try {
            AppLogger.trace("onAddItemToCartSubmit - itemNumber:"+pvCartItem.itemNumber+ " totalQty: "+ pvCartItem.totalQty + " totalValue: "+pvCartItem.totalValue ,
                    "OrderHomeActivity", 2, "TRACE", false);

            // Status 5 is set before the branch, so the item carries it on both the dialog path
            // and the update path.
            pvCartItem.status = 5;

            // The clear-cart dialog replaces the update only when all four tests hold: the
            // EditedOrder preference is above 0, the held order has exactly one item, this
            // submission has quantity 0.0, and the second count equals this item number. For
            // example, counts of 1 and 1234 with itemNumber 1234 and qty 0.0 open the dialog,
            // while qty 2.0 updates the row instead. Short-circuiting means the repository queries
            // run only when the preference is above 0.
            if (AppPreferences.readIntPreference(this, "EditedOrder") > 0
                    && new RouteVisitRepository(this).getHeldOrderItemCount(CustomerRepository.customerId) == 1
                    && pvCartItem.totalQty == 0.0
                    && new RouteVisitRepository(this).getHeldOrderItemCountAlt(CustomerRepository.customerId) == pvCartItem.itemNumber){
                CommonUtils.showClearCartDialog(this);
            } else {
                // The held-order row is written first, so the refresh that follows reads the new
                // quantity.
                DbOrderTransaction.updateHeldOrderItem(pvCartItem);
                orderFragment.applyFilterParams(coverageIndicator,selectedHierarchyCode, selectedFilter);
                orderFragment.refreshProductsForBlock(null);
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so an update that fails midway leaves the
            // list unrefreshed.
            AppLogger.logException("onAddItemToCartSubmit", e, "OrderHomeActivity", true);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Init
    // ─────────────────────────────────────────────────────────────────────────
    public final void initProductList() {
        try {
            getIntent().getIntExtra(
                    "com.evdenor.xnappsalesng.intentdata.transactionType", UnitMeasureUtils.sequence);
            AppLogger.trace("initProductList ", "ProductListViewPagerActivity",
                    2, "TRACE", false);

            // ── 1. Register this activity with RouteDataHelper ───────────────
            RouteDataHelper.getInstance().setDelegate(this);

            // ── 2. Orders fragment ───────────────────────────────────────────
            orderFragment = OrderHomeFragment.newInstanceForBlock(null);

            // The fragment is committed allowing state loss and is then configured directly
            // through the instance held in orderFragment.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.flProductContainer, orderFragment)
                    .commitAllowingStateLoss();

            orderFragment.applyFilterParams(coverageIndicator,selectedHierarchyCode, selectedFilter);
            orderFragment.refreshProductsForBlock(null);

            // ── 3. Keypad ────────────────────────────────────────────────────
            keypadLayout = findViewById(R.id.linKeypad);
            // UnitMeasureUtils.sequence selects the keypad setup, and the listeners are bound
            // after the buttons exist.
            initKeypadButtons(UnitMeasureUtils.sequence);
            bindKeypadListeners();

            // The carousel appears only when the fragment's order cursor has rows. A null or empty
            // cursor hides it and skips building its adapter.
            Cursor orderCursor = orderFragment.orderCursor;
            if(orderCursor == null || orderCursor.getCount()==0)
                findViewById(R.id.llHierarchyCarousal).setVisibility(View.GONE);
            else {
                setupHierarchyCarousal();
                findViewById(R.id.llHierarchyCarousal).setVisibility(View.VISIBLE);
            }
            /* Clears filter static vars*/
            BaseNavigationActivity.filterItems.clear();
            // The filter button passes hierarchy or category codes only while filterItems is
            // empty, so this clear makes the first filter open send them.
            BaseNavigationActivity.cartItemList.clear();
            // These ProductFilterActivity lists are static, so clearing them here starts the
            // filter screen without selections left over from an earlier order.
            ProductFilterActivity.thirdLevelItems.clear();
            ProductFilterActivity.normItems.clear();
            ProductFilterActivity.statusItems.clear();

        } catch (Exception ex) {
            AppLogger.logException("initProductList", ex,
                    "ProductListViewPagerActivity", true);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Hierarchy carousal
    // ─────────────────────────────────────────────────────────────────────────
    public final void setupHierarchyCarousal(){
        try{
            hierarchyRecyclerView = findViewById(R.id.rvHierarchyCarousal);
            hierarchyRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

            // Criteria limiting the carousel to the selected hierarchy
            String lvsCriteria = "" ;
            // In hierarchy mode 1 the carousel is limited by a prefix match on B.HierarchyCode.
            // For example, "AB" adds " AND SUBSTR(B.HierarchyCode,1, LENGTH('AB' )) LIKE 'AB' ",
            // which keeps codes that start with AB.
            if(AppConfig.hierarchyMode == 1){
                if (!selectedHierarchyCode.isEmpty()) {
                    // Single quotes are doubled so the code stays inside the SQL literal: O'K
                    // becomes O''K.
                    String lvsCode = selectedHierarchyCode.replace("'", "''");
                    lvsCriteria += " AND SUBSTR(B.HierarchyCode,1, LENGTH('"+ lvsCode + "' )) LIKE '" + lvsCode + "' ";
                }

            }else if(!selectedHierarchyCode.isEmpty()) {

                String lvsLevelValue;
                // Because parentHierarchyCode is empty, this branch appends selected + " OR ".
                // With getCategoryLevel() 2, hierarchyLevel 3 and code 10, the result is " AND
                // (P.CategoryCode2 = 10 OR  P.CategoryCode3 = 10)" once the closing parenthesis is
                // added below.
                if (AppConfig.hierarchyLevel != 0) {
                    if (!parentHierarchyCode.isEmpty() && !parentHierarchyCode.equalsIgnoreCase(selectedHierarchyCode))
                        lvsLevelValue = parentHierarchyCode + " AND ";
                    else
                        lvsLevelValue = selectedHierarchyCode + " OR ";

                    lvsCriteria += " AND (P.CategoryCode" + AppConfig.getCategoryLevel() + " = "
                            + lvsLevelValue
                            + " P.CategoryCode" + AppConfig.hierarchyLevel + " = " + selectedHierarchyCode;
                } else {
                    // With hierarchyLevel 0 only one column is compared. Code 10 at category level
                    // 2 gives " AND (P.CategoryCode2 = 10", which is then closed below.
                    if (parentHierarchyCode.isEmpty() || parentHierarchyCode.equalsIgnoreCase(selectedHierarchyCode))
                        lvsLevelValue = selectedHierarchyCode;
                    else
                        lvsLevelValue = parentHierarchyCode;

                    lvsCriteria += " AND (P.CategoryCode" + AppConfig.getCategoryLevel() + " = "
                            + lvsLevelValue;
                }

                // Closes the parenthesis opened by either branch above, so both branches depend on
                // this single append.
                lvsCriteria += ")";
            }

            // Picking an entry changes only the product filter. The carousel keeps the criteria
            // computed when it was built.
            BrandAdapter.OnBrandSelectedListener listener = new BrandAdapter.OnBrandSelectedListener() {
                @Override
                public void onSelected(HierarchyItem selected) {
                    selectedHierarchyCode = selected.code;
                    orderFragment.applyFilterParams(coverageIndicator,selectedHierarchyCode, selectedFilter);
                    orderFragment.refreshProductsForBlock(null);

                    // Runs after the refresh, over the same five static lists that initProductList
                    // and onDestroy clear.
                    CommonUtils.resetFilterVisibility(BaseNavigationActivity.filterItems);
                    CommonUtils.resetFilterVisibility(BaseNavigationActivity.cartItemList);
                    CommonUtils.resetFilterVisibility(ProductFilterActivity.thirdLevelItems);
                    CommonUtils.resetFilterVisibility(ProductFilterActivity.normItems);
                    CommonUtils.resetFilterVisibility(ProductFilterActivity.statusItems);
                }
            };

            // Lists the hierarchy entries at the configured category level, narrowed by the
            // criteria built above, and marks the current code, or "All" when none is picked.
            hierarchyRecyclerView.setAdapter(new BrandAdapter(this,
                    DbOrderTransaction.getHierarchyListByLevel(AppConfig.getCategoryLevel(), lvsCriteria),
                    listener,
                    selectedHierarchyCode.isEmpty() ? "All" : selectedHierarchyCode));

        } catch (Exception ex) {
            AppLogger.logException("setHierarchyCarousal", ex,
                    "OrderHomeActivity", true);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Toolbar & results
    // ─────────────────────────────────────────────────────────────────────────
    @Override
    public final void onToolbarMenuItemSelected(int pvItemIndex) {
        // Index 1 opens the filter screen and index 27 closes this screen with RESULT_OK. Every
        // other index is handed to the base class.
        if (pvItemIndex == 1) {
            AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked",
                    "OrderHomeActivity", 2, "TRACE", false);
            Intent i = new Intent(this, ProductFilterActivity.class);
            // Codes are attached only when no filter selections are held in filterItems. Mode 0
            // sends the category map and other modes send hierarchy codes. The cast runs outside
            // any try block.
            if (BaseNavigationActivity.filterItems == null
                    || BaseNavigationActivity.filterItems.size() == 0) {
                if (AppConfig.hierarchyMode == 0)
                    i.putExtra("com.evdenor.xnappsalesng.intentdata.hierarchyCode", (Serializable) orderFragment.loadCategoryFilterMap());
                else
                    i.putExtra("com.evdenor.xnappsalesng.intentdata.hierarchyCode", (Serializable) orderFragment.loadHierarchyCodes());
            }
            // Request code 100 is the one onActivityResult matches to read the filter selection.
            startActivityForResult(i, 100);
        } else if (pvItemIndex == 27) {
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else {
            super.onToolbarMenuItemSelected(pvItemIndex);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, and the filter handling follows.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The filter and coverage values are read with defaults "" and 0, and
            // selectedHierarchyCode is left unchanged. A null data intent raises an exception,
            // which the catch logs.
            if (requestCode == 100 && resultCode == RESULT_OK) {
                selectedFilter = data.getExtras().getString(
                        "com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");
                coverageIndicator = data.getExtras().getInt(
                        "com.evdenor.xnappsalesng.intentdata.CoverageIndicator", 0);
                orderFragment.applyFilterParams(coverageIndicator,selectedHierarchyCode, selectedFilter);
                orderFragment.refreshProductsForBlock(null);
            }else if (requestCode == 111 && resultCode == RESULT_OK) {
                orderFragment.applyFilterParams(coverageIndicator,selectedHierarchyCode, selectedFilter);
                orderFragment.refreshProductsForBlock(null);
            }
        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex,
                    "ProductListViewPagerActivity", true);
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Lifecycle
    // ─────────────────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "PremiumOrder",
                    2, "TRACE", false);

            // The values 1 and 27 passed here are the indices onToolbarMenuItemSelected acts on.
            setActionBar(Arrays.asList((new Integer[]{1})),
                    getResources().getString(R.string.title_activity_ProductList), 0, 27);

            // Runs after the action bar is set, so orderFragment exists before any callback fires.
            initProductList();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex,
                    "PremiumOrder", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // The receiver unregister and the list clears share one try block, so if
            // unregisterReceiver throws, the catch logs it and the clears below do not run.
            unregisterReceiver(baseReceiver);
            /* Clears filter static vars*/
            BaseNavigationActivity.filterItems.clear();
            BaseNavigationActivity.cartItemList.clear();
            ProductFilterActivity.thirdLevelItems.clear();
            ProductFilterActivity.normItems.clear();
            ProductFilterActivity.statusItems.clear();
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex,
                    "ProductListViewPagerActivity", true);
        }
    }

}
