/*
 * onCreate reads the CalledFrom extra in initViews and creates a ShipToSelectionListener only when
 * that value is 0. It then loads the address cursor from CustomerRepository, builds the adapter
 * and marks the preselected row. setupAdapter must run before selectShipToAddress, which walks the
 * adapter's cursor. The cursor belongs to this activity and is closed in onDestroy before the base
 * teardown.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.sales.CustomerRepository;
import app.sales.DbOrderTransaction;

import app.ui.listeners.ShipToSelectionListener;

import app.ui2.ShipToAddressAdapter;

import com.evdenor.xnappsalesng.khz.R;

/**
 * Lists the customer's ship-to addresses and highlights the one whose ShipToCode equals
 * DbOrderTransaction.shipToCode.
 */
public class CustomerShipToAddressActivity extends BaseNavigationActivity {

    /** The chosen ship-to address's geocode (0, 0 for none); the customer home screen fills and reads it. */
    public static double shipToLat, shipToLon;
    public RecyclerView shipToRecyclerView;
    /**
     * The CalledFrom intent extra, 0 when absent; only 0 gets a selection listener, and any other
     * value leaves the adapter with null.
     */
    public int calledFrom;
    public static double pickedShipToLat, pickedShipToLon;
    public Cursor shipToCursor;
    public ShipToAddressAdapter shipToAdapter;
    public ShipToSelectionListener shipToListener;
    /**
     * Row index of the matched ship-to code, -1 while nothing has matched.
     */
    public int selectedPosition = -1;

    public final void initViews() {
        try {
            getApplicationContext();
            shipToRecyclerView = findViewById(R.id.rvShipToAddress);
            calledFrom = getIntent().getIntExtra("CalledFrom", 0);
            shipToListener = null;
            TextView custName = findViewById(R.id.txtCustomerName);
            // Shows the current customer's name from CustomerRepository above the list.
            custName.setText(CustomerRepository.customerName);
        } catch (Exception e) {
            AppLogger.logException("initVariables", e, CustomerShipToAddressActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_customer_shiptoaddress;
    }

    /**
     * Scans from the first row and stops at the first exact, case-sensitive ShipToCode match. It
     * stores that row index in both this field and the adapter, redraws the list and scrolls
     * there. With a null DbOrderTransaction.shipToCode or no match, the adapter keeps the -1 set
     * in setupAdapter.
     */
    public final void selectShipToAddress () {
        try
        {
            AppLogger.info("setSelectedShipToAddress", "CustomerShipToAddressActivity");
            Cursor cursor = shipToAdapter.cursor;
            if ((cursor != null) && (cursor.moveToFirst())) {
                do {
                    if ((DbOrderTransaction.shipToCode != null) && (cursor.getString(cursor.getColumnIndex("ShipToCode")).equals(DbOrderTransaction.shipToCode)))
                    {
                        selectedPosition = cursor.getPosition();
                        shipToAdapter.selectedPosition = (selectedPosition);
                        shipToAdapter.notifyDataSetChanged();
                        shipToRecyclerView.smoothScrollToPosition(selectedPosition);
                        return;
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            AppLogger.logException("setSelectedShipToAddress", e, CustomerShipToAddressActivity.class.getSimpleName(), true);
        }
    }

    public final void setupAdapter() {
        try
        {
            AppLogger.info("setShipToAddressAdapter", "CustomerShipToAddressActivity");
            shipToRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            shipToAdapter = new ShipToAddressAdapter(this, shipToCursor, shipToListener);
            // Starts with no highlighted row; selectShipToAddress sets one afterwards.
            shipToAdapter.selectedPosition = -1;
            shipToRecyclerView.setAdapter(shipToAdapter);
        }
        catch (Exception e) {
            AppLogger.logException("setShipToAddressAdapter", e, CustomerShipToAddressActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "CustomerShipToAddressActivity", Log.VERBOSE, "TRACE", false);

            setActionBar(null, getResources().getString(R.string.title_activity_ShiptoLocation), 0, 27);

            initViews();

            try
            {
                if (calledFrom == 0) {
                    shipToListener = new ShipToSelectionListener(this);
                }

            }
            catch (Exception e)
            {
                AppLogger.logException("setEventHandlers", e, CustomerShipToAddressActivity.class.getSimpleName(), true);
            }

            try {
                AppLogger.trace("getShipToCustomerList", "CustomerShipToAddressActivity", Log.VERBOSE, "TRACE", false);
                shipToCursor = CustomerRepository.getShipToAddresses(this);
                setupAdapter();
                selectShipToAddress();
            } catch (Exception e) {
                AppLogger.logException("getShipToCustomerList", e, CustomerShipToAddressActivity.class.getSimpleName(), true);
            }

            registerInstanceReceiver("CustomerShipToAddressActivity");

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, CustomerShipToAddressActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the list cursor if it is still open, before the base class tears the activity
        // down.
        if (shipToCursor != null && !shipToCursor.isClosed()) {
            shipToCursor.close();
        }
        super.onDestroy();
    }
}
