/*
 * Wraps one CardRow, passed in through the fragment arguments, in a screen of its own. newInstance
 * stores the row as a Parcelable, and onCreate reads it back into routeDetails. onCreateView then
 * inflates fragment_add_new_customer and adds the row's container view to linLayoutBody. When no
 * row arrived, nothing is inflated and bodyView is returned as it stands, which is null on a first
 * call.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.logging.AppLogger;
import app.model2.CardRow;
import com.evdenor.xnappsalesng.khz.R;

public class AddNewCustomerFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_SUPPLIER_DETAILS = "arg_route_home_details";

    public View bodyView;
    public CardRow routeDetails;

    public AddNewCustomerFragment() {
        // Required empty public constructor
    }

    /**
     * If storing the arguments fails, the exception is only logged and a fragment without
     * arguments is returned, so onCreate leaves routeDetails null and onCreateView shows nothing.
     */
    public static AddNewCustomerFragment newInstance(CardRow routeHomeBodyCard) {
        AddNewCustomerFragment fragment = new AddNewCustomerFragment();
        try {
            Bundle args = new Bundle();
            args.putParcelable(ARG_SUPPLIER_DETAILS, routeHomeBodyCard);
            fragment.setArguments(args);
        } catch (Exception ex) {
            AppLogger.logException("AddNewCustomerFragment", ex, "AddNewCustomerFragment", true);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.log("onCreate", "RouteHomeFragment", 2, "TRACE", false);
            if (getArguments() != null) {
                routeDetails = getArguments().getParcelable(ARG_SUPPLIER_DETAILS);
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "AddNewCustomerFragment", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {

            AppLogger.log("onCreateView", "AddNewCustomerFragment", 2, "TRACE", false);

            if (routeDetails != null) {
                bodyView = inflater.inflate(R.layout.fragment_add_new_customer, container, false);
                LinearLayout rowContainer = bodyView.findViewById(R.id.linLayoutBody);
                // A View can have only one parent, so the row's container must not already be
                // attached elsewhere; if it is, addView throws, the exception is logged, and the
                // inflated bodyView is still returned without the row.
                rowContainer.addView(routeDetails.container);

            }

        } catch (Exception ex) {
            AppLogger.logException("onCreateView", ex, "AddNewCustomerFragment", true);
        }
        return bodyView;
    }

}
