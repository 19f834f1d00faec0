/*
 * Lets the user pick a no-sale reason for the current customer, then records the visit as a
 * no-order transaction. onCreate loads reasons from DbCommon.getReasons(6) into a SpinnerAdapter
 * backed by NoSalesReasonItemClickListener. onDoneClicked reads selectedReasonId and writes a
 * transaction header of type 4. It then starts GPS capture or updates the visit's service status
 * directly. The reason cursor stays open while the list shows it and is closed in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.db2.DbCommon;
import app.gps.GpsCapture;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.sales.DivisionSettings;
import app.sales.OrderTransaction;
import app.sales.RouteSettings;
import app.ui.listeners.NoSalesReasonItemClickListener;
import app.ui2.SpinnerAdapter;
import app.util.AppPreferences;
import app.util.ListDividerDecoration;
import app.visit.RouteVisitRepository;

public class NoSalesReasonSelection extends BaseNavigationActivity {

    public RecyclerView reasonList;
    public ProgressDialog progressDialog;
    /**
     * Starts at 0, so Done without a selection records reason code "0".
     */
    public int selectedReasonId = 0;
    public Cursor reasonCursor = null;
    public final Handler handler = new Handler();


    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_no_sales_reason_selection;
    }

    public final void initViews() {
        try {
            reasonList = findViewById(R.id.rvNoSalesReasons);
            // The list size does not depend on its contents, so RecyclerView can skip some layout
            // passes.
            reasonList.setHasFixedSize(true);
            reasonList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            reasonList.addItemDecoration(new ListDividerDecoration(this, getResources().getDrawable(R.drawable.divider_grey)));

            TextView txtCustomerName = findViewById(R.id.txtCustomerName);
            txtCustomerName.setText(CustomerRepository.customerName);
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, "NoSalesReason", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            AppLogger.trace("onCreate ", getClass().getSimpleName(), 2, "TRACE", false);
            setActionBar(null, getResources().getString(R.string.TitleText_NoSales),
                    0, 0);

            // Stores the name of the current screen as a preference.
            AppPreferences.writeStringPreference("current_screen", getClass().getSimpleName());
            initViews();

            // A failure here is logged on its own, so the receiver below is still registered.
            try {
                reasonCursor = DbCommon.getReasons(6);
                NoSalesReasonItemClickListener itemClickListener = new NoSalesReasonItemClickListener(this);
                SpinnerAdapter noSalesAdapter = new SpinnerAdapter(this, reasonCursor, itemClickListener);
                reasonList.setAdapter(noSalesAdapter);

            } catch (Exception ex) {
                AppLogger.logException("loadReasonList", ex, "NoSalesReason", true);
            }
            // Paired with unregisterReceiver(baseReceiver) in onDestroy.
            registerInstanceReceiver("NoSalesReason");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "NoSalesReason", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
            if (reasonCursor != null && !reasonCursor.isClosed())
                reasonCursor.close();
        } catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "NoSalesReason", true);
        }
    }
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 finishes only on the first back event of a press. Every
        // other key returns false without being handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            AppLogger.trace("onKeyDown ", "NoSalesReason",2,"TRACE",false);
            finish();
            return (true);
        }
        return (false);
    }
    /**
     * Works only when both the visit key and the customer ID are positive; otherwise it logs the
     * two values and writes nothing.
     */
    public static void onDoneClicked(NoSalesReasonSelection context) {
        AppLogger.trace("btnDone", "NoSalesReason", 2, "NAV", false);
        try {
            if (CustomerVisitDb.visitKey > 0&&CustomerRepository.customerId>0) {
                OrderTransaction objOrder = new OrderTransaction();
                objOrder.transactionType = 4;   //This is a no order type transaction
                objOrder.tx_divisionId = DivisionSettings.divisionId;
                // The selected reason ID is stored as text in the reason-code field.
                objOrder.tx_noSaleReasonCode = String.valueOf(context.selectedReasonId);
                objOrder.tx_insertTransactionHeader(CustomerRepository.customerId);
                // The location step has its own catch, so a failure there is logged after the
                // header has already been inserted.
                try{
                    int customerId=CustomerRepository.customerId;
                    // GPS capture starts only when param285 is 1 and both customer coordinates are
                    // non-zero. For example, geoCodeX of 0.0 goes to the direct status update.
                    if(RouteSettings.param285==1&&(CustomerRepository.geoCodeY!=0.0&&CustomerRepository.geoCodeX!=0.0)){
                        new GpsCapture(context,customerId,true).startGps();
                    }else {
                        RouteVisitRepository repository = new RouteVisitRepository(context);
                        repository.updateServiceStatusByGeoCodeCompliance(customerId, CustomerVisitDb.visitKey, 0, false);
                    }
                }catch (Exception exception){
                    AppLogger.logException("setStatusAndGeocode", exception,"NoSalesReason", true);
                }
            } else {
                AppLogger.trace("Zero Error VisitKey" + CustomerVisitDb.visitKey + ",  CustomerID: " + CustomerRepository.customerId, context.getClass().getSimpleName(), 2, "NAV", false);
            }
        } catch (Exception ex) {
            AppLogger.logException("btnDone", ex, "NoSalesReason", true);
        }
    }
}
