package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * A tap on the customer form's field for the city (field code 51); picking one loads its pin codes: opens its choice dialog.
 */
public final class Level4PickerListener implements View.OnClickListener {
    public final AddNewCustomerActivity activity;

    public Level4PickerListener(AddNewCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFieldOptionPicker(v, 0, 52);
    }
}
