/*
 * Binds each SalesTarget in items to a card with actual, target and balance figures, an optional
 * asking rate, a status icon and a chart. Figures are formatted to layer decimal places, or with
 * getFormattedDecimalValueV1 when layer is -1, and kpiCalculationMode 1 swaps in the threshold
 * target and balance. Entries of allItems are collected by name and, for cards with no own target
 * or achievement, decide a pass, partial or fail outcome. The card's scale chooses how the result
 * is shown, the status colour is written to kind, and every bind collapses the child row and
 * attaches a toggle listener carrying the collected entries.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.model2.SalesTarget;
import app.sales.AppConfig;
import app.util.CommonUtils;
import app.view.ViewInflater;

import com.evdenor.xnappsalesng.charts.DashboardChart;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Binds one KPI card per SalesTarget in items. allItems supplies the linked rows that decide pass or
 * fail for cards with neither a target nor an achievement of their own.
 */
public final class SalesPerformanceAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final ArrayList<SalesTarget> items;
    public final ArrayList<SalesTarget> allItems;
    /**
     * The asking rate is shown only when this flag is set and AppConfig.askingRateEnabled equals
     * 1.
     */
    public final boolean showAskingRate;
    /**
     * One flag for the whole adapter, not per row; every bind sets it back to false.
     */
    public boolean expanded;

    /**
     * The lists are kept by reference, not copied. The raw ArrayList parameters are not checked
     * against SalesTarget.
     */
    public SalesPerformanceAdapter(FragmentActivity mViewerPager,
                                   ArrayList kpisArrayList,
                                   ArrayList kpisShapeArrayList,
                                   boolean showAskingRate) {
        this.context = mViewerPager;
        this.items = kpisArrayList;
        this.allItems = kpisShapeArrayList;
        this.showAskingRate = showAskingRate;
    }

    @Override
    public final SalesPerformanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.row_sales_performance, parent, false);
        return new SalesPerformanceViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {

            // This SalesTarget is written as well as read. scale and kind are changed on the model
            // itself, so those values remain on later binds.
            SalesTarget items = this.items.get(position);

            SalesPerformanceViewHolder vh = (SalesPerformanceViewHolder) holder;

            // layer is the number of decimal places; -1 selects the getFormattedDecimalValueV1
            // formatting instead.
            int roundPoints = items.layer;
            String colorId;
            vh.labelText.setText(items.name == null ? "" : items.name.toUpperCase());

            double actualValue, targetValue, balanceValue, askingRate;
            // y is the actual, width the target and height the balance; x and radius, read later,
            // decide pass or fail.
            actualValue = items.y;
            targetValue = items.width;
            balanceValue = items.height;
            // This runs before the mode switch below, so it takes mode 1's balance itself. A zero
            // angle gives Infinity or NaN here, not an exception.
            askingRate = CommonUtils.roundDecimal((AppConfig.kpiCalculationMode == 1 ? items.thresholdBalance : balanceValue) / items.angle, 2);

            // Mode 1 replaces target and balance with the threshold month target and threshold
            // balance; the actual stays y.
            if (AppConfig.kpiCalculationMode == 1) {
                targetValue = items.thresholdMonthTarget;
                balanceValue = items.thresholdBalance;
            }

            ArrayList<SalesTarget> shapes = null;

            boolean foundAll = false;
            int totalHeading =0;
            boolean showAskingRate = this.showAskingRate;

            if (roundPoints != -1) {
                vh.actualText.setText(CommonUtils.formatNumber(CommonUtils.roundDecimal(actualValue, roundPoints), roundPoints));
                vh.targetText.setText(CommonUtils.formatNumber(CommonUtils.roundDecimal(targetValue, roundPoints), roundPoints));
                // The balance shown here is recomputed as rounded target minus rounded actual, not
                // taken from balanceValue. Example with layer 2: target 1000.456 and actual
                // 400.123 round to 1000.46 and 400.12, shown as 600.34.
                vh.balanceText.setText(CommonUtils.formatNumber(CommonUtils.roundDecimal(targetValue, roundPoints) - CommonUtils.roundDecimal(actualValue, roundPoints),
                        roundPoints));

                if (showAskingRate && AppConfig.askingRateEnabled == 1) {
                    vh.askingRateLayout.setVisibility(View.VISIBLE);
                    vh.askingRateDivider.setVisibility(View.VISIBLE);
                    // Example: a balance of 1000 over an angle of 4 gives an asking rate of 250.
                    vh.askingRateText.setText(CommonUtils.formatNumber(askingRate, roundPoints));
                } else {
                    vh.askingRateLayout.setVisibility(View.GONE);
                    vh.askingRateDivider.setVisibility(View.GONE);
                }

            } else {
                vh.actualText.setText(CommonUtils.getFormattedDecimalValueV1(actualValue));
                vh.targetText.setText(CommonUtils.getFormattedDecimalValueV1(targetValue));
                // This branch shows balanceValue as given, which is height or, in mode 1,
                // thresholdBalance.
                vh.balanceText.setText(CommonUtils.getFormattedDecimalValueV1(balanceValue));

                if (showAskingRate && AppConfig.askingRateEnabled == 1) {
                    vh.askingRateLayout.setVisibility(View.VISIBLE);
                    vh.askingRateDivider.setVisibility(View.VISIBLE);
                    vh.askingRateText.setText(CommonUtils.getFormattedDecimalValueV1(askingRate));
                } else {
                    vh.askingRateLayout.setVisibility(View.GONE);
                    vh.askingRateDivider.setVisibility(View.GONE);
                }

            }

            // Without allItems, shapes stays null and is handed to the click listener as null.
            if (this.allItems != null) {
                shapes = new ArrayList<>();
                // A card with no name links to no entries; otherwise each entry's label is
                // compared with the name ignoring case, so every entry needs a non-null label.
                if (items.name == null || items.name.equals("")) shapes.clear();
                else
                    for (SalesTarget shape : allItems)
                        if (shape.label.equalsIgnoreCase(items.name))
                            shapes.add(shape);

                // Items without own target and achievement are judged by their linked items
                if (items.width == 0 && items.x == 0 && shapes.size() > 0) {
                    // Setting scale to 2 on the model routes this and every later bind of the card
                    // to the pass or fail display. foundAll starts true and is cleared by any
                    // linked entry below its radius.
                    items.scale = 2;

                    foundAll = true;

                    for (SalesTarget keyitems : shapes) {
                        // totalHeading counts the linked entries whose x is below radius, the ones
                        // that failed.
                        if (keyitems.x < keyitems.radius) {
                            totalHeading++;
                            foundAll = false;
                        }
                    }
                }
            }

            colorId = items.color;

            // A non-empty color string switches the card to a compact grey layout showing only the
            // achieved y; otherwise the full card with chart and figures is restored, which
            // recycled holders need.
            if (colorId != null && !colorId.isEmpty()) {
                vh.childOne.setBackgroundResource(R.drawable.border_greyback);
                vh.secondRow.setVisibility(View.GONE);
                vh.divider.setVisibility(View.GONE);
                vh.chart.setVisibility(View.GONE);
                vh.targetAchievedText.setVisibility(View.VISIBLE);
                vh.achievementText.setVisibility(View.GONE);
                // The compact layout shows y through formatDouble rather than layer rounding.
                vh.targetAchievedText.setText(CommonUtils.formatDouble(items.y));
            } else {
                vh.mainLayout.setBackgroundResource(R.drawable.border_rounded_bg_with_shadow);
                vh.childOne.setBackgroundResource(R.color.white);
                vh.secondRow.setVisibility(View.VISIBLE);
                vh.divider.setVisibility(View.VISIBLE);
                vh.chart.setVisibility(View.VISIBLE);
                vh.targetAchievedText.setVisibility(View.GONE);
                vh.achievementText.setVisibility(View.VISIBLE);
            }

            // Scale 1 shows the achieved y as a whole number; the card is green when x reaches
            // radius and red otherwise, and the chart uses weight.
            if (items.scale == 1) {
                vh.achievementText.setText("(" + CommonUtils.formatNumber(items.y, 0) + ")");
                if(items.x >= items.radius){
                    items.kind = this.context.getResources().getColor(R.color.green_status);
                    vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.green_status));
                }
                else {
                    items.kind = context.getResources().getColor(R.color.red_status);
                    vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.red_status));
                }
                vh.chart.setPercentAndColor(items.weight, items.kind);
            } else if (items.scale == 2) {

                // These conditions repeat the ones that forced scale 2, so only linked cards take
                // this branch. Worked thresholds: with 5 linked entries, 0 failing is a pass at
                // 100, 2 failing is below 2.5 and gives yellow at 50, 3 failing gives red at 0.
                // With 4 entries, 2 failing is not below 2.0 and is red.
                if (items.width == 0 && items.x == 0 && shapes != null && shapes.size() > 0) {

                    if (foundAll) {
                        vh.achievementText.setText("(" + context.getString(R.string.LblText_Pass) + ")");
                        items.kind = this.context.getResources().getColor(R.color.green_status);
                        vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.green_status));
                        vh.chart.setPercentAndColor(100, items.kind);
                    } else if (totalHeading < shapes.size() / 2.0F) {
                        vh.achievementText.setText("(" + context.getString(R.string.LblText_Fail) + ")");
                        items.kind = this.context.getResources().getColor(R.color.yellow_status);
                        vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.yellow_status));
                        vh.chart.setPercentAndColor(50, items.kind);
                    } else {
                        vh.achievementText.setText("(" + context.getString(R.string.LblText_Fail) + ")");
                        items.kind = this.context.getResources().getColor(R.color.red_status);
                        vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.red_status));
                        vh.chart.setPercentAndColor(0, items.kind);
                    }

                } else {
                    // Scale 2 without linked entries is a plain pass or fail on x against radius,
                    // with the chart at weight.
                    if(items.x >= items.radius){
                        vh.achievementText.setText("(" + context.getString(R.string.LblText_Pass) + ")");
                        items.kind = this.context.getResources().getColor(R.color.green_status);
                        vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.green_status));
                    }
                    else {
                        vh.achievementText.setText("(" + context.getString(R.string.LblText_Fail) + ")");
                        items.kind = this.context.getResources().getColor(R.color.red_status);
                        vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.red_status));
                    }
                    vh.chart.setPercentAndColor(items.weight, items.kind);
                }
                // Scale 2 cards replace the figures set above with dashes, including the asking
                // rate when it is shown.
                vh.targetText.setText("-");
                vh.actualText.setText("-");
                vh.balanceText.setText("-");

                if (showAskingRate && AppConfig.askingRateEnabled == 1) {
                    vh.askingRateLayout.setVisibility(View.VISIBLE);
                    vh.askingRateDivider.setVisibility(View.VISIBLE);
                    vh.askingRateText.setText("-");
                } else {
                    vh.askingRateLayout.setVisibility(View.GONE);
                    vh.askingRateDivider.setVisibility(View.GONE);
                }

            } else {
                // Any other scale shows weight as a whole-number percentage.
                vh.achievementText.setText("(" + CommonUtils.formatNumber(items.weight, 0) + "%)");

                if(items.x >= items.radius){
                    items.kind = context.getResources().getColor(R.color.green_status);
                    vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.green_status));
                }
                else {
                    items.kind = context.getResources().getColor(R.color.red_status);
                    vh.statusImage.setColorFilter(this.context.getResources().getColor(R.color.red_status));
                }

                vh.chart.setPercentAndColor(items.weight, items.kind);
            }
            // Each bind collapses and empties the child row so a recycled holder never shows
            // another card's expanded entries.
            this.expanded = false;
            vh.childRow.setVisibility(View.GONE);
            vh.childRow.removeAllViewsInLayout();

            // The holder is passed twice along with the linked entries, which may be null or
            // empty.
            vh.itemView.setOnClickListener(new SalesPerformanceToggleListener(vh, vh, shapes));

        } catch (Exception ex) {
            // A failure is logged and the card keeps whatever this bind had set before it.
            AppLogger.logException("onBindViewHolder", ex, "RouteHomeFragment", true);
        }
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    /**
     * Inner, so each holder keeps a reference to its adapter; it finds every view once when
     * created.
     */
    public final class SalesPerformanceViewHolder extends RecyclerView.ViewHolder {
        /** The adapter that binds this row; its click listeners reach it here. */
        public final SalesPerformanceAdapter adapter = SalesPerformanceAdapter.this;

        public final LinearLayout mainLayout;
        public final LinearLayout childOne;
        public final View divider;
        public final LinearLayout childRow;
        public final LinearLayout secondRow;
        public final TextView targetAchievedText;
        public final ImageView statusImage;
        public final TextView labelText;
        public final DashboardChart chart;
        public final TextView actualText;
        public final TextView targetText;
        public final TextView balanceText;
        public final TextView achievementText;
        public final LinearLayout askingRateLayout;
        public final TextView askingRateText;
        public final View askingRateDivider;

        public SalesPerformanceViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.llMainLayout);
            childOne = itemView.findViewById(R.id.llChildOne);
            divider = itemView.findViewById(R.id.view);
            childRow = itemView.findViewById(R.id.llChildRow);
            secondRow = itemView.findViewById(R.id.secRow);
            targetAchievedText = itemView.findViewById(R.id.tvTargetAchieved);
            statusImage = itemView.findViewById(R.id.imgStatus);
            labelText = itemView.findViewById(R.id.tvLabelTxt);
            achievementText = itemView.findViewById(R.id.tvAchPercentage);
            actualText = itemView.findViewById(R.id.tvActual);
            targetText = itemView.findViewById(R.id.tvTarget);
            balanceText = itemView.findViewById(R.id.tvBalance);
            chart = itemView.findViewById(R.id.chart);
            askingRateLayout = itemView.findViewById(R.id.llAskingRate);
            askingRateText = itemView.findViewById(R.id.tvAskingRate);
            askingRateDivider = itemView.findViewById(R.id.viewAskingLate);
        }
    }
}
