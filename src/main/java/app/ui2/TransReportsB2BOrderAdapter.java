/*
 * Shows one row per B2B order read from a database cursor: the customer name, a warehouse-quantity
 * line and the amount. Item count and ids come from CursorRecyclerAdapter, and bindItem receives
 * the cursor to read each row from. Every row uses the same layout. Three global settings, read at
 * bind time, decide which columns are shown. The language picks the customer name column, the
 * default UOM ratio picks the quantity column, and the TLSD mode swaps that quantity for the TLSD
 * column.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

public final class TransReportsB2BOrderAdapter extends CursorRecyclerAdapter<TransReportsB2BOrderAdapter.B2BOrderViewHolder> {

    public final Context context;

    public TransReportsB2BOrderAdapter(FragmentActivity transReportsB2BOrderMainActivity, Cursor cursor) {
        super(transReportsB2BOrderMainActivity, cursor);
        this.context = transReportsB2BOrderMainActivity;
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public final long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public final int getItemViewType(int i) {
        // There is a single view type, so every row uses the same layout.
        return 0;
    }

    @Override
    public final B2BOrderViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = ViewInflater.inflate(parent, R.layout.trans_reports_b2b_order_main_adapter, parent, false);
        return new B2BOrderViewHolder(view);
    }

    @Override
    public final void bindItem(B2BOrderViewHolder holder, Cursor cursor, int i) {
        String customerNameColumn;
        B2BOrderViewHolder viewHolder = (B2BOrderViewHolder)holder;

        try {
            customerNameColumn = AppPreferences.language;
            // A null, empty or English language reads CustomerName; any other language reads
            // CustomerNameA.
            if (customerNameColumn == null || customerNameColumn.isEmpty() ||
                    AppPreferences.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English))) {
                customerNameColumn = "CustomerName";
            } else {
                customerNameColumn = "CustomerNameA";
            }

            viewHolder.customerNameText.setText(
                    cursor.getString(cursor.getColumnIndex(customerNameColumn)));
            double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
            String netOffAmount =
                    cursor.getString(cursor.getColumnIndex("NetOffAmount"));
            String quantity;
            // A positive default UOM ratio shows DefaultUOMQuantity with decimal formatting; zero
            // or less shows TotalQty.
            if (AppConfig.defaultUomRatio > 0.0F) {
                quantity = CommonUtils.formatDoubleDecimals(cursor.getDouble(cursor.getColumnIndex("DefaultUOMQuantity")));
            } else {
                quantity = CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("TotalQty")));
            }

            // In mode 1 the TLSD column is shown as read, in place of the quantity chosen above.
            if (RouteSettings.tlsdQuantityMode == 1) {
                viewHolder.quantityText.setText(context.getResources().getString(R.string.LblText_WHSQuantity) + " "
                        + cursor.getString(cursor.getColumnIndex("TLSD")));
            } else {
                viewHolder.quantityText.setText(context.getResources().getString(R.string.LblText_WHSQuantity) + " " + quantity);
            }

            // The net-off figure in brackets appears only when the converted NetOffAmount is above
            // zero. For example, an amount of 1200 with a net-off of "150" shows the formatted
            // 1200 followed by the formatted 150 in brackets.
            double amountDouble = CommonUtils.stringToDouble(netOffAmount);
            if (amountDouble > 0) {
                // SessionLoader.amountDecimals is passed as formatNumber's second argument.
                viewHolder.amountText.setText(CommonUtils.formatNumber(amount, SessionLoader.amountDecimals)+"("+CommonUtils.formatDouble(amountDouble)+")");
            } else {
                viewHolder.amountText.setText(CommonUtils.formatNumber(amount, SessionLoader.amountDecimals));
            }


        } catch (Exception e) {
            // Any failure is logged and leaves the row's remaining views as the recycled row had
            // them.
            AppLogger.logException("onBindViewHolder", e, "TransactionReportsB2BOrder", true);
        }
    }

    /**
     * Holds a row's three text views, looked up once when the row view is created.
     */
    public final class B2BOrderViewHolder extends RecyclerView.ViewHolder {
        public final TextView customerNameText;
        public final TextView quantityText;
        public final TextView amountText;

        public B2BOrderViewHolder(View view) {
            super(view);
            this.customerNameText = view.findViewById(R.id.tvTransB2BOrderCustName);
            this.quantityText = view.findViewById(R.id.tvTransB2BOrderQty);
            this.amountText = view.findViewById(R.id.tvTransB2BOrderAmount);
        }
    }

}
