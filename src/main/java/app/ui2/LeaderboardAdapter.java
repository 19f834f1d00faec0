/*
 * Binds LeaderboardEntry rows to one inflated layout that holds both a rank-1 block and a
 * numbered-rank block, switching which block is visible for each position. Every row sets the same
 * header text into two header views. Volume figures are parsed, rounded to
 * SessionLoader.amountDecimals and formatted through CommonUtils.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.model2.LeaderboardEntry;
import app.sales.SessionLoader;
import app.view.ViewInflater;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Shows a ranked list of LeaderboardEntry rows. Position 0 is drawn in the separate rank-1 layout; every other
 * position uses the numbered row layout.
 */
public final class LeaderboardAdapter extends RecyclerView.Adapter {
    
    /**
     * Holds the caller's list itself, so later changes to it appear once the adapter is notified.
     */
    public final ArrayList<LeaderboardEntry> rows;
    public final String header;
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    public View rowView;

    /**
     * The raw list is stored as a list of LeaderboardEntry; any other element type throws
     * ClassCastException at bind time, where it is caught and logged.
     */
    public LeaderboardAdapter(ArrayList rows, String header) {
        rowView = null;
        this.rows = rows;
        this.header = header;
    }

    @Override
    public final int getItemCount() {
        return rows.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final LeaderboardViewHolder holder = (LeaderboardViewHolder) viewHolder;
        final ArrayList<LeaderboardEntry> rowList = rows;
        try {
            AppLogger.trace("LeaderboardAdapter::onBindViewHolder ", LeaderboardAdapter.class.getSimpleName(), 2, "TRACE", false);
            final LeaderboardEntry row = rowList.get(i);
            // The header text is written into both header views on every row, whichever rank block
            // is shown.
            holder.headerNames.setText(header);
            holder.headerValue.setText(header);
            if (i == 0) {
                holder.rank1Layout.setVisibility(View.VISIBLE);
                holder.otherRanksLayout.setVisibility(View.GONE);
                holder.nameRank1.setText(row.name);
                // row.id picks the field shown as the volume: 0 lastMonthTillDate, 1 monthTillDate,
                // 2 weekTillDate, 3 lastDate.
                // Any other id leaves the previous text in place. The value is parsed as a double,
                // so non-numeric text throws, is logged, and the method returns.
                int distType = row.id;
                try {
                    if (distType == 0) {
                        // The field goes through String.valueOf before parsing, so a null field
                        // becomes "null", fails Double.parseDouble and lands in the catch below.
                        holder.volumeRank1.setText(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(Double.parseDouble(String.valueOf(row.lastMonthTillDate)), SessionLoader.amountDecimals)));
                    } else if (distType == 1) {
                        holder.volumeRank1.setText(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(Double.parseDouble(String.valueOf(row.monthTillDate)), SessionLoader.amountDecimals)));
                    } else if (distType == 2) {
                        holder.volumeRank1.setText(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(Double.parseDouble(String.valueOf(row.weekTillDate)), SessionLoader.amountDecimals)));
                    } else if (distType == 3) {
                        holder.volumeRank1.setText(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(Double.parseDouble(String.valueOf(row.lastDate)), SessionLoader.amountDecimals)));
                    }
                } catch (Exception e) {
                    AppLogger.logException("LeaderboardAdapter:onBindViewHolder", e, LeaderboardAdapter.class.getSimpleName(), true);
                    return;
                }
            } else {
                // For positions after the first, rank1Layout is hidden and otherRanksLayout shown.
                holder.rank1Layout.setVisibility(View.GONE);
                holder.otherRanksLayout.setVisibility(View.VISIBLE);
                holder.name.setText(row.name);
                int distType = row.id;
                try {
                    // Same mapping from row.id to a volume field as in the rank-1 branch, written
                    // into the numbered row's volume view.
                    if (distType == 0) {
                        holder.volume.setText(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(Double.parseDouble(String.valueOf(row.lastMonthTillDate)), SessionLoader.amountDecimals)));
                    } else if (distType == 1) {
                        holder.volume.setText(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(Double.parseDouble(String.valueOf(row.monthTillDate)), SessionLoader.amountDecimals)));
                    } else if (distType == 2) {
                        holder.volume.setText(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(Double.parseDouble(String.valueOf(row.weekTillDate)), SessionLoader.amountDecimals)));
                    } else if (distType == 3) {
                        holder.volume.setText(CommonUtils.getFormattedDecimalValue(CommonUtils.getRoundedValue(Double.parseDouble(String.valueOf(row.lastDate)), SessionLoader.amountDecimals)));
                    }
                    // The rank shown is position plus one, for example 5 at position 4.
                    holder.rank.setText(String.valueOf(i + 1));
                    final int lastRowIndex = rowList.size() - 1;
                    try {
                        // The divider shows under every row but the last; with 5 rows, positions 1
                        // to 3 show it and position 4 hides it. The rank-1 branch does not set
                        // dividerRow, so that row keeps its layout or recycled visibility.
                        if (i < lastRowIndex) {
                        	holder.dividerRow.setVisibility(View.VISIBLE);
                        } else {
                        	holder.dividerRow.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        AppLogger.logException("LeaderboardAdapter:onBindViewHolder", e, LeaderboardAdapter.class.getSimpleName(), true);
                        return;
                    }
                } catch (Exception e) {
                    AppLogger.logException("LeaderboardAdapter:onBindViewHolder", e, LeaderboardAdapter.class.getSimpleName(), true);
                    return;
                }
            }
        } catch (Exception e) {
            // Catches failures before the branches, such as rows.get(i) or setting the headers.
            AppLogger.logException("LeaderboardAdapter:onBindViewHolder", e, LeaderboardAdapter.class.getSimpleName(), true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored; every position uses the same layout, which contains both rank
        // blocks.
        rowView = ViewInflater.inflate(viewGroup, R.layout.leader_board_row, viewGroup, false);
        return new LeaderboardViewHolder(rowView);
    }

    /**
     * Looks up both rank blocks once per inflated row, so binding only switches visibility and
     * sets text.
     */
    public final class LeaderboardViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout otherRanksLayout;
        public final LinearLayout rank1Layout;
        public final TextView volumeRank1;
        public final TextView nameRank1;
        public final TextView headerNames;
        public final TextView headerValue;
        public final TextView rank;
        public final TextView volume;
        public final TextView name;
        public final LinearLayout dividerRow;

        public LeaderboardViewHolder(final View view) {
            super(view);
            this.name = (TextView) view.findViewById(R.id.tvName);
            this.volume = (TextView) view.findViewById(R.id.tvVolCs);
            this.rank = (TextView) view.findViewById(R.id.tvRank);
            this.nameRank1 = (TextView) view.findViewById(R.id.tvNameRank1);
            this.volumeRank1 = (TextView) view.findViewById(R.id.tvVolCsRank1);
            this.headerValue = (TextView) view.findViewById(R.id.tvHeaderValRow);
            this.headerNames = (TextView) view.findViewById(R.id.tvHeaderNames);
            this.rank1Layout = (LinearLayout) view.findViewById(R.id.llRank1);
            this.otherRanksLayout = (LinearLayout) view.findViewById(R.id.llOtherRanks);
            this.dividerRow = (LinearLayout) view.findViewById(R.id.dividerRow);
        }
    }

}
