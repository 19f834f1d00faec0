/*
 * Handles a tap on a category carousel item on the order home screen and opens a product or brand
 * screen from the item's cursor row. It first calls DbOrderTransaction.checkOrderQuantity with the
 * fragment's saved filter values and stops if that returns true, then moves the cursor to the row.
 * The carousel category's rank picks the path. Rank 18 opens the product pager at this position.
 * Rank 10 opens the brand screen, or an all-product search for position 0. Any other rank does
 * nothing.
 */
package app.ui2;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.callbacks.CursorCallback;
import app.fragments.OrderHomeFragment;
import app.fragments.OrderHomeItemCallback;
import app.model2.NoticeEntry;
import app.sales.AppConfig;
import app.sales.DbOrderTransaction;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.BrandActivity;
import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;

public final class ProductItemClickListener
        extends DebouncedViewClickListener {
    public final CategoryCarouselAdapter.CarouselViewHolder viewHolder;
    public final CursorCallback item;
    public final Cursor cursor;
    public final int position;

    public ProductItemClickListener(CategoryCarouselAdapter.CarouselViewHolder viewHolder, CursorCallback item, Cursor cursor, int position) {
        super();
        this.viewHolder = viewHolder;
        this.item = item;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void handleClick(View v) {
        int categoryId = viewHolder.adapter.category.rank;

        // The callback must be an OrderHomeItemCallback; any other type throws ClassCastException
        // here.
        OrderHomeFragment fragment = ((OrderHomeItemCallback) item).owner;
        if (DbOrderTransaction.checkOrderQuantity(fragment.getContext(), OrderHomeFragment.lastMinValue,
                OrderHomeFragment.lastMaxValue, OrderHomeFragment.lastRangeValue,
                OrderHomeFragment.savedSearchText, OrderHomeFragment.savedFilterText))
            return;

        // If the position lies outside the cursor, moveToPosition returns false and the tap is
        // ignored.
        if (!cursor.moveToPosition(position))
            return;

        Intent intent;
        if (categoryId == 18) {
            // The position is stored on the fragment as pageIndex and also sent as
            // MoreClickPosition, along with the fragment's carousel headers.
            fragment.pageIndex = position;
            intent = new Intent(fragment.getActivity(), ProductListViewPagerActivity.class);
            intent.putExtra("isAllProductSearch", false);
            intent.putExtra("MoreClickPosition", fragment.pageIndex);
            intent.putExtra("NormsCarousel", fragment.carouselHeaders);
        } else if (categoryId == 10) {
            if (position != 0) {
                fragment.columnCount = 2;
                fragment.displayMode = AppConfig.defaultDisplayMode;
                // searchText changes only when the row has a hierarchy code. It then takes
                // Hierarchy_NameA when a non-English language is set, and Hierarchy_Name
                // otherwise. With no code, the previous searchText stays.
                if (!cursor.getString(cursor.getColumnIndex("Selected_Hierarchy_Code")).isEmpty()) {
                    if (AppPreferences.language != null && AppPreferences.language.length() != 0 &&
                            !AppPreferences.language.equalsIgnoreCase(AppConstants.ENGLISH_CODE)) {
                        fragment.searchText = cursor.getString(cursor.getColumnIndex("Hierarchy_NameA"));
                    } else {
                        fragment.searchText = cursor.getString(cursor.getColumnIndex("Hierarchy_Name"));
                    }
                }

                fragment.filterLabel = cursor.getString(cursor.getColumnIndex("Selected_Hierarchy_Code"));

                intent = new Intent(fragment.getActivity(), BrandActivity.class);

                // One shared NoticeEntry is created once and reused, so every brand tap overwrites
                // the same object's fields before sending it.
                if (NoticeEntry.instance == null) {
                    NoticeEntry.instance = new NoticeEntry();
                }

                NoticeEntry brandEntry = NoticeEntry.instance;
                brandEntry.width = fragment.columnCount;
                brandEntry.height = fragment.displayMode;
                brandEntry.title = fragment.filterLabel;
                brandEntry.body = fragment.searchText;
                intent.putExtra("com.evdenor.xnappsalesng.orderlist.brand", brandEntry);
                // The brand screen is started from the fragment without asking for a result, and
                // the return skips the startActivityForResult below.
                fragment.startActivity(intent);
                return;
            } else {
                intent = new Intent(fragment.getActivity(), ProductListViewPagerActivity.class);
                intent.putExtra("isAllProductSearch", true);
            }
        } else {
            return;
        }

        // Both pager cases are started from the host activity with request code 11, so the result
        // comes back to that activity's onActivityResult.
        fragment.getActivity().startActivityForResult(intent, 11);
    }
}
