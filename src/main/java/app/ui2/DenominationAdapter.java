/*
 * Shows one RecyclerView row per denomination in the array it is given, in one of two modes fixed
 * when it is built. With a CashCollectionActivity context it binds an editable count field and
 * also stores the array in the static CashCollectionActivity.denominations. With any other context
 * it shows the count as read-only text. In both modes the count and amount for a row come from
 * static arrays on CollectionsActivity at the same position. Those arrays must be at least as long
 * as the denomination array, or binding that row throws and is logged.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.CashCollectionActivity;
import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.util.CommonUtils;
import app.view.ViewInflater;

public final class DenominationAdapter extends RecyclerView.Adapter {
    /**
     * Stays null when the constructor fails or is given null, and getItemCount then reports 0
     * rows.
     */
    public double[] arrayList = null;
    public CashCollectionActivity activity;

    public final class DenominationViewHolder extends RecyclerView.ViewHolder {
        public EditText etAmount;
        public final LinearLayout llEditable;
        public final LinearLayout llNonEditable;
        public final TextView tvAmount;
        public final TextView tvDenom;
        public TextView tvCount;

        public DenominationViewHolder(View v) {
            super(v);
            this.llEditable = (LinearLayout) v.findViewById(R.id.llEditable);
            this.llNonEditable = (LinearLayout) v.findViewById(R.id.llNonEditable);
            // The holder reads the outer adapter's mode to pick which ids to look up. In editable
            // mode tvCount stays null, and in read-only mode etAmount stays null, so
            // onBindViewHolder must touch each only in its own branch.
            if (DenominationAdapter.this.activity != null) {
                this.tvAmount = (TextView) v.findViewById(R.id.tvAmount);
                this.tvDenom = (TextView) v.findViewById(R.id.tvDenomination);
                this.etAmount = (EditText) v.findViewById(R.id.etAmount);
                return;
            }
            this.tvAmount = (TextView) v.findViewById(R.id.tvAmt);
            this.tvDenom = (TextView) v.findViewById(R.id.tvDenom);
            this.tvCount = (TextView) v.findViewById(R.id.tvCount);
        }
    }

    public DenominationAdapter(Context context, double[] list) {
        try {
            this.arrayList = list;
            if (context instanceof CashCollectionActivity) {
                this.activity = (CashCollectionActivity) context;
                // Publishes the same array reference, not a copy, so the adapter and the activity
                // see the same values.
                CashCollectionActivity.denominations = this.arrayList;
            }
        } catch (Exception e) {
            AppLogger.logException("DenominationAdapter", e, "DenominationAdapter", true);
        }
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DenominationViewHolder(ViewInflater.inflate(parent, R.layout.row_denomination, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DenominationViewHolder h = (DenominationViewHolder) holder;
        TextView tvAmt = h.tvAmount;
        EditText etAmt = h.etAmount;
        try {
            // Offset ids keep the amount and count views of each row distinct
            tvAmt.setId(position + 30000);
            if (this.activity != null) {
                // For position 2 the edit field gets id 102 and the amount text gets 30002. The
                // two ranges stay apart while there are fewer than 29900 rows.
                etAmt.setId(position + 100);
                // The listener is rebuilt on every bind so that it carries the position this
                // holder now shows.
                etAmt.setOnTouchListener(new DenominationAmountTouchListener(this, h, position));
                h.tvDenom.setText(CommonUtils.formatDouble(this.arrayList[position]));
                etAmt.setText(CommonUtils.formatDouble(CollectionsActivity.denominationCounts[position]));
                // Only one of the two layouts takes space.
                h.llNonEditable.setVisibility(View.GONE);
                h.llEditable.setVisibility(View.VISIBLE);
            } else {
                h.llEditable.setVisibility(View.GONE);
                h.llNonEditable.setVisibility(View.VISIBLE);
                h.tvDenom.setText(CommonUtils.formatDouble(this.arrayList[position]));
                h.tvCount.setText(CommonUtils.formatDouble(CollectionsActivity.denominationCounts[position]));
            }
            // Runs in both modes, after the branch, so the amount text is filled whichever layout
            // is visible.
            tvAmt.setText(CommonUtils.formatDouble(CollectionsActivity.denominationValues[position]));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "DenominationAdapter", true);
        }
    }

    @Override
    public final int getItemCount() {
        return this.arrayList == null ? 0 : this.arrayList.length;
    }
}
