/*
 * Shows QPS enrollment entries from a JSONArray in a RecyclerView and tracks selection by writing
 * an isSelected flag into each JSONObject. onCreateViewHolder inflates item_qps_entrollment and
 * records the parent's context, which onBindViewHolder later uses for strings and colours. Binding
 * recomputes isSelected from agreementAccepted and attaches long-click and click listeners that
 * receive the same JSONObject. getSelectedEnrollmentList gathers the objects whose flag is true.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QpsEnrollmentAdapter extends RecyclerView.Adapter {

    /**
     * Holds the most recently inflated row; onCreateViewHolder builds its holder on it.
     */
    public View rowView;

    /**
     * Null until the first onCreateViewHolder call, and onBindViewHolder depends on it being set.
     */
    public Context context;

    public boolean selectionEnabled = false;

    public final JSONArray enrollments;

    @Override
    public final int getItemCount() {
        JSONArray jSONArray = this.enrollments;
        // A null or empty array counts as zero rows, so the list shows nothing instead of
        // throwing.
        if (jSONArray == null || jSONArray.length() <= 0) {
            return 0;
        }
        return jSONArray.length();
    }

    public QpsEnrollmentAdapter(JSONArray jSONArray) {
        this.enrollments = jSONArray;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        QPSEnrollmentViewHolder enrollmentHolder = (QPSEnrollmentViewHolder) holder;
        try {
            // getJSONObject and the getters throw JSONException for a non-object entry or a
            // missing key. That is caught below, leaving the row partly bound.
            JSONObject enrollment = this.enrollments.getJSONObject(i);
            View itemView = enrollmentHolder.itemView;
            TextView statusText = enrollmentHolder.statusText;
            enrollmentHolder.idText.setText(enrollment.getString("promotionCode"));
            enrollmentHolder.detailsText.setText(enrollment.getString("promotionDescription"));
            enrollmentHolder.endDateText.setText(CommonUtils.getFormattedDate(enrollment.getString("endDate"), new SimpleDateFormat("dd/MM/yyyy", new Locale("en")), true));
            statusText.setText(this.context.getResources().getText(enrollment.getInt("agreementAccepted") == 1 ? R.string.QPSEntrollmentStatusAccepted : R.string.QPSEntrollmentStatusNotAccepted));
            // isSelected is overwritten from agreementAccepted on every bind, so 1 gives true and
            // 0 gives false, replacing any flag stored in the object before.
            enrollment.put("isSelected", enrollment.getInt("agreementAccepted") == 1);
            // Selected rows get a green status background and white text; others lose the tint and
            // use black text.
            if (enrollment.getBoolean("isSelected")) {
                statusText.setBackgroundTintList(this.context.getResources().getColorStateList(R.color.green));
            } else {
                statusText.setBackgroundTintList(null);
            }
            Resources resources = this.context.getResources();
            int colorRes;
            if (enrollment.getBoolean("isSelected")) {
                colorRes = R.color.white;
            } else {
                colorRes = R.color.black;
            }
            statusText.setTextColor(resources.getColor(colorRes));
            // Both listeners get the JSONObject held in enrollments itself, so anything they write
            // to it is seen by getSelectedEnrollmentList.
            itemView.setOnLongClickListener(new JsonItemLongClickListener(this, enrollment));
            itemView.setOnClickListener(new SelectableItemClickListener(this, enrollment, enrollmentHolder));
        } catch (JSONException e) {
            AppLogger.logException("onBindViewHolder ", e, QpsEnrollmentAdapter.class.getSimpleName(), true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        try {
            this.context = viewGroup.getContext();
            this.rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_qps_entrollment, viewGroup, false);
        } catch (Exception e) {
            AppLogger.logException("onCreateViewHolder", e, "QPSEnrollmentAdapter", true);
        }
        return new QPSEnrollmentViewHolder(this.rowView);
    }

    /**
     * Unlike getItemCount, this needs a non-null enrollments. An entry without isSelected, such as
     * one never bound, throws inside the loop, is logged and is left out.
     */
    public final JSONArray getSelectedEnrollmentList() {
        JSONArray jSONArray = new JSONArray();
        for (int i = 0; i < this.enrollments.length(); i++) {
            try {
                if (this.enrollments.getJSONObject(i).getBoolean("isSelected")) {
                    jSONArray.put(this.enrollments.getJSONObject(i));
                }
            } catch (JSONException e) {
                AppLogger.logException("getSelectedEnrollmentList ", e, QpsEnrollmentAdapter.class.getSimpleName(), true);
            }
        }
        return jSONArray;
    }

    /**
     * Looks up the four text views once per row so binding only sets their values.
     */
    public static final class QPSEnrollmentViewHolder extends RecyclerView.ViewHolder {

        public final TextView idText;

        public final TextView statusText;

        public final TextView endDateText;

        public final TextView detailsText;

        public QPSEnrollmentViewHolder(View view) {
            super(view);
            this.idText = (TextView) view.findViewById(R.id.tvQPSEnrollmentId);
            this.statusText = (TextView) view.findViewById(R.id.tvStatus);
            this.endDateText = (TextView) view.findViewById(R.id.tvEndDate);
            this.detailsText = (TextView) view.findViewById(R.id.tvDetails);
        }
    }
}
