/*
 * Handles the Yes button of the collections reset dialog. It disables that button, wipes the
 * payment state held in static fields of CollectionsActivity, resets the paid and balance fields,
 * and rebinds the invoice list. headerMode picks between clearing payments and pending header
 * entries, or also reloading the denomination data.
 */
package app.ui2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evdenor.xnappsalesng.activities.CollectionsActivity;

import app.logging.AppLogger;
import app.util.CommonUtils;
import app.util.DebouncedDialogClickListener;

public final class ResetDataYesListener extends DebouncedDialogClickListener {
    public final CollectionsAdapter parent;
    public final boolean headerMode;

    public ResetDataYesListener(CollectionsAdapter adapter) {
        this.parent = adapter;
        this.headerMode = false;
    }

    @Override
    public void handleClick(DialogInterface dialog, int which) {
        // Logs the choice, then disables the positive button (-1) so a repeat tap cannot run the
        // reset twice.
        AppLogger.trace("Reset data - Yes clicked", "CollectionsActivity", 3, "NAV", false);
        ((AlertDialog) dialog).getButton(-1).setEnabled(false);
        if (headerMode) {
            CollectionsActivity activity = parent.activity;
            try {
                CollectionsActivity.payments.clear();
                activity.clearPendingInvoiceEntriesOnHeaderCheck();
                activity.paidText.setText(CommonUtils.formatDouble(CollectionsActivity.getTotalPaidAmount()));
                activity.balanceText.setText(String.valueOf(0));
            } catch (Exception e) {
                AppLogger.logException("clearPaymentEntryOnHeaderDeselect", e, "CollectionsActivity", true);
            }
        } else {
            CollectionsActivity activity = parent.activity;
            try {
                CollectionsActivity.payments.clear();
                CollectionsActivity.denominations = null;
                CollectionsActivity.denominationCounts = null;
                CollectionsActivity.denominationValues = null;
                CollectionsActivity.loadDenominations();
                activity.clearPendingInvoiceEntries();
                // The paid total is computed after payments were cleared, so it reflects the
                // emptied state.
                activity.paidText.setText(CommonUtils.formatDouble(CollectionsActivity.getTotalPaidAmount()));
                activity.balanceText.setText(String.valueOf(0));
            } catch (Exception e) {
                AppLogger.logException("clearPaymentEntryOnDeselect", e, "CollectionsActivity", true);
            }
        }

        // Runs after either branch, even when that branch threw and was logged; filteredInvoices
        // is used only when the adapter still has items.
        parent.activity.setInvoiceAdapter(parent.items.size() > 0 ? parent.activity.filteredInvoices : parent.items);
    }
}
