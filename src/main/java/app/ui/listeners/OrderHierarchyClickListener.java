/*
 * Turns a tap on the order hierarchy list into navigation. Row 0 resets the shared
 * HierarchyItem.instance to empty codes and opens the product list in all-products mode. Any other
 * row first reads its hierarchy code and display name from the adapter's cursor into activity
 * fields. It then fills either the shared NoticeEntry.instance for the brand screen or
 * HierarchyItem.instance for the product list, depending on the configured brand hierarchy count.
 * Both screens receive that static object as an intent extra, so its fields are overwritten on
 * every tap.
 */
package app.ui.listeners;

import android.content.Intent;
import android.database.Cursor;

import app.model2.HierarchyItem;
import app.model2.NoticeEntry;
import app.sales.AppConfig;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.callbacks.CursorItemCallback;
import com.evdenor.xnappsalesng.activities.BrandActivity;
import com.evdenor.xnappsalesng.activities.OrderHierarchyListActivity;
import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;
import app.logging.AppLogger;

/**
 * Item click handler for the order hierarchy list. Position 0 opens the full
 * product list; any other row opens the brand screen or the product list for
 * the tapped hierarchy.
 *
 * <p>The row is read from {@code hierarchyAdapter.cursor}, the activity's own
 * cursor, not from the cursor passed to {@link #onItemClick}.
 */
public final class OrderHierarchyClickListener implements CursorItemCallback {
    /**
     * The activity supplies the cursor and holds the navigation state that is written before each
     * screen opens.
     */
    private final OrderHierarchyListActivity activity;

    public OrderHierarchyClickListener(OrderHierarchyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int position, Cursor cursor) {
        AppLogger.info("OnItemClick with position:" + position, "OrderHierarchyList");
        OrderHierarchyListActivity activity = this.activity;

        // "All Products" first row — no hierarchy filter.
        if (position == 0) {
            Intent intent = new Intent(activity, ProductListViewPagerActivity.class);

            // The shared item is created lazily. Its fields are blanked here so codes from an
            // earlier hierarchy tap don't carry into the all-products search.
            if (HierarchyItem.instance == null) {
                HierarchyItem.instance = new HierarchyItem();
            }
            HierarchyItem.instance.code = "";
            HierarchyItem.instance.name = "";
            HierarchyItem.instance.secondaryCode = "";
            HierarchyItem.instance.secondaryName = "";
            HierarchyItem.instance.fromOrderList = true;

            intent.putExtra("com.evdenor.xnappresales.orderlist.product", HierarchyItem.instance);
            intent.putExtra("isAllProductSearch",true);
            activity.startActivity(intent);
        } else if (!activity.hierarchyAdapter.cursor.moveToPosition(position)) {
            return;
        } else {
            // Selected_Hierarchy_Code becomes the filter, later passed as the brand title or as
            // the product code.
            activity.hierarchyFilter = activity.hierarchyAdapter.cursor
                    .getString(activity.hierarchyAdapter.cursor.getColumnIndex("Selected_Hierarchy_Code"));

            try {
                AppLogger.trace("loadOrderHierarchyListBrandScreen ", "OrderHierarchyList", 2, "TRACE", false);
                activity.depth = 2;
                // The count is copied from AppConfig. Zero selects the product-list branch below;
                // any other value opens the brand screen.
                activity.hierarchyCount = AppConfig.brandHierarchyCount;

                // When Hierarchy_Code is empty, hierarchyCode is left empty. A null Hierarchy_Code
                // throws here, and the catch logs it without opening any screen.
                activity.hierarchyCode = "";
                if (!activity.hierarchyAdapter.cursor
                        .getString(activity.hierarchyAdapter.cursor.getColumnIndex("Hierarchy_Code"))
                        .isEmpty()) {
                    // The display name follows the language: Hierarchy_Name when no language is
                    // set or it matches the default language, otherwise Hierarchy_NameA.
                    activity.hierarchyCode = (AppPreferences.language == null
                            || AppPreferences.language.length() == 0
                            || AppPreferences.language.equalsIgnoreCase(AppConstants.defaultLanguage))
                            ? activity.hierarchyAdapter.cursor
                            .getString(activity.hierarchyAdapter.cursor.getColumnIndex("Hierarchy_Name"))
                            : activity.hierarchyAdapter.cursor
                            .getString(activity.hierarchyAdapter.cursor.getColumnIndex("Hierarchy_NameA"));
                }

                if (activity.hierarchyCount != 0) {
                    Intent intent = new Intent(activity, BrandActivity.class);
                    if (NoticeEntry.instance == null) {
                        NoticeEntry.instance = new NoticeEntry();
                    }
                    // NoticeEntry fields carry the state: width holds depth 2, height the brand
                    // hierarchy count, title the selected code and body the display name.
                    NoticeEntry.instance.width = activity.depth;
                    NoticeEntry.instance.height = activity.hierarchyCount;
                    NoticeEntry.instance.title = activity.hierarchyFilter;
                    NoticeEntry.instance.body = activity.hierarchyCode;
                    intent.putExtra("com.evdenor.xnappsalesng.orderlist.brand",
                            NoticeEntry.instance);
                    activity.startActivity(intent);
                } else {
                    Intent i = new Intent(activity, ProductListViewPagerActivity.class);
                    if (HierarchyItem.instance == null) {
                        HierarchyItem.instance = new HierarchyItem();
                    }
                    // Unlike row 0, this product list is scoped to the tapped hierarchy's code and
                    // name, while still flagged as an all-products search.
                    HierarchyItem.instance.code = activity.hierarchyFilter;
                    HierarchyItem.instance.name = activity.hierarchyCode;
                    HierarchyItem.instance.secondaryCode = "";
                    HierarchyItem.instance.secondaryName = "";
                    HierarchyItem.instance.fromOrderList = true;
                    i.putExtra("com.evdenor.xnappresales.orderlist.product", HierarchyItem.instance);
                    i.putExtra("isAllProductSearch",true);
                    activity.startActivity(i);
                }
                AppLogger.trace("loadOrderHierarchyListBrandScreen:" + activity.hierarchyCode,
                        "OrderHierarchyList", 2, "TRACE", false);
            } catch (Exception e) {
                // Any exception in this branch, such as a null column value, is logged and ends
                // the tap with no further navigation.
                AppLogger.logException("loadOrderHierarchyListBrandScreen", e,
                        "OrderHierarchyList", true);
            }
        }
    }
}
