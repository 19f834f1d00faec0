/*
 * Lists the segments linked to the current customer. onCreate finds the recycler and builds the
 * click listener first; loadSegmentList then runs one joined query over RtSegmentMaster and
 * RtCustomerSegment for CustomerRepository.customerId. It hands the resulting cursor, with the
 * listener, to a CustomerSegmentAdapter. The cursor is kept in segmentCursor for the screen's
 * lifetime and closed in onDestroy.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.SyncState;

import app.sales.CustomerRepository;
import app.sales.PromotionRepository;

import com.evdenor.xnappsalesng.khz.R;

import java.util.LinkedHashMap;

import app.ui.listeners.CustomerSegmentClickListener;

import app.ui2.CustomerSegmentAdapter;

public class CustomerSegmentActivity extends BaseNavigationActivity
{
    /**
     * Handed to the adapter, so it must exist before loadSegmentList runs; that is why onCreate
     * creates it first.
     */
    public CustomerSegmentClickListener segmentSelector;
    public RecyclerView segmentRecyclerView;
    /**
     * Held by this activity: the adapter reads from it, and onDestroy closes it.
     */
    public Cursor segmentCursor;

    public final void loadSegmentList()
    {
        try {
            SyncState syncState = SyncState.getInstance();
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            Cursor cursor;
            try {
                // The customer id is read at load time, so the list reflects whichever customer is
                // current when the screen opens.
                params.put("\\?CustomerID", String.valueOf(CustomerRepository.customerId));
                cursor = syncState.getXsdDbAdapter()
                        .getRecordsWithParams("SELECT SM.SegmentID AS SegmentID, SM.SegmentCode AS SegmentCode, SM.SegmentDescription AS SegmentDescription, SM.SegmentDescriptionA AS SegmentDescriptionA FROM RtSegmentMaster AS SM INNER JOIN RtCustomerSegment AS CS ON CS.SegmentID = SM.SegmentID WHERE CS.CustomerID = ?CustomerID",
                                params);
            } catch (Exception e) {
                // A failed query is logged and yields a null cursor, which the adapter still
                // receives; params is cleared either way.
                AppLogger.logException("getCustomerSegment", e, PromotionRepository.class.getSimpleName(), true);
                cursor = null;
            } finally {
                params.clear();
            }

            segmentCursor = cursor;

            AppLogger.info("setSegmentAdapter", "CustomerSegmentActivity");
            getApplicationContext();
            segmentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

            // The adapter is built with the loaded cursor and the click listener created in
            // onCreate.
            CustomerSegmentAdapter adapter = new CustomerSegmentAdapter(this, segmentCursor, segmentSelector);
            segmentRecyclerView.setAdapter(adapter);

        } catch (Exception e) {
            AppLogger.logException("loadSegmentPromo", e, CustomerSegmentActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_customer_segment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate ", "CustomerSegmentActivity", Log.VERBOSE, "TRACE", false);

            setActionBar(null, getResources().getString(R.string.title_activity_Customer_Segments), 0, 0);


            try
            {
                segmentRecyclerView     = findViewById(R.id.rvCustomerSegment);
                segmentSelector         = new CustomerSegmentClickListener(this);

            }
            catch (Exception e)
            {
                AppLogger.logException("initVariables", e, CustomerSegmentActivity.class.getSimpleName(), true);
            }

            loadSegmentList();

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, CustomerSegmentActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        try {
            // The isClosed check keeps a repeated close from being attempted; an exception from
            // unregisterReceiver skips the close and is logged.
            unregisterReceiver(baseReceiver);

            if(segmentCursor != null && !segmentCursor.isClosed())
            {
                segmentCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, CustomerSegmentActivity.class.getSimpleName(), true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        try {
            // Only the first back event finishes the screen. Other keys go to the default
            // handler.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
            {
                finish();
                return true;
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, CustomerSegmentActivity.class.getSimpleName(), true);
        }
        return super.onKeyDown(keyCode, event);
    }

}
