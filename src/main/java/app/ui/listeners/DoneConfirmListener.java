/*
 * Saves a collection when the user confirms the summary dialog. It maps the detail records, checks
 * the activity's validation flag and the static payment list, then maps invoices and pending
 * invoices and submits the payment. A validation error, an empty payment list outside an
 * allocation, or a thrown exception each lead to one non-cancelable alert whose OK button sets
 * result 1 and closes the activity.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import app.logging.AppLogger;
import app.util.DebouncedDialogClickListener;
import com.evdenor.xnappsalesng.activities.CollectionSummaryActivity;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * Positive-button handler of the "Do you want to continue" dialog in CollectionSummaryActivity.
 * Saves the collection and shows a failure alert when that does not succeed.
 */
public final class DoneConfirmListener extends DebouncedDialogClickListener {

    public final CollectionSummaryActivity activity;

    public DoneConfirmListener(CollectionSummaryActivity activity) { this.activity = activity; }

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        AppLogger.trace("Do you want to continue - Yes clicked", "CollectionSummaryActivity",
                3, "NAV", false);
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        // Stays true only when submitPayment is reached without throwing; each failing branch
        // clears it so the alert below is built once.
        boolean succeeded = true;
        try {
            activity.mapRtccdDetails();
            // hasValidationError is checked only after mapRtccdDetails has run; a set flag skips
            // the save and shows no toast, only the alert.
            if (!activity.hasValidationError) {
                AppLogger.info("Collection summary v1 done button clicked", "CollectionSummaryActivity");
                // An empty payment list is accepted only for an allocation.
                if (CollectionsActivity.payments.size() != 0 || activity.isAllocation) {
                    // The payment entries, the invoices and the pending invoices are mapped, then saved.
                    activity.mapArDetails();
                    activity.mapPendingInvoices();
                    activity.submitPayment();
                } else {
                    AppLogger.info("Collection failed. No collection taken in Collection summary v1 done button clicked",
                            "CollectionSummaryActivity");
                    Toast.makeText(activity, activity.getString(R.string.Msg_Failed) + ". No collection entry.",
                            Toast.LENGTH_SHORT).show();
                    // For example, zero payments with isAllocation false: a short toast names the
                    // failure, then the alert follows.
                    succeeded = false;
                }
            } else {
                succeeded = false;
            }
        } catch (Exception e) {
            AppLogger.logException("btnDone", e, "CollectionSummaryActivity", true);
            succeeded = false;
        }
        if (!succeeded) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setIcon(R.drawable.alert);
            builder.setTitle(R.string.Msg_Title_Alert);
            // setCancelable(false) keeps the back key from closing the alert, so OK is the only
            // way out.
            builder.setMessage(activity.getString(R.string.Msg_Invoice_taking_failed)).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            AppLogger.trace("CollectionSummaryActivity - Finish: InvoiceSales Failed",
                                    "CollectionSummaryActivity", 4,
                                    "NAV", false);
                            // Result code 1 is handed back to the starting activity before this
                            // one finishes.
                            activity.setResult(1);
                            activity.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
