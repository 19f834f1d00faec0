/*
 * Handles debounced taps on an order request row. It moves the adapter cursor to the bound
 * position and reads RequestStatus. For status 1, 4 or 5 it reads CustomerID and TransactionKey
 * from the activity's status adapter cursor at the same position and opens
 * ProductListViewPagerActivity with those values and the status. Any other status makes the tap do
 * nothing.
 */
package app.ui2;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import app.logging.AppLogger;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.OrderRequestStatus;
import com.evdenor.xnappsalesng.activities.ProductListViewPagerActivity;
import app.ui.listeners.OrderRequestStatusHolder;

public final class OrderRequestClickListener extends DebouncedViewClickListener {
    public final OrderRequestStatusAdapter.OrderRequestListener holder;
    public final Cursor cursor;
    private final int position;

    public OrderRequestClickListener(OrderRequestStatusAdapter.OrderRequestListener itemListener, Cursor cursor, int position) {
        this.holder = itemListener;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        // The listener passed in must be an OrderRequestStatusHolder, since its activity is needed
        // to start the next screen.
        OrderRequestStatusHolder h = (OrderRequestStatusHolder) this.holder;
        Cursor cursor = this.cursor;
        // The cursor is moved to the row that was bound before it is read.
        cursor.moveToPosition(this.position);
        int requestStatus = cursor.getInt(cursor.getColumnIndex("RequestStatus"));
        if (requestStatus == 1 || requestStatus == 4 || requestStatus == 5) {
            OrderRequestStatus activity = h.activity;
            Cursor statusCursor = activity.statusAdapter.cursor;
            // Both cursors are moved to the same position, so the IDs match the status just
            // checked only while the two cursors hold rows in the same order.
            statusCursor.moveToPosition(this.position);
            // The IDs are stored as text and parsed here, and a non-numeric value throws
            // NumberFormatException, which this method does not catch.
            int customerId = Integer.parseInt(statusCursor.getString(statusCursor.getColumnIndex("CustomerID")));
            int transactionKey = Integer.parseInt(statusCursor.getString(statusCursor.getColumnIndex("TransactionKey")));
            Integer.parseInt(statusCursor.getString(statusCursor.getColumnIndex("VoidIndicator")));
            Intent intent = new Intent(activity, ProductListViewPagerActivity.class);
            intent.putExtra("CustomerID", customerId);
            intent.putExtra("TransactionKey", transactionKey);
            intent.putExtra("RequestStatus", requestStatus);
            activity.startActivity(intent);
            AppLogger.trace("OrderRequestStatus onItemClick - startactivity FreeGoodsDeficit:", OrderRequestStatusHolder.class.getSimpleName(), 2, "NAV", false);
        }
    }
}
