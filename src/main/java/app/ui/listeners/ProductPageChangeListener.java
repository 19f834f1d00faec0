/*
 * Keeps the header carousel and product list in step with ViewPager swipes. The selected page
 * becomes the carousel's highlighted item and is scrolled into view. Then the shared product
 * fragment reloads for that page's norm, and its cursor is handed to the page's own fragment.
 */
package app.ui.listeners;

import android.database.Cursor;

import androidx.viewpager.widget.ViewPager;

import app.fragments.OrderHomeFragment;
import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;

/**
 * Syncs header carousel selection and refreshes product list when the user swipes pages.
 */
public final class ProductPageChangeListener implements ViewPager.OnPageChangeListener {
    public final ProductListViewPagerActivity activity;

    public ProductPageChangeListener(ProductListViewPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageSelected(int position) {
        activity.carouselHeaderAdapter.selectedPosition = position;
        activity.carouselHeaderAdapter.notifyDataSetChanged();
        activity.headerRecyclerView.smoothScrollToPosition(position);
        // Skipped until the product adapter and norm items exist, so early page events only move
        // the carousel.
        if (activity.productFragment.productAdapter != null && activity.normsCarouselItems != null) {
            OrderHomeFragment current = activity.productFragment;
            current.refreshProductList(activity.normsCarouselItems.get(
                    activity.productViewPager.getCurrentItem()).binaryPosition);
            Cursor currentCursor = activity.productFragment.productAdapter.cursor;
            // The fragment for the current page receives the same cursor object, so both adapters
            // point at one result set.
            OrderHomeFragment item = (OrderHomeFragment) activity.fragmentList.get(activity.productViewPager.getCurrentItem());
            item.productAdapter.swapCursor(currentCursor);
        }
    }
}
