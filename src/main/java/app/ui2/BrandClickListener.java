/*
 * Handles a tap on a brand row. It records the chosen hierarchy on the owning BrandActivity,
 * copies those values into the shared HierarchyItem.instance, and opens
 * ProductListViewPagerActivity with that item and the all-product-search flag. The holder must
 * really be a BrandEventListener, because it is cast to reach the activity. The cursor passed to
 * the constructor is not kept; the activity adapter's cursor is read instead.
 */
package app.ui2;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.evdenor.xnappsalesng.activities.BrandActivity;
import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;

import app.ui.listeners.BrandEventListener;
import app.logging.AppLogger;
import app.model2.HierarchyItem;
import app.util.AppPreferences;
import app.util.DebouncedViewClickListener;

public final class BrandClickListener extends DebouncedViewClickListener {
    public final BrandCursorAdapter.BrandActionListener holder;
    public final int position;

    public BrandClickListener(BrandCursorAdapter.BrandActionListener holder, Cursor cursor, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void handleClick(View v) {
        // Throws ClassCastException if the holder is some other BrandActionListener.
        BrandActivity brandActivity = ((BrandEventListener) holder).activity;
        String brandCode;

        // Position 0 clears the query and uses the brand's own body as the hierarchy name, without
        // reading the cursor.
        if (position == 0) {
            brandActivity.lastQuery = "";
            brandActivity.hierarchyName = brandActivity.brand.body;
        } else {
            // If the cursor cannot move to the position, or the row's Hierarchy_Code is empty, the
            // activity keeps its previous lastQuery and hierarchyName, and those values are still
            // sent.
            if (brandActivity.adapter.cursor.moveToPosition(position)) {
                Cursor adapterCursor = brandActivity.adapter.cursor;

                int headerCodeColumn = adapterCursor.getColumnIndex("Hierarchy_Code");
                brandCode = adapterCursor.getString(headerCodeColumn);

                if (!brandCode.isEmpty()) {
                    String language = AppPreferences.language;
                    String column;
                    //If condition to show name in spate language
                    if (language != null && language.length() != 0 && !AppPreferences.language.equalsIgnoreCase("English")) {
                        column = "Hierarchy_NameA";
                    } else {
                        column = "Hierarchy_Name";
                    }

                    // lastQuery receives the row's display name in the chosen language, while
                    // hierarchyName receives the row's Selected_Hierarchy_Code.
                    brandActivity.lastQuery = brandActivity.adapter.cursor.getString(brandActivity.adapter.cursor.getColumnIndex(column));
                    brandActivity.hierarchyName = brandActivity.adapter.cursor.getString(brandActivity.adapter.cursor.getColumnIndex("Selected_Hierarchy_Code"));
                }
            }
        }

        Intent intent = new Intent(brandActivity,
                ProductListViewPagerActivity.class);
        // The shared item is created on first use. Its fields are overwritten on every tap, and
        // searchText is reset, so nothing from an earlier tap carries over.
        if (HierarchyItem.instance == null) {
            HierarchyItem.instance = new HierarchyItem();
        }
        HierarchyItem.instance.hierarchyName = brandActivity.hierarchyName;
        HierarchyItem.instance.brandCode = brandActivity.brand.body;
        HierarchyItem.instance.brandName = brandActivity.brandName;
        HierarchyItem.instance.lastQuery = brandActivity.lastQuery;

        HierarchyItem.instance.searchText = "";
        HierarchyItem.instance.allProductSearch = true;
        intent.putExtra(
                "com.evdenor.xnappresales.orderlist.product", HierarchyItem.instance);
        intent.putExtra("isAllProductSearch", true);
        brandActivity.startActivity(intent);

        AppLogger.trace("onItemClick:" + brandActivity.lastQuery, "Brands", 2, "TRACE", false);
    }
}
