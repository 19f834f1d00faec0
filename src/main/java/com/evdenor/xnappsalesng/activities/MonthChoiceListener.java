/*
 * Handles a tap on a month in the picker built by MonthClickListener. It shows the picked name on
 * the month button and closes the dialog. It then rebuilds the activity's selected period from the
 * year button's text, a dash and CommonUtils.getMonthNumber of the month name. Finally it reloads
 * the header payouts and the blocks for that period.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.CommonUtils;

public final class MonthChoiceListener implements DialogInterface.OnClickListener {
    public final MonthClickListener clickListener;
    public final String[] months;

    public MonthChoiceListener(MonthClickListener clickListener, String[] months) {
        this.clickListener = clickListener;
        this.months = months;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes the months array captured when the dialog was built, so it matches the
        // order of monthsArray at that moment.
        clickListener.activity.btnMonth.setText(months[which]);
        clickListener.activity.btnMonth.setTag(months[which]);
        dialog.cancel();

        clickListener.activity.strSeletecMonthYear = clickListener.activity.btnYear.getText().toString() + "-" + CommonUtils.getMonthNumber(clickListener.activity.btnMonth.getText().toString());
        clickListener.activity.loadHeaderPayouts(clickListener.activity.strSeletecMonthYear);
        clickListener.activity.renderBlocks(clickListener.activity.strSeletecMonthYear);
    }
}
