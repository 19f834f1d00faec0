/*
 * Starts editing a saved order picked from the transactions list. If the customer still has held
 * cart items, it only shows a non-cancelable alert. Otherwise it loads the order into the cart,
 * records which order is being edited in preferences, opens the order summary screen and closes
 * the transactions screen.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import app.logging.AppLogger;

import app.sales.DbOrderTransaction;
import app.util.AppPreferences;
import app.util.DebouncedDialogClickListener;
import app.visit.RouteVisitRepository;

import com.evdenor.xnappsalesng.activities.OrderSummaryActivity;
import com.evdenor.xnappsalesng.activities.TransactionsActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * Handles the Edit choice for one order. The cursor is moved to that order's row before it is
 * read.
 */
public final class OrderEditDialogListener extends DebouncedDialogClickListener {
    /**
     * handleClick moves this cursor to orderPosition, and the cursor stays there afterwards.
     */
    public final Cursor orderCursor;
    public final TransactionItemClickListener parentAdapter;
    public final int orderPosition;

    public OrderEditDialogListener
        (
            TransactionItemClickListener adapter,
            Cursor orderCursor, int position
        )
    {
        super();
        this.parentAdapter = adapter;
        this.orderCursor = orderCursor;
        this.orderPosition = position;
    }

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        Cursor cursor = orderCursor;
        cursor.moveToPosition(orderPosition);
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so the
        // cursor must carry DocumentNumber, OrderType and TransactionKey.
        AppLogger.info("Edit clicked on order: " + cursor.
                getInt(cursor.getColumnIndexOrThrow("DocumentNumber")) +
                " at position " + orderPosition, "onCustomDialogClick");
        TransactionItemClickListener listener = parentAdapter;
        TransactionsActivity activity = listener.transactionsActivity;
        RouteVisitRepository repository = new RouteVisitRepository(activity.context);
        // Editing is blocked while the cart still holds items
        if (repository.getHeldOrderItemCount(activity.sessionState.customer.customerId) > 0L) {
            // The only way out of this dialog is its OK button. OrderEditClearCartListener does
            // nothing, so the cart is left as it is.
            new AlertDialog.Builder(
                activity.context).setIcon(
                android.R.drawable.ic_dialog_alert).setTitle(activity.
                getString(R.string.LblText_Edit)).setMessage(activity.
                getString(R.string.Msg_Clear_Cart)).setCancelable(false).
                setNeutralButton(activity.getString(R.string.Msg_Ok),
                    new OrderEditClearCartListener()).show();
        } else {
            // All values come from the same row. The order type is stored before replaceCartData
            // runs; the document number and transaction key are stored after it.
            AppPreferences.writeIntPreference("isSampleOrder", cursor.
                getInt(cursor.getColumnIndexOrThrow("OrderType")));
            DbOrderTransaction.replaceCartData(activity, cursor.
                getInt(cursor.getColumnIndexOrThrow("TransactionKey")));
            AppPreferences.writeIntPreference("EditedOrder", cursor.
                getInt(cursor.getColumnIndexOrThrow("DocumentNumber")));
            AppPreferences.writeIntPreference("EditedTransactionKey", cursor.
                getInt(cursor.getColumnIndexOrThrow("TransactionKey")));
            Intent intent = new Intent(activity,
                OrderSummaryActivity.class);
            // Request code 10 marks this launch, and the transactions screen finishes right after
            // starting it.
            activity.startActivityForResult(intent, 10);
            activity.finish();
        }

    }
}
