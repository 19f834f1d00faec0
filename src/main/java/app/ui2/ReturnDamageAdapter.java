/*
 * Lists short descriptions from a cursor, one row per record, and passes a clicked row's position
 * and cursor to the listener. Rows are built from one layout, and every row gets the same bordered
 * background. Bind errors are logged without stopping the list.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.ui.listeners.ReturnItemClickListener;
import app.view.ViewInflater;
import app.listeners.CursorItemClickListener;

public final class ReturnDamageAdapter extends CursorRecyclerAdapter {
    public String selectedDescription;
    public final CursorItemClickListener listener;

    public ReturnDamageAdapter(Context context, Cursor cursor, ReturnItemClickListener clickListener) {
        super(context, cursor);
        listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.returnshort_description_adpter_row, parent, false);
        return new ShortDescriptionViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor row, int adapterPosition) {
        ShortDescriptionViewHolder returnDamageViewHolder = (ShortDescriptionViewHolder) holder;
        try {
            // getColumnIndex returns -1 when ShortDescription is absent, so the read throws and
            // the catch logs it, leaving the previous text.
            String shortDescription = row.getString((row.getColumnIndex("ShortDescription")));
            returnDamageViewHolder.descriptionText.setText(shortDescription);
            // Set on every bind rather than once, so a recycled row always ends up with the
            // bordered background.
            returnDamageViewHolder.rowLayout.setBackgroundResource(R.drawable.border_top_bottom);

            // Replaces the previous listener, so a recycled row reports its current position and
            // the cursor given to this bind.
            returnDamageViewHolder.itemView.setOnClickListener(new ReturnDamageRowClickListener(listener, row, adapterPosition));
        } catch (Exception e) {
            AppLogger.logException("ReturnDamageAdapter:onBindViewHolder", e, "ReturnDamageAdapter", true);
        }
    }

    public final class ShortDescriptionViewHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout rowLayout;
        public final TextView descriptionText;

        public ShortDescriptionViewHolder(View view) {
            super(view);
            rowLayout = view.findViewById(R.id.relDescSelectionRow);
            descriptionText = view.findViewById(R.id.tvShortDescription);
        }
    }

}
