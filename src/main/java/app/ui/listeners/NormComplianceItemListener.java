/*
 * When a tile in the beat picker is tapped, works out which beat or week-day slot it stands for,
 * reloads the norm compliance report for that slot and closes the picker. The tapped position
 * indexes both sequenceKeys, whose int[] holds week then day, and beatNames, while routeRows
 * supplies beat IDs. The picker is dismissed even when sequenceKeys is null or an exception is
 * logged.
 */
package app.ui.listeners;

import android.database.Cursor;

import app.db2.DbCommon;
import app.sales.RouteSettings;
import app.ui2.DropDownAdapter;
import com.evdenor.xnappsalesng.activities.NormComplianceReport;
import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;

import java.util.HashMap;

/**
 * Switches the active beat when a beat-picker tile is tapped and reloads the report.
 */
public final class NormComplianceItemListener implements DocumentActionListener {
    public final NormComplianceReport report;

    public NormComplianceItemListener(NormComplianceReport report) {
        this.report = report;
    }

    @Override
    public void onItemLongClick(int iPosition) {}

    @Override
    public void onItemClick(int iPosition) {
        NormComplianceReport host = report;
        try {
            if (host.sequenceKeys != null) {
                // Element 0 is the week number and element 1 the day number; both are compared as
                // strings against the route rows.
                int[] sequenceValue = (int[]) host.sequenceKeys.get(iPosition);
                // Tapping the already selected index skips the search and only reloads the report.
                if (iPosition != host.selectedBeatIndex) {
                    for (int i = 0; i < host.routeRows.size(); i++) {
                        HashMap<String, String> routeMap = host.routeRows.get(i);
                        // With param286 set (beats), rows are matched by beat name and the index becomes
                        // iPosition. Otherwise they are matched by week and day, the index becomes
                        // the row number, and selectedBeatId is left unchanged.
                        if (RouteSettings.param286 != 0) {
                            host.selectedBeatIndex = iPosition;
                            if (host.beatNames.get(iPosition).equals(routeMap.get("BeatName"))) {
                                host.selectedBeatId = Integer.valueOf(routeMap.get("BeatID"));
                                break;
                            }
                            continue;
                        }
                        // Example: the tapped key holds {2, 5}; the first row with WeekNumber "2"
                        // and DayNumber "5", say row 3, makes selectedBeatIndex 3.
                        if (routeMap.get("WeekNumber").equals(String.valueOf(sequenceValue[0]))
                                && routeMap.get("DayNumber").equals(String.valueOf(sequenceValue[1]))) {
                            host.selectedBeatIndex = i;
                            break;
                        }
                    }
                }
                DropDownAdapter.selectedPosition = iPosition;
                // Week and day are narrowed to byte here, so values above 127 wrap, e.g. 200
                // becomes -56.
                Cursor productCursor = DbCommon.getCustomerDetailsCursor(
                        (byte) sequenceValue[0], (byte) sequenceValue[1],
                        host.normCode, host.selectedBeatId);
                NormComplianceReport.loadReports(host, productCursor);
                host.beatListAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            AppLogger.logException("onItemSelected", e, NormComplianceItemListener.class.getSimpleName(), true);
        }
        // Runs after the try, so the picker closes on success, on a null sequenceKeys and after a
        // logged error alike.
        host.beatDialog.dismiss();
    }
}
