/*
 * Lists synced and unsynced transactions from a cursor, one per row. Each row shows the customer
 * name, a document label, quantity, amount, transmit status and upload time. bindItem reads the
 * cursor row it is given and picks the name column from the app language. It builds the document
 * label from TransactionType and the sign of Amount, hides quantity and amount for surveys and
 * tasks, and maps TransmitIndicator to a text and color. Any exception during a bind is logged,
 * and the remaining fields of that row are not set.
 */
package app.ui2;

import app.constants.TransactionTypes;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sales.SessionLoader;
import app.util.AppPreferences;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;
import app.view.ViewInflater;

/**
 * RecyclerView.Adapter for sync report transaction list using CursorRecyclerAdapter.
 */
public final class SyncReportAdapter extends CursorRecyclerAdapter {
    /**
     * Used for string, color and language lookups; CursorRecyclerAdapter also receives it.
     */
    public final Context context;

    public SyncReportAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so holders are only reused at the same position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SyncReportViewHolder(ViewInflater.inflate(parent, R.layout.row_sync_report, parent, false));
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        SyncReportViewHolder vh = (SyncReportViewHolder) viewHolder;

        try {
            String lang = AppPreferences.language;
            // A non-empty language other than the English label selects CustomerNameA; null, empty
            // or English selects CustomerName.
            String nameColumn = (lang != null && !lang.isEmpty() && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) ? "CustomerNameA" : "CustomerName";

            vh.customerNameText.setText(cursor.getString(cursor.getColumnIndex(nameColumn)));

            int transactionType = cursor.getInt(cursor.getColumnIndex("TransactionType"));
            AppLogger.debug("TransactionType" + cursor.getInt(cursor.getColumnIndex("TransactionType")));
            double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
            // The order type is tested first, so if it equals one of the literal codes below, the
            // order branch wins.
            int defaultCounter = TransactionTypes.order;


            // Build display name with correct DocPrefixNumber logic
            StringBuilder displayText = new StringBuilder();
            // For orders the sign of Amount picks the label. If the labels read Return and Order
            // and DocPrefixNumber is 17, an amount of -50 gives Return-17 and 50 gives Order-17;
            // zero counts as Order.
            if (transactionType == defaultCounter) {
                if (amount < 0) {
                    displayText.append(context.getResources().getString(R.string.LblText_Return))
                            .append("-")
                            .append(cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
                } else {
                    displayText.append(context.getResources().getString(R.string.LblText_Order))
                            .append("-")
                            .append(cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
                }
            } else if (transactionType == 2) {
                // Codes 2, 3, -2 and -3 map to the Invoice, Collection, Survey and Task labels
                // regardless of amount, each followed by a dash and DocPrefixNumber.
                displayText.append(context.getResources().getString(R.string.LblText_Invoice))
                        .append("-")
                        .append(cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
            } else if (transactionType == 3) {
                displayText.append(context.getResources().getString(R.string.LblText_Collection))
                        .append("-")
                        .append(cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
            } else if (transactionType == -2) {
                displayText.append(context.getResources().getString(R.string.LblText_Survey))
                        .append("-")
                        .append(cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
            } else if (transactionType == -3) {
                displayText.append(context.getResources().getString(R.string.LblText_Task))
                        .append("-")
                        .append(cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
            } else {
                // Fallback for any other transaction types:
                // use negative amount to indicate Return, default to Order otherwise.
                if (amount < 0) {
                    displayText.append(context.getResources().getString(R.string.LblText_Return))
                            .append("-")
                            .append(cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
                } else {
                    displayText.append(context.getResources().getString(R.string.LblText_Order))
                            .append("-")
                            .append(cursor.getString(cursor.getColumnIndex("DocPrefixNumber")));
                }

            }
            vh.documentNumberText.setText(displayText.toString());

            double quantity = cursor.getDouble(cursor.getColumnIndex("TotalQty"));
            // Quantity goes through CommonUtils.formatDouble, while amount is formatted with
            // SessionLoader.amountDecimals.
            vh.quantityText.setText(CommonUtils.formatDouble(quantity));
            vh.amountText.setText(CommonUtils.formatNumber(amount, SessionLoader.amountDecimals));

            // Show/hide quantity/amount for survey/task
            if (transactionType == -2 || transactionType == -3) {
                // Both branches set all four views, so a rebound holder never keeps the visibility
                // of an earlier cursor row. GONE also frees the space taken by the quantity and
                // amount headers.
                vh.quantityText.setVisibility(View.GONE);
                vh.amountText.setVisibility(View.GONE);
                vh.qtyHeaderText.setVisibility(View.GONE);
                vh.amtHeaderText.setVisibility(View.GONE);
            } else {
                vh.quantityText.setVisibility(View.VISIBLE);
                vh.amountText.setVisibility(View.VISIBLE);
                vh.qtyHeaderText.setVisibility(View.VISIBLE);
                vh.amtHeaderText.setVisibility(View.VISIBLE);
            }

            int status = cursor.getInt(cursor.getColumnIndex("TransmitIndicator"));
            // 0 is Not Synced in gray, 1 Synced in green and 2 Pending in gray; any other value
            // shows Unknown and keeps the previous text color.
            if (status == 0) {
                vh.statusText.setText(context.getResources().getString(R.string.LblText_NotSynced));
                vh.statusText.setTextColor(context.getResources().getColor(R.color.gray_500));
            } else if (status == 1) {
                vh.statusText.setText(context.getResources().getString(R.string.LblText_Synced));
                vh.statusText.setTextColor(context.getResources().getColor(R.color.bg_green));
            } else if (status == 2) {
                vh.statusText.setText(context.getResources().getString(R.string.LblText_Pending));
                vh.statusText.setTextColor(context.getResources().getColor(R.color.gray_500));
            } else {
                vh.statusText.setText(context.getResources().getString(R.string.LblText_Unknown));
            }

            // TransmitDateTime is converted from UTC to local time as dd/MM/yyyy HH:mm:ss. A null
            // or empty result hides the view with INVISIBLE, which keeps its space so the row
            // layout stays the same.
            String uploadTime = CommonUtils.convertUtcToLocal(cursor.getString(cursor.getColumnIndex("TransmitDateTime")), "dd/MM/yyyy HH:mm:ss");
            if (uploadTime != null && !uploadTime.isEmpty()) {
                vh.uploadTimeText.setText(uploadTime);
                vh.uploadTimeText.setVisibility(View.VISIBLE);
            } else {
                vh.uploadTimeText.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder", ex, "SyncReportAdapter", true);
        }
    }

    public final class SyncReportViewHolder extends RecyclerView.ViewHolder {
        public final TextView documentNumberText;
        public final TextView amountText;
        public final TextView statusText;
        public final TextView quantityText;
        public final TextView customerNameText;
        public final TextView uploadTimeText;
        public final TextView qtyHeaderText;
        public final TextView amtHeaderText;

        public SyncReportViewHolder(View itemView) {
            // Views are looked up once per holder, including the quantity and amount headers that
            // bindItem hides for surveys and tasks.
            super(itemView);
            documentNumberText = (TextView) itemView.findViewById(R.id.tvDocumentNumber);
            amountText = (TextView) itemView.findViewById(R.id.tvAmount);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
            quantityText = (TextView) itemView.findViewById(R.id.tvQuantity);
            customerNameText = (TextView) itemView.findViewById(R.id.tvCustomerName);
            uploadTimeText = (TextView) itemView.findViewById(R.id.tvUploadTime);
            qtyHeaderText = (TextView) itemView.findViewById(R.id.tvQtyHeader);
            amtHeaderText = (TextView) itemView.findViewById(R.id.tvAmtHeader);
        }
    }
}
