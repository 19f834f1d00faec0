/*
 * Handles a tap on a year in the picker built by YearClickListener. It shows the picked year on
 * the year button and closes the dialog. It then rebuilds the selected period from that year, a
 * dash and the number of the month shown on the month button. It reloads the payouts and blocks
 * the same way MonthChoiceListener does.
 */
package com.evdenor.xnappsalesng.activities;

import android.content.DialogInterface;

import app.util.CommonUtils;

public final class YearChoiceListener implements DialogInterface.OnClickListener {
    public final YearClickListener clickListener;
    public final String[] years;

    public YearChoiceListener(YearClickListener clickListener, String[] years) {
        this.clickListener = clickListener;
        this.years = years;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which indexes the years array captured when the dialog was built.
        clickListener.activity.btnYear.setText(years[which]);
        clickListener.activity.btnYear.setTag(years[which]);
        dialog.cancel();

        clickListener.activity.strSeletecMonthYear = clickListener.activity.btnYear.getText().toString() + "-" + CommonUtils.getMonthNumber(clickListener.activity.btnMonth.getText().toString());
        clickListener.activity.loadHeaderPayouts(clickListener.activity.strSeletecMonthYear);
        clickListener.activity.renderBlocks(clickListener.activity.strSeletecMonthYear);
    }
}
