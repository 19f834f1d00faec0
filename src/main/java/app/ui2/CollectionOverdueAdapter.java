/*
 * Shows overdue invoices from a database cursor as rows of invoice number, amount and a day count
 * against the due date. CursorRecyclerAdapter supplies the item count and ids. This class inflates
 * each row and wraps it in an OverdueViewHolder, which looks up the three text views once.
 * bindItem then fills them from the cursor row it is handed. Errors while inflating or binding are
 * logged rather than thrown.
 */
package app.ui2;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;

public final class CollectionOverdueAdapter extends CursorRecyclerAdapter {
    /**
     * Holds the most recently inflated row; onCreateViewHolder writes it and reads it straight
     * back to build the holder.
     */
    public View rowView;

    @Override
    public final int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only ever reused for the same
        // position.
        return position;
    }

    @Override
    public final long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    public CollectionOverdueAdapter(FragmentActivity activity, Cursor cursor) {
        super(activity, cursor);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            this.rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.overdue_layout, parent, false);
        } catch (Exception e) {
            AppLogger.logException("onCreateViewHolder", e, "CollectionOverDueAdapter", true);
        }

        return new CollectionOverdueAdapter.OverdueViewHolder(this.rowView);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        CollectionOverdueAdapter.OverdueViewHolder holder = (CollectionOverdueAdapter.OverdueViewHolder)viewHolder;
        try {
            // The number is built as prefix, dash, number: prefix INV and number 42 give INV-42.
            // getColumnIndexOrThrow throws on a missing column, and the catch below logs it.
            holder.invoiceNumberText.setText(cursor.getString(cursor.getColumnIndexOrThrow("InvoicePrefix")) + "-" + String.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("InvoiceNumber"))));
            holder.invoiceAmountText.setText(String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("TotalInvoiceAmount"))));
            // Today's date is formatted as yyyy-MM-dd before being compared with the DueDate
            // column, and the result is narrowed to int for display.
            int daysDifference = (int) CommonUtils.calculateDaysDifference(CommonUtils.formatCurrentDate("yyyy-MM-dd"), cursor.getString(cursor.getColumnIndexOrThrow("DueDate")));
            holder.dueDaysText.setText(String.valueOf(daysDifference));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "CollectionOverDueAdapter", true);
        }

    }

    public final class OverdueViewHolder extends RecyclerView.ViewHolder {
        public final TextView invoiceNumberText;
        public final TextView invoiceAmountText;
        public final TextView dueDaysText;

        public OverdueViewHolder(View itemView) {
            super(itemView);

            this.invoiceNumberText = (TextView) itemView.findViewById(R.id.tvValueinvoicenum);
            this.invoiceAmountText = (TextView) itemView.findViewById(R.id.tvValueinvoiceAmount);
            this.dueDaysText = (TextView) itemView.findViewById(R.id.tvValueinvoiceDueDays);
        }
    }
}
