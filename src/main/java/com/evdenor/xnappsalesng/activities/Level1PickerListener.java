package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * A tap on the customer form's field for the state (field code 48); picking one loads its districts: opens its choice dialog.
 */
public final class Level1PickerListener implements View.OnClickListener {
    public final AddNewCustomerActivity activity;

    public Level1PickerListener(AddNewCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFieldOptionPicker(v, 0, 49);
    }
}
