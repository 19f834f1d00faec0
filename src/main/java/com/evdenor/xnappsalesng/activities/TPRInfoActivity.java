/*
 * Lists TPR promotions from a PromotionRepository in a RecyclerView through a TprInfoAdapter, with
 * footer labels for the row count and the total promotion value. onCreate adds toolbar item 1,
 * finds the views, creates the repository, loads listCursor, calls setupAdapter and attaches a
 * TprInfoSearchWatcher to the search field. Item 1 opens TPRInfoFilterActivity with request code
 * 100. A successful result stores the filter in filterText and the adapter's descriptionSuffix,
 * then refreshViews queries again through the adapter's promoSource, swaps in the new cursor and
 * recomputes both footers. onDestroy unregisters the receiver and closes listCursor and
 * promoCursor.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.sales.PromotionRepository;

import app.ui2.TprInfoAdapter;

import java.util.ArrayList;

import app.ui.listeners.TprInfoSearchWatcher;

public class TPRInfoActivity extends BaseNavigationActivity {
    /**
     * The first list query, made with defaultFilter and an empty suffix; setupAdapter hands it to
     * the adapter and reads its count for the footer.
     */
    public Cursor listCursor;
    /**
     * Cursor whose first row supplies TotalPromo; refreshViews closes the previous one before
     * replacing it.
     */
    public Cursor promoCursor;
    public RecyclerView recyclerView;
    public EditText searchField;
    public LinearLayout searchLayout;
    public ImageButton clearButton;
    /**
     * Empty by default, so the first query and an unfiltered adapter start with no item
     * restriction.
     */
    public String defaultFilter = "";
    public double totalPromo = 0;
    /**
     * Stays null until refreshViews runs with an adapter; while null, refreshViews leaves the list
     * visible.
     */
    public Cursor filteredCursor = null;
    /**
     * Set only from the filter screen result; setupAdapter falls back to defaultFilter while it is
     * empty.
     */
    public String filterText = "";

    /**
     * refreshViews reads itemCode, descriptionSuffix and promoSource from this adapter, so the
     * adapter's fields, not this activity's, decide which rows a refresh shows.
     */
    public TprInfoAdapter tprAdapter;
    public PromotionRepository promoRepository;

    /**
     * Must run before setupAdapter and before the search watcher is attached, since both use the
     * views found here; a failed lookup is only logged.
     */
    public final void initViews() {
        try {
            recyclerView = findViewById(R.id.RvViewTPRInfo);
            searchField = findViewById(R.id.edt_search);
            searchLayout = findViewById(R.id.llTPRInfoSearch);
            clearButton = findViewById(R.id.btnClrText);
            // The search bar takes its background from the themed resources shared on
            // BaseNavigationActivity.
            searchLayout.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
        } catch (Exception ex) {
            AppLogger.error("initVariable", ex, "TPRInfoActivity", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_tpr_info;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "TPRInfoActivity", Log.VERBOSE, "TRACE", false);
            // Item 1 is the filter entry handled in onToolbarMenuItemSelected.
            ArrayList<Integer> selectedMenuItemIds = new ArrayList<> ();
            try {
                // init option items: filter menu item
                selectedMenuItemIds.add(1);
            } catch (Exception ex) {
                AppLogger.error("initOptionMenuItems", ex, "BaseNavigation", true);
            }
            // update the ActionBar
            setActionBar(selectedMenuItemIds, getResources().getString(R.string.LblMenu_item_TPR), 0, 0);
            // init all views
            initViews();

            // If the repository or first query fails, no adapter is set and refreshViews later
            // skips the list update, but the search watcher and receiver are still registered
            // below.
            try {
                AppLogger.info("getTPRPromoListDetailsCursor", "TPRInfoActivity");
                promoRepository = new PromotionRepository(0);
                // load data
                listCursor = promoRepository.getTprPromoListBySearch(defaultFilter, "");
                // init the custom adapter
                setupAdapter(); // set adapter
            } catch (Exception ex) {
                AppLogger.error("getTPRPromoList", ex, "TPRInfoActivity", true);
            }

            AppLogger.trace("clickEventHandlers ", "TPRInfoActivity", Log.VERBOSE, "TRACE", false);

            searchField.addTextChangedListener(new TprInfoSearchWatcher(this));

            registerInstanceReceiver("TPRInfoActivity");
        } catch (Exception ex) {
            AppLogger.error("onCreate", ex, "TPRInfoActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Unregisters the receiver registered in onCreate through registerInstanceReceiver.
            unregisterReceiver(baseReceiver);

            if (listCursor != null && !listCursor.isClosed()) listCursor.close();
            if (promoCursor != null && !promoCursor.isClosed()) promoCursor.close();
        } catch (Exception ex) {
            AppLogger.error("onDestroy", ex, "TPRInfoActivity", true);
        }
    }

    /**
     * Queries the rows again with the adapter's current search values, swaps them into the
     * adapter, updates the count and total footers, and hides the list when the new result is
     * empty.
     */
    public final void refreshViews() {
        try {
            AppLogger.trace("refreshViews ", "CustomerPromotionList", Log.VERBOSE, "TRACE", false);

            try {
                if(tprAdapter != null) {
                    String itemCode = tprAdapter.itemCode;
                    String descriptionSuffix = tprAdapter.descriptionSuffix;
                    // The query uses the adapter's itemCode and descriptionSuffix;
                    // onActivityResult copies filterText into descriptionSuffix before calling
                    // here, so a new filter takes effect.
                    filteredCursor = tprAdapter.promoSource.getTprPromoListBySearch(itemCode, descriptionSuffix);

                    TextView tvTotalItem = findViewById(R.id.tvItemCount);
                    // For a result of three rows the footer reads the TotalCount label followed by
                    // " 3".
                    tvTotalItem.setText(getString(R.string.FooterText_TotalCount) + " " + filteredCursor.getCount());

                    tprAdapter.swapCursor(filteredCursor);
                }

                // The earlier promoCursor is closed first so that only the newest one stays open
                // for onDestroy to close.
                if (promoCursor != null && !promoCursor.isClosed()) promoCursor.close();
                // The total is queried with filterText, while the list rows come from the
                // adapter's values, so the two footers follow the same filter only when
                // descriptionSuffix equals filterText.
                promoCursor = promoRepository.getTprPromoList(filterText);
                if (promoCursor != null && promoCursor.moveToFirst()) {
                    // getColumnIndex gives -1 when TotalPromo is absent; getDouble then throws, and
                    // the exception is only logged. Double.valueOf turns 12 into the text 12.0.
                    totalPromo = promoCursor.getDouble(promoCursor.getColumnIndex("TotalPromo"));
                    TextView tvTotalValue = findViewById(R.id.tvItemCountValue);
                    tvTotalValue.setText(getString(R.string.FooterText_TotalValue) + " " + Double.valueOf(totalPromo));
                }

                // An empty refreshed result hides the list; a null filteredCursor, meaning no
                // adapter, keeps it visible.
                if(filteredCursor != null && filteredCursor.getCount() == 0) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                AppLogger.error("refreshViews", ex, "CustomerPromotionList", true);
            }

        } catch (Exception ex) {
            AppLogger.error("refreshViews", ex, "CustomerPromotionList", true);
        }
    }

    /**
     * Builds the adapter with filterText when it is set and with defaultFilter otherwise, then
     * fills the footers from listCursor and an unfiltered total.
     */
    public final void setupAdapter() {
        try {
            AppLogger.info("setTPRInfoAdapter", "TPRInfoActivity");
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            if(filterText.isEmpty()) {
                tprAdapter = new TprInfoAdapter(this, listCursor, promoRepository, defaultFilter);
                recyclerView.setAdapter(tprAdapter);
            } else {
                tprAdapter = new TprInfoAdapter(this, listCursor, promoRepository, filterText);
                recyclerView.setAdapter(tprAdapter);
            }

            TextView tvTotalItem = findViewById(R.id.tvItemCount);
            // The count comes from listCursor, so it shows the rows of the first query, not of any
            // later refresh.
            tvTotalItem.setText(getString(R.string.FooterText_TotalCount) + " " + listCursor.getCount());

            // An empty filter is passed here, so the first total covers all promotions regardless
            // of filterText.
            promoCursor = promoRepository.getTprPromoList("");
            if (promoCursor != null && promoCursor.moveToFirst()) {
                totalPromo = promoCursor.getDouble(promoCursor.getColumnIndex("TotalPromo"));
                TextView tvTotalValue = findViewById(R.id.tvItemCountValue);
                // Double.valueOf keeps the decimal form, so a total of 12.5 shows as the
                // TotalValue label followed by " 12.5".
                tvTotalValue.setText(getString(R.string.FooterText_TotalValue) + " " + Double.valueOf(totalPromo));
            }

        } catch (Exception ex) {
            AppLogger.error("setTPRInfoAdapter", ex, "TPRInfoActivity", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        AppLogger.trace("onToolBarMenuItemSelected clicked", "OrderHomeActivity", Log.VERBOSE, "TRACE", false);

        switch (itemId) {
            // filter menu item
            case 1:
                AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_FILTER clicked", "OrderHomeActivity", Log.VERBOSE, "TRACE", false);
                Intent intent = new Intent(this, TPRInfoFilterActivity.class);
                // Request code 100 is the value onActivityResult matches to handle the filter
                // result.
                startActivityForResult(intent, 100);
                break;
            default:
                super.onToolbarMenuItemSelected(itemId);
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.trace("onActivityResult", "TPRInfoActivity", Log.VERBOSE, "TRACE", false);
        // Only request code 100 is handled; any other code does nothing beyond the superclass
        // call.
        switch (requestCode) {
            // result of the TPR filter screen
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A null data intent or null extras throws here; the exception is caught
                        // below and only logged, and the filter stays unchanged.
                        Bundle dataBundle = data.getExtras();
                        // A missing key yields "", which still replaces filterText and refreshes
                        // the list, so an empty result clears the description filter.
                        String filter = dataBundle.getString("com.evdenor.xnappsalesng.intentdata.filterSELECTED", "");
                        if (filter != null) {
                            filterText = filter;
                            try {
                                if(tprAdapter != null) {
                                    tprAdapter.descriptionSuffix = filterText;
                                }
                            } catch (Exception ex) {
                                AppLogger.error("setParams", ex, "OrderHomeFragment", true);
                            }
                            // The refresh runs even when no adapter exists, updating only the
                            // total footer in that case.
                            refreshViews();
                        }
                    } catch (Exception ex) {
                        AppLogger.error("onActivityResult::" + requestCode, ex, "OrderHomeActivity", true);
                    }
                }
                break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys reach the default handling. Only a first back press (repeat count 0)
        // finishes the screen.
        try {
            // override back key press event
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // finish activity and return to calling activity
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception ex) {
            AppLogger.error("onKeyDown", ex, "TPRInfoActivity", true);
            // Returning true after a failure consumes the key, so the default key handling does
            // not run.
            return true;
        }

    }
}
