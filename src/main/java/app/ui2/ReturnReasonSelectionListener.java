package app.ui2;

import android.view.View;
import android.widget.AdapterView;

import app.model2.ReasonEntry;

public final class ReturnReasonSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ReturnDamageItemAdapter adapter;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;

    public ReturnReasonSelectionListener(ReturnDamageItemAdapter adapter, ReturnDamageItemAdapter.ReturnDamageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner position 0 is a placeholder, so position N maps to the row's reasons[N-1]; for
        // example, position 1 picks the first reason. The placeholder and any out-of-range
        // position save nothing.
        if (position > 0 && position <= holder.reasons.size()) {
            ReasonEntry selectedReason = holder.reasons.get(position - 1);
            holder.reasonCode = selectedReason.code;
            holder.reasonDesc = selectedReason.description;
            // Every real selection is written to the database immediately.
            adapter.addDataToDb(holder);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
