/*
 * Shows a list of Preference entries in a RecyclerView, one row per entry with its key, its value
 * and a check box. Each row is inflated from joint_visitor_row. Binding attaches a new
 * CheckChangeListener that holds that row's Preference, so a recycled row's check box always
 * refers to the item it currently shows.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import app.logging.AppLogger;
import app.model2.Preference;
import app.view.ViewInflater;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class JointVisitorAdapter extends RecyclerView.Adapter<JointVisitorAdapter.JointVisitorViewHolder> {

    /**
     * The list is used directly, not copied; the adapter reads it on every count and bind.
     */
    public final ArrayList<Preference> items;

    public final class JointVisitorViewHolder extends RecyclerView.ViewHolder {

        public final TextView codeText;
        public final TextView nameText;
        public final CheckBox checkBox;

        public JointVisitorViewHolder(View view) {
            super(view);

            this.codeText = view.findViewById(R.id.txtCode);
            this.nameText = view.findViewById(R.id.txtName);
            this.checkBox = view.findViewById(R.id.checkbox);
        }
    }

    public JointVisitorAdapter(ArrayList<Preference> dataItems) {
        this.items = dataItems;
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(JointVisitorViewHolder viewHolder, int position) {
        try {
            Preference item = this.items.get(position);

            // The key goes in the code column and the value in the name column.
            viewHolder.codeText.setText(item.key);
            viewHolder.nameText.setText(item.value);
            viewHolder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(item));
        } catch (Exception ex) {
            // A failed bind is logged, and the row keeps whatever it showed before.
            AppLogger.logException("onBindViewHolder", ex, "JointVisitorSelectionActivity", true);
        }
    }

    @Override
    public final JointVisitorViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View rowView = ViewInflater.inflate(parent, R.layout.joint_visitor_row, parent, false);

        return new JointVisitorViewHolder(rowView);
    }
}
