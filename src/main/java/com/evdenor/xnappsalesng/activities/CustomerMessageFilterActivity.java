/*
 * Shows the customers from CustomerRepository.getCustomersWithMessages as a checkable list. When
 * toolbar item 27 is chosen (the last argument passed to setActionBar in onCreate), it joins the
 * ticked customers' ids into a comma-separated string. That string is broadcast with the
 * filtered-messages action and also returned as the activity result, and then the screen closes.
 * onCreate must load filterItems before initRecyclerView, because the adapter is built over that
 * list and the done handler later reads each row's selected flag from it.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sales.CustomerRepository;
import app.model2.CustomerRecord;
import app.ui2.CustomerSelectionAdapter;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public class CustomerMessageFilterActivity extends BaseNavigationActivity {
    public RecyclerView messageRecyclerView;
    /**
     * Loaded in onCreate and handed to the adapter; the done handler reads each row's selected
     * flag from this list.
     */
    public ArrayList<CustomerRecord> filterItems;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_customer_message_filter;
    }

    @Override
    public final void onToolbarMenuItemSelected(int id) {

        // Any other id goes to the base toolbar handling.
        if (id == 27) {
            AppLogger.trace("onToolBarMenuItemSelected- MENU_ITEM_DONE", "MessageFilter", Log.VERBOSE, "TRACE", false);
            String strSelected = "";
            try {
                for (int i = 0; i < filterItems.size(); i++) {
                    CustomerRecord item = filterItems.get(i);
                    if (item.selected) {
                        // Each selected customer's id gets a trailing comma, e.g. ids 3 and 7
                        // build "3,7,", the id list that the message query takes.
                        strSelected += item.customerId + ",";
                    }
                }

                if (!strSelected.isEmpty()) {
                    // Drops the last comma, so "3,7," becomes "3,7". With nothing selected the
                    // string stays empty and is still sent.
                    strSelected = strSelected.substring(0, strSelected.lastIndexOf(','));
                }

                // The same intent is used twice: once as a broadcast and once as the result for a
                // caller that started this screen for a result.
                Intent intent = new Intent();
                intent.setAction("com.evdenor.xnappsalesng.INTENT_DATA_FILTERED_MESSAGES");
                intent.putExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED", strSelected);
                getApplicationContext().sendBroadcast(intent);
                setResult(RESULT_OK, intent);
                finish();

            } catch (Exception e) {
                // A failure while building or sending is logged, and finish is then skipped, so
                // the screen stays open.
                AppLogger.logException("MENU_ITEM_DONE", e, "MessageFilter", true);
            }

        } else
            super.onToolbarMenuItemSelected(id);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "MessageFilter", Log.VERBOSE, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.MenuTxt_Filter), 0, 27);

            filterItems = CustomerRepository.getCustomersWithMessages(this);
            initRecyclerView();

            registerInstanceReceiver("MessageFilter");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "MessageFilter", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        try {
            // unregisterReceiver throws if baseReceiver is not registered; that exception is
            // caught and logged here.
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "MessageFilter", true);
        }
    }

    public final void initRecyclerView() {
        try {
            // The adapter is built over filterItems as loaded in onCreate; if that load threw, it
            // gets null.
            messageRecyclerView = findViewById(R.id.rvCust);
            messageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            CustomerSelectionAdapter adapter = new CustomerSelectionAdapter(filterItems);
            messageRecyclerView.setAdapter(adapter);
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, "MessageFilter", true);
        }

    }

}
