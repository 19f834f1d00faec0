/*
 * Renders each cursor row's Description column as a plain text row with its icon hidden. Each row
 * gets a DamageRowClickListener built from the stored listener, the cursor and the position.
 * Counts and ids come from the base CursorRecyclerAdapter, and every row uses view type 0. Unlike
 * AssetFailureReasonAdapter, it keeps no selected row and adds no highlight.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CursorItemClickListener;
import app.logging.AppLogger;
import app.ui.listeners.NoSalesReasonItemClickListener;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;

public final class SpinnerAdapter extends CursorRecyclerAdapter<SpinnerAdapter.SpinnerViewHolder> {
    public final CursorItemClickListener CursorItemClickListener;
    public final Context context;

    public final class SpinnerViewHolder extends RecyclerView.ViewHolder {
        public final TextView tvSpSelection;

        public SpinnerViewHolder(View view) {
            super(view);
            // There is no try here, so a layout without these ids makes onCreateViewHolder throw.
            this.tvSpSelection = (TextView) view.findViewById(R.id.TxtSettingsSpinner);
            // GONE, so the icon takes no space in the row.
            view.findViewById(R.id.IvSettingsSpinner).setVisibility(View.GONE);
            this.tvSpSelection.setTextSize(15.0f);
        }
    }

    /**
     * The constructor accepts only a NoSalesReasonItemClickListener but stores it in a
     * CursorItemClickListener field, which compiles only because the former is a subtype of the
     * latter.
     */
    public SpinnerAdapter(Context context, Cursor cursor, NoSalesReasonItemClickListener CursorItemClickListener) {
        super(context, cursor);
        this.context = context;
        this.CursorItemClickListener = CursorItemClickListener;
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public final long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public final int getItemViewType(int i) {
        return 0;
    }

    @Override
    public SpinnerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SpinnerViewHolder(ViewInflater.inflate(viewGroup, R.layout.custom_spinner_items, viewGroup, false));
    }

    @Override // app.ui2.CursorRecyclerAdapter
    public void bindItem(SpinnerViewHolder spinnerViewHolder, Cursor cursor, int i) {
        try {
            spinnerViewHolder.tvSpSelection.setText(cursor.getString(cursor.getColumnIndex("Description")));
            spinnerViewHolder.itemView.setOnClickListener(new DamageRowClickListener(this.CursorItemClickListener, cursor, i));
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, this.context.getClass().getSimpleName(), true);
        }
    }
}
