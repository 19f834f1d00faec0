/*
 * When a beat is picked in the payout report's spinner, this updates the activity's selected beat
 * and reloads the customer list for the route week and day paired with that entry. Nothing runs
 * until weekDayPairs is loaded. Any exception, such as a bad index or a missing map key, is logged
 * rather than thrown.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.logging.AppLogger;

import app.sales.RouteSettings;
import app.promotion.RouteRepository;

import com.evdenor.xnappsalesng.activities.PayoutDetailsReportActivity;

import java.util.HashMap;

public final class PayoutBeatSelectionListener implements AdapterView.OnItemSelectedListener {
    public final PayoutDetailsReportActivity payoutActivity;

    public PayoutBeatSelectionListener(PayoutDetailsReportActivity activity) {
        this.payoutActivity = activity;
    }

    @Override
    public final void onItemSelected
        (
            final AdapterView<?> adapterView,
            final View view, int position, long id
        )
    {
        PayoutDetailsReportActivity activity = payoutActivity;
        try {
            if (activity.weekDayPairs != null) {
                // Each entry is an int array holding the week at index 0 and the day at index 1.
                // Both are narrowed to byte for the query below.
                int[] itemWeekAndDay = (int[]) activity.weekDayPairs.get(position);
                // The route rows are scanned only when the pick differs from the stored index.
                // Customers reload either way.
                if (position != activity.selectedBeatIndex) {
                    int routeIndex = 0;
                    while (routeIndex < activity.routeRows.size()) {
                        HashMap<String, String> route = activity.routeRows.get(routeIndex);

                        // For beat-based routes, the index becomes the picked position, and the
                        // beat id comes from the first row whose BeatName equals the picked name.
                        // Integer.valueOf throws on a non-numeric BeatID, and the catch logs it.
                        if (RouteSettings.beatBasedRoute != 0) {

                            activity.selectedBeatIndex = position;
                            if (activity.beatNames.get(position).equals(route.get("BeatName"))) {
                                activity.selectedBeatId = Integer.valueOf(route.get("BeatID"));
                                break;
                            }

                        } else if (route.get("WeekNumber").
                            equals(String.valueOf(RouteRepository.routeWeek))
                            && route.get("DayNumber").
                            equals(String.valueOf(RouteRepository.routeDay))

                        ) {

                            // Otherwise the index becomes the first row matching RouteRepository's
                            // week and day; for example, week 2 and day 3 match the strings "2"
                            // and "3". selectedBeatId is left unchanged.
                            activity.selectedBeatIndex = routeIndex;
                            break;
                        }

                        routeIndex++;
                    }
                }


                // Uses whatever selectedBeatId holds after the scan, which may be a value from an
                // earlier pick.
                activity.loadCustomers(activity.reportRepo.getCustomersForRoute
                    ((byte) itemWeekAndDay[0], (byte) itemWeekAndDay[1], activity.selectedBeatId));
            }



        } catch (Exception e) {
            AppLogger.logException("onItemSelected", e, PayoutBeatSelectionListener.class.getSimpleName(), true);
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> adapterView) {
    }
}
