/*
 * Binds collection report rows from a cursor, showing the customer name, the formatted amount and
 * the payment mode, with a print button on each row. The customer name comes from CustomerName or
 * CustomerNameA, depending on whether the app language is empty or equals the English label
 * resource. If choosing the column fails, the error is logged and the row is not filled. A failure
 * while filling the row is logged too, and views not yet set keep their previous content. Each
 * print button gets a TransReportPrintClickListener holding the adapter, the cursor and the bound
 * position.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import listeners.CollectionListener;
import app.logging.AppLogger;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class TransReportsAdapter extends CursorRecyclerAdapter {

    public final Context context;
    public final CollectionListener listener;

    public TransReportsAdapter(FragmentActivity context, Cursor cursor, CollectionListener listener) {
        super(context, cursor);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new CollectionViewHolder(ViewInflater.inflate(viewGroup, R.layout.trans_reports_collection_main_adapter, viewGroup, false));
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        String customerNameColumn;
        CollectionViewHolder mViewHolder = (CollectionViewHolder) holder;
        try {
            String language = AppPreferences.language;
            // The comparison uses the localized LblText_English string, so "English" is detected
            // only when it equals that resource's value, ignoring case.
            if (language == null || language.isEmpty() || AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                customerNameColumn = "CustomerName";
            } else {
                customerNameColumn = "CustomerNameA";
            }
        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder", ex, "TransactionReportsCollection",
                    true);
            return;
        }
        try {

            mViewHolder.customerName.setText(cursor.getString(cursor.getColumnIndex(customerNameColumn)));
            // The Amount column is read as a double and shown through CommonUtils.formatDouble.
            mViewHolder.amount.setText(CommonUtils.formatDouble(cursor.getDouble(cursor.getColumnIndex("Amount"))));
            mViewHolder.modeType.setText(cursor.getString(cursor.getColumnIndex("Mode")));
            // A new print listener is made on every bind, so it holds the position from this
            // binding.
            mViewHolder.printButton.setOnClickListener(new TransReportPrintClickListener(this, cursor, position));
            // Uses the static themedResources rather than this.context, so that context must be set
            // before rows bind.
            mViewHolder.amount.setTextColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder", ex, "TransactionReportsCollection",
                    true);
        }
    }

    /**
     * Caches the name, mode, amount and print views for each inflated row.
     */
    public final class CollectionViewHolder extends RecyclerView.ViewHolder {

        public final TextView customerName;

        public final TextView modeType;

        public final TextView amount;

        public final ImageView printButton;

        public CollectionViewHolder(View view) {
            super(view);
            customerName = (TextView) view.findViewById(R.id.tvTransCollCustName);
            modeType = (TextView) view.findViewById(R.id.tvTransCollModeType);
            amount = (TextView) view.findViewById(R.id.tvTransCollAmount);
            printButton = (ImageView) view.findViewById(R.id.btnPrint);
        }
    }

}
