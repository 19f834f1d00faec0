package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * A tap on the customer form's field for the sales mode (the SALES_MODE field): opens its choice dialog.
 */
public final class SalesModePickerListener implements View.OnClickListener {
    public final AddNewCustomerActivity activity;

    public SalesModePickerListener(AddNewCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFieldOptionPicker(v, 1, 0);
    }
}
