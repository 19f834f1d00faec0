package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * A tap on the customer form's field for the location (field code 58): opens its choice dialog.
 */
public final class LocationPickerListener implements View.OnClickListener {
    public final AddNewCustomerActivity activity;

    public LocationPickerListener(AddNewCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFieldOptionPicker(v, 1, 0);
    }
}
