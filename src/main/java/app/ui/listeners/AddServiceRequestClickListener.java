/*
 * Opens the service request editor for a brand-new request when the add button is tapped, passing
 * RequestId -1, where ServiceRequestItemClickListener passes a real ServiceRequestID.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.evdenor.xnappsalesng.activities.AddCustomerServiceReqListActivity;
import com.evdenor.xnappsalesng.activities.CustomerServiceReqListActivity;
import app.logging.AppLogger;

/**
 * Launches AddCustomerServiceReqListActivity for a new service request.
 */
public final class AddServiceRequestClickListener implements View.OnClickListener {
    public final CustomerServiceReqListActivity activity;

    public AddServiceRequestClickListener(CustomerServiceReqListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AppLogger.trace("fab:: setOnClickListener", "CustomerServiceRequest", 2, "TRACE", false);
        Intent intent = new Intent(activity, AddCustomerServiceReqListActivity.class);
        intent.putExtra("RequestId", -1);
        // Started without a request code, so unlike the list-item path no result comes back to the
        // list activity.
        activity.startActivity(intent);
    }
}
