/*
 * Shows route KPI rows from a cursor in a RecyclerView, one name and one value per row. The base
 * CursorRecyclerAdapter hands bindItem the cursor for each row. The name column is picked from the
 * app's language preference.
 */
package app.ui2;

import android.view.ViewGroup;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.util.AppPreferences;

import com.evdenor.xnappsalesng.khz.R;

public final class RouteKpiAdapter extends CursorRecyclerAdapter {

    public final Context context;
    /**
     * Holds the most recently inflated row view; each onCreateViewHolder call overwrites it.
     */
    public View currentView;

    public RouteKpiAdapter(FragmentActivity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public final long getItemId(int pos) {
        return super.getItemId(pos);
    }

    @Override
    public final int getItemViewType(int pos) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the
        // position it was created for.
        return pos;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // Inflates without attaching, because RecyclerView adds the row view to the parent
            // itself.
            this.currentView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.route_kpi_item, parent, false);
        } catch (Exception e) {
            AppLogger.logException("onCreateViewHolder", e, "RouteKpiAdapter", true);
        }
        return new KpiViewHolder(this.currentView);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Cursor cursor, int pos) {
        KpiViewHolder h = (KpiViewHolder) viewHolder;
        TextView kpiNameView = h.kpiNameView;
        try {
            String lang = AppPreferences.language;
            // A non-null, non-empty language that differs from the localized English label
            // (ignoring case) reads KPINameA. A null or empty language, or one equal to that
            // label, reads KPIName.
            String col = (lang != null && !lang.isEmpty()
                    && !AppPreferences.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English)))
                    ? "KPINameA" : "KPIName";
            // getColumnIndexOrThrow throws when the column is missing; the catch logs this, and
            // the row keeps whatever text it showed before.
            kpiNameView.setText(cursor.getString(cursor.getColumnIndexOrThrow(col)));
            h.kpiValueView.setText(cursor.getString(cursor.getColumnIndexOrThrow("KPIValue")));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "RouteKpiAdapter", true);
        }
    }

    /**
     * Looks up both text views once per inflated row, so bindItem only sets their text.
     */
    public final class KpiViewHolder extends RecyclerView.ViewHolder {
        public final TextView kpiNameView;
        public final TextView kpiValueView;

        public KpiViewHolder(View v) {
            super(v);
            this.kpiNameView = v.findViewById(R.id.kpiName);
            this.kpiValueView = v.findViewById(R.id.kpiValue);
        }
    }
}
