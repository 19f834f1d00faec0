package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * A tap on the prospect form's field for the beat (field code 34), one of the route's beats; opens its choice dialog.
 */
public final class ProspectBeatClickListener implements View.OnClickListener {
    public final AddNewProspectActivity activity;

    public ProspectBeatClickListener(AddNewProspectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showOptionPicker(v, activity.beatNameList, 0, 1, false);
    }
}
