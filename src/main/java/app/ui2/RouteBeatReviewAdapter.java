/*
 * Binds route-level BeatReviewTarget rows for a performance review list. Each row shows a name,
 * target, actual and balance figures, a coloured status icon and a DashboardChart percentage. The
 * adapter holds two lists: routes supplies the visible rows, and allItems is searched by each
 * row's displayed name to find its child entries. A row's status comes from its own percentage
 * against its threshold. When the row has no target and no achievement but does have children, the
 * status instead comes from how many of those children fall short. The chosen colour is written
 * back into the item, and a click on the row goes to a PerformanceRowToggleListener.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.logging.AppLogger;
import app.model2.BeatReviewTarget;
import app.sales.AppConfig;
import app.sales.SessionLoader;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.charts.DashboardChart;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class RouteBeatReviewAdapter extends RecyclerView.Adapter<RouteBeatReviewAdapter.BeatReviewViewHolder> {

    public final Context context;

    /**
     * Every target entry. It is searched on each bind for entries whose targetGroup equals the
     * displayed name, and is not itself shown as rows.
     */
    public final ArrayList<BeatReviewTarget> allItems;

    /**
     * Entries shown as top-level rows; its size is the item count.
     */
    public final ArrayList<BeatReviewTarget> routes;

    /**
     * A single flag for the whole adapter, not one per row.
     */
    public boolean expanded;

    public final class BeatReviewViewHolder
            extends RecyclerView.ViewHolder {
        /** The adapter that binds this row; its click listeners reach it here. */
        public final RouteBeatReviewAdapter adapter = RouteBeatReviewAdapter.this;

        public final LinearLayout mainLayout;
        public final ImageView statusIcon;
        public final TextView labelText;
        public final TextView achPercentageText;
        public final TextView actualText;
        public final TextView targetText;
        public final TextView balanceText;
        public final DashboardChart chart;
        public final LinearLayout childLayout;

        public BeatReviewViewHolder(View view) {
            super(view);

            this.mainLayout = view.findViewById(R.id.llMainLayout);
            this.statusIcon = view.findViewById(R.id.imgStatus);
            this.labelText = view.findViewById(R.id.tvLabelTxt);
            this.achPercentageText = view.findViewById(R.id.tvAchPercentage);
            this.actualText = view.findViewById(R.id.tvActual);
            this.targetText = view.findViewById(R.id.tvTarget);
            this.balanceText = view.findViewById(R.id.tvBalance);
            this.chart = view.findViewById(R.id.chart);
            this.childLayout = view.findViewById(R.id.llChildRow);
        }

    }

    /**
     * The route list is the second argument and the full list the third, the reverse of the field
     * order.
     */
    public RouteBeatReviewAdapter(Context applicationContext, ArrayList<BeatReviewTarget> routeItems, ArrayList<BeatReviewTarget> dataItems) {
        this.context = applicationContext;
        this.allItems = dataItems;
        this.routes = routeItems;
    }

    @Override
    public final int getItemCount() {
        return this.routes.size();
    }

    @Override
    public final void onBindViewHolder(BeatReviewViewHolder viewHolder, int position) {
        BeatReviewViewHolder holder = viewHolder;
        try {
            BeatReviewTarget item = this.routes.get(position);
            String tempName = item.targetName;
            Context context = this.context;
            try {
                // Any language other than English switches to the alternate name; a null, empty or
                // English language keeps targetName. The chosen name is also the key used to find
                // child rows below.
                if ((AppPreferences.language != null && AppPreferences.language.length() != 0)
                        && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                    tempName = item.targetNameAlt;
                }

                // chartMode picks the number format. Mode 0 truncates each figure to an int, so
                // 12.7 shows as 12. Mode 1 rounds to 0 places before the int cast. Mode 2 uses
                // decimal formatting. Any other mode leaves these three figures as the recycled
                // row had them.
                switch (AppConfig.chartMode) {
                    case 0:
                        holder.targetText.setText(String.valueOf((int) item.target));
                        holder.balanceText.setText(String.valueOf((int) item.balance));
                        holder.actualText.setText(String.valueOf((int) item.targetAchieved));
                        break;
                    case 1:
                        holder.targetText.setText(String.valueOf((int) CommonUtils.getRoundedValue(item.target, 0)));
                        holder.balanceText.setText(String.valueOf((int) CommonUtils.getRoundedValue(item.balance, 0)));
                        holder.actualText.setText(String.valueOf((int) CommonUtils.getRoundedValue(item.targetAchieved, 0)));
                        break;
                    case 2:
                        // Target and actual round to SessionLoader.amountDecimals places, while
                        // balance always rounds to 0.
                        holder.targetText.setText(CommonUtils.formatDouble(CommonUtils.getRoundedValue(item.target, (int) (SessionLoader.amountDecimals))));
                        holder.balanceText.setText(CommonUtils.formatDouble(CommonUtils.getRoundedValue(item.balance, 0)));
                        holder.actualText.setText(CommonUtils.formatDouble(CommonUtils.getRoundedValue(item.targetAchieved, (int) (SessionLoader.amountDecimals))));
                        break;
                    default:
                        break;
                }

                holder.labelText.setText(tempName.toUpperCase());

                ArrayList<BeatReviewTarget> routeItems = new ArrayList<>();
                // An empty name yields no children, so such a row never takes its status from
                // children.
                if (tempName.equals("")) {
                    routeItems.clear();
                } else {
                    for (BeatReviewTarget mItem : this.allItems) {
                        // Children are matched by comparing targetGroup with the displayed name,
                        // ignoring case, so in a non-English language they are matched on the
                        // alternate name.
                        if (mItem.targetGroup.equalsIgnoreCase(tempName)) {
                            routeItems.add(mItem);
                        }
                    }
                }

                // Without own target and achievement, the status follows the child rows
                boolean allChildrenPassed = true;
                float failedChildrenCount = 0;
                // A row with zero target, zero achievement and at least one child is forced to
                // indicator 2, overwriting the item's stored displayIndicator. Each child below
                // its own threshold counts as one failure.
                if (item.target == 0 && item.percentageAchieved == 0 && routeItems.size() > 0) {
                    item.displayIndicator = 2;
                    for (BeatReviewTarget child : routeItems) {
                        if (child.percentageAchieved < child.threshold) {
                            failedChildrenCount += 1;
                            allChildrenPassed = false;
                        }
                    }
                }

                // Indicator 1 shows the achieved amount as the headline. The icon is green when
                // percentageAchieved reaches the threshold and red otherwise, and the chart shows
                // the month percentage.
                if (item.displayIndicator == 1) {
                    holder.achPercentageText.setText(CommonUtils.formatDouble(item.targetAchieved));
                    if (item.percentageAchieved >= item.threshold) {
                        item.color = context.getResources().getColor(R.color.green_status);
                        holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.green_status));
                    } else {
                        item.color = context.getResources().getColor(R.color.red_status);
                        holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.red_status));
                    }
                    holder.chart.setPercent(item.percentageAchievedMonth);
                } else if (item.displayIndicator == 2) {
                    // This is the same test as above, so it is true exactly when the children were
                    // counted.
                    if (item.target == 0 && item.percentageAchieved == 0 && routeItems.size() > 0) {
                        if (allChildrenPassed) {
                            holder.achPercentageText.setText(context.getString(R.string.LblText_Pass));
                            item.color = context.getResources().getColor(R.color.green_status);
                            holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.green_status));
                            holder.chart.setPercent(100f);
                        } else if (failedChildrenCount < routeItems.size() / 2f) {
                            holder.achPercentageText.setText(context.getString(R.string.LblText_Fail));
                            item.color = context.getResources().getColor(R.color.yellow_status);
                            holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.yellow_status));
                            holder.chart.setPercent(50f);
                        } else {
                            holder.achPercentageText.setText(context.getString(R.string.LblText_Fail));
                            item.color = context.getResources().getColor(R.color.red_status);
                            holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.red_status));
                            holder.chart.setPercent(0f);
                        }
                    } else {
                        // A row already marked indicator 2 that has its own target or achievement
                        // is judged on its own percentage, shown as Pass or Fail.
                        if (item.percentageAchieved >= item.threshold) {
                            holder.achPercentageText.setText(context.getString(R.string.LblText_Pass));
                            item.color = context.getResources().getColor(R.color.green_status);
                            holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.green_status));
                        } else {
                            holder.achPercentageText.setText(context.getString(R.string.LblText_Fail));
                            item.color = context.getResources().getColor(R.color.red_status);
                            holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.red_status));
                        }
                        holder.chart.setPercent(item.percentageAchievedMonth);
                    }

                    // Indicator 2 rows replace the three chartMode figures with dashes.
                    holder.targetText.setText("-");
                    holder.actualText.setText("-");
                    holder.balanceText.setText("-");
                } else {
                    // Any other indicator shows the month percentage with a percent sign, but the
                    // colour is still judged on percentageAchieved against the threshold.
                    holder.achPercentageText.setText(CommonUtils.formatDouble(item.percentageAchievedMonth) + "%");

                    if (item.percentageAchieved >= item.threshold) {
                        item.color = context.getResources().getColor(R.color.green_status);
                        holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.green_status));
                    } else {
                        item.color = context.getResources().getColor(R.color.red_status);
                        holder.statusIcon.setColorFilter(context.getResources().getColor(R.color.red_status));
                    }
                    holder.chart.setPercent(item.percentageAchievedMonth);
                }

                // The child area is cleared and hidden on every bind, so a recycled row never
                // shows children expanded for another row.
                holder.childLayout.setVisibility(View.GONE);
                holder.childLayout.removeAllViewsInLayout();

                // The toggle listener gets this same holder twice, together with the full list,
                // not the children matched above.
                holder.itemView.setOnClickListener(new PerformanceRowToggleListener(holder, holder, this.allItems));

                return;
            } catch (Exception e) {
                AppLogger.logException("onBindViewHolder", e, "RouteHomeFragment", true);
                return;
            }
        } catch (Exception e) {
            // Reached only when fetching the item or the context fails, for example for a position
            // beyond the routes list.
            AppLogger.logException("onBindViewHolder", e, "RouteHomeFragment", true);
            return;
        }
    }

    @Override
    public final BeatReviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new BeatReviewViewHolder(ViewInflater.inflate(viewGroup, R.layout.row_beat_review, viewGroup, false));
    }
}
