/*
 * Shows one row per Report in a travel claim list: the travel date, three amounts and the beat
 * name, with icons to view a map and to add a claim. Amounts are formatted with
 * SessionLoader.amountDecimals. The add icon appears only when the row's ratio value reaches
 * AppConfig.claimRatioLimit. Both icons get listeners that keep this adapter and the row's Report.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.errors.ErrorReporter;
import app.model2.Report;
import app.sales.AppConfig;
import app.sales.SessionLoader;
import app.view.ViewInflater;
import app.util.CommonUtils;

import java.util.ArrayList;

public final class TravelClaimAdapter extends RecyclerView.Adapter<TravelClaimAdapter.TravelClaimViewHolder> {
    public final ArrayList<Report> items;
    public final Context context;
    public final TravelClaimListener listener;

    public TravelClaimAdapter(Context context, ArrayList items, TravelClaimListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public interface TravelClaimListener {
    }

    @Override
    public final TravelClaimViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.travel_claim_row, parent, false);
        return new TravelClaimViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(TravelClaimViewHolder holder, int position) {
        try {
            Report item = items.get(position);
            // startDate (the travel date) is read as "yyyy-MM-dd" and shown as day and short month
            // name only; the year is dropped.
            holder.dateText.setText(CommonUtils.convertDateFormat(item.startDate, "yyyy-MM-dd", "dd-MMM"));
            // Distance shows lat, DA shows bearing, TA shows ratio and the beat name shows
            // currency.
            holder.distanceText.setText(CommonUtils.formatNumber(item.lat, SessionLoader.amountDecimals));
            holder.daText.setText(CommonUtils.formatNumber(item.bearing, SessionLoader.amountDecimals));
            holder.taText.setText(CommonUtils.formatNumber(item.ratio, SessionLoader.amountDecimals));
            holder.beatNameText.setText(item.currency);
            holder.viewMapIcon.setOnClickListener(new ClaimMapViewClickListener(this, item));
            // With a limit of 100, a ratio of 100 or 120 shows the icon, while 80 hides it with
            // GONE, which also removes it from the layout.
            if (item.ratio >= AppConfig.claimRatioLimit)
                holder.addClaimIcon.setVisibility(View.VISIBLE);
            else
                holder.addClaimIcon.setVisibility(View.GONE);
            // The listener is set even when the icon is hidden, because a GONE view receives no
            // clicks.
            holder.addClaimIcon.setOnClickListener(new HotelClaimClickListener(this, item));
        } catch (Exception ex) {
            // A row that fails is reported through ErrorReporter and may be left partly filled.
            ErrorReporter.reportError(context, "onBindViewHolder", ex, true);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public final class TravelClaimViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public final TextView distanceText;
        public final TextView daText;
        public final TextView taText;
        public final TextView beatNameText;
        public final ImageView addClaimIcon;
        public final ImageView viewMapIcon;

        public TravelClaimViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tvDateText);
            distanceText = itemView.findViewById(R.id.tvDistTravelText);
            daText = itemView.findViewById(R.id.tvDAText);
            taText = itemView.findViewById(R.id.tvTAText);
            beatNameText = itemView.findViewById(R.id.tvBeatNameText);
            addClaimIcon = itemView.findViewById(R.id.tvAddClaim);
            dateText = itemView.findViewById(R.id.tvDateText);
            viewMapIcon = itemView.findViewById(R.id.viewMap);
        }
    }

}
