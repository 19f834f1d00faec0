/*
 * Holds a reference to the OrderRequestStatus activity and implements the adapter's
 * OrderRequestListener interface; no methods are declared here.
 */
package app.ui.listeners;

import com.evdenor.xnappsalesng.activities.OrderRequestStatus;

import app.ui2.OrderRequestStatusAdapter;

public final class OrderRequestStatusHolder implements OrderRequestStatusAdapter.OrderRequestListener {
    public final OrderRequestStatus activity;

    public OrderRequestStatusHolder(OrderRequestStatus activity) {
        this.activity = activity;
    }
}
