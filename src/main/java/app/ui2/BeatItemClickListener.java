/*
 * Handles a tap on a customer in today's beat list. It stores the tapped customer on the route
 * home fragment and stops with a toast when no route week or day is set. Otherwise it applies the
 * visit-sequence rule chosen by RouteSettings.param210. Depending on that rule and the customer's
 * sequenceNumber, it opens the customer home, shows an out-of-sequence alert, or starts
 * RouteDeviationPassword for a result. Exceptions in the sequence step are logged and swallowed.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.fragments.RouteHomeFragment;
import app.fragments.RouteHomeFragment.RouteHomeBeatItem;
import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.promotion.RouteRepository;
import app.sales.RouteSettings;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.visit.RouteVisitRepository;
import com.evdenor.xnappsalesng.activities.RouteDeviationPassword;
import com.evdenor.xnappsalesng.khz.R;

public final class BeatItemClickListener implements View.OnClickListener {
    public final TodayRouteAdapter routeHomeHost;
    public final CustomerRecord beatCustomer;

    public BeatItemClickListener(TodayRouteAdapter host, CustomerRecord customer) {
        this.routeHomeHost = host;
        this.beatCustomer = customer;
    }

    @Override
    public final void onClick(View v) {
        // The host adapter's listener must be a RouteHomeBeatItem. This cast sits outside the try,
        // so any other listener type throws a ClassCastException out of onClick.
        RouteHomeBeatItem rh_listener = (RouteHomeBeatItem) this.routeHomeHost.listener;
        AppLogger.trace("Today Beat Block Item clicked", "RouteHomeFragment", 2, "NAV", false);
        RouteHomeFragment route_home_fragment = rh_listener.fragment;
        RouteRepository route_repository = new RouteRepository(route_home_fragment.getContext(), 4);
        // setWeekAndDay fills the static routeWeek and routeDay, and the check below reads them,
        // so this call has to come first.
        route_repository.setWeekAndDay();

        CustomerRecord customer_data = this.beatCustomer;
        // The customer is stored before the beat check, so it stays selected even when the tap is
        // rejected. Later steps in this method read it from the fragment, not from beatCustomer.
        route_home_fragment.selectedCustomer = customer_data;
        if (RouteRepository.routeDay == 0 || RouteRepository.routeWeek == 0) {
            Toast.makeText(route_home_fragment.getContext(), route_home_fragment.getString(R.string.Msg_BeatNotAvailabe), Toast.LENGTH_LONG).show();
            AppLogger.trace("Beat Not Available", "RouteHomeFragment", 2, "TRACE", false);
            return;
        }

        try {
            AppLogger.trace("addMandatorySequenceFlow ", "RouteHomeFragment", 2, "TRACE", false);
            RouteVisitRepository routeVisitRepository = new RouteVisitRepository(route_home_fragment.getActivity());
            int mandatorySeq = route_home_fragment.selectedCustomer.sequenceNumber;
            int sequence = RouteSettings.param210;
            // Value 0 enforces the sequence with an alert only, 1 skips the sequence check, 2 goes
            // on to the password flow below, and any other value does nothing.
            switch (sequence) {
                case 0:
                    // Only customers with sequenceNumber 0 are checked. For example, last
                    // unserviced id 17 and tapped id 23 show the alert and do not open the
                    // customer home.
                    if (mandatorySeq == 0) {
                        int lastUnservicedCustomerId = routeVisitRepository.getLastUnservicedCustomerId();
                        int customerId = route_home_fragment.selectedCustomer.customerId;
                        if (lastUnservicedCustomerId != customerId) {
                            // Selected customer does not match with last servicable customer
                            CommonUtils.showAlertDialog(route_home_fragment.getActivity(), route_home_fragment.getString(R.string.Msg_Prompt), route_home_fragment.getString(R.string.Msg_VisitCustomerInSequence));
                            return;
                        }
                    }
                    route_home_fragment.openCustomerHome();
                    return;
                case 1:
                    route_home_fragment.openCustomerHome();
                    return;
                case 2:
                    break;
                default:
                    return;
            }

            // This point is reached only when param210 is 2. A mismatching customer writes
            // RouteDeviation 10 and starts RouteDeviationPassword with request code 9, so the
            // fragment receives the result.
            if (mandatorySeq == 0) {
                int lastUnservicedCustomerId = routeVisitRepository.getLastUnservicedCustomerId();
                int selectedCustomerId = route_home_fragment.selectedCustomer.customerId;
                if (lastUnservicedCustomerId != selectedCustomerId) {
                    // Last unservicable customerID does not match with selected customer ID
                    AppPreferences.writeIntPreference("RouteDeviation", 10);
                    Intent intent = new Intent(route_home_fragment.getActivity(), RouteDeviationPassword.class);
                    intent.putExtra("com.evdenor.xnappresales.customer.data", route_home_fragment.selectedCustomer);
                    intent.putExtra("IsFromRouteHome", true);
                    route_home_fragment.startActivityForResult(intent, 9);
                    return;
                }
            }
            // RouteDeviation is reset to 0 only on this allowed path.
            route_home_fragment.openCustomerHome();
            AppPreferences.writeIntPreference("RouteDeviation", 0);
        } catch (Exception e) {
            AppLogger.logException("addMandatorySequenceFlow", e, "RouteHomeFragment", true);
        }
    }
}
