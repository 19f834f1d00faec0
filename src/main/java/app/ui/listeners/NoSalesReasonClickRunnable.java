/*
 * Applies a chosen no-sale reason. It reads the row at the clicked position, stores its ListIDCode
 * on the activity and calls NoSalesReasonSelection.onDoneClicked. The outcome is then posted to
 * the activity's handler: on success the screen closes with a result, and on failure only the
 * progress dialog closes.
 */
package app.ui.listeners;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import app.logging.AppLogger;

import com.evdenor.xnappsalesng.activities.NoSalesReasonSelection;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;

public final class NoSalesReasonClickRunnable implements Runnable {
    public final NoSalesReasonItemClickListener owner;
    public final Cursor cursor;
    public final int position;

    public NoSalesReasonClickRunnable(NoSalesReasonItemClickListener owner, Cursor cursor, int position) {
        this.owner = owner;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public final void run() {
        NoSalesReasonItemClickListener owner = this.owner;

        // The return value of moveToPosition is ignored. If the position is out of range, the
        // getString call below throws and the catch handles it.
        cursor.moveToPosition(position);
        try {
            AppLogger.trace("NoSales Reason selected:" + cursor.getString(cursor.getColumnIndexOrThrow("Description")), NoSalesReasonClickRunnable.class.getSimpleName(), 2, "NAV", false);
            // getColumnIndexOrThrow throws IllegalArgumentException when the column is missing,
            // which also lands in the catch with nothing stored.
            owner.activity.selectedReasonId = cursor.getInt(cursor.getColumnIndexOrThrow("ListIDCode"));
            NoSalesReasonSelection.onDoneClicked(owner.activity);
        } catch (Exception e) {
            AppLogger.logException("onItemClick", e, "NoSalesReason", true);
            // Nothing was saved: close the progress dialog and keep the screen open.
            owner.activity.handler.post(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = owner.activity.progressDialog;
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Returning here keeps the success runnable below from being posted after a failure.
            return;
        }

        // Back on the UI thread: confirm the update, close the progress dialog and leave.
        owner.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                // The toast appears only when both ids are positive. Dismissing the dialog and
                // finishing happen either way.
                if (CustomerVisitDb.visitKey > 0 && CustomerRepository.customerId > 0) {
                    Context context = owner.activity;
                    Toast.makeText(context, context.getString(R.string.Msg_UpdateSuccess), Toast.LENGTH_SHORT).show();
                }
                Dialog dialog = owner.activity.progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    owner.activity.progressDialog.dismiss();
                }
                // -1 is Activity.RESULT_OK.
                owner.activity.setResult(-1);
                owner.activity.finish();
            }
        });
    }
}
