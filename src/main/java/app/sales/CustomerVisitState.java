package app.sales;

import app.model2.CustomerRecord;

/**
 * The customer whose visit is waiting to be opened (a customer picked before the previous visit
 * was closed); cleared when a new customer is visited.
 */
public final class CustomerVisitState {

    public static CustomerRecord pendingCustomer;

    private CustomerVisitState() {
    }
}
