/*
 * Shows order requests from a Cursor, one row per cursor position; CursorRecyclerAdapter calls
 * bindItem for each row. bindItem reads the customer, document, date, amount and line-count
 * columns by name. It derives a status label from the transaction type, request status and void
 * flag, then attaches a click listener that carries the cursor and position. The constructor
 * assigns an OrderRequestStatusHolder to an OrderRequestListener field, so the holder type must
 * implement that interface.
 */
package app.ui2;

import app.constants.TransactionTypes;
import android.view.ViewGroup;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.PromotionRepository;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;
import com.evdenor.xnappsalesng.khz.R;
import app.ui.listeners.OrderRequestStatusHolder;

public final class OrderRequestStatusAdapter extends CursorRecyclerAdapter {

    public String filterText;
    public final Context context;
    public final PromotionRepository helper;
    public final OrderRequestStatusAdapter.OrderRequestListener listener;

    /**
     * A marker type with no methods. The stored listener is only handed on to each row's
     * OrderRequestClickListener.
     */
    public interface OrderRequestListener {
    }

    public OrderRequestStatusAdapter(Context context, Cursor cursor, PromotionRepository databaseHelper,
                                     String filterString, OrderRequestStatusHolder listener) {
        super(context, cursor);
        this.context = context;
        helper = databaseHelper;
        filterText = filterString;
        this.listener = listener;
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
        // Each position is its own view type, so RecyclerView reuses a holder only for the
        // position it was made for and creates one per other position shown.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.order_request_status_main, parent, false);
        return new OrderRequestViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        OrderRequestViewHolder viewHolder = (OrderRequestViewHolder) holder;
        final Context context = this.context;
        // Only Resources.NotFoundException is caught, so any failure while reading the cursor
        // propagates to the caller.
        try {
            viewHolder.requestCodeText.setText(cursor.getString(cursor.getColumnIndex("CustomerCode")));
            viewHolder.docNumberText.setText(cursor.getString(cursor.getColumnIndex("DocumentPrefix")) + "-" +
                    cursor.getString(cursor.getColumnIndex("DocumentNumber")));
            viewHolder.customerNameText.setText(cursor.getString(cursor.getColumnIndex("CustomerName")));
            // The stored value is parsed as "yyyy-MM-dd HH:mm:ss" and shown as "dd-MMM-yyyy",
            // which drops the time of day.
            viewHolder.transactionDateText.setText(CommonUtils.convertDateFormat(cursor.getString(cursor.getColumnIndex("TransactionDateTime")),
                    "yyyy-MM-dd HH:mm:ss", "dd-MMM-yyyy"));
            // The balance is shown as stored, after the currency symbol and a space, with no
            // number formatting.
            viewHolder.amountText.setText(AppConfig.currencySymbol + " " +
                    cursor.getString(cursor.getColumnIndex("BalanceDueAmount")));
            viewHolder.itemsText.setText(cursor.getString(cursor.getColumnIndex("TotalLines")) + " " +
                    context.getResources().getString(R.string.LblText_order_items));

            // The status is chosen in this order. The order transaction type is confirmed whatever
            // its status. For type 9, status 1 is unconfirmed and 2 or 3 is sent for confirmation.
            // Statuses 4 and 5 are re-requisition (plain or edited) unless the void indicator is
            // 1, which makes them cancelled. Status 7 is cancelled only when voided, and anything
            // else leaves the label empty. For example, type 9, status 5, void 0 gives the edited
            // label, but status 7 with void 0 gives an empty one.
            int voidIndicator = cursor.getInt(cursor.getColumnIndex("VoidIndicator"));
            int transactionType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
            int requestStatus = cursor.getInt(cursor.getColumnIndex("RequestStatus"));
            String statusText = "";
            if (transactionType == TransactionTypes.order) {
                statusText = context.getString(R.string.LblText_OrderStatusConfirmed);
            } else if (transactionType == 9 && requestStatus == 1) {
                statusText = context.getString(R.string.LblText_OrderStatusUnconfirmed);
            } else if (transactionType == 9 && (requestStatus == 2 || requestStatus == 3)) {
                statusText = context.getString(R.string.LblText_OrderStatusSentConfirmation);
            } else if (transactionType == 9 && requestStatus == 4) {
                if (voidIndicator != 1) {
                    statusText = context.getString(R.string.LblText_OrderStatusReRequisition);
                } else {
                    statusText = context.getString(R.string.LblText_OrderStatusCancelled);
                }
            } else if (transactionType == 9 && requestStatus == 5) {
                if (voidIndicator != 1) {
                    statusText = context.getString(R.string.LblText_OrderStatusReRequisitionEdited);
                } else {
                    statusText = context.getString(R.string.LblText_OrderStatusCancelled);
                }
            } else if (transactionType == 9 && requestStatus == 7
                    && voidIndicator == 1) {
                statusText = context.getString(R.string.LblText_OrderStatusCancelled);
            }
            viewHolder.currentStatusText.setText(statusText);
            // Add click listener
            View.OnClickListener clickListener = new OrderRequestClickListener(listener, cursor, position);
            viewHolder.itemView.setOnClickListener(clickListener);
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, "OrderRequestStatus", true);
        }
    }

    public final class OrderRequestViewHolder extends RecyclerView.ViewHolder {

        public final TextView requestCodeText;
        public final TextView currentStatusText;
        public final TextView docNumberText;
        public final TextView customerNameText;
        public final TextView transactionDateText;
        public final TextView amountText;
        public final TextView itemsText;

        public OrderRequestViewHolder(View view) {
            super(view);
            requestCodeText = view.findViewById(R.id.tvRequestCode);
            currentStatusText = view.findViewById(R.id.tvCurrentStatus);
            docNumberText = view.findViewById(R.id.tvDocNumber);
            customerNameText = view.findViewById(R.id.tvCustName);
            transactionDateText = view.findViewById(R.id.tvTransactionDate);
            amountText = view.findViewById(R.id.tvAmount);
            itemsText = view.findViewById(R.id.tvNoOfItems);
        }
    }
}
