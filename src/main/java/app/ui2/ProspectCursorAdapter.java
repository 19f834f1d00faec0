/*
 * Binds prospect rows from a database cursor through CursorRecyclerAdapter. It shows CustomerName
 * and City and hides the balance field of the outlet-balance row layout it reuses. Each row gets a
 * ProspectRowClickListener built from the callback, the cursor and the position. Count and ids
 * come straight from the base adapter, and every row has view type 0.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CursorItemCallback;
import app.logging.AppLogger;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;

public final class ProspectCursorAdapter extends CursorRecyclerAdapter {

    public final CursorItemCallback actions;

    public final class ProspectViewHolder
        extends RecyclerView.ViewHolder {

        public final TextView addressView;
        public final TextView balanceView;
        public final TextView custCodeView;

        public ProspectViewHolder(View v) {
            super(v);
            custCodeView = v.findViewById(R.id.tvCustCode);
            addressView = v.findViewById(R.id.tvCustAddr);
            balanceView = v.findViewById(R.id.tvInvoiceBalanceAmount);
        }
    }

    public ProspectCursorAdapter(Context context, Cursor cursor, CursorItemCallback listener) {
        super(context, cursor);
        actions = listener;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The reused layout's view ids do not match what they show here: tvCustCode holds the
        // customer name and tvCustAddr the city.
        View v = ViewInflater.inflate(parent, R.layout.itemrow_outletbalance_report, parent, false);
        ProspectViewHolder holder = new ProspectViewHolder(v);
        return holder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        ProspectViewHolder prospectHolder = (ProspectViewHolder) holder;
        try {
            prospectHolder.custCodeView.setText(cursor.getString(cursor.getColumnIndex("CustomerName")));
            prospectHolder.addressView.setText(cursor.getString(cursor.getColumnIndex("City")));
            // The balance view is hidden on every bind, so it never shows in this list.
            prospectHolder.balanceView.setVisibility(View.GONE);

            // A failure while building the listener is logged under "onItemClick". The outer catch
            // logs failures in the text steps under "onBindViewHolder" and skips the rest of the
            // row.
            try {
                prospectHolder.itemView.setOnClickListener(new ProspectRowClickListener(actions, cursor, position));
            } catch (Exception ex) {
                AppLogger.logException("onItemClick", ex, "ProspectAdapter", true);
            }

        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder", ex, "ProspectAdapter", true);
        }
    }
}
