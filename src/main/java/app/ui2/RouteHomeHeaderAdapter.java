/*
 * Fills the Route Home header row from a list of PartRecord values plus global route state. Each
 * bind writes the salesman name, beat, current date and route. It then counts customers in
 * RtCustomer with a database query and copies the record's target, MTD actual, achievement and
 * time-use strings. Finally it chooses the time-use label from AppConfig. The holder looks up its
 * views once. A failed count falls back to zero so binding continues, while errors in the label
 * step and in the rest of the bind are caught and logged separately.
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

import app.model2.PartRecord;
import app.sales.AppConfig;
import app.sales.CustomerQueries;
import app.sales.RouteSettings;
import app.util.CommonUtils;
import app.util.DatabaseManager;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * RecyclerView adapter for the Route Home screen header.
 * Displays salesman name, today's beat, date, route name, total PJP and target/achievement info.
 */
public final class RouteHomeHeaderAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final ArrayList<PartRecord> items;

    public RouteHomeHeaderAdapter(FragmentActivity activity, ArrayList<PartRecord> items) {
        this.context = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.row_route_home_header, parent, false);
        return new RouteHomeHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RouteHomeHeaderViewHolder headerHolder = (RouteHomeHeaderViewHolder) holder;
        PartRecord record = null;
        try {
            // The record supplies only the target, achievement and time-use fields. The name,
            // beat, route and date come from global state, and the beat and route views both show
            // RouteSettings.beatName.
            record = items.get(position);
            // Salesman name
            headerHolder.salesmanNameText.setText(CustomerQueries.resolveSalesmanName());
            // Today's beat
            headerHolder.todayBeatText.setText(RouteSettings.beatName);
            // Today's date
            headerHolder.todayDateText.setText(CommonUtils.getCurrentDateTimeLocalized());
            // Route name
            headerHolder.routeText.setText(RouteSettings.beatName);
            // Total customers count
            LinkedHashMap queryParams = new LinkedHashMap<>();
            long totalCustomers;
            try {
                // customerStatusType 0 counts customers whose CustomerStatus is not 0; any other
                // value counts those whose CustomerStatus is not empty text. The chosen clause is
                // passed for the ?WhereClause token in the SQL text, and its key carries a
                // backslash before the question mark.
                queryParams.put("\\?WhereClause", RouteSettings.customerStatusType == 0 ? " WHERE CustomerStatus != 0 " : " WHERE CustomerStatus != ''");
                totalCustomers = DatabaseManager.getInstance().getDatabase().executeScalarLongWithParams("SELECT COUNT(CustomerId) AS Total FROM RtCustomer ?WhereClause ", queryParams);
            } catch (Exception ex) {
                AppLogger.logException("getTotalCustomers", ex, "RouteHome", true);
                // A failed count shows 0 rather than aborting the header.
                totalCustomers = 0L;
            }
            headerHolder.totalPjpText.setText(String.valueOf(totalCustomers));
            // Target, achievement, time use
            headerHolder.targetText.setText(record.first);
            headerHolder.actualMtdText.setText(record.second);
            headerHolder.achText.setText(record.third);
            // rank is applied as a text color, so it must hold a packed ARGB color int rather than
            // a resource id.
            headerHolder.achText.setTextColor(record.rank);
            headerHolder.timeUseText.setText(record.fourth);
            // Show time use label or days remaining label
            try {
                // 0 shows the time-use label and 1 the days-remaining label; any other value
                // leaves the label's existing text unchanged.
                if (AppConfig.showDaysRemaining == 0) {
                    String label = context.getResources().getString(R.string.LblText_TimeUse);
                    headerHolder.timeUseLabelText.setText(label);
                } else if (AppConfig.showDaysRemaining == 1) {
                    String label = context.getResources().getString(R.string.LblText_DaysRemaining);
                    headerHolder.timeUseLabelText.setText(label);
                }
                // Profile image click
                headerHolder.profileImage.setOnClickListener(new NoOpClickListener());
            } catch (Exception ex) {
                AppLogger.logException("onBindViewHolder", ex, "RouteHomeFragment", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder", ex, "RouteHomeFragment", true);
        }
    }

    @Override
    public int getItemCount() {
        // items must not be null; each record yields one header row.
        return items.size();
    }

    public final class RouteHomeHeaderViewHolder extends RecyclerView.ViewHolder {
        public final TextView salesmanNameText;
        public final TextView todayBeatText;
        public final TextView todayDateText;
        public final ImageView profileImage;
        public final TextView targetText;
        public final TextView actualMtdText;
        public final TextView achText;
        public final TextView routeText;
        public final TextView totalPjpText;
        public final TextView timeUseText;
        public final TextView timeUseLabelText;

        /**
         * All lookups run once per holder, so binding only sets text and color.
         */
        public RouteHomeHeaderViewHolder(View itemView) {
            super(itemView);
            salesmanNameText = (TextView) itemView.findViewById(R.id.tvSalesmanName);
            todayBeatText = (TextView) itemView.findViewById(R.id.tvTodayBeat);
            todayDateText = (TextView) itemView.findViewById(R.id.tvTodayDate);
            ImageView imageView = itemView.findViewById(R.id.imgClick);
            LinearLayout linearLayout = itemView.findViewById(R.id.llProfile);
            profileImage = imageView;
            targetText = (TextView) itemView.findViewById(R.id.tvTarget);
            actualMtdText = (TextView) itemView.findViewById(R.id.tvActualMtd);
            achText = (TextView) itemView.findViewById(R.id.tvAch);
            routeText = (TextView) itemView.findViewById(R.id.tvRoute);
            totalPjpText = (TextView) itemView.findViewById(R.id.tvTotalPJP);
            timeUseText = (TextView) itemView.findViewById(R.id.tvTimeUse);
            timeUseLabelText = (TextView) itemView.findViewById(R.id.tvTimeUseLabel);
        }
    }
}
