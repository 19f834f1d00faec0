/*
 * Opens the return or damage details for a tapped row, but only while a customer record is loaded
 * with service status 2 and a nonzero visit key; otherwise a short toast asks the user to start a
 * visit. The adapter's listener must be a ReturnDamageActivity, which receives the row's adapter
 * position, the cursor, the adapter's quantity input, the holder's reason code and description,
 * and a title chosen by whether the row is a return or a damage.
 */
package app.ui2;

import android.database.Cursor;
import android.view.View;
import android.widget.Toast;

import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.CustomerVisitDb;
import app.util.SyncState;

public final class ReturnButtonClickListener implements View.OnClickListener
{
   public final ReturnDamageItemAdapter.ReturnDamageViewHolder item;
   public final ReturnDamageItemAdapter adapter;
   public final Cursor cursor;

   public ReturnButtonClickListener(ReturnDamageItemAdapter adapter, ReturnDamageItemAdapter.ReturnDamageViewHolder item, Cursor cursor)
   {
      this.adapter = adapter;
      this.item = item;
      this.cursor = cursor;
   }

   @Override
   public final void onClick(View view)
   {
      // Details open only when the request queue exists with service status 2 (in visit) and a visit key is set.
      // Otherwise the user is told to start a visit.
      if (SyncState.getInstance().currentCustomerRecord == null || SyncState.getInstance().currentCustomerRecord.serviceStatus == 0 || SyncState.getInstance().currentCustomerRecord.serviceStatus != 2 || CustomerVisitDb.visitKey == 0)
      {
         Toast.makeText(adapter.context, R.string.Msg_Start_Visit, Toast.LENGTH_SHORT).show();
      }
      else
      {
         ((ReturnDamageActivity) adapter.listener).openItemDetails(item.getAdapterPosition(), cursor, adapter.qtyInput, item.reasonCode, item.reasonDesc, adapter.context.getString(item.isReturn() ? R.string.Keypad_Returns : R.string.Keypad_Damages));
      }
   }
}
