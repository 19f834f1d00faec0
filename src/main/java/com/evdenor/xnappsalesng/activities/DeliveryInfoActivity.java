/*
 * Lists today's invoices with order status 9 and lets the user open the customer behind one.
 * loadDeliveryInfo runs a single SQL join of customers and order history and feeds the cursor to
 * an InvoiceListAdapter in a vertical RecyclerView. Tapping a row stores that customer and a
 * module number in preferences and starts CustomerSelectionActivity for a result.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui2.InvoiceListAdapter;
import app.util.AppPreferences;
import app.util.SyncState;
import app.promotion.RouteRepository;

import com.evdenor.xnappsalesng.khz.R;

public class DeliveryInfoActivity extends BaseNavigationActivity {

    public RecyclerView deliveryInfoList;

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_delivery_info;
    }

    public final void loadDeliveryInfo() {
        try {
            // Stays null if the query throws, in which case the list is still built, but with a
            // null cursor.
            Cursor invoiceCursor = null;
            try {
                // SQLite's 'now' is UTC, so rows are matched against the UTC date. date() trims
                // InvoiceDate first so that a stored time part does not stop the match. The column
                // aliases are what the click handler reads by name.
                invoiceCursor = SyncState.getInstance().getXsdDbAdapter().getRecordsByQuery("SELECT RC.CustomerID AS CustomerID, RC.CustomerName AS CustomerName, RC.CustomerNameA AS CustomerNameA, RC.Address1 AS Address1, RC.Address2 AS Address2, RC.Address3 AS Address3, RC.City AS City, RC.State AS State, RC.Zip AS Zip, ROH.HHTOrderNo AS InvoiceNumber, ROH.OrderDate AS OrderDate, ROH.InvoiceDate AS InvoiceDate, ROH.OrderStatus AS Status FROM RtCustomer AS RC INNER JOIN RtOrderHistory AS ROH on ROH.CustomerID = RC.CustomerID  WHERE ROH.OrderStatus = 9 AND (strftime('%Y-%m-%d', date(ROH.InvoiceDate)) = strftime('%Y-%m-%d', 'now'))");
            } catch (Exception ex) {
                AppLogger.logException("getRouteDashboardDeliveryInfo", ex, "DbOrderTransaction", true);
            }
            deliveryInfoList = findViewById(R.id.rvDeliveryInfo);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            deliveryInfoList.setLayoutManager(layoutManager);
            InvoiceListAdapter adapter = new InvoiceListAdapter(this, invoiceCursor, new InvoiceListAdapter.InvoiceItemCallback() {
                @Override
                public void onItemClick(int position, Cursor data) {
                    // The adapter passes its shared cursor, so the cursor must be moved to the
                    // tapped row before any column is read.
                    data.moveToPosition(position);
                    int customerID = data.getInt(data.getColumnIndexOrThrow("CustomerID"));
                    // The customer id and module number go into preferences, while the route week,
                    // day and key status travel as intent extras.
                    AppPreferences.writeIntPreference("CurrentCustomerID", customerID);
                    AppPreferences.writeIntPreference("CurrentAppModule", 11);

                    Intent customerListIntent = new Intent(DeliveryInfoActivity.this, CustomerSelectionActivity.class);
                    customerListIntent.putExtra("WeekNumber", RouteRepository.routeWeek);
                    customerListIntent.putExtra("DayNumber", RouteRepository.routeDay);
                    customerListIntent.putExtra("WorkingDay", RouteRepository.routeKeyStatus);
                    customerListIntent.putExtra("comingFrom", "RouteHomeActivity");
                    startActivityForResult(customerListIntent, 2);
                }
            });
            deliveryInfoList.setAdapter(adapter);
        } catch (Exception ex) {
            AppLogger.logException("initVariables", ex, DeliveryInfoActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "DeliveryInfoActivity", 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.LblTextDliveryInfo), 0, 0);
            loadDeliveryInfo();
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "DeliveryInfoActivity", true);
        }
    }
}
