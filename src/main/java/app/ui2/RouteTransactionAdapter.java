/*
 * Lists route transactions from a list of Contact objects, one row each, and passes row taps to
 * RouteTransactionRowClickListener with the DocumentActionListener and the row position. Contact
 * fields are reused as columns: title is the customer code, firstName the customer name, lastName
 * the amount, email the collection and phone the returns.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.callbacks.DocumentActionListener;
import app.logging.AppLogger;
import app.model2.Contact;
import app.view.ViewInflater;

import java.util.ArrayList;

public final class RouteTransactionAdapter extends RecyclerView.Adapter<RouteTransactionAdapter.RouteTransactionViewHolder> {
    /**
     * The empty initial list is replaced by the constructor argument; getItemCount reads whatever
     * list was passed.
     */
    public ArrayList<Contact> items = new ArrayList<>();
    public final DocumentActionListener listener;

    public RouteTransactionAdapter(DocumentActionListener listener, ArrayList<Contact> items) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RouteTransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RouteTransactionViewHolder(ViewInflater.inflate(parent, R.layout.row_route_transaction, parent, false));
    }


    @Override
    public void onBindViewHolder(RouteTransactionViewHolder holder, int position) {
        String customerName, customerCode, amount;

        try {
            Contact item = items.get(position);

            TextView customerCodeView = holder.customerCodeView;
            TextView customerNameView = holder.customerNameView;
            TextView amountView = holder.amountView;

            customerCode = item.title;
            customerCodeView.setText(customerCode);
            customerName = item.firstName;
            customerNameView.setText(customerName);
            amount = item.lastName;
            amountView.setText(amount);
            // The colour comes from the static BaseNavigationActivity.appResources, so that field
            // must be set before rows are bound. The two-argument getColor needs API 23 or later.
            amountView.setTextColor(BaseNavigationActivity.appResources.getColor(R.color.ul_theme_background, null));
            holder.collectionView.setText(item.email);
            holder.returnsView.setText(item.phone);

            // A new listener is attached on each bind and captures this bind's position.
            holder.itemView.setOnClickListener(new RouteTransactionRowClickListener(listener, position));
        } catch (Exception e) {
            // Any failure is logged, and the row keeps the text it had from an earlier bind.
            AppLogger.logException("onBindViewHolder", e, "RouteTransactionAdapter", true);
        }
    }

    public final class RouteTransactionViewHolder extends RecyclerView.ViewHolder {
        public final TextView customerCodeView, customerNameView, amountView, collectionView, returnsView;

        public RouteTransactionViewHolder(View itemView) {
            super(itemView);
            customerCodeView = itemView.findViewById(R.id.tvCustomerCode);
            customerNameView = itemView.findViewById(R.id.tvCustomerName);
            amountView = itemView.findViewById(R.id.tvAmt);
            collectionView = itemView.findViewById(R.id.tvCollection);
            returnsView = itemView.findViewById(R.id.tvReturns);
        }
    }
}
