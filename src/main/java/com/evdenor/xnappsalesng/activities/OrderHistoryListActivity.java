/*
 * Shows one paged list of either order history or return history, picked by a boolean intent
 * extra, with toolbar actions for filtering and sorting. onCreate reads the extra, sets the title
 * and menu, and then initTabs builds a single-page ViewPager and records which static tab index is
 * in use. Filtering goes out to OrderHistoryFilterActivity under request code 100 and comes back
 * through onActivityResult. Sorting comes back through the onSortList callback. Both paths end in
 * reloadList, which queries the repository with the stored filter and pushes the rows into the
 * current page's adapter. The filter activity's static source and date filters are cleared when
 * the screen is left by back or destroyed.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.SortDialogListener;
import app.dialogs.SortDialogFragment;
import app.fragments.OrderHistoryListFragment;
import app.fragments.OrderHistoryPagerAdapter;
import app.sales.CustomerRepository;
import app.ui2.OrderHistoryAdapter;

import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Arrays;

public class OrderHistoryListActivity extends BaseNavigationActivity implements SortDialogListener {
    /**
     * Static, so every instance shares it: the index of the order-history page, or -1 when that
     * page is not shown. initTabs resets both this and returnHistoryTab on each call.
     */
    public static int orderHistoryTab;
    public static int returnHistoryTab;

    /**
     * Page count handed to the pager adapter; initTabs always leaves it at 1.
     */
    public int tabCount;

    public boolean fromOrderHistory;
    /**
     * Filter text returned by the filter screen and passed to getOrderHistory on each reload; it
     * stays empty until a filter result arrives.
     */
    public String filterSelected = "";
    public ViewPager viewPager;

    public final void initTabs() {
        try {
            try {
                // Exactly one of the two tab indices ends at 0 and the other stays -1. Example:
                // fromOrderHistory true gives tabCount 1, orderHistoryTab 0 and returnHistoryTab
                // -1; false gives returnHistoryTab 0 and orderHistoryTab -1.
                tabCount = 0;
                OrderHistoryListActivity.orderHistoryTab = -1;
                OrderHistoryListActivity.returnHistoryTab = -1;
                if (fromOrderHistory) {
                    tabCount++;
                    OrderHistoryListActivity.orderHistoryTab = tabCount - 1;
                } else {
                    tabCount++;
                    OrderHistoryListActivity.returnHistoryTab = tabCount - 1;
                }
            } catch (Exception ex) {
                AppLogger.logException("loadTabs", ex, getClass().getSimpleName(), true);
            }

            viewPager = findViewById(R.id.viewpager_trans_reports);
            SlidingTabLayout layout = findViewById(R.id.sliding_tabs_layout_trans_reports);
            OrderHistoryPagerAdapter adapter = new OrderHistoryPagerAdapter(getSupportFragmentManager(), this, tabCount);
            viewPager.setAdapter(adapter);
            layout.customTabLayoutId = R.layout.custom_tab;
            layout.customTabTextViewId = R.id.customText;
            layout.setViewPager(viewPager);

            try {
                // Selects the page whose index was set above, which is page 0 in either case; if
                // both indices were -1, the pager keeps its default page.
                if (OrderHistoryListActivity.orderHistoryTab == -1) {
                    if (OrderHistoryListActivity.returnHistoryTab != -1) {
                        viewPager.setCurrentItem(OrderHistoryListActivity.returnHistoryTab);
                    }
                } else {
                    viewPager.setCurrentItem(OrderHistoryListActivity.orderHistoryTab);
                }
            } catch (Exception ex) {
                AppLogger.logException("setCurrentTab", ex, "CustomerOrderHistList", true);
            }

            // The tab strip is hidden because there is only one page to pick, and the title set in
            // onCreate names the list.
            layout.setVisibility(View.GONE);
        } catch (Exception ex2) {
            AppLogger.logException("initVariable", ex2, "CustomerOrderHistList", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_order_histrory;
    }

    public final void reloadList() {
        try {
            // Rebuilds the tag that the pager adapter (a FragmentPagerAdapter) gives each page:
            // "android:switcher:<pager id>:<position>".
            String tag = "android:switcher:" + R.id.viewpager_trans_reports + ':' + viewPager.getCurrentItem();

            // A null result, such as before the pager has created the page, leaves the list
            // unchanged.
            Fragment fragOrderHistory = getSupportFragmentManager().findFragmentByTag(tag);

            if (fragOrderHistory != null) {
                // Rows are queried with the current filter and the current page index, and they
                // replace the adapter's whole list before it is told to redraw.
                ArrayList orders = (new CustomerRepository(3)).getOrderHistory(filterSelected, -1, viewPager.getCurrentItem());

                OrderHistoryAdapter historyAdapter = ((OrderHistoryListFragment) fragOrderHistory).adapter;
                try {
                    AppLogger.info("updateAdapter", "CustomerOrderHistList");
                    historyAdapter.orders = orders;
                    historyAdapter.notifyDataSetChanged();
                } catch (Exception ex) {
                    AppLogger.logException("updateAdapter", ex, "CustomerOrderHistList", true);
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("refreshFragments", ex, "CustomerOrderHistList", true);
        }
    }

    @Override
    public final void onSortList() {
        try {
            AppLogger.info("SortList", "CustomerOrderHistList");
            reloadList();
        } catch (Exception ex) {
            AppLogger.logException("SortList", ex, "CustomerOrderHistList", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {
        AppLogger.trace("onToolBarMenuItemSelected clicked", "CustomerOrderHistList", 2, "TRACE", false);
        // Ids 1 and 46 are the two menu items requested in onCreate's setActionBar call; any other
        // id goes to the base class.
        if (menuItemId != 1) {
            if (menuItemId != 46) {
                super.onToolbarMenuItemSelected(menuItemId);
            } else {
                AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_SORT clicked", "CustomerOrderHistList", 2, "TRACE", false);
                FragmentManager fm = getSupportFragmentManager();
                // The sort dialog reports back through onSortList, which reloads the list.
                SortDialogFragment.newInstance(true).show(fm, "");
            }
        } else {
            AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked", "CustomerOrderHistList", 2, "TRACE", false);
            Intent intent = new Intent(this, OrderHistoryFilterActivity.class);
            // The current page index goes to the filter screen, and request code 100 routes its
            // result to onActivityResult.
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.itemposition", viewPager.getCurrentItem());
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult", "CustomerOrderHistList", 2, "TRACE", false);
        // A missing filter extra gives an empty filter, and reloadList still runs.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            try {
                Bundle extras = data.getExtras();
                filterSelected = extras.getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");
                reloadList();
            } catch (Exception ex) {
                AppLogger.logException("onActivityResult::" + requestCode, ex, "CustomerOrderHistList", true);
            }
        }

    }

    @Override
    public final void onBackPressed() {
        // The filter screen keeps its choices in static collections, so they are emptied here and
        // in onDestroy and the next visit starts unfiltered.
        OrderHistoryFilterActivity.sourceFilters.clear();
        OrderHistoryFilterActivity.dateFilters.clear();
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "CustomerOrderHistList", 2, "TRACE", false);
            if (getIntent() != null) {
                // If the intent carries no extras, getExtras returns null and this call throws;
                // the outer catch logs it, and both setActionBar and initTabs are skipped.
                fromOrderHistory = getIntent().getExtras().getBoolean("com.evdenor.xnappsalesng.intentdata.fromorderhistory", false);
            }

            // The flag picks the title; its default of false gives the return-history title.
            setActionBar(Arrays.asList(1, 46), fromOrderHistory?getResources().getString(R.string.LblText_Order_history):
                    getResources().getString(R.string.LblText_Return_History), 0, 0);
            initTabs();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "CustomerOrderHistList", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
            OrderHistoryFilterActivity.sourceFilters.clear();
            OrderHistoryFilterActivity.dateFilters.clear();
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "CustomerOrderHistList", true);
        }
    }
}
