package app.listeners;

import app.model2.JobRecord2;

/**
 * Receives the customer chosen from the today-route list.
 */
public interface CustomerSelectListener {

    /** The customer data, at position of the list, was chosen. */
    void onCustomerSelect(int position, JobRecord2 data);
}
