/*
 * Shows one row per PromotionRecord in a RecyclerView. onCreateViewHolder inflates the achievement
 * row, and the holder looks up its six text views once. onBindViewHolder then fills them from the
 * record at the row's position and wires click handling. The items list is held by reference, so
 * callers that change it must notify the adapter; getItemCount reports its current size.
 */
package app.ui2;

import android.view.ViewGroup;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.model2.PromotionRecord;
import app.sales.AppConfig;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;
import com.evdenor.xnappsalesng.khz.R;
import app.callbacks.ListActionCallback;

import java.util.ArrayList;

/**
 * Binds PromotionRecord entries to rows showing budget used, transaction amount, promotion code and
 * description.
 */
public final class AchievementAdapter extends RecyclerView.Adapter<AchievementAdapter.AchievementViewHolder> {

    /**
     * Not used by the adapter itself; it is handed on to each row's ListActionClickListener.
     */
    public final ListActionCallback listener;
    public final ArrayList<PromotionRecord> items;

    public AchievementAdapter(ArrayList<PromotionRecord> items, ListActionCallback listener) {
        this.listener = listener;
        this.items = items;
    }

    @Override
    public AchievementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.qps_acheivement_list_item,
                parent, false);
        return new AchievementViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AchievementViewHolder holder, int position) {
        // A failure while binding is logged and swallowed, such as a position outside items or a
        // null field. The row then keeps the values set before the failure, and the recycled
        // holder's old values for the rest.
        try {
            AppLogger.trace("QPSAchievementAdapter:: onBindViewHolder", "QPSAchievementAdapter", 2, "TRACE", false);
            final PromotionRecord context = items.get(position);
            holder.budgetUtilizedText.setText(CommonUtils.formatDouble(context.promotionQuota));
            // The achieved amount goes through Html.fromHtml, so the formatted number is shown as
            // parsed HTML, unlike the quota above.
            holder.transactionAmountText.setText(Html.fromHtml(CommonUtils.formatDouble(context.promotionAchieved)));
            holder.promotionCodeText.setText(context.promotionCode);
            holder.promotionDescriptionText.setText(context.promotionDescription);
            // Both currency labels show the same global code, read at bind time, so a change to
            // AppConfig.currencyCode appears only on rebound rows.
            holder.currencyText.setText(AppConfig.currencyCode);
            holder.currency2Text.setText(AppConfig.currencyCode);

            // View click listener
            View.OnClickListener listener = new ListActionClickListener(this.listener, items, position);
            // A new listener is built on each bind and captures the items list and this position,
            // so a recycled holder reports the position it was last bound to.
            holder.itemView.setOnClickListener(listener);

            // View long click listener
            View.OnLongClickListener longListener = new AchievementLongClickListener();
            holder.itemView.setOnLongClickListener(longListener);
        } catch (Exception e) {
            AppLogger.logException("QPSAchievementAdapter:: onBindViewHolder ", e, "QPSAchievementAdapter", true);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // View Holder class
    public final class AchievementViewHolder extends RecyclerView.ViewHolder {

        public final TextView transactionAmountText;
        public final TextView budgetUtilizedText;
        public final TextView promotionCodeText;
        public final TextView promotionDescriptionText;
        public final TextView currencyText;
        public final TextView currency2Text;

        public AchievementViewHolder(View view) {
            super(view);
            transactionAmountText = view.findViewById(R.id.tvTransactionAmount);
            budgetUtilizedText = view.findViewById(R.id.tvBudgetUtilized);
            promotionCodeText = view.findViewById(R.id.tvPromotionCode);
            promotionDescriptionText = view.findViewById(R.id.tvPromotionDescription);
            currencyText = view.findViewById(R.id.tvCurrency);
            currency2Text = view.findViewById(R.id.tvCurrency2);
        }
    }
}
