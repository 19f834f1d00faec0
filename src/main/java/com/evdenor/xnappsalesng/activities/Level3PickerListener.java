package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * A tap on the customer form's field for the sub-district (field code 50); picking one loads its cities: opens its choice dialog.
 */
public final class Level3PickerListener implements View.OnClickListener {
    public final AddNewCustomerActivity activity;

    public Level3PickerListener(AddNewCustomerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showFieldOptionPicker(v, 0, 51);
    }
}
