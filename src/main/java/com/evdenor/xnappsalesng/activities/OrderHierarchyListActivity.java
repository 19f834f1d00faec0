/*
 * Lists order hierarchy entries from the database at the configured hierarchy level, with a search
 * field above the list. onCreate runs initVariables, which reads the level from AppConfig, sets up
 * the title, search bar and recycler, and creates the click listener before calling loadData.
 * loadData opens the hierarchy cursor, wraps it in a HierarchyAdapter together with that listener,
 * and attaches a search watcher. The activity owns hierarchyCursor and closes it in onDestroy,
 * after unregistering the baseReceiver that onCreate registers through registerInstanceReceiver.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ListDividerDecoration;

import app.sales.AppConfig;
import app.sales.DbOrderTransaction;

import app.ui.listeners.OrderHierarchyClickListener;
import app.ui.listeners.OrderHierarchySearchWatcher;

import app.ui2.HierarchyAdapter;

import com.evdenor.xnappsalesng.khz.R;

public class OrderHierarchyListActivity extends BaseNavigationActivity {

    public OrderHierarchyClickListener hierarchyHandler;
    public RecyclerView hierarchyRecycler;
    public HierarchyAdapter hierarchyAdapter = null;

    public EditText searchField;
    public String searchText = "";
    /**
     * Backs hierarchyAdapter, so it stays open while the list is shown and is only closed in
     * onDestroy.
     */
    public Cursor hierarchyCursor;
    /**
     * Only hierarchyCount is initialised to 1 here; hierarchyLevel starts at 0 until initVariables
     * reads it from AppConfig.
     */
    public int hierarchyLevel ,hierarchyCount = 1;
    public String hierarchyCode = "" ,hierarchyFilter = "";
    public int depth;

    @Override
    public final int getContentLayoutId() {
        return R.layout.app_bar_order_hierarchy_list;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "OrderHierarchyList", 2, "TRACE", false);

            initVariables();
            registerInstanceReceiver("OrderHierarchyList");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "OrderHierarchyList", true);
        }
    }

    @Override
    public final void onPostResume() {
        super.onPostResume();

        // Refreshes the floating button icon and the cart count on every resume.
        setFabIcon();
        showCartCount();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // Pairs with registerInstanceReceiver in onCreate. It runs before the cursor close, so
            // an exception here is logged and the close below is not reached.
            this.unregisterReceiver(baseReceiver);
            if (hierarchyCursor != null && !hierarchyCursor.isClosed())
                hierarchyCursor.close();
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "OrderHierarchyList", true);
        }
    }

    /************
     * Purpose
     ************
     * Initialize controls and variables
     ***********/
    public final void initVariables() {
        try {
            // Read before loadData, which passes it to the hierarchy query.
            hierarchyLevel = AppConfig.getOrderHierarchyLevel();

            setActionBar(null, getResources().getString(R.string.title_activity_OrderHierarchy), 0, 22);
            searchField = findViewById(R.id.etSearch);

            LinearLayout layoutSearch = findViewById(R.id.layout_search);
            layoutSearch.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
            hierarchyRecycler = findViewById(R.id.recycler_view);
            // The layout manager and the divider are only set when the recycler view exists.
            if (hierarchyRecycler != null) {
                RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(
                        getApplicationContext());
                hierarchyRecycler.setLayoutManager(linearLayoutManager);
                Drawable divider = getResources().getDrawable(R.drawable.divider_grey);
                hierarchyRecycler.addItemDecoration(new ListDividerDecoration(this, divider));
            }

            // Initialize application event handlers

            try {

                AppLogger.trace("eventHandler ", "OrderHierarchyList", 2, "TRACE", false);

                // Created before loadData so the adapter receives it; if construction throws, the
                // field stays null and the adapter gets null.
                hierarchyHandler = new OrderHierarchyClickListener(this);
            } catch (Exception e) {
                AppLogger.logException("eventHandler", e, "OrderHierarchyList", true);
            }


            loadData();

        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, "OrderHierarchyList", true);
        }
    }

    /************
     * Purpose
     ************
     * Load list from database and binds them with adapters
     ***********/
    public final void loadData() {
        try {
            AppLogger.trace("loadAndInitializeData ", "OrderHierarchyList", 2, "TRACE", false);

            // The initial query passes empty strings for both text arguments; the search watcher
            // is attached afterwards.
            hierarchyCursor = DbOrderTransaction.getHierarchyList(hierarchyLevel, "", "");

            hierarchyAdapter = new HierarchyAdapter(OrderHierarchyListActivity.this, hierarchyCursor, hierarchyHandler);
            hierarchyRecycler.setAdapter(hierarchyAdapter);

            try {
                AppLogger.trace("searchInHierachy ", "OrderHierarchyList", 2, "TRACE", false);

                // The watcher is given this activity. loadData is called once, from initVariables,
                // and each further call would add another watcher to the same field.
                searchField.addTextChangedListener(new OrderHierarchySearchWatcher(this));
            } catch (Exception e) {
                AppLogger.logException("searchInHierachy", e, "OrderHierarchyList", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadAndInitializeData", ex, "OrderHierarchyList", true);
        }
    }
}
