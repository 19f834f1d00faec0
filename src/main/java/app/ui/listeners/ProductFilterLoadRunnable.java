/*
 * Prepares the product filter screen. When the five main static filter lists are all empty, it
 * loads every filter. Otherwise it counts the selections already made at each level. It then posts
 * to the activity's handler to build one chip group per non-empty list and hide the rest. The
 * level numbers 1 to 7 pair each list with the same index in both countSelected and loadChipGroup,
 * and that pairing must stay aligned. Errors at either stage are logged rather than thrown.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.activities.ProductFilterActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class ProductFilterLoadRunnable implements Runnable {
    public final ProductFilterActivity activity;

    public ProductFilterLoadRunnable(ProductFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Only these five lists decide between loading and counting. lagItems and priceItems
            // are only counted when they already hold entries.
            if (BaseNavigationActivity.filterItems.size() == 0
                    && BaseNavigationActivity.cartItemList.size() == 0
                    && ProductFilterActivity.thirdLevelItems.size() == 0
                    && ProductFilterActivity.normItems.size() == 0
                    && ProductFilterActivity.statusItems.size() == 0) {
                // Both comparisons ignore case. For any other calling screen, activeFilterCount
                // keeps its current value.
                if (ProductFilterLoadRunnable.this.activity.callingClass.equalsIgnoreCase("OrderHomeActivity")
                        || ProductFilterLoadRunnable.this.activity.callingClass.equalsIgnoreCase("ProductListViewPagerActivity")) {
                    ProductFilterLoadRunnable.this.activity.activeFilterCount = BaseNavigationActivity.cartIconIndex;
                }
                ProductFilterLoadRunnable.this.activity.loadAllFilters();
            } else {
                // Each call counts the selected entries in one list under its level number. For
                // example, level 2 always pairs with cartItemList here and with brandChipGroup
                // below.
                ProductFilterLoadRunnable.this.activity.countSelected(1, BaseNavigationActivity.filterItems);
                ProductFilterLoadRunnable.this.activity.countSelected(2, BaseNavigationActivity.cartItemList);
                ProductFilterLoadRunnable.this.activity.countSelected(3, ProductFilterActivity.thirdLevelItems);
                ProductFilterLoadRunnable.this.activity.countSelected(4, ProductFilterActivity.normItems);
                ProductFilterLoadRunnable.this.activity.countSelected(5, ProductFilterActivity.statusItems);
                if (ProductFilterActivity.lagItems.size() > 0) {
                    ProductFilterLoadRunnable.this.activity.countSelected(6, ProductFilterActivity.lagItems);
                }
                if (ProductFilterActivity.priceItems.size() > 0) {
                    ProductFilterLoadRunnable.this.activity.countSelected(7, ProductFilterActivity.priceItems);
                }
            }
            // Builds the filter sections on the UI thread; empty sections are hidden.
            ProductFilterLoadRunnable.this.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The header is set before any chip group is built, even when every
                        // section ends up hidden.
                        ProductFilterActivity.setFilterHeader(ProductFilterLoadRunnable.this.activity);
                        if (BaseNavigationActivity.filterItems.size() > 0) {
                            ProductFilterLoadRunnable.this.activity.loadChipGroup(ProductFilterLoadRunnable.this.activity.categoryChipGroup, BaseNavigationActivity.filterItems, 1, false);
                        } else {
                            // A section with no items is hidden rather than shown empty.
                            ProductFilterLoadRunnable.this.activity.findViewById(R.id.llCustomerFilter1).setVisibility(View.GONE);
                        }
                        if (BaseNavigationActivity.cartItemList.size() > 0) {
                            ProductFilterLoadRunnable.this.activity.loadChipGroup(ProductFilterLoadRunnable.this.activity.brandChipGroup, BaseNavigationActivity.cartItemList, 2, false);
                        } else {
                            ProductFilterLoadRunnable.this.activity.findViewById(R.id.llCustomerFilter2).setVisibility(View.GONE);
                        }
                        if (ProductFilterActivity.thirdLevelItems.size() > 0) {
                            ProductFilterLoadRunnable.this.activity.loadChipGroup(ProductFilterLoadRunnable.this.activity.thirdChipGroup, ProductFilterActivity.thirdLevelItems, 3, false);
                        } else {
                            ProductFilterLoadRunnable.this.activity.findViewById(R.id.llCustomerFilter3).setVisibility(View.GONE);
                        }
                        if (ProductFilterActivity.normItems.size() > 0) {
                            ProductFilterLoadRunnable.this.activity.loadChipGroup(ProductFilterLoadRunnable.this.activity.normChipGroup, ProductFilterActivity.normItems, 4, false);
                        } else {
                            ProductFilterLoadRunnable.this.activity.findViewById(R.id.llCustomerFilter4).setVisibility(View.GONE);
                        }
                        if (ProductFilterActivity.statusItems.size() > 0) {
                            ProductFilterLoadRunnable.this.activity.loadChipGroup(ProductFilterLoadRunnable.this.activity.subNormChipGroup, ProductFilterActivity.statusItems, 5, false);
                        } else {
                            ProductFilterLoadRunnable.this.activity.findViewById(R.id.llCustomerFilter5).setVisibility(View.GONE);
                        }
                        if (ProductFilterActivity.lagItems.size() > 0) {
                            ProductFilterLoadRunnable.this.activity.loadChipGroup(ProductFilterLoadRunnable.this.activity.lagChipGroup, ProductFilterActivity.lagItems, 6, false);
                        } else {
                            ProductFilterLoadRunnable.this.activity.findViewById(R.id.llLagFilter).setVisibility(View.GONE);
                        }
                        if (ProductFilterActivity.priceItems.size() > 0) {
                            ProductFilterLoadRunnable.this.activity.loadChipGroup(ProductFilterLoadRunnable.this.activity.mrpChipGroup, ProductFilterActivity.priceItems, 7, false);
                        } else {
                            ProductFilterLoadRunnable.this.activity.findViewById(R.id.llMRPFilter).setVisibility(View.GONE);
                        }
                        // These three sections are hidden no matter what the lists contain.
                        ProductFilterLoadRunnable.this.activity.findViewById(R.id.llCustomerFilter6).setVisibility(View.GONE);
                        ProductFilterLoadRunnable.this.activity.findViewById(R.id.llCustomerFilter7).setVisibility(View.GONE);
                        ProductFilterLoadRunnable.this.activity.findViewById(R.id.llCustomerFilterBusinessType).setVisibility(View.GONE);
                        // If any step above throws, the catch below only logs, so this dismissal
                        // is skipped and the loading dialog stays open.
                        if (ProductFilterLoadRunnable.this.activity.loadingDialog != null && ProductFilterLoadRunnable.this.activity.loadingDialog.isShowing()) {
                            ProductFilterLoadRunnable.this.activity.loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        AppLogger.logException("loadViewInThread - run", e, "ProductFilters", true);
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers the counting or loading step and the post itself. The posted
            // runnable has its own catch because it runs later on the handler's thread.
            AppLogger.logException("loadViewInThread - run", e, "ProductFilters", true);
        }
    }
}
