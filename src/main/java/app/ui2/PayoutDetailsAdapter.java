/*
 * Shows a list of PayoutRow entries, each as a localized name and three numeric columns labelled
 * MTD, L3M and Ratio. On each bind the adapter picks the name field from the current app language.
 * It then writes the row's width, height and depth values into those columns.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model2.PayoutRow;
import app.util.AppPreferences;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.util.ArrayList;

/**
 * Adapter for the Payout Details list.
 * Binds a list of {@link PayoutRow} entries to rows showing:
 *   - Name (localized by the current language)
 *   - MTD
 *   - L3M
 *   - Ratio
 */
public final class PayoutDetailsAdapter extends RecyclerView.Adapter {

    /**
     * Not final, so the list can be swapped. getItemCount reads it without a null check, so it
     * must never be null.
     */
    public ArrayList<PayoutRow> items;
    public final Context context;

    public PayoutDetailsAdapter(Context context, ArrayList<PayoutRow> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.row_payout_details, parent, false);
        return new PayoutDetailsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PayoutDetailsViewHolder holder = (PayoutDetailsViewHolder) viewHolder;
        TextView tvName = holder.tvName;
        try {
            PayoutRow item = items.get(position);

            // Pick name based on current language
            String currentLang = AppPreferences.language;
            // The language counts as English when unset, empty, or equal to the English label
            // string ignoring case. A language equal to that label in any letter case selects
            // targetName; any other non-empty value selects targetNameA.
            boolean isEnglish = (currentLang == null || currentLang.length() == 0
                    || AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English)));
            tvName.setText(isEnglish ? item.targetName : item.targetNameA);

            // width, height and depth fill the MTD, L3M and Ratio columns in that order, printed
            // with String.valueOf.
            holder.tvMTD.setText(String.valueOf(item.width));
            holder.tvL3M.setText(String.valueOf(item.height));
            holder.tvRatio.setText(String.valueOf(item.depth));
        } catch (Exception ex) {
            AppLogger.logException("getView", ex, PayoutDetailsAdapter.class.getSimpleName(), true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // -------------------------------------------------------------------------
    // ViewHolder
    // -------------------------------------------------------------------------
    public final class PayoutDetailsViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvName;
        public final TextView tvMTD;
        public final TextView tvL3M;
        public final TextView tvRatio;

        public PayoutDetailsViewHolder(View itemView) {
            super(itemView);
            tvName  = itemView.findViewById(R.id.tvCustTarget);
            tvMTD   = itemView.findViewById(R.id.tvMTD);
            tvL3M   = itemView.findViewById(R.id.tvL3M);
            tvRatio = itemView.findViewById(R.id.tvRatio);
        }
    }
}
