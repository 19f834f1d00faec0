/*
 * Lists ship-to codes and addresses from a Cursor. The row at selectedPosition is highlighted with
 * a themed stroke, and every other row gets the default border. Click handling is optional: rows
 * get a CursorPositionClickListener only when a CursorItemClickListener was supplied.
 */
package app.ui2;

import android.view.ViewGroup;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.view.ViewInflater;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;
import com.evdenor.xnappsalesng.khz.R;
import app.listeners.CursorItemClickListener;

public final class ShipToAddressAdapter extends CursorRecyclerAdapter {

    public final CursorItemClickListener clickListener;
    /**
     * Starts at 0, so the first row is highlighted until this is changed. bindItem is its only
     * reader here, so rows must be rebound for a new value to show.
     */
    public int selectedPosition;

    public ShipToAddressAdapter(Context context, Cursor cursor, CursorItemClickListener clickListener) {
        super(context, cursor);
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.row_customer_shipto_address, parent, false);
        return new ShipToViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        ShipToViewHolder viewHolder = (ShipToViewHolder) holder;
        String shipToCode = cursor.getString(cursor.getColumnIndex("ShipToCode"));
        String shipToAddress = cursor.getString(cursor.getColumnIndex("ShipToAddress"));
        // Both branches set a background because holders are recycled; without the reset, a reused
        // row would keep the highlight of the row it showed before.
        if (position == selectedPosition) {
            viewHolder.rowLayout.setBackgroundResource(R.drawable.selected_layout_bg);
            // Get the density of the device screen
            float density = Resources.getSystem().getDisplayMetrics().density;
            int strokeWidth = (int) (3 * density); // Stroke width in pixels
            // getCurrent resolves a state-list background to its current drawable. The cast needs
            // that drawable to be a GradientDrawable, or it throws ClassCastException.
            GradientDrawable drawable = (GradientDrawable) viewHolder.rowLayout.getBackground().getCurrent();
            drawable.setStroke(strokeWidth, BaseNavigationActivity.themedResources.getColor(R.color.HighlightBgColor, null));
        } else {
            // Else set the background to the default
            viewHolder.rowLayout.setBackgroundResource(R.drawable.border_top_bottom);
        }
        viewHolder.codeText.setText(shipToCode);
        viewHolder.addressText.setText(shipToAddress);

        if (clickListener != null) {
            // Create the click listener with required dependencies
            View.OnClickListener listener = new CursorPositionClickListener(clickListener, cursor, position);
            viewHolder.itemView.setOnClickListener(listener);  // Set the click listener
        }
    }

    public final class ShipToViewHolder extends RecyclerView.ViewHolder {

        public final TextView codeText;
        public final TextView addressText;
        public final LinearLayout rowLayout;

        public ShipToViewHolder(View view) {
            super(view);
            rowLayout = view.findViewById(R.id.linCustomeShipToAddressRow);
            codeText = view.findViewById(R.id.tvShipToCode);
            addressText = view.findViewById(R.id.tvShipToAddress);
        }
    }
}
