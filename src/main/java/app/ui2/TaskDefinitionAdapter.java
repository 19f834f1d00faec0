/*
 * Shows task definitions as a numbered ListView, with each row's description next to its 1-based
 * index. New rows are inflated once and carry a holder in their tag, so recycled rows reuse the
 * looked-up TextViews.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.model2.LabeledRecord;

import java.util.ArrayList;

public final class TaskDefinitionAdapter extends BaseAdapter {
    public final ArrayList<LabeledRecord> items;
    public final Context context;

    public TaskDefinitionAdapter(Context context, ArrayList<LabeledRecord> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null here and 0 from getItemId for every position, so callers that need the
        // record must read items themselves.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TaskDefinitionViewHolder viewHolder;
        // This read is outside the try block, so a position out of range throws out of getView.
        LabeledRecord node = items.get(position);
        Context safeContext = context;

        try {
            if (convertView == null) {
                viewHolder = new TaskDefinitionViewHolder();
                // Inflating with a null parent means the root layout parameters from the XML are
                // not applied.
                convertView = ((LayoutInflater) safeContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.task_definition_list_layout, null);
                viewHolder.descriptionView = convertView.findViewById(R.id.tvTaskDescription);
                viewHolder.countView = convertView.findViewById(R.id.tvCount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (TaskDefinitionViewHolder) convertView.getTag();
            }

            if (viewHolder != null) {
                viewHolder.descriptionView.setText(node.description);
                // The integer addition happens before the string join, so position 2 shows "3.".
                viewHolder.countView.setText(position + 1 + ".");
                viewHolder.countView.setVisibility(View.VISIBLE);
                viewHolder.descriptionView.setTextColor(safeContext.getResources().getColor(R.color.sbc_header_text));
            }
        } catch (Exception e) {
            AppLogger.logException("getView", e, TaskDefinitionAdapter.class.getSimpleName(), true);
        }

        return convertView;
    }

    /**
     * Holds the two TextViews looked up once per inflated row.
     */
    public final class TaskDefinitionViewHolder {
        public TextView descriptionView;
        public TextView countView;
    }
}
