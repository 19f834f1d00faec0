/*
 * Lists CustomerRecord entries. Each row shows the customer code, the balance rounded and
 * formatted to SessionLoader.amountDecimals, and the name with its address in word-capitalised
 * form. showDetails is set at construction and read when each holder is created; when true, it
 * gives the row a rounded card background and extra padding. capitalizeWords is a static helper
 * used by the bind step.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.model2.CustomerRecord;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class OutletBalanceAdapter extends RecyclerView.Adapter<OutletBalanceAdapter.OutletViewHolder> {
    public final ArrayList<CustomerRecord> items;
    /**
     * Read in the holder constructor, not in onBindViewHolder, so changing it later affects only
     * holders created afterwards.
     */
    public boolean showDetails = false;

    public final class OutletViewHolder extends RecyclerView.ViewHolder {
        public final TextView balanceAmount;
        public final TextView customerAddress;
        public final TextView customerCode;

        public OutletViewHolder(View view) {
            super(view);
            this.customerCode = (TextView) view.findViewById(R.id.tvCustCode);
            this.balanceAmount = (TextView) view.findViewById(R.id.tvInvoiceBalanceAmount);
            this.customerAddress = (TextView) view.findViewById(R.id.tvCustAddr);
            if (OutletBalanceAdapter.this.showDetails) {
                view.findViewById(R.id.linOutletBalanceRow).setBackgroundResource(R.drawable.border_rounded_blue_bg_with_shadow);
                // These padding values are raw pixels and are not scaled by screen density.
                view.findViewById(R.id.llmain).setPadding(30, 5, 10, 5);
            }
        }
    }

    public OutletBalanceAdapter(ArrayList<CustomerRecord> items, boolean showDetails) {
        this.items = items;
        this.showDetails = showDetails;
    }

    /**
     * Lowercases the whole text with the default locale, then uppercases each letter that starts a
     * word. Whitespace, '.' and '\'' end a word; digits and other marks do not. Example: "ACME
     * STORE(MAIN ST)" becomes "Acme Store(main St)", because '(' does not end a word. A null text
     * is logged, and the method returns an empty string.
     */
    public static String capitalizeWords(String text) {
        char[] cArr = "".toCharArray();
        try {
            char[] charArray = text.toLowerCase().toCharArray();
            boolean inWord = false;
            for (int i = 0; i < charArray.length; i++) {
                if (!inWord && Character.isLetter(charArray[i])) {
                    charArray[i] = Character.toUpperCase(charArray[i]);
                    inWord = true;
                } else if (Character.isWhitespace(charArray[i]) || charArray[i] == '.' || charArray[i] == '\'') {
                    inWord = false;
                }
            }
            return String.valueOf(charArray);
        } catch (Exception e) {
            AppLogger.logException("capitalizeString", e, "OutletBalanceReportActivity", true);
            return String.valueOf(cArr);
        }
    }

    @Override
    public OutletViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new OutletViewHolder(ViewInflater.inflate(viewGroup, R.layout.itemrow_outletbalance_report, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(OutletViewHolder outletViewHolder, int i) {
        try {
            CustomerRecord customer = this.items.get(i);
            outletViewHolder.customerCode.setText(customer.customerCode);
            // The balance shown comes from balanceAmount, rounded and formatted with the session's
            // format type.
            outletViewHolder.balanceAmount.setText(CommonUtils.formatNumber(CommonUtils.roundDecimal(customer.balanceAmount, SessionLoader.amountDecimals), SessionLoader.amountDecimals));
            outletViewHolder.customerAddress.setText(capitalizeWords(customer.customerName + "(" + customer.address1 + ")"));
            // Set on every bind so every holder, recycled or not, uses the same theme colour.
            outletViewHolder.balanceAmount.setTextColor(BaseNavigationActivity.appResources.getColor(R.color.ul_theme_background, null));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "OutletBalanceReportActivity", true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return this.items != null ? this.items.size() : 0;
    }
}
