/*
 * Refreshes the outlet balance report when a beat is chosen in a spinner. The WeekNumber and
 * DayNumber of the selected row are passed to routeRepository for customer details, and the result
 * goes to OutletBalanceReportActivity.getOutletBalanceList.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.OutletBalanceReportActivity;

public final class BeatSelectedListener implements AdapterView.OnItemSelectedListener {
    private final OutletBalanceReportActivity activity;

    public BeatSelectedListener(OutletBalanceReportActivity activity){
        this.activity=activity;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            try {
            AppLogger.info("beat selected", "OutletBalanceReportActivity");
            // position indexes weekList, so the spinner order must match it. Null rows load
            // nothing. A missing or non-numeric WeekNumber or DayNumber throws and is only logged.
            if (activity.weekList != null)
                OutletBalanceReportActivity.getOutletBalanceList(activity, activity.routeRepository.getCustomerDetails(Integer
                        .valueOf(activity.weekList.get(position).get(
                                "WeekNumber")), Integer
                        .valueOf(activity.weekList.get(position).get(
                                "DayNumber")), null));

        } catch (Exception ex) {
                AppLogger.logException("onItemSelected",ex, BeatSelectedListener.class.getSimpleName(),true);
        }
    }

    /**
     * Nothing is done when the selection is cleared, so the list loaded for the last beat stays on
     * screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
