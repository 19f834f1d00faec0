/*
 * Binds rows of an invoice report cursor to list rows showing the customer name, a quantity and an
 * amount, all in a single view type. Which columns are read depends on global settings. The app
 * language picks the name column, AppConfig.defaultUomRatio picks the quantity column, and
 * RouteSettings.param316 decides whether raw TLSD text replaces the computed quantity.
 * SessionLoader.amountDecimals sets the amount's precision.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.SessionLoader;
import app.view.ViewInflater;
import app.util.AppPreferences;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

public final class InvoiceReportAdapter extends CursorRecyclerAdapter {

    public final Context context;

    public InvoiceReportAdapter(FragmentActivity context, Cursor cursor) {
        super(context, cursor);
       this.context = context;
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
    public final int getItemViewType(int position) {
        // Only one row layout exists, so every position reports view type 0.
        return 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final View view = ViewInflater.inflate(viewGroup, R.layout.trans_reports_invoice_main_adapter, viewGroup, false);
        return new InvoiceViewHolder(view);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        String nameColumn;
        final InvoiceViewHolder holder = (InvoiceViewHolder) viewHolder;
        try {
            final String language = AppPreferences.language;
            // A non-empty language other than the English label text selects CustomerNameA; a null
            // or empty language, or English, selects CustomerName.
            if (language != null && !language.isEmpty() && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                nameColumn = "CustomerNameA";
            } else {
                nameColumn = "CustomerName";
            }
            holder.customerName.setText(cursor.getString(cursor.getColumnIndex(nameColumn)));
            final double amount = cursor.getDouble(cursor.getColumnIndex("Amount"));
            final String netoffAmt = cursor.getString(cursor.getColumnIndex("NetOffAmount"));
            final String qty;
            // With a positive default UOM ratio, the quantity comes from DefaultUOMQuantity
            // formatted with decimals; with zero or a negative ratio, it comes from TotalQty
            // through formatDouble.
            if (AppConfig.defaultUomRatio > 0) {
                qty = CommonUtils.formatDoubleDecimals(cursor.getDouble(cursor.getColumnIndex("DefaultUOMQuantity")));
            } else {
                qty = CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("TotalQty")));
            }
            final int param316 = RouteSettings.param316;
            // When param316 is 1, the TLSD column text is shown as is and the qty computed above
            // is not used.
            if (param316 == 1) {
            	holder.quantity.setText(context.getResources().getString(R.string.LblText_WHSQuantity) + " " + cursor.getString(cursor.getColumnIndex("TLSD")));
            } else {
            	holder.quantity.setText(context.getResources().getString(R.string.LblText_WHSQuantity) + " " + qty);
            }
            // NetOffAmount is read as text and parsed; when it is positive, the line shows the
            // amount followed by the net-off in parentheses, each formatted separately, and zero
            // or negative shows only the amount.
            final double netOffAmt = CommonUtils.stringToDouble(netoffAmt);
            if (netOffAmt > 0) {
            	holder.amount.setText(CommonUtils.formatNumber(amount, SessionLoader.amountDecimals) + "(" + CommonUtils.formatDouble(netOffAmt) + ")");
            } else {
            	holder.amount.setText(CommonUtils.formatNumber(amount, SessionLoader.amountDecimals));
            }
            
        } catch (Exception e) {
            // Any exception stops the bind at that step, so fields set earlier keep their new
            // values and later ones keep the recycled values.
            AppLogger.logException("onBindViewHolder", e, "TransactionReportsInvoice", true);
        }
    }

    public final class InvoiceViewHolder extends RecyclerView.ViewHolder {
	    public final TextView amount;
	    public final TextView quantity;
	    public final TextView customerName;
	 
	    public InvoiceViewHolder(final View view) {
	        super(view);
	        customerName = (TextView) view.findViewById(R.id.tvTransInvoiceCustName);
	        quantity = (TextView) view.findViewById(R.id.tvTransInvoiceQty);
	        amount = (TextView) view.findViewById(R.id.tvTransInvoiceAmount);
	    }
	}
}
