/*
 * Renders each cursor row's Description column as one row of a RecyclerView list. The row at
 * selectedPosition gets a selected background and a density-scaled outline in the highlight
 * colour. Counts and ids come from the base CursorRecyclerAdapter. bindItem fills a
 * SelectionViewHolder for each position and attaches a CursorRowClickListener built from the
 * stored listener, the cursor and that position. selectedPosition is read only at bind time, so
 * after changing it the caller must have the affected rows rebound for the highlight to move.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listeners.CursorItemClickListener;
import app.logging.AppLogger;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class AssetFailureReasonAdapter extends CursorRecyclerAdapter<AssetFailureReasonAdapter.SelectionViewHolder> {
    public final CursorItemClickListener CursorItemClickListener;
    /**
     * Starts at 0 by Java default, so the first row is drawn selected until the caller sets
     * another position.
     */
    public int selectedPosition;
    public final Context context;

    public final class SelectionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout row;
        public TextView tvSpSelection;

        public SelectionViewHolder(View view) {
            super(view);
            // A failure here is logged and leaves the fields after the failing lookup null.
            try {
                this.row = (LinearLayout) view.findViewById(R.id.linSelectionRow);
                this.tvSpSelection = (TextView) view.findViewById(R.id.TxtSettingsSpinner);
                this.tvSpSelection.setTextSize(15.0f);
            } catch (Exception e) {
                AppLogger.logException("ViewHolder", e, "AssetFailureReason", true);
            }
        }
    }

    public AssetFailureReasonAdapter(Context context, Cursor cursor, CursorItemClickListener CursorItemClickListener) {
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
        // One layout serves every row, so there is a single view type, 0.
        return 0;
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SelectionViewHolder(ViewInflater.inflate(viewGroup, R.layout.asset_reason_custom_spinner_items, viewGroup, false));
    }

    @Override // app.ui2.CursorRecyclerAdapter
    public void bindItem(SelectionViewHolder selectionViewHolder, Cursor cursor, int i) {
        try {
            selectionViewHolder.tvSpSelection.setText(cursor.getString(cursor.getColumnIndex("Description")));
            selectionViewHolder.itemView.setOnClickListener(new CursorRowClickListener(this.CursorItemClickListener, cursor, i));
            // Both branches set a background because holders are recycled; without the unselected
            // case a reused row would keep an earlier highlight.
            selectionViewHolder.row.setBackgroundResource(i == this.selectedPosition ? R.drawable.selected_layout_bg : R.drawable.border_top_bottom);
            if (i == this.selectedPosition) {
                // Outline the selected row with the highlight colour
                float f = Resources.getSystem().getDisplayMetrics().density;
                // Needs the selected background to resolve to a GradientDrawable. The stroke is 3
                // dp converted to pixels: density 2.0 gives (int) 6.0, so 6 px.
                Drawable current = selectionViewHolder.row.getBackground().getCurrent();
                ((GradientDrawable) current).setStroke((int) (3.0f * f), BaseNavigationActivity.appResources.getColor(R.color.HighlightBgColor, null));
            }
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, this.context.getClass().getSimpleName(), true);
        }
    }
}
