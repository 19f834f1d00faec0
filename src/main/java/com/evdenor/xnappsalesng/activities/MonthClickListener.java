/*
 * Opens a single-choice dialog listing the activity's monthsArray when the month button is tapped.
 * The entry matching the button's current text is preselected. A pick is passed to
 * MonthChoiceListener, which updates the activity and reloads its data.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.view.View;

import com.evdenor.xnappsalesng.khz.R;

public final class MonthClickListener implements View.OnClickListener {
    public final IncentiveDashboardActivity activity;

    public MonthClickListener(IncentiveDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String[] months = activity.monthsArray.toArray(new String[activity.monthsArray.size()]);

        if (months == null) return;

        // Falls back to the first entry when no month equals the button text. Since monthsArray
        // holds no duplicates, at most one entry can match.
        int lastSelected = 0;
        for (int i = 0; i < months.length; i++) {
            if (months[i].equals(activity.btnMonth.getText().toString())) {
                lastSelected = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.Select_Month));
        builder.setSingleChoiceItems(months, lastSelected,
                new MonthChoiceListener(this, months));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
