/*
 * Handles a tap on a collections row's check icon. Depending on RouteSettings flags and
 * CollectionsActivity state, it forces the row unchecked with a toast, asks the adapter for its
 * reset dialog when payments exist, or toggles the row through adapter.setChecked. The icon is
 * then redrawn from record.checked, not from the adapter's items entry.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.model2.AgingRecord;
import app.sales.RouteSettings;

import com.evdenor.xnappsalesng.activities.CollectionsActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

public final class CollectionCheckClickListener implements View.OnClickListener {

    public final CollectionsAdapter adapter;

    public final int position;

    public final AgingRecord record;

    public final CollectionsAdapter.RowViewHolder holder;

    public CollectionCheckClickListener(CollectionsAdapter collectionsAdapter, int i, AgingRecord agingRecord, CollectionsAdapter.RowViewHolder rowViewHolder) {
        this.adapter = collectionsAdapter;
        this.position = i;
        this.record = agingRecord;
        this.holder = rowViewHolder;
    }

    @Override
    public final void onClick(View view) {
        // In on-account mode or when param201 is set, the row can only be unchecked.
        if ((RouteSettings.param270 != 0 || RouteSettings.param201 != 0)
                && (CollectionsActivity.onAccount || RouteSettings.param201 != 0)) {
            // Both flag paths uncheck the row, but a toast explains why only when onAccount is set
            // or param201 equals 1. Other nonzero param201 values, for example 2, uncheck
            // silently.
            this.adapter.setChecked(this.position, false);
            Context context = this.adapter.context;
            if (CollectionsActivity.onAccount) {
                Toast.makeText(context, context.getResources().getString(R.string.Msg_OnAccount), Toast.LENGTH_SHORT).show();
            } else if (RouteSettings.param201 == 1) {
                Toast.makeText(context, context.getResources().getString(R.string.Msg_FIFO), Toast.LENGTH_SHORT).show();
            }
        } else if (this.adapter.items.get(this.position).checked) {
            // An already checked row with at least one entry in CollectionsActivity.payments gets
            // the adapter's reset dialog and is left as is here. With no payments it is unchecked
            // directly. Any exception is logged, not rethrown.
            try {
                if (CollectionsActivity.payments.size() > 0) {
                    this.adapter.showResetDialog();
                } else {
                    this.adapter.setChecked(this.position, false);
                }
            } catch (Exception e) {
                AppLogger.logException("setOnCheckboxClick", e, "CollectionAdapter", true);
            }
        } else {
            // An unchecked row with neither restriction becomes checked.
            this.adapter.setChecked(this.position, true);
        }
        // Runs after every branch, the dialog one included, so the icon shows record.checked as it
        // stands right after this click.
        if (this.record.checked) {
            this.holder.checkIcon.setImageResource(R.drawable.ic_invoice_tick);
        } else {
            this.holder.checkIcon.setImageResource(R.drawable.ic_invoice);
        }
    }
}
