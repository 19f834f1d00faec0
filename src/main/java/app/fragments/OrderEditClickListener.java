/*
 * When an order row's edit control is tapped, the listener checks whether the current visit's
 * customer already has held cart items. If the customer does, it shows a blocking alert asking the
 * user to clear the cart. Otherwise it loads the order for editing, records the order type,
 * document number and transaction key in preferences, and opens the order summary screen. Row data
 * is read from a shared cursor at click time, so that cursor must still be open when the user
 * taps. The host fragment's restriction dialog is dismissed on both paths.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import com.evdenor.xnappsalesng.activities.CustomerHomeActivity;
import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.sales.DbOrderTransaction;
import app.util.AppPreferences;
import app.util.DebouncedDialogClickListener;
import app.visit.RouteVisitRepository;

public final class OrderEditClickListener implements View.OnClickListener {
    public final TransactionItemListener host;

    public final Cursor cursor;

    public final int position;

    /**
     * The cursor is kept and read at click time, after being moved to position.
     */
    public OrderEditClickListener(final TransactionItemListener host, final Cursor cursor, final int position) {
        this.host = host;
        this.cursor = cursor;
        this.position = position;
    }

    @Override
    public void onClick(final View view) {
        // The adapter may have left the shared cursor on any row, so it is moved first; without
        // this, every column read below would describe the wrong order.
        this.cursor.moveToPosition(this.position);
        AppLogger.info("Edit clicked on order: " + this.cursor.getInt(this.cursor.getColumnIndexOrThrow("DocumentNumber")) + " at position " + this.position, "onClick");
        // Any held item count above zero for the visit's customer blocks the edit, and the user
        // only gets the clear-cart message with an OK button that does nothing else.
        if (new RouteVisitRepository(this.host.fragment.getActivity()).getHeldOrderItemCount(this.host.fragment.appSession.currentVisit.customerId) > 0L) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.host.fragment.getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(this.host.fragment.getString(R.string.LblText_Edit))
                    .setMessage(this.host.fragment.getString(R.string.Msg_Clear_Cart))
                    .setCancelable(false)
                    .setNeutralButton(this.host.fragment.getString(R.string.Msg_Ok), new DebouncedDialogClickListener() {
                        @Override
                        public void handleClick(DialogInterface dialog, int which) {
                            // Nothing to do; the dialog closes itself.
                        }
                    });
            builder.show();
        } else {
            // Written only when the edit goes ahead.
            AppPreferences.writeIntPreference("isSampleOrder", this.cursor.getInt(this.cursor.getColumnIndexOrThrow("OrderType")));
            // The order is loaded for editing before the EditedOrder and EditedTransactionKey
            // preferences are written, and all of them are in place before the summary screen
            // starts.
            DbOrderTransaction.loadOrderForEdit(this.host.fragment.getActivity(), this.cursor.getInt(this.cursor.getColumnIndexOrThrow("TransactionKey")));
            AppPreferences.writeIntPreference("EditedOrder", this.cursor.getInt(this.cursor.getColumnIndexOrThrow("DocumentNumber")));
            AppPreferences.writeIntPreference("EditedTransactionKey", this.cursor.getInt(this.cursor.getColumnIndexOrThrow("TransactionKey")));
            // Request code 10 is the value the launching activity's result handling receives for
            // this screen.
            this.host.fragment.getActivity().startActivityForResult(new Intent(this.host.fragment.getActivity(), OrderSummaryActivity.class), 10);
            // Only a CustomerHomeActivity host stays alive behind the summary screen; any other
            // host activity is finished right after the launch.
            if (!(this.host.fragment.getActivity() instanceof CustomerHomeActivity))
                this.host.fragment.getActivity().finish();
        }
        // This runs after both branches, so the restriction dialog closes whether the edit went
        // ahead or was blocked.
        this.host.fragment.restrictionDialog.dismiss();
    }
}
