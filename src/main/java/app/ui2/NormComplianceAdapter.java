/*
 * Binds a list of NormComplianceRow values to a RecyclerView, one row each. A row shows customer
 * name, class, code and beat, a compliance status and an unbilled SKU count.
 * NormComplianceViewHolder looks up the views once, and each bind fills them. A failure while
 * binding one row is logged under the NormComplianceReport tag instead of being thrown.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;
import app.view.ViewInflater;

import java.util.ArrayList;

/**
 * Adapter for displaying norm compliance report data in RecyclerView.
 * Directly binds NormComplianceRow data to views.
 */
public final class NormComplianceAdapter extends RecyclerView.Adapter {

    /**
     * Stored as given, so the caller's later changes to the list are what the next bind reads.
     */
    public final ArrayList<NormComplianceRow> rows;

    public NormComplianceAdapter(ArrayList<NormComplianceRow> rows) {
        this.rows = rows;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.norm_compliance_row, parent, false);
        return new NormComplianceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        NormComplianceViewHolder holder = (NormComplianceViewHolder) viewHolder;
        try {
            // The status column shows achievementFlag as its plain integer, so 1 becomes "1". It
            // is turned into a String first because an int passed to setText would be read as a
            // resource id.
            NormComplianceRow row = rows.get(position);

            // Set customer name
            holder.tvCustomerName.setText(row.customerName);

            // Set customer class
            holder.tvCustomerClass.setText(row.customerClass);

            // Set compliance status
            holder.tvStatus.setText(row.achievementFlag + "");

            // Set customer code
            holder.tvCustomerCode.setText(row.customerCode);

            // Set unbilled SKU (rounded to integer)
            long rounded = Math.round(row.unbilledSku);
            // Math.round rounds halves up: 2.5 shows 3, 2.4 shows 2 and -2.5 shows -2.
            holder.tvUnbilledSku.setText(rounded + "");

            // Set beat
            holder.tvBeat.setText(row.beatName);

        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "NormComplianceReport", true);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return rows != null ? rows.size() : 0;
    }

    // -------------------------------------------------------------------------
    // ViewHolder
    // -------------------------------------------------------------------------
    public final class NormComplianceViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvCustomerName;
        public final TextView tvCustomerClass;
        public final TextView tvStatus;
        public final TextView tvCustomerCode;
        public final TextView tvUnbilledSku;
        public final TextView tvBeat;

        /**
         * Each lookup runs once per holder. An id missing from norm_compliance_row leaves its
         * field null, and the bind's setText call then throws into the catch.
         */
        public NormComplianceViewHolder(View itemView) {
            super(itemView);
            tvCustomerName = itemView.findViewById(R.id.tvCustName);
            tvCustomerClass = itemView.findViewById(R.id.tvCustClass);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            tvCustomerCode = itemView.findViewById(R.id.tvCustomerCode);
            tvUnbilledSku = itemView.findViewById(R.id.tvUnbilledSKU);
            tvBeat = itemView.findViewById(R.id.tvBeat);
        }
    }
}
