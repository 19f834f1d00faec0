/*
 * Expands or collapses a detail section under a beat-review row when it is clicked. The expanded
 * flag lives on the RouteBeatReviewAdapter reached through headerHolder, so all rows of that
 * adapter share one flag rather than keeping one each. On expand it inflates one
 * row_sales_performance view per BeatReviewTarget into the detail holder's childLayout and tints
 * the main layout beige. On collapse, or when rows is null or empty, it hides childLayout, sets
 * the main layout back to white and clears the flag.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdenor.xnappsalesng.charts.DashboardChart;
import com.evdenor.xnappsalesng.khz.R;

import app.model2.BeatReviewTarget;
import app.util.CommonUtils;

import java.util.ArrayList;

public final class PerformanceRowToggleListener implements View.OnClickListener {

    public final ArrayList rows;
    public final RouteBeatReviewAdapter.BeatReviewViewHolder headerHolder, detailHolder;

//        CONSTRUCTOR

    public PerformanceRowToggleListener(final RouteBeatReviewAdapter.BeatReviewViewHolder headerHolder, final RouteBeatReviewAdapter.BeatReviewViewHolder detailHolder, final ArrayList rows) {
        this.headerHolder = headerHolder;
        this.detailHolder = detailHolder;
        this.rows = rows;
    }

    @Override
    public void onClick(final View v) {
        // Children are removed on every click, so expanding again rebuilds the list instead of
        // appending to it, and collapsing leaves it empty.
        detailHolder.childLayout.removeAllViewsInLayout();
        View mainLayout = detailHolder.mainLayout;
        LinearLayout childLayout = detailHolder.childLayout;
        final RouteBeatReviewAdapter owner = headerHolder.adapter;
        if (rows != null && rows.size() > 0) {
            if (!owner.expanded) {
                owner.expanded = true;
                mainLayout.setBackgroundColor(owner.context.getResources().getColor(R.color.beige));
                childLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < rows.size(); i++) {
                    // Every element of rows must be a BeatReviewTarget.
                    BeatReviewTarget model = (BeatReviewTarget) rows.get(i);
                    // The row is inflated with no parent; the addView call below attaches it to
                    // childLayout.
                    final LayoutInflater _inflater = (LayoutInflater) owner.context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View child = _inflater.inflate(R.layout.row_sales_performance,
                            null);
                    ImageView imgStatus = child.findViewById(R.id.imgStatus);
                    TextView tvLabel = child.findViewById(R.id.tvLabelTxt);
                    TextView tvAchPercentage = child.findViewById(R.id.tvAchPercentage);

                    TextView tvActual = child.findViewById(R.id.tvActual);
                    TextView tvTarget = child.findViewById(R.id.tvTarget);
                    TextView tvBalance = child.findViewById(R.id.tvBalance);
                    DashboardChart chart = child.findViewById(R.id.chart);
                    imgStatus.setColorFilter(model.color);
                    tvLabel.setText(model.targetName.toUpperCase());
                    tvActual.setText(CommonUtils.formatNumber(model.targetAchieved, 0));
                    tvTarget.setText(CommonUtils.formatNumber(model.target, 0));
                    tvBalance.setText(CommonUtils.formatNumber(model.balance, 0));

                    // With displayIndicator 1 the text is targetAchieved formatted as a double.
                    // With 2 it is Pass or Fail, from percentageAchieved compared with threshold
                    // (80 against 75 gives Pass, and an equal value also passes), and the target
                    // column shows "-". Any other value gives the month percentage with 0 decimals
                    // in brackets, e.g. "(87%)".
                    if (model.displayIndicator == 1) {
                        tvAchPercentage.setText(CommonUtils.formatDouble(model.targetAchieved));
                    } else if (model.displayIndicator == 2) {
                        if (model.percentageAchieved >= model.threshold)
                            tvAchPercentage.setText("(" + owner.context.getString(R.string.LblText_Pass) + ")");
                        else
                            tvAchPercentage.setText("(" + owner.context.getString(R.string.LblText_Fail) + ")");
                        tvTarget.setText("-");
                    } else {
                        tvAchPercentage.setText("(" + CommonUtils.formatNumber(model.percentageAchievedMonth, 0) + "%)");
                    }

                    // The chart always uses percentageAchievedMonth, whichever text mode was
                    // chosen above.
                    chart.setPercentAndColor(model.percentageAchievedMonth, model.color);
                    childLayout.addView(child);
                }
            } else {
                owner.expanded = false;
                childLayout.setVisibility(View.GONE);
                mainLayout.setBackgroundColor(headerHolder.adapter.context.getResources().getColor(R.color.white));
            }
        } else {
            // With no rows there is nothing to expand, so the click always leaves the section
            // collapsed and the flag false.
            owner.expanded = false;
            childLayout.setVisibility(View.GONE);
            mainLayout.setBackgroundColor(headerHolder.adapter.context.getResources().getColor(R.color.white));
        }
    }
}
