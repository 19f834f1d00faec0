/*
 * Lists invoices from a database cursor, one row per record, showing customer name, a joined
 * address, invoice number and salesman name. Row count and ids come from CursorRecyclerAdapter.
 * This class inflates the single row layout and, in bindItem, reads named columns from the cursor
 * it is handed. Each bound row gets a fresh CursorClickListener built from this adapter, that
 * cursor and the row index.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sales.CustomerQueries;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;

public final class InvoiceListAdapter extends CursorRecyclerAdapter {
    public final InvoiceItemCallback callback;

    public interface InvoiceItemCallback {
        void onItemClick(int position, Cursor cursor);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public InvoiceListAdapter(Context context, Cursor cursor, InvoiceItemCallback callback) {
        super(context, cursor);
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses one view type, so all holders come from the same layout and can be reused
        // for any row.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource = R.layout.row_display_info;
        View row = ViewInflater.inflate(parent, resource, parent,
                false);

        return new InvoiceViewHolder(row);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor item, int i) {

        InvoiceViewHolder ivh = (InvoiceViewHolder) holder;

        // Address1 is used as is. Each later part (Address2, Address3, City, State, Zip) is added
        // with a leading comma only when it is non-null and non-empty. For example, Address1 "1
        // Main St" with City "Springfield" and the others empty gives "1 Main St,Springfield". An
        // empty Address1 with the same City gives ",Springfield". A missing column makes
        // getColumnIndexOrThrow throw IllegalArgumentException.
        String strAddress = (item.getString(item.getColumnIndexOrThrow("Address1")) != null && !item.getString(item.getColumnIndexOrThrow("Address1")).isEmpty() ? item.getString(item.getColumnIndexOrThrow("Address1")) : "")
                + (item.getString(item.getColumnIndexOrThrow("Address2")) != null && !item.getString(item.getColumnIndexOrThrow("Address2")).isEmpty() ? "," + item.getString(item.getColumnIndexOrThrow("Address2")) : "")
                + (item.getString(item.getColumnIndexOrThrow("Address3")) != null && !item.getString(item.getColumnIndexOrThrow("Address3")).isEmpty() ? "," + item.getString(item.getColumnIndexOrThrow("Address3")) : "")
                + (item.getString(item.getColumnIndexOrThrow("City")) != null && !item.getString(item.getColumnIndexOrThrow("City")).isEmpty() ? "," + item.getString(item.getColumnIndexOrThrow("City")) : "")
                + (item.getString(item.getColumnIndexOrThrow("State")) != null && !item.getString(item.getColumnIndexOrThrow("State")).isEmpty() ? "," + item.getString(item.getColumnIndexOrThrow("State")) : "")
                + (item.getString(item.getColumnIndexOrThrow("Zip")) != null && !item.getString(item.getColumnIndexOrThrow("Zip")).isEmpty() ? "," + item.getString(item.getColumnIndexOrThrow("Zip")) : "");

        String visit_customer_name = item.getString(item.getColumnIndexOrThrow("CustomerName"));
        ivh.customerName.setText(visit_customer_name);
        ivh.addressText.setText(strAddress);

        String strInvoiceNumber = item.getString(item.getColumnIndexOrThrow("InvoiceNumber"));
        ivh.invoiceNumber.setText(strInvoiceNumber);
        // The call takes no row data, so every row gets the same name.
        ivh.salesManName.setText(CustomerQueries.resolveSalesmanName());

        // A new listener is built on each bind and captures this row's index i, so a reused holder
        // never keeps an earlier position.
        CursorClickListener listener = new CursorClickListener(this, item, i);
        ivh.itemView.setOnClickListener(listener);
    }

    public static final class InvoiceViewHolder extends RecyclerView.ViewHolder {
        public final TextView customerName;
        public final TextView invoiceNumber;
        public final TextView addressText;
        public final TextView salesManName;

        public InvoiceViewHolder(View itemView) {
            super(itemView);

            customerName = itemView.findViewById(R.id.tvCustomerName);
            invoiceNumber = itemView.findViewById(R.id.tvInvoiceNumberValue);
            addressText = itemView.findViewById(R.id.tvAddress);
            salesManName = itemView.findViewById(R.id.tvSalesManName);
        }
    }
}
