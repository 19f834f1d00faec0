/*
 * Toggles selection of a QPS enrollment entry on tap, only while the adapter's selectionEnabled is
 * true and only for entries whose agreementAccepted is 0. The isSelected flag is flipped in the
 * JSON object itself, and the row turns the primary color when selected and white otherwise. A
 * missing key throws before anything changes and is logged.
 */
package app.ui2;

import android.view.View;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class SelectableItemClickListener implements View.OnClickListener {
    public final JSONObject item;
    public final QpsEnrollmentAdapter adapter;
    public final QpsEnrollmentAdapter.QPSEnrollmentViewHolder holder;

    public SelectableItemClickListener(QpsEnrollmentAdapter adapter, JSONObject item, QpsEnrollmentAdapter.QPSEnrollmentViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        JSONObject entry = this.item;
        QpsEnrollmentAdapter ad = this.adapter;
        if (ad.selectionEnabled) {
            try {
                if (entry.getInt("agreementAccepted") == 0) {
                    // Reading isSelected before writing means a missing key throws here and leaves
                    // the entry unchanged.
                    entry.put("isSelected", !entry.getBoolean("isSelected"));
                    this.holder.itemView.setBackgroundColor(ad.context.getResources().getColor(entry.getBoolean("isSelected") ? R.color.colorPrimary : R.color.white));
                }
            } catch (JSONException e) {
                AppLogger.logException("onClick ", e, SelectableItemClickListener.class.getSimpleName(), true);
            }
        }
    }
}
