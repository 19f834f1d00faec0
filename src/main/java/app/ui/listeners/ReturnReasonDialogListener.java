/*
 * Applies a return reason picked from a single-choice dialog. It enables the dialog's OK button
 * and copies the chosen item's code and description into the activity. It then hides the selection
 * panel and refreshes the product list through the presenter. Finally it writes the reason onto
 * the shared return product list, saves each record through ApprovalRepository, and closes the
 * dialog.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.evdenor.xnappsalesng.activities.AppState;
import com.evdenor.xnappsalesng.activities.ReturnDamageSummaryActivity;

import app.model2.TransactionItem;
import app.util.DebouncedDialogClickListener;
import app.logging.AppLogger;
import app.approval.ApprovalRepository;

public final class ReturnReasonDialogListener extends DebouncedDialogClickListener {

    public final ReturnDamageSummaryActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public ReturnReasonDialogListener(ReturnDamageSummaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(DialogInterface dialog, int selected) {
        final ReturnDamageSummaryActivity activity = this.activity;
        //get the dialog
        AlertDialog sDialog = (AlertDialog) dialog;
        //enable the ok button
        Button btnOk = sDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        btnOk.setEnabled(true);

        //get the selected return Reason
        activity.customerCode = activity.returnReasonItems.get(selected).code;
        activity.orderCustomerName = activity.returnReasonItems.get(selected).description;
        activity.reasonPanelVisible = true;
        activity.returnSelectionLayout.setVisibility(View.GONE);

        //update listview
        if (activity.reasonRequired) {
            // With a required reason, the panel flag (now true) is passed together with false.
            // Otherwise false is passed with true.
            activity.presenter.updateProductList(activity.reasonPanelVisible, activity.customerCode, activity.orderCustomerName, false);
        } else {
            activity.presenter.updateProductList(false, activity.customerCode, activity.orderCustomerName, true);
        }

        //update the return reason.
        try {
            for (TransactionItem record : AppState.returnProductList) {
                // When a reason is required, every record takes the reason. Otherwise only locked
                // records do. For example, with records L (locked) and U (unlocked) and no reason
                // required, only L gets country and region set, and U is skipped by continue.
                if (activity.reasonRequired) {
                    record.country = activity.customerCode;
                } else if (record.locked)
                    record.country = activity.customerCode;
                else
                    continue;
                record.region = activity.orderCustomerName;
            }
            // Every record is saved, including those skipped above. reasonRequired is cleared on
            // the first pass, so it is false afterwards whenever the list is not empty.
            for (TransactionItem record : AppState.returnProductList) {
                activity.reasonRequired = false;
                ApprovalRepository.updateReturnRecord(record);
            }

        } catch (Exception ex) {
            AppLogger.logException("updateReturnReason", ex, "ReturnDamageSummaryActivity", true);
        }
        // The dialog closes even if saving threw, because the catch above swallows the exception.
        dialog.dismiss();
    }
}
