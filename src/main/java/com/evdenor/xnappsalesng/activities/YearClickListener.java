/*
 * Opens a single-choice dialog listing the activity's yearsArray when the year button is tapped.
 * The entry equal to the button's current text is preselected. A pick is passed to
 * YearChoiceListener, which updates the selected period and reloads the dashboard.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.AlertDialog;
import android.view.View;

import com.evdenor.xnappsalesng.khz.R;

public final class YearClickListener implements View.OnClickListener {
    public final IncentiveDashboardActivity activity;

    public YearClickListener(IncentiveDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        String[] years = activity.yearsArray.toArray(new String[activity.yearsArray.size()]);

        if (years == null) return;

        // Falls back to the first entry when no year equals the button text. yearsArray holds each
        // year once, so at most one entry matches.
        int lastSelected = 0;
        for (int i = 0; i < years.length; i++) {
            if (years[i].equals(activity.btnYear.getText().toString())) {
                lastSelected = i;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(activity.getResources().getString(R.string.Select_Year));
        builder.setSingleChoiceItems(years, lastSelected,
                new YearChoiceListener(this, years));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
