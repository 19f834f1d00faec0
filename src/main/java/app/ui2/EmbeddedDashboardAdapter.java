/*
 * Lists dashboards held in a JSONArray, one row per JSON object, each showing a display name and
 * the last-published date. onBindViewHolder derives the name and reformats the date. It then
 * attaches a DashboardClickListener built from this adapter, the position and the resolved name.
 * DashboardActionListener is the callback type whose onItemClick takes a position and a dashboard
 * name. A malformed entry is logged and leaves that row unbound.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;
import app.view.ViewInflater;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EmbeddedDashboardAdapter extends RecyclerView.Adapter {
    public final JSONArray dashboards;
    public final DashboardActionListener listener;

    public EmbeddedDashboardAdapter(JSONArray dashboards, DashboardActionListener listener) {
        this.dashboards = dashboards;
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_embedded_dashboard, parent, false);
        return new EmbeddedDashboardAdapter.EmbeddedDashboardViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EmbeddedDashboardAdapter.EmbeddedDashboardViewHolder viewHolder = (EmbeddedDashboardAdapter.EmbeddedDashboardViewHolder)holder;

        try {
            JSONObject jsobj = this.dashboards.getJSONObject(position);
            // Held in an array so the click listener receives the resolved name
            String[] dashboardName = new String[1];
            // Everything from the first -W onward is dropped, so Sales-W12 shows as Sales; a name
            // that starts with -W yields an empty string.
            if (jsobj.getString("name").contains("-W")) {
                dashboardName[0] = jsobj.getString("name").split("-W")[0];
            } else {
                dashboardName[0] = jsobj.getString("name");
            }

            viewHolder.nameText.setText(dashboardName[0]);
            // lastPublished must match yyyy-MM-dd HH:mm and is shown as dd/MM/yyyy. getString
            // throws if the key is absent, which skips the click listener for this row.
            viewHolder.dateText.setText(CommonUtils.convertDateFormat(jsobj.getString("lastPublished").toString(), "yyyy-MM-dd HH:mm", "dd/MM/yyyy"));
            viewHolder.itemView.setOnClickListener(new DashboardClickListener(this, position, dashboardName));
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder ", e, EmbeddedDashboardAdapter.class.getSimpleName(), true);
        }

    }

    @Override
    public final int getItemCount() {
        JSONArray dashboards = this.dashboards;
        // A null array counts as zero rows instead of throwing.
        return dashboards != null && dashboards.length() > 0 ? this.dashboards.length() : 0;
    }

    public interface DashboardActionListener {
        void onItemClick(int position, String dashboardName);
    }


    public final class EmbeddedDashboardViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView dateText;

        public EmbeddedDashboardViewHolder(View itemView) {
            super(itemView);

            this.nameText = (TextView)itemView.findViewById(R.id.tvDashBoardName);
            this.dateText = (TextView)itemView.findViewById(R.id.tvLastPublishedDate);
        }
    }
}
