package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * A tap on the prospect form's field for the outlet type (field code 1), the level A hierarchy that becomes the prospect's hierarchyCode; opens its choice dialog.
 */
public final class HierarchyClickListener implements View.OnClickListener {
    public final AddNewProspectActivity activity;

    public HierarchyClickListener(AddNewProspectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showOptionPicker(v, activity.outletTypeList, 1, 2, true);
    }
}
