/*
 * Opens the service request editor for an existing request when a list row is tapped, passing the
 * row's ServiceRequestID as RequestId.
 */
package app.ui.listeners;

import android.content.Intent;
import android.database.Cursor;

import com.evdenor.xnappsalesng.activities.AddCustomerServiceReqListActivity;
import com.evdenor.xnappsalesng.activities.CustomerServiceReqListActivity;
import app.listeners.CursorItemClickListener;
import app.logging.AppLogger;

/** Navigate to customer service request details when item is clicked. */
public final class ServiceRequestItemClickListener implements CursorItemClickListener {
    public final CustomerServiceReqListActivity activity;

    public ServiceRequestItemClickListener(CustomerServiceReqListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int iPosition, Cursor cursor) {
        CustomerServiceReqListActivity context = activity;
        cursor.moveToPosition(iPosition);
        try {
            Intent intent = new Intent(context, AddCustomerServiceReqListActivity.class);
            // The ID comes from the ServiceRequestID column of the tapped row; a read failure is
            // logged and no screen opens.
            intent.putExtra("RequestId", cursor.getInt(cursor.getColumnIndex("ServiceRequestID")));
            // Request code 100 lets the list activity recognise this editor's result, unlike the
            // add button, which starts the editor without one.
            context.startActivityForResult(intent, 100);
        } catch (Exception e) {
            AppLogger.logException("onItemClick", e, ServiceRequestItemClickListener.class.getSimpleName(), true);
        }
    }
}
