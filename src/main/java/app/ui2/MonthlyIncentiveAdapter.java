/*
 * Shows one incentive program per RecyclerView row. onCreateViewHolder inflates
 * row_incentive_dashboard and caches its views in IncentiveViewHolder. onBindViewHolder fills
 * those views from the IncentiveProgram at the bound position: a name chosen by the current
 * language, the target, achievement, payroll and max payroll, and an achievement percentage. A
 * binding error is logged and leaves that row partly filled.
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
import app.view.ViewInflater;
import app.util.AppPreferences;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Binds IncentiveProgram rows. English uses title and iconName; other languages use subtitle and colorHex.
 * right is the target, bottom the achievement, left the payroll and top the max payroll.
 */
public final class MonthlyIncentiveAdapter extends RecyclerView.Adapter {
    public final Context context;
    /**
     * The list is untyped, so every element must be an IncentiveProgram. Any other element makes
     * binding that row fail into the catch.
     */
    public final ArrayList incentiveItems;

    public MonthlyIncentiveAdapter(FragmentActivity context, ArrayList itemList) {
        this.context = context;
        this.incentiveItems = itemList;
    }

    @Override
    public final int getItemCount() {
        return this.incentiveItems.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IncentiveViewHolder viewHolder = (IncentiveViewHolder) holder;
        String displayText;
        try {
            IncentiveProgram item = (IncentiveProgram) this.incentiveItems.get(position);
            String pgmLang = AppPreferences.language;
            // A null, empty or English setting uses title, with English matched ignoring case
            // against the LblText_English string. Any other language uses subtitle.
            if (pgmLang == null || pgmLang.length() == 0 || AppPreferences.language.equalsIgnoreCase(this.context.getResources().getString(R.string.LblText_English))) {
                // The " | " suffix is added only when non-empty. For example, title "Q3 Push" with
                // iconName "Tier A" shows "Q3 Push | Tier A", and with an empty iconName just "Q3
                // Push".
                if (item.iconName == null || item.iconName.length() <= 0) {
                    displayText = item.title;
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(item.title);
                    builder.append(" | ");
                    displayText = builder.append(item.iconName).toString();
                }
            } else if (item.colorHex == null || item.colorHex.length() <= 0) {
                displayText = item.subtitle;
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(item.subtitle);
                builder.append(" | ");
                displayText = builder.append(item.colorHex).toString();
            }
            viewHolder.programNameText.setText(displayText);
            viewHolder.detailsLayout.setVisibility(View.VISIBLE);
            // The percentage is achievement over target times 100. For example, bottom 45 and
            // right 60 give 75 before formatting, shown as that value followed by "%".
            viewHolder.achPercentText.setText(CommonUtils.formatDouble(item.bottom / item.right * 100.0F) + "%");
            // The url field is what fills the incentive type text.
            viewHolder.incentiveTypeText.setText(item.url);
            viewHolder.targetText.setText(CommonUtils.formatDouble(item.right));
            viewHolder.achText.setText(CommonUtils.formatDouble(item.bottom));
            viewHolder.payrollText.setText(CommonUtils.formatDouble(item.left));
            viewHolder.maxPayrollText.setText(CommonUtils.formatDouble(item.top));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, e.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentGroup, int viewType) {
        return new IncentiveViewHolder(ViewInflater.inflate(parentGroup, R.layout.row_incentive_dashboard, parentGroup, false));
    }

    public final class IncentiveViewHolder extends RecyclerView.ViewHolder {
        public final TextView achPercentText;
        public final TextView achText;
        public final TextView incentiveTypeText;
        public final TextView maxPayrollText;
        public final TextView payrollText;
        public final TextView programNameText;
        public final TextView targetText;
        public final LinearLayout detailsLayout;

        public IncentiveViewHolder(View itemView) {
            super(itemView);
            AppLogger.trace("ViewHolder", "IncentiveDashboardAdapter", 2, "TRACE", false);
            // Each id must exist in row_incentive_dashboard. A missing one leaves its field null,
            // and binding then fails into the catch.
            this.detailsLayout = (LinearLayout) itemView.findViewById(R.id.llDetails);
            this.programNameText = (TextView) itemView.findViewById(R.id.tvProgramName);
            this.achPercentText = (TextView) itemView.findViewById(R.id.tvAchPer);
            this.incentiveTypeText = (TextView) itemView.findViewById(R.id.tvIncentiveType);
            this.targetText = (TextView) itemView.findViewById(R.id.tvTarget);
            this.achText = (TextView) itemView.findViewById(R.id.tvAch);
            this.payrollText = (TextView) itemView.findViewById(R.id.tvPayroll);
            this.maxPayrollText = (TextView) itemView.findViewById(R.id.tvMaxPayroll);
        }
    }
}
