/*
 * Binds each NormCompliance to a KPI row with a status icon, label, chart and actual, target and
 * balance figures, choosing between two scoring paths by AppConfig.kpiCalculationMode. In mode 1
 * the achieved amount is DbOrderTransaction achievement counts over lineItems plus the model's
 * targetAchieved, compared with the target. Otherwise the item's norm rows are matched against
 * lineItems and the match count is compared with targetCount. The chosen status colour is written
 * back into the NormCompliance, and rows get an ItemClickListener carrying the list and position,
 * except fully matched rows in the second path.
 */
package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.ItemSelectionListener;
import app.logging.AppLogger;
import app.model2.TransactionItem;
import app.model2.NormCompliance;
import app.sales.AppConfig;
import app.sales.DbOrderTransaction;
import app.sales.SyncRepository;
import app.util.CommonUtils;
import app.view.ViewInflater;

import com.evdenor.xnappsalesng.charts.DashboardChart;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Binds one KPI row per NormCompliance. lineItems is passed to every achievement and norm lookup.
 */
public final class KpisAdapter extends RecyclerView.Adapter {

    /**
     * Scratch counter for the second scoring path; it is one adapter field shared by all rows and
     * is reset to zero at the start of each such bind, so it only reflects the row bound last.
     */
    public int matchCount = 0;
    public final Context context;
    public final ArrayList<NormCompliance> items;
    public final ArrayList<TransactionItem> lineItems;
    public final ItemSelectionListener listener;

    public KpisAdapter(Context context,
                       ArrayList<NormCompliance> kpisArrayList,
                       ArrayList<TransactionItem> rijArrayList,
                       ItemSelectionListener itemSelectionListener) {
        this.context = context;
        this.items = kpisArrayList;
        this.lineItems = rijArrayList;
        this.listener = itemSelectionListener;
    }

    @Override
    public final KpisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.row_kpis_list, parent, false);
        return new KpisViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            KpisViewHolder vh = (KpisViewHolder) holder;

            TextView balanceText = vh.balanceText;
            View itemView = vh.itemView;
            TextView targetText = vh.targetText;
            TextView actualText = vh.actualText;
            DashboardChart chart = vh.chart;
            ImageView statusImage = vh.statusImage;
            TextView labelText = vh.labelText;

            if (AppConfig.kpiCalculationMode == 1) {
                NormCompliance items = this.items.get(position);

                // The target is formatted with no decimals and parsed back, so the comparison
                // below uses the same whole figure the row shows; an empty formatted string is
                // treated as "0".
                String targetValue = CommonUtils.formatNumber(items.target, 0);

                targetValue = targetValue.length() > 0 ? targetValue : "0";

                double targetAmount = Double.parseDouble(targetValue);

                double actual = 0;

                // Only a row with normId 0 and code ASSORTMENT, in any letter case, takes the
                // summed path; a null code with normId 0 throws here and is caught and logged
                // below.
                if (items.normId != 0 || !items.code.equalsIgnoreCase("ASSORTMENT")) {
                    actual = DbOrderTransaction.countIQAchievements(items.normId, this.context, this.lineItems);
                } else {
                    SyncRepository dbSyncHelper = new SyncRepository(context, 1);
                    ArrayList<Integer> categoryId = dbSyncHelper.getAssortmentNormIds();

                    // Achievements of every assortment norm id are added up; an empty id list
                    // leaves actual at 0.
                    for (Integer id : categoryId) {
                        actual = actual + DbOrderTransaction.countIQAchievements(id, this.context, this.lineItems);
                    }
                }

                // Worked example: targetAchieved 40 plus 15 counted achievements gives 55, which
                // meets a target of 50 and turns the row green; a total of 45 would turn it red.
                actual = items.targetAchieved + actual;

                if (actual >= targetAmount) {
                    // The colour is stored on the model so the chart call below draws with it.
                    items.color = this.context.getResources().getColor(R.color.green_status);
                    statusImage.setColorFilter(this.context.getResources().getColor(R.color.green_status));
                } else if (actual < targetAmount) {
                    items.color = this.context.getResources().getColor(R.color.red_status);
                    statusImage.setColorFilter(this.context.getResources().getColor(R.color.red_status));
                }

                labelText.setText(items.description);
                chart.setPercentAndColor(items.percentageAchievedMonth, items.color);
                // The actual column shows targetAchieved alone, not the sum used for the colour.
                actualText.setText(CommonUtils.formatDouble(items.targetAchieved));
                targetText.setText(CommonUtils.formatNumber(items.target, 0));
                balanceText.setText(CommonUtils.formatNumber(items.thresholdBalance, 0));

                itemView.setOnClickListener(new ItemClickListener(this.listener, this.items, position));

            } else {
                ArrayList<TransactionItem> constraintsTyResults = DbOrderTransaction.getNormsForCategory(this.items.get(position).normId, this.context, this.lineItems);

                matchCount = 0;
                // Match mode 0 counts every norm row whose heading is positive.
                if (AppConfig.normMatchMode == 0) {
                    for (TransactionItem constraintsTyValue : constraintsTyResults) {
                        if (constraintsTyValue.heading > 0)
                            matchCount = matchCount + 1;
                    }
                } else {
                    // Each prefix counts once, when its summed quantity reaches the norm
                    String productIds = "";
                    // For each norm row, the headings of all line items with the same non-null
                    // prefix are summed; rows or items without a prefix add nothing.
                    for (TransactionItem parameterValue : constraintsTyResults) {
                        double amount = 0;
                        for (TransactionItem rijObj : lineItems) {
                            if (parameterValue.prefix != null && rijObj.prefix != null) {
                                if (parameterValue.prefix.equals(rijObj.prefix)) {
                                    amount = amount + rijObj.heading;
                                }
                            }
                        }

                        // productIds is a comma-led list of prefixes already counted, such as
                        // ",A,B"; appending a comma before the contains check matches whole
                        // entries only, so A is not found in ",AB". A prefix is recorded only when
                        // it passes, so a later row with the same prefix can still count if the
                        // first failed. Example: line items A:3 and A:2 against latitude 4 sum to
                        // 5, one match.
                        if (parameterValue.prefix != null && (!(productIds + ",").contains("," + parameterValue.prefix + ","))) {
                            if (amount >= parameterValue.latitude && parameterValue.latitude > 0) {
                                matchCount = matchCount + 1;
                                productIds = productIds + "," + parameterValue.prefix;
                            }
                        }
                    }
                }

                NormCompliance items = this.items.get(position);

                // A full match resets the icon filter and label colour to the defaults captured by
                // the holder and removes the click listener; the reset matters because a recycled
                // holder may still carry red from another row. The model colour is left unchanged,
                // so the chart uses whatever colour it already holds.
                if (items.targetCount == matchCount) {
                    statusImage.clearColorFilter();
                    labelText.setText(items.description);
                    labelText.setTextColor(vh.defaultLabelColors);
                    itemView.setOnClickListener(null);
                } else {
                    items.color = this.context.getResources().getColor(R.color.red_status);
                    statusImage.setColorFilter(this.context.getResources().getColor(R.color.red_status));
                    labelText.setText(items.description);
                    labelText.setTextColor(this.context.getResources().getColor(R.color.red_status));

                    itemView.setOnClickListener(new ItemClickListener(this.listener, this.items, position));
                }

                chart.setPercentAndColor(items.percentageAchievedMonth, items.color);
                actualText.setText(CommonUtils.formatDouble(items.targetAchieved));
                targetText.setText(CommonUtils.formatNumber(items.target, 0));
                balanceText.setText(CommonUtils.formatNumber(items.thresholdBalance, 0));
            }
        } catch (Exception ex) {
            // Any failure during binding is logged and the row keeps whatever was set before the
            // failure.
            AppLogger.logException("onBindViewHolder", ex, KpisAdapter.class.getSimpleName(), true);
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    public static final class KpisViewHolder extends RecyclerView.ViewHolder {

        public final ImageView statusImage;
        public final TextView labelText;
        public final DashboardChart chart;
        public final TextView actualText;
        public final TextView targetText;
        public final TextView balanceText;
        /**
         * Label colours read from the freshly inflated layout, before any bind recolours the text.
         */
        private final ColorStateList defaultLabelColors;

        public KpisViewHolder(View itemView) {
            super(itemView);

            statusImage = itemView.findViewById(R.id.imgKpisStatus);
            labelText = itemView.findViewById(R.id.tvKpisLabel);
            chart = itemView.findViewById(R.id.kpisChart);
            actualText = itemView.findViewById(R.id.tvKpisActual);
            targetText = itemView.findViewById(R.id.tvKpisTarget);
            balanceText = itemView.findViewById(R.id.tvKpisBalance);
            defaultLabelColors = labelText.getTextColors();
        }
    }
}
