/*
 * Handles picks in the beat drop-down of ModifiedBillsReport: position 0 shows every unbilled row,
 * and a later position keeps only rows whose beat name matches the chosen beat, ignoring case. It
 * then stores the pick in DropDownAdapter's shared selectedPosition, refreshes the beat list and
 * closes the beat dialog, so the report's beatRows, unbilledRows, reportList, beatAdapter and
 * beatDialog must be set before a click arrives.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import app.model2.UnbilledSkuRow;

import app.callbacks.DocumentActionListener;

import java.util.ArrayList;

import app.ui2.DropDownAdapter;

public final class ModifiedBillsBeatSelectListener implements DocumentActionListener {
    public final ModifiedBillsReport report;

    public ModifiedBillsBeatSelectListener(ModifiedBillsReport report) {
        this.report = report;
    }

    @Override
    public final void onItemLongClick(int position) {

    }

    @Override
    public final void onItemClick(int position) {
        try {
            if (position > 0) {
                // Position 0 is the entry for all beats, so beat rows are shifted by one: position
                // 3 reads beatRows.get(2) and takes its value under the first column name.
                final String selectedState = report.beatRows.get(position - 1).get(report.beatColumnNames[0]);

                final ArrayList<UnbilledSkuRow> matchingRows = new ArrayList<>();
                for (UnbilledSkuRow bill : report.unbilledRows) {
                    final ModifiedBillsReport.UnbilledSkusAdapter adapter;
                    // A row with a null beat name never matches any beat.
                    if (bill.beatName != null && bill.beatName.equalsIgnoreCase(selectedState)) {
                        matchingRows.add(bill);
                        adapter = report.new UnbilledSkusAdapter(report, matchingRows);
                    } else {
                        adapter = report.new UnbilledSkusAdapter(report, matchingRows);
                    }
                    report.reportList.setAdapter(adapter);
                }
            } else {
                // A negative position sets no adapter, but the selection is still updated and the
                // dialog still closes.
                if (position == 0) {
                    ModifiedBillsReport.UnbilledSkusAdapter adapter = report.new UnbilledSkusAdapter(report, report.unbilledRows);
                    report.reportList.setAdapter(adapter);
                }
            }
            DropDownAdapter.selectedPosition = position;
            report.beatAdapter.notifyDataSetChanged();
        } catch (NumberFormatException t) {
            AppLogger.logException("onItemSelected", t, ModifiedBillsBeatSelectListener.class.getSimpleName(), true);
        }
        // This is outside the try, so the dialog also closes after a logged NumberFormatException.
        report.beatDialog.dismiss();
    }
}
