/*
 * Renders a list of ToggleFlag items as rows with a label and an optional checkbox, through a
 * BaseAdapter for an AdapterView. Each checkbox change is written straight back into the item's
 * checked field, so the caller reads the user's choices from the same list it passed in. Rows are
 * recycled through an EndVisitRowHolder stored in the view's tag.
 */
package app.ui2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.model2.ToggleFlag;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;

import java.util.ArrayList;

/**
 * BaseAdapter for the end-of-visit messages with checkboxes.
 */
public final class EndVisitAdapter extends BaseAdapter {
    public final Context context;
    public final ArrayList<ToggleFlag> items;
    public final Boolean checkable;

    public EndVisitAdapter(FragmentActivity activity, ArrayList<ToggleFlag> items, Boolean checkable) {
        this.context = activity;
        this.items = items;
        this.checkable = checkable;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no item and a zero id, so callers read rows through the items field instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EndVisitRowHolder holder;
        try {
            if (convertView == null) {
                holder = new EndVisitRowHolder();
                // Views are inflated and looked up only for a fresh row; a recycled convertView
                // reuses the holder stored in its tag.
                convertView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.end_visit_row, null);
                holder.checkBox = convertView.findViewById(R.id.checkBoxEnd);
                LinearLayout radioLayout = convertView.findViewById(R.id.llRadioBtn);

                holder.selectText = convertView.findViewById(R.id.tvSelectTxt);
                convertView.setTag(holder);

            } else {
                holder = (EndVisitRowHolder) convertView.getTag();
            }
            // The checkbox is never made visible again here. Because checkable is fixed for the
            // adapter, every row it recycles is already in the same state.
            if (!this.checkable) {
                holder.checkBox.setVisibility(View.GONE);
            }

            holder.selectText.setText(this.items.get(position).label);
            // The old listener is removed first. Otherwise setChecked on a recycled row would fire
            // it and overwrite the checked flag of the row it was previously bound to.
            holder.checkBox.setOnCheckedChangeListener(null);
            // A null checked value counts as unchecked.
            holder.checkBox.setChecked(Boolean.TRUE.equals(this.items.get(position).checked));

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    items.get(position).checked = isChecked;
                    AppLogger.debug("endVisitMessages" + isChecked);
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("getView", ex, EndVisitAdapter.class.getSimpleName(), true);
        }
        return convertView;
    }

    // Holds the views for one end-visit row (text + checkbox).
    public final class EndVisitRowHolder {
        public CheckBox checkBox;
        public TextView selectText;
    }
}
