/*
 * Binds cursor rows of order transactions to a customer name, a quantity line and an amount line.
 * The name column depends on the language. The quantity text depends on RouteSettings.param316 and
 * AppConfig.defaultUomRatio. The amount gets the net-off amount in parentheses when that amount is
 * positive. All of this runs inside one try, so a failure leaves the row's later views unset and
 * is only logged.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;

public final class TransactionReportsOrderAdapter extends CursorRecyclerAdapter {

    public final Context context;

    public TransactionReportsOrderAdapter(FragmentActivity activity,Cursor cursor) {
        super(activity, cursor);
        this.context = activity;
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
        // A single view type, so every row uses the one layout from onCreateViewHolder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = ViewInflater.inflate(parent,
                R.layout.trans_reports_order_tkn_main_adapter, parent, false);
        return new TransactionReportsOrderViewHolder(v);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder,
                                 Cursor cursor,int position)
    {
        TransactionReportsOrderViewHolder holder = (TransactionReportsOrderViewHolder) viewHolder;

        try {
            String prodColumn = "CustomerName";
            // The language is compared against the LblText_English string resource. The default
            // column is kept when the stored language is null, empty or equal to that text in any
            // case.
            if(AppPreferences.language != null && !AppPreferences.language.isEmpty() && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))){
                prodColumn = "CustomerNameA";
            }
            String custName = cursor.getString(cursor
                    .getColumnIndex(prodColumn));
            holder.customerName.setText(custName);

            double totalAmount = cursor.getDouble(cursor.getColumnIndex("Amount"));
            String transactionKey = cursor.getString(cursor.getColumnIndex("TransactionKey"));

            String discountUOMValue = cursor.getString(cursor.getColumnIndex("NetOffAmount"));
            // With a positive defaultUomRatio, DefaultUOMQuantity is shown through
            // formatDoubleDecimals. Otherwise TotalQty is shown through formatDouble.
            String strTotalQtySum = AppConfig.defaultUomRatio > 0 ?
                    CommonUtils.formatDoubleDecimals(cursor.getDouble(cursor.getColumnIndex("DefaultUOMQuantity"))) :
                    CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("TotalQty")));

            int param316 = RouteSettings.param316;

            String strTotalItems = context.getResources().getString(R.string.LblText_WHSQuantity);
            // When param316 is 1, the label is followed by the TLSD column as stored, and the
            // quantity computed above is not shown.
            if(param316 == 1){

                String transactionLineItemSequenceDepth = cursor.getString(cursor
                        .getColumnIndex("TLSD"));

                strTotalItems+=  " " + transactionLineItemSequenceDepth ;
            }
            else {
                strTotalItems += " " + strTotalQtySum;
            }
            holder.quantity.setText(strTotalItems);

            // NetOffAmount is read as text and parsed, so only a parsed value above zero adds the
            // suffix.
            double netoffAmount = CommonUtils.stringToDouble(discountUOMValue);

            String valueDis = CommonUtils.formatNumber(totalAmount, SessionLoader.amountDecimals);
            // For example, Amount 250 with NetOffAmount "15" shows the formatted 250, then "(",
            // the formatted 15 and ")". A net-off of 0 or less shows the amount alone.
            if (netoffAmount > 0) {
                String discountAmt = CommonUtils.formatDouble(netoffAmount);
                valueDis = CommonUtils.formatNumber(totalAmount, SessionLoader.amountDecimals) + "(" + discountAmt + ")";
            }
            holder.amount.setText(valueDis);


        } catch (Exception exp) {
            AppLogger.logException("onBindViewHolder", exp,"TransactionReportsOrder", true);
        }
    }


    public final class TransactionReportsOrderViewHolder extends
            RecyclerView.ViewHolder {

            public final TextView customerName;
            public final TextView quantity;
            public final TextView amount;

        public TransactionReportsOrderViewHolder(View view) {
            super(view);


                customerName = (TextView) view.findViewById(R.id.tvTransOdrTknCustName);
                quantity = (TextView) view.findViewById(R.id.tvTransOdrTknQty);
                amount = (TextView) view.findViewById(R.id.tvTransOdrTknAmount);



        }

    }
}
