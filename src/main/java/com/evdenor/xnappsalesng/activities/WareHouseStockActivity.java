/*
 * Lists warehouse inventory in a RecyclerView with an item count and an expiry-days label.
 * loadStock queries a PromotionRepository filtered by searchText and puts a new
 * WarehouseStockAdapter on the list; refreshViews requeries with the adapter's own filter text and
 * then calls loadStock again. The search box and clear button get listeners built with this
 * activity, and onDestroy unregisters the receiver and closes both cursors.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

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

import app.ui2.WarehouseStockAdapter;
import app.ui.listeners.WarehouseClearClickListener;
import app.ui.listeners.WarehouseSearchWatcher;
import app.sales.AppConfig;
import app.sales.PromotionRepository;

public class WareHouseStockActivity extends BaseNavigationActivity {

    public RecyclerView stockRecycler;
    public EditText searchEdit;
    /**
     * loadStock filters by this text; it starts empty.
     */
    public String searchText = "";
    public ImageButton clearSearchButton;
    public WarehouseStockAdapter stockAdapter;
    /**
     * Set by each loadStock call; its row count feeds the count label.
     */
    public Cursor stockCursor;
    /**
     * Last cursor from refreshViews; closed before it is replaced and in onDestroy.
     */
    public Cursor searchCursor = null;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_warehouse_stock;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", WareHouseStockActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.LblMenu_item_Warehouse_Stock), 0, 0);

            // Order matters: loadStock needs stockRecycler from initViews, and initSearchTxt needs
            // the search field and clear button.
            initViews();
            loadStock();
            initSearchTxt();

            registerInstanceReceiver(WareHouseStockActivity.class.getSimpleName());
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, WareHouseStockActivity.class.getSimpleName(), true);
        }
    }

    public final void initViews() {
        try {
            stockRecycler = findViewById(R.id.RvWareHouseStock);
            stockRecycler.setLayoutManager(new LinearLayoutManager(this));
            TextView txtDayLimit = findViewById(R.id.tvWareHouseStockExpDays);
            // Label, a space, then the configured day count, e.g. the label followed by " 30" when
            // AppConfig.warehouseExpiryDays is 30.
            txtDayLimit.setText(getString(R.string.LblText_WHSExpiryDays) + " " + AppConfig.warehouseExpiryDays);
            searchEdit = findViewById(R.id.edt_search);
            clearSearchButton = findViewById(R.id.btnClrText);

            LinearLayout layoutSearch = findViewById(R.id.llWareHouseStockSearch);
            layoutSearch.setBackgroundColor(themedResources.getColor(R.color.ul_theme_background, null));
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, WareHouseStockActivity.class.getSimpleName(), true);
        }
    }

    public final void loadStock() {
        try {
            AppLogger.trace("loadWareHouseStock ", WareHouseStockActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            PromotionRepository stockFilter = new PromotionRepository(3);
            stockCursor = stockFilter.getWareHouseInventory(searchText);
            // The adapter keeps the repository and filter text; refreshViews reads them back as
            // promotionRepository and filterText.
            stockAdapter = new WarehouseStockAdapter(this, stockCursor, stockFilter, searchText);
            stockRecycler.setAdapter(stockAdapter);

            TextView txtCountLimit = findViewById(R.id.tvWareHouseStockItemCount);
            // The count is the row total of the new cursor, e.g. 12 rows show the label followed
            // by " 12".
            txtCountLimit.setText(getString(R.string.LblText_WHSCount) + " " + stockCursor.getCount());
        } catch (Exception e) {
            AppLogger.logException("loadWareHouseStock", e, WareHouseStockActivity.class.getSimpleName(), true);
        }
    }

    /**
     * Two steps: with an adapter present it closes the previous searchCursor, requeries using the
     * adapter's filterText, swaps the result in and hides the list when it has zero rows; then
     * loadStock always runs and replaces the adapter and count. loadStock does not touch
     * visibility, so a search with zero rows leaves the list hidden until a later refresh finds
     * rows.
     */
    public final void refreshViews() {
        try {
            AppLogger.trace("refreshViews ", WareHouseStockActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            if (stockAdapter != null) {
                if (searchCursor != null && !searchCursor.isClosed())
                    searchCursor.close();
                searchCursor = stockAdapter.promotionRepository.getWareHouseInventory(stockAdapter.filterText);
                stockAdapter.changeCursor(searchCursor);
                // A null cursor counts as non-empty here and keeps the list visible.
                if (searchCursor != null && searchCursor.getCount() == 0) {
                    stockRecycler.setVisibility(View.GONE);
                } else {
                    stockRecycler.setVisibility(View.VISIBLE);
                }
            }
            loadStock();
        } catch (Exception e) {
            AppLogger.logException("refreshViews", e, WareHouseStockActivity.class.getSimpleName(), true);
        }
    }

    private void initSearchTxt() {
        try {
            AppLogger.trace("initSearchTxt ", WareHouseStockActivity.class.getSimpleName(), Log.VERBOSE, "TRACE", false);
            searchEdit.addTextChangedListener(new WarehouseSearchWatcher(this));
            clearSearchButton.setOnClickListener(new WarehouseClearClickListener(this));
        } catch (Exception e) {
            AppLogger.logException("initSearchTxt", e, WareHouseStockActivity.class.getSimpleName(), true);
        }
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with registerInstanceReceiver in onCreate.
            unregisterReceiver(baseReceiver);
            if (stockCursor != null && !stockCursor.isClosed())
                stockCursor.close();
            if (searchCursor != null && !searchCursor.isClosed())
                searchCursor.close();
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, WareHouseStockActivity.class.getSimpleName(), true);
        }
    }

    /**
     * An unrepeated back press finishes the screen; other keys reach the default handling.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Repeat events of a held back key, with a repeat count above 0, go to super instead
            // of finishing.
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {

            AppLogger.logException("onKeyDown", e, "TPRInfoActivity", true);
            // Any exception is logged and the key is reported as handled.
            return true;
        }
    }
}
