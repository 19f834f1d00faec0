/*
 * Decides what a tap on a customer row does, based on RouteSettings.param210. With 0, an unvisited
 * customer who is out of sequence gets an alert. With 1, any customer opens. With 2, such a
 * customer sends the user to a route-deviation password screen. The customer is stored on the
 * selection activity before the check, and opening it is left to the activity's
 * handleCustomerClick.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.activities.RouteDeviationPassword;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.sales.RouteSettings;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import app.listeners.CustomerClickListener;
import app.ui.listeners.CustomerSelectionListener;

/**
 * Handles a click on a customer in the mandatory-sequence flow. RouteSettings.param210 decides
 * how strictly visit order is enforced.
 */
public final class MandatorySequenceClickListener extends DebouncedViewClickListener {
    public final CustomerClickListener host;
    public final CustomerRecord sequence;

    public MandatorySequenceClickListener(CustomerClickListener listener, CustomerRecord job, int position) {
        this.host = listener;
        this.sequence = job;
    }

    @Override
    public void handleClick(View view) {
        // This cast sits outside the try, so a host that is not a CustomerSelectionListener throws
        // instead of being logged.
        CustomerSelectionActivity activity = ((CustomerSelectionListener) host).selectionActivity;
        activity.selectedCustomer = sequence;
        try {
            AppLogger.trace("addMandatorySequenceFlow ", "CustomerSelectionActivity", 2, "TRACE", false);

            int visitFlag = activity.selectedCustomer.visitFlag;
            // A param210 value other than 0, 1 or 2 matches no case. The tap then only stores the
            // selected customer.
            switch(RouteSettings.param210) {
                case 0:
                    // A customer counts as in sequence when visitFlag is non-zero or its id equals
                    // getLastUnservicedCustomerId(). Only the other case is blocked.
                    if(visitFlag == 0 && activity.appHelper.getLastUnservicedCustomerId() != activity.selectedCustomer.customerId){
                        CommonUtils.showAlertDialog(activity,activity.getString(R.string.Msg_Prompt),activity.getString(R.string.Msg_VisitCustomerInSequence));
                    } else {
                        activity.handleCustomerClick();
                    }
                    break;
                case 1:
                    activity.handleCustomerClick();
                    break;
                case 2:
                    if (visitFlag == 0 && activity.appHelper.getLastUnservicedCustomerId() != activity.selectedCustomer.customerId) {
                        // The RouteDeviation flag is set to 10 before the password screen starts
                        // with request code 9. The in-sequence branch sets the flag back to 0.
                        AppPreferences.writeIntPreference("RouteDeviation", 10);

                        Intent intent = new Intent(activity, RouteDeviationPassword.class);
                        activity.startActivityForResult(intent, 9);
                    } else {
                        activity.handleCustomerClick();
                        AppPreferences.writeIntPreference("RouteDeviation", 0);
                    }
                    break;
            }
        } catch (Exception exp) {
            AppLogger.logException("addMandatorySequenceFlow",
                    exp, activity.getClass().getSimpleName(),true);
        }
    }
}
