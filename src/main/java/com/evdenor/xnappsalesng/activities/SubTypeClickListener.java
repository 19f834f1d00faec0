package com.evdenor.xnappsalesng.activities;

import android.view.View;

import app.model2.TableData;

/**
 * A tap on the prospect form's field for the outlet sub-type (field code 2), the level B hierarchy below the chosen hierarchyCode; opens its choice dialog.
 */
public final class SubTypeClickListener implements View.OnClickListener {
    public final AddNewProspectActivity activity;

    public SubTypeClickListener(AddNewProspectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showOptionPicker(v, activity.getPickListValues(activity.fieldList.get(((TableData) v.getTag()).rowCount)), 1, 2, false);
    }
}
