/*
 * A long press on an unselected JSON item turns on multi-select in the owning QpsEnrollmentAdapter
 * and shows a toast. A long press on a selected item does nothing.
 */
package app.ui2;

import android.view.View;
import android.widget.Toast;

import app.logging.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonItemLongClickListener implements View.OnLongClickListener {

    public final QpsEnrollmentAdapter owner;
    public final JSONObject item;

    public JsonItemLongClickListener(QpsEnrollmentAdapter owner, JSONObject object) {
        this.owner = owner;
        this.item = object;
    }

    @Override
    public boolean onLongClick(View view) {
        try {
            if (!item.getBoolean("isSelected")) {
                owner.selectionEnabled = true;
                Toast.makeText(owner.context, "Multiple item click enable", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // Reached when "isSelected" is missing or not a boolean; the press is then only
            // logged.
            AppLogger.logException("onClick ", e, JsonItemLongClickListener.class.getSimpleName(), true);
        }
        // The long press is not consumed, so the view may still deliver its normal click on
        // release.
        return false;
    }
}
