/*
 * Binds a list of Report entries to customer cards for a map screen, one card per entry. Each card
 * shows the entry's countryCode as the name and countryName as a formatted time. A tap goes to
 * ClaimMapClickListener with this adapter and the row position. Binding errors are reported
 * through ErrorReporter instead of being thrown.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.errors.ErrorReporter;
import app.model2.Report;
import app.util.CommonUtils;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class MapCustomerAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final ClaimCustomerListener listener;
    /**
     * The list is kept as passed in, and the row count is its size at each call.
     */
    public final ArrayList<Report> items;

    public static interface ClaimCustomerListener {
    }

    public final class MapCustomerViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView timeText;
        public final ConstraintLayout cardLayout;

        public MapCustomerViewHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.tvCustomerName);
            timeText = v.findViewById(R.id.tvVisitTime);
            cardLayout = v.findViewById(R.id.CnstrainLayout);
        }
    }

    /**
     * The listener only marks the screen; clicks reach the screen through context.
     */
    public MapCustomerAdapter(Context context, ArrayList<Report> items, ClaimCustomerListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MapCustomerViewHolder rowHolder = (MapCustomerViewHolder) holder;

        // If any step fails, the exception goes to ErrorReporter with the context, and the card
        // may be left without its click listener or with the previous row's text.
        try {
            rowHolder.nameText.setText(items.get(position).countryCode);
            // When countryName is null the time text is cleared. Otherwise it is converted
            // from a 24-hour value, so a time of 14:05:00 shows as 02:05 PM.
            if (items.get(position).countryName != null)
                rowHolder.timeText.setText(CommonUtils.convertDateFormat(items.get(position).countryName, "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
            else
                rowHolder.timeText.setText("");

            // The listener gets the adapter itself, whose context and items fields are public,
            // together with the position.
            rowHolder.cardLayout.setOnClickListener(new ClaimMapClickListener(MapCustomerAdapter.this, position));

        } catch (Exception ex) {
            ErrorReporter.report(context, "onBindViewHolder", ex, true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is a single view type, so viewType is ignored.
        View v = ViewInflater.inflate(parent, R.layout.map_customer_view, parent, false);
        return new MapCustomerViewHolder(v);
    }
}
