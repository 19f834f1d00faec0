/*
 * Shows a searchable list of order request statuses in a RecyclerView backed by a database cursor.
 * onCreate builds the views, creates the event handler, loads the first cursor through
 * PromotionRepository with the trimmed search text, and then wires the search field's text watcher
 * and clear button. refreshViews queries again through the adapter's own helper and filter text
 * and swaps in the new cursor, hiding the list when it is empty. The back key clears any active
 * search and closes the screen, and onDestroy closes the latest cursor.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sales.PromotionRepository;
import app.ui.listeners.OrderRequestStatusHolder;
import app.ui.listeners.SearchClearClickListener;
import app.ui.listeners.StatusSearchWatcher;
import app.ui2.OrderRequestStatusAdapter;

import com.evdenor.xnappsalesng.khz.R;

public class OrderRequestStatus extends BaseNavigationActivity {
    /**
     * loadOrderStatusDetails and refreshViews assign this field, so onDestroy closes the latest
     * cursor handed to the adapter.
     */
    public Cursor cursor;
    public OrderRequestStatusAdapter statusAdapter = null;

    /**
     * Created in onCreate before loadOrderStatusDetails because the adapter receives it at
     * construction; if it were built later, the adapter would hold null.
     */
    public OrderRequestStatusHolder eventHandler;
    public RecyclerView statusList;
    public EditText searchEdit;
    public ImageButton clearButton;
    /**
     * Search text used for the first load and checked by the back key; it starts empty, so the
     * first load queries with an empty string.
     */
    public String searchText = "";

    public final void initViews() {
        try {
            statusList = findViewById(R.id.RvOrderStatus);
            // Vertical and not reversed, so rows run from top to bottom.
            statusList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            searchEdit = findViewById(R.id.edt_search);
            clearButton = findViewById(R.id.btnClrText);
            LinearLayout llOrderStatusSearch = findViewById(R.id.llOrderStatusSearch);
            llOrderStatusSearch.setBackgroundColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, "OrderRequestStatus", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_order_request_status;
    }

    public final void loadOrderStatusDetails() {
        try {
            PromotionRepository repository = new PromotionRepository();
            // Trimming means a search made only of spaces queries the same as an empty search.
            cursor = repository.getOrderStatusDetails(searchText.trim());
            // Each call builds a new adapter that holds this cursor, the repository and the search
            // text, and refreshViews later reuses that adapter's helper and filter text.
            statusAdapter = new OrderRequestStatusAdapter(this, cursor, repository, this.searchText, this.eventHandler);
            try {
                statusList.setAdapter(statusAdapter);
            } catch (Exception ex2) {
                AppLogger.logException("setAdapter", ex2, "OrderRequestStatus", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("loadOrderStatusDetails", ex, getClass().getSimpleName(), true);
        }
    }

    public final void refreshViews() {
        try {
            AppLogger.trace("refreshViews ", "OrderRequestStatus", 2, "TRACE", false);
            if (statusAdapter != null) {
                // Does nothing until loadOrderStatusDetails has set an adapter. The query uses the
                // adapter's filterText rather than searchText, and the field is reassigned so that
                // onDestroy closes this newest cursor.
                cursor = statusAdapter.helper.getOrderStatusDetails(statusAdapter.filterText);
                statusAdapter.swapCursor(cursor);
                // Zero rows hides the list entirely instead of showing an empty one.
                if (cursor.getCount() == 0) {
                    statusList.setVisibility(View.GONE);
                } else {
                    statusList.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex2) {
            AppLogger.logException("refreshViews", ex2, "OrderRequestStatus", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "OrderRequestStatus", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.MenuBtnText_OrderStatus), 0, 0);
            initViews();

            try {
                // A failure here is logged, and loading goes ahead with a null handler.
                this.eventHandler = new OrderRequestStatusHolder(this);
            } catch (Exception ex2) {
                AppLogger.logException("eventHandler", ex2, "Brands", true);
            }

            loadOrderStatusDetails();

            try {
                AppLogger.trace("initSearchTxt ", "OrderRequestStatus", 2, "TRACE", false);
                searchEdit.addTextChangedListener(new StatusSearchWatcher(this));
                clearButton.setOnClickListener(new SearchClearClickListener(this));
            } catch (Exception ex) {
                AppLogger.logException("initSearchTxt", ex, "OrderRequestStatus", true);
            }
            registerInstanceReceiver("SalesAchievementReportActivity");

        } catch (Exception ex4) {
            AppLogger.logException("onCreate", ex4, "OrderRequestStatus", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
            // Only the cursor currently held in the field is closed here.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "OrderRequestStatus", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Only the first back event is handled; auto-repeated back events fall through to the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // With a search active, the field, the search text and the list are reset before
                // closing; either branch finishes the screen and consumes the key.
                if (!searchText.isEmpty()) {
                    searchText = "";
                    searchEdit.setText("");
                    refreshViews();
                    AppLogger.trace("Back key pressed - Search cleared", "BaseNavigation", 2, "NAV", false);

                    finish();
                    return true;
                }
                finish();
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "OrderRequestStatus", true);
        }
        // Other keys reach the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
