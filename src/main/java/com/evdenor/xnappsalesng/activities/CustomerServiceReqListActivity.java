/*
 * Shows the current customer's service requests, and a floating button gets an
 * AddServiceRequestClickListener. loadRequestList queries xdServiceRequest for
 * CustomerRepository.customerId, builds a new ServiceRequestAdapter over the cursor and toggles
 * the no-requests text by row count. It runs from onCreate, again from every onResume, and after a
 * request-code-100 result with RESULT_OK, so the list is rebuilt whenever the screen returns. Each
 * reload replaces requestCursor and closes the previous one, and onDestroy closes the last.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.SyncState;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.SyncRepository;

import com.evdenor.xnappsalesng.khz.R;

import java.util.Arrays;
import java.util.LinkedHashMap;

import app.ui.listeners.AddServiceRequestClickListener;
import app.ui.listeners.ServiceRequestItemClickListener;

import app.ui2.ServiceRequestAdapter;

public class CustomerServiceReqListActivity extends BaseNavigationActivity
{
    /**
     * The cursor behind the current adapter; it is replaced on each reload, and the old one is
     * closed only after the new adapter is attached.
     */
    public Cursor requestCursor;
    public FloatingActionButton addRequestButton;
    public RecyclerView requestRecyclerView;
    public TextView emptyView;
    /** Opens a tapped request; set in onCreate, handed to each list adapter. */
    public ServiceRequestItemClickListener itemClickListener;

    /**
     * Must run before loadRequestList, which uses the recycler and empty view found here; the
     * vertical layout manager is set once here rather than on every reload.
     */
    public final void initViews()
    {
        try {
            emptyView = findViewById(R.id.tv_noReqFound);
            requestRecyclerView = findViewById(R.id.rvCustSerReqList);
            requestRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            addRequestButton = findViewById(R.id.fabBtn);
        } catch (Exception e) {
            AppLogger.logException("initVariable", e, CustomerServiceReqListActivity.class.getSimpleName(), true);
        }

    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_xnapp_cust_ser_req;
    }

    public final void loadRequestList()
    {
        try
        {
            AppLogger.trace("loadCustSerRequestList", "CustomerServiceRequest", Log.VERBOSE, "TRACE", false);
            SyncState syncState = SyncState.getInstance();
            int customerId = CustomerRepository.customerId;
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            Cursor cursor;
            try
            {
                // The customer id is read again on every reload.
                params.put("\\?CustomerId", String.valueOf(customerId));
                cursor = syncState.getXsdDbAdapter().getRecordsWithParams("SELECT * FROM xdServiceRequest WHERE CustomerID = ?CustomerId", params);
            }
            catch (Exception e)
            {
                // A failed query is logged and gives a null cursor; params is cleared either way.
                AppLogger.logException("getRequestList", e, SyncRepository.class.getSimpleName(), true);
                cursor = null;
            }
            finally
            {
                params.clear();
            }
            // Attaching the new adapter before closing the old cursor means the list is never left
            // bound to a closed cursor. The identity check skips the close when the same cursor
            // object comes back.
            Cursor oldCursor = requestCursor;
            requestCursor = cursor;
            RecyclerView.Adapter<ServiceRequestAdapter.ServiceRequestViewHolder> adapter = new ServiceRequestAdapter(this, cursor, itemClickListener);

            requestRecyclerView.setAdapter(adapter);
            if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
                oldCursor.close();
            }

            // Zero rows shows the empty text, and any rows hide it. A null cursor from a failed
            // query throws here; the catch logs it, and the empty text keeps its last state.
            if(requestCursor.getCount() > 0)
            {
                emptyView.setVisibility(View.GONE);
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();

        }
        catch (Exception e)
        {
            AppLogger.logException("loadCustSerRequestList", e, CustomerServiceReqListActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 with RESULT_OK reloads the list, and the onResume that follows reloads
        // it again.
        if(requestCode == 100)
        {
            if(resultCode == RESULT_OK)
            {
                try
                {
                    loadRequestList();
                }
                catch (Exception e)
                {
                    AppLogger.logException("onActivityResult ", e, getClass().getSimpleName(), true);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "CustomerServiceRequest", Log.VERBOSE, "TRACE", false);

            setActionBar(Arrays.asList(1)
                    , getResources().getString(R.string.LblMenu_Customer_Service_Request), 0
                    , 19);

            initViews();
            // This first load runs before itemClickListener is assigned below, so its adapter gets
            // a null listener; the onResume load that follows onCreate builds an adapter with the
            // listener.
            loadRequestList();

            try
            {
                // If initViews did not find the button, the exception is logged here and
                // itemClickListener is left unset.
                addRequestButton.setOnClickListener(new AddServiceRequestClickListener(this));
                itemClickListener = new ServiceRequestItemClickListener(this);
            }
            catch (Exception e)
            {
                AppLogger.logException("eventHandler", e, CustomerServiceReqListActivity.class.getSimpleName(), true);
            }

            AppLogger.trace("onCreate -> LocationID = " + AppConfig.locationId + " -> CustomerId = " + CustomerRepository.customerId, getClass().getSimpleName(), Log.VERBOSE, "NAV", false);

            registerInstanceReceiver("CustomerServiceRequest");

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, CustomerServiceReqListActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
            // Closes the cursor held by the last adapter; the isClosed check avoids a repeated
            // close.
            if (requestCursor != null && !requestCursor.isClosed()) {
                requestCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, CustomerServiceReqListActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            // Only the first back event finishes the screen. Other keys go to the default
            // handler.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                finish();
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, CustomerServiceReqListActivity.class.getSimpleName(), true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();
        try
        {
            // Reloading on each resume refreshes the list after returning from any screen, not
            // only after the request-code-100 result.
            loadRequestList();
        }
        catch (Exception e)
        {
            AppLogger.logException("onResume", e, CustomerServiceReqListActivity.class.getSimpleName(), true);
        }
    }
}
