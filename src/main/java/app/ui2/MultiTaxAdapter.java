/*
 * Shows one row per cursor record with its item count and a tax percentage label, and hands clicks
 * to the listener. bindItem reads the cursor as given, so it must already sit on the record for
 * adapterPosition. Each click listener keeps that cursor and position.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.ui.listeners.MultiTaxItemClickListener;
import app.callbacks.CursorItemCallback;
import app.logging.AppLogger;
import app.view.ViewInflater;

public final class MultiTaxAdapter extends CursorRecyclerAdapter {
    public final Context context;
    public final CursorItemCallback listener;

    public MultiTaxAdapter(Context context, Cursor cursor, MultiTaxItemClickListener clickListener) {
        super(context, cursor);
        this.context = context;
        listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.multi_tax_row, parent, false);
        return new MultiTaxViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor row, int adapterPosition) {
        MultiTaxViewHolder multiTaxViewHolder = (MultiTaxViewHolder) holder;
        try {
            // getColumnIndex gives -1 for a missing column, which makes the read throw; the catch
            // logs it and the row keeps its previous text.
            multiTaxViewHolder.countText.setText(String.valueOf(row.getInt(row.getColumnIndex("ItemCount"))));
            // TaxPercentage is read as an int; for 5 the label reads as the localized tax label
            // followed by @ 5% with a trailing space.
            multiTaxViewHolder.percentageText.setText(context.getResources().getString(R.string.LblText_Tax) + " @ " + row.getInt(row.getColumnIndex("TaxPercentage")) + "% ");

            multiTaxViewHolder.itemView.setOnClickListener(new InvoiceRowClickListener(listener, row, adapterPosition));
        } catch (Exception e) {
            AppLogger.logException("OnBindViewHolder", e, "MultiTaxHandlingAdapter", true);
        }
    }

    public final class MultiTaxViewHolder extends RecyclerView.ViewHolder {
        public final TextView countText;
        public final TextView percentageText;

        public MultiTaxViewHolder(View view) {
            super(view);
            countText = view.findViewById(R.id.tvCartCount);
            percentageText = view.findViewById(R.id.tvPercentage);
        }
    }
}
