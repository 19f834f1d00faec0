package app.listeners;

import app.model2.CustomerRecord;

/**
 * Receives the customer chosen from the today-route list.
 */
public interface CustomerSelectListener {

    /** The customer data, at position of the list, was chosen. */
    void onCustomerSelect(int position, CustomerRecord data);
}
