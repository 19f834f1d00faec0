/*
 * Handles a tap on a return or damage item row by opening the item keypad in ReturnDamageActivity.
 * It first checks the shared SyncState customer record and CustomerVisitDb.visitKey. It then
 * passes the row's position, the adapter's cursor and quantity input, the row's reason code and
 * description, and a keypad title chosen by holder.isReturn(). owner.listener must be a
 * ReturnDamageActivity or the cast throws ClassCastException.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import app.sales.CustomerVisitDb;
import app.util.SyncState;
import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class CancelInvoiceClickListener implements View.OnClickListener {

    public final ReturnDamageItemAdapter owner;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;
    public final Cursor cursor;

    public CancelInvoiceClickListener(
            ReturnDamageItemAdapter owner, ReturnDamageItemAdapter.ReturnDamageViewHolder holder, Cursor cursor) {
        this.owner = owner;
        this.holder = holder;
        this.cursor = cursor;
    }

    @Override
    public void onClick(View view) {
        // The keypad opens only during a started visit: a request queue must exist with
        // serviceStatus 2 (in visit), and visitKey must be non-zero. Otherwise a start-visit message is shown
        // and nothing else happens.
        if (SyncState.getInstance().currentCustomerRecord == null ||
                SyncState.getInstance().currentCustomerRecord.serviceStatus == 0 ||
                SyncState.getInstance().currentCustomerRecord.serviceStatus != 2 ||
                CustomerVisitDb.visitKey == 0) {
            Toast.makeText(owner.context, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
            return;
        }
        // getAdapterPosition is read at tap time, so it follows the row's current place in the
        // adapter; during a pending layout change it can be RecyclerView.NO_POSITION (-1).
        int position = holder.getAdapterPosition();
        double quantity = holder.quantity;
        ((ReturnDamageActivity) owner.listener).openItemDetails(position, cursor, owner.qtyInput,
                holder.reasonCode, holder.reasonDesc, owner.context.getString(holder.isReturn() ? R.string.Keypad_Returns : R.string.Keypad_Damages));
    }
}
