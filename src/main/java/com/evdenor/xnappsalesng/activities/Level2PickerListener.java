package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * A tap on the customer form's field for the district (field code 49); picking one loads its sub-districts: opens its choice dialog.
 */
public final class Level2PickerListener implements View.OnClickListener {
    public final AddNewCustomerActivity activity;

    public Level2PickerListener(AddNewCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFieldOptionPicker(v, 0, 50);
    }
}
