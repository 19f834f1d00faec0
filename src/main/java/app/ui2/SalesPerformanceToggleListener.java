/*
 * Toggles the child rows under one row of a SalesPerformanceAdapter. The expanded state is a
 * single flag on the adapter, so every row shares it. A click expands only when the flag is clear
 * and there are child items; any other click clears the flag and hides the child area. Expanding
 * fills the child area with one row_sales_performance view per SalesTarget and reads the target's
 * generic numeric fields as the figures to show.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db2.DbCommon;
import app.model2.SalesTarget;
import app.sales.AppConfig;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.charts.DashboardChart;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Expands a performance row into one inflated child row per SalesTarget, or collapses it on the next
 * click.
 */
public final class SalesPerformanceToggleListener implements View.OnClickListener {

    /**
     * holder supplies the adapter and the asking-rate views; parentHolder supplies the layouts
     * that are coloured and filled.
     */
    public final SalesPerformanceAdapter.SalesPerformanceViewHolder holder;
    public final SalesPerformanceAdapter.SalesPerformanceViewHolder parentHolder;
    public final ArrayList children;

    /**
     * The first argument becomes holder and the second becomes parentHolder.
     */
    public SalesPerformanceToggleListener(SalesPerformanceAdapter.SalesPerformanceViewHolder parentRow,
                                          SalesPerformanceAdapter.SalesPerformanceViewHolder row, ArrayList childItems) {
        this.holder = parentRow;
        this.parentHolder = row;
        this.children = childItems;
    }
    @Override
    public final void onClick(View view) {
        SalesPerformanceAdapter.SalesPerformanceViewHolder row = this.parentHolder;
        // Existing child views are removed before either branch, so expanding never stacks rows
        // and collapsing leaves the area empty.
        row.childRow.removeAllViewsInLayout();

        View mainRow = row.mainLayout;
        LinearLayout childRow = row.childRow;
        SalesPerformanceAdapter.SalesPerformanceViewHolder owner = this.holder;
        ArrayList childItems = this.children;

        // Because the flag is shared, with row A expanded a click on row B takes the collapse
        // branch and only clears the flag. A second click on B then expands it, while A stays
        // open.
        if (childItems != null && childItems.size() > 0 && !owner.adapter.expanded) {
            owner.adapter.expanded = true;
            mainRow.setBackgroundColor(owner.adapter.context.getResources().getColor(R.color.beige));
            childRow.setVisibility(View.VISIBLE);

            for(int i = 0; i < childItems.size(); i++) {
                SalesTarget item = (SalesTarget)childItems.get(i);
                // Each child view is inflated with no parent and is added to the child area at the
                // end of the loop.
                View rowView = ((LayoutInflater)owner.adapter.context.
                        getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                        inflate(R.layout.row_sales_performance, null);
                ImageView statusImage = rowView.findViewById(R.id.imgStatus);
                TextView labelText = rowView.findViewById(R.id.tvLabelTxt);
                TextView achPercentageText = rowView.findViewById(R.id.tvAchPercentage);
                TextView actualText = rowView.findViewById(R.id.tvActual);
                TextView targetText = rowView.findViewById(R.id.tvTarget);
                TextView balanceText = rowView.findViewById(R.id.tvBalance);
                TextView askingRateText = rowView.findViewById(R.id.tvAskingRate);
                DashboardChart chart = rowView.findViewById(R.id.chart);
                // kind is the colour used for both the status icon and the chart.
                statusImage.setColorFilter(item.kind);
                labelText.setText(item.name.toUpperCase());
                // Actual, target and balance come from y, width and height, formatted with no
                // decimals.
                actualText.setText(CommonUtils.formatNumber(item.y, 0));
                targetText.setText(CommonUtils.formatNumber(item.width, 0));
                balanceText.setText(CommonUtils.formatNumber(item.height, 0));
                // The asking-rate layout and divider toggled here belong to the clicked row, not
                // the child being built, and the condition is the same on every pass.
                if (owner.adapter.showAskingRate && AppConfig.askingRateMode == 1) {
                    owner.askingRateLayout.setVisibility(View.VISIBLE);
                    owner.askingRateDivider.setVisibility(View.VISIBLE);
                    // The int cast applies only to the balance, before the division by the
                    // remaining visits.
                    askingRateText.setText(CommonUtils.formatNumber((int)item.height /
                                    DbCommon.getVisitRemaining(), 0));
                } else {
                    owner.askingRateLayout.setVisibility(View.GONE);
                    owner.askingRateDivider.setVisibility(View.GONE);
                }
                String percentageText = "";
                // scale picks the headline. A scale of 1 shows y. A scale of 2 shows Pass when x
                // reaches radius and Fail otherwise, and replaces the target with a dash. Any
                // other scale shows weight as a whole-number percentage in brackets.
                if (item.scale == 1.0f) {
                    percentageText = CommonUtils.formatDouble((double) item.y);
                    achPercentageText.setText(percentageText);
                } else {
                    if (item.scale == 2.0f) {
                        if (item.x >= item.radius) {
                            percentageText = "" + "(" + owner.adapter.context.getString(R.string.LblText_Pass) + ")";
                        } else {
                            percentageText = "" + "(" + owner.adapter.context.getString(R.string.LblText_Fail) + ")";
                        }
                        achPercentageText.setText(percentageText);
                        targetText.setText("-");
                    } else {
                        percentageText = "(" + CommonUtils.formatNumber(item.weight, 0) + "%)";
                        achPercentageText.setText(percentageText);
                    }
                }
                // The chart always uses weight, whichever headline was chosen.
                chart.setPercentAndColor(item.weight, item.kind);
                childRow.addView(rowView);
            }
        } else {
            owner.adapter.expanded = false;
            childRow.setVisibility(View.GONE);
            mainRow.setBackgroundColor(owner.adapter.context.getResources().getColor(R.color.white));
        }
    }
}
