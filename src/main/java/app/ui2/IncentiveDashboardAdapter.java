/*
 * Displays incentive programs in a RecyclerView, one row per program. onCreateViewHolder inflates
 * the row layout, and IncentiveViewHolder looks up the row's views once. onBindViewHolder then
 * fills those views from the program at the bound position. The saved app language decides which
 * pair of name fields is shown.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.model2.IncentiveProgram;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class IncentiveDashboardAdapter
        extends RecyclerView.Adapter {

    public final ArrayList<IncentiveProgram> items;
    public final Context context;

    /**
     * The raw list is stored as given. A non-IncentiveProgram element fails the cast on bind, and that
     * failure is caught and logged.
     */
    public IncentiveDashboardAdapter(FragmentActivity context, ArrayList items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int resource = R.layout.row_incentive_dashboard;
        View row = ViewInflater.inflate(parent, resource,
                parent, false);

        return new IncentiveViewHolder(row);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IncentiveViewHolder viewHolder = (IncentiveViewHolder) holder;

        try {
            IncentiveProgram program = items.get(position);

            // The subtitle and colorHex pair is used when the saved language is set, non-empty and
            // not the English label from string resources. A null or empty language, or English in
            // any letter case, falls through to title and iconName.
            if(AppPreferences.language != null && AppPreferences.language.length() != 0
                    && !AppPreferences.language.equalsIgnoreCase(context.getResources().getString(R.string.LblText_English))) {
                // The second field is appended after " | " only when it is non-empty. For example,
                // subtitle "Q1" with colorHex "North" gives "Q1 | North", while an empty colorHex
                // gives just "Q1".
                viewHolder.programName.setText((program.colorHex != null && program.colorHex.length() > 0 ? program.subtitle + " " + "|" + " " + program.colorHex
                        : program.subtitle));
            } else {
                viewHolder.programName.setText((program.iconName != null && program.iconName.length() > 0 ? program.title + " " + "|" + " " + program.iconName
                        : program.title));
            }

            viewHolder.detailsLayout.setVisibility(View.VISIBLE);
            // Achievement percent is bottom divided by right, scaled by 100. For example, achieved
            // 45 against a target of 60 gives 75 before formatting.
            viewHolder.achPercent.setText(CommonUtils.formatDouble(program.bottom / program.right * 100.0F) + "%");
            viewHolder.incentiveType.setText(program.url);
            viewHolder.targetValue.setText(CommonUtils.formatDouble(program.right));
            viewHolder.achievedValue.setText(CommonUtils.formatDouble(program.bottom));
            viewHolder.payrollValue.setText(CommonUtils.formatDouble(program.left));
            viewHolder.maxPayrollValue.setText(CommonUtils.formatDouble(program.top));

        } catch (Exception e) {
            // Any failure, including a failed cast or an out-of-range position, is logged here.
            // The row keeps whatever text was set before the failure, so a recycled row can show a
            // mix of old and new values.
            AppLogger.logException("onBindViewHolder", e, e.getClass().getSimpleName(), true);
        }
    }

    /**
     * Holds one row's views, found once when the row is inflated so that binding does no lookups.
     */
    public final class IncentiveViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout detailsLayout;
        public final TextView programName;
        public final TextView achPercent;
        public final TextView incentiveType;
        public final TextView targetValue;
        public final TextView achievedValue;
        public final TextView payrollValue;
        public final TextView maxPayrollValue;

        public IncentiveViewHolder(View itemView) {
            super(itemView);
            // Logs a trace entry each time a row holder is created, not on each bind.
            AppLogger.trace("ViewHolder", "IncentiveDashboardAdapter", 2, "TRACE", false);
            detailsLayout = itemView.findViewById(R.id.llDetails);
            programName = itemView.findViewById(R.id.tvProgramName);
            achPercent = itemView.findViewById(R.id.tvAchPer);
            incentiveType = itemView.findViewById(R.id.tvIncentiveType);
            targetValue = itemView.findViewById(R.id.tvTarget);
            achievedValue = itemView.findViewById(R.id.tvAch);
            payrollValue = itemView.findViewById(R.id.tvPayroll);
            maxPayrollValue = itemView.findViewById(R.id.tvMaxPayroll);
        }
    }
}
