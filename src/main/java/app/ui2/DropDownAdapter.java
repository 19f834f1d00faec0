/*
 * Shows rows either from plain label strings or from SessionInfo options, picked by useOptionList,
 * which each constructor sets. Each row shows its text and a settings icon, and a click passes the
 * row position to the callback through ItemPositionClickListener. Which row counts as selected
 * lives in a static field, so it is shared by every instance.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.DocumentActionListener;
import app.model2.SessionInfo;
import app.ui.listeners.PjpBeatToggleListener;
import app.view.ViewInflater;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class DropDownAdapter extends RecyclerView.Adapter {

    public ArrayList<String> labels;
    public ArrayList<SessionInfo> options;
    public final DocumentActionListener callback;
    /**
     * Both constructors reset this to 0. In label mode the icon is shown only on this row.
     */
    public static int selectedPosition = -1;
    public boolean useOptionList;

    public final class DropDownViewHolder
        extends RecyclerView.ViewHolder {
        public final TextView labelView;
        public final ImageView settingsIcon;

        public DropDownViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.text_view);
            settingsIcon = itemView.findViewById(R.id.IvSettingsSpinner);
        }
    }

    public DropDownAdapter(DocumentActionListener callback, ArrayList<String> labels) {
        useOptionList = false;
        this.labels = labels;
        this.callback = callback;
        selectedPosition = 0;
        useOptionList = false;
    }

    /**
     * The toggle listener is stored as the callback, so PjpBeatToggleListener must be a
     * DocumentActionListener. In this mode labels stays null and is never read.
     */
    public DropDownAdapter(ArrayList<SessionInfo> options, PjpBeatToggleListener callback) {
        useOptionList = false;
        this.options = options;
        this.callback = callback;
        useOptionList = true;
        selectedPosition = 0;
    }

    @Override
    public int getItemCount() {
        // Counts whichever list the flag selects. The other list may be null, since each
        // constructor fills only one.
        ArrayList list = useOptionList ? options : labels;
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so a row's id changes when its position does.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.spinner_item_line_drop, parent, false);
        return new DropDownViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DropDownViewHolder rowHolder = (DropDownViewHolder) holder;
        int visibility;
        if (useOptionList) {
            rowHolder.labelView.setText(options.get(position).token);

            // In option mode the icon follows each option's enabled flag instead of the selected
            // position.
            if (!options.get(position).enabled) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }

            rowHolder.settingsIcon.setVisibility(visibility);

        } else {
            rowHolder.labelView.setText(labels.get(position));

            if (selectedPosition != position) {
                visibility = View.GONE;
            } else {
                visibility = View.VISIBLE;
            }

            rowHolder.settingsIcon.setVisibility(visibility);
        }

        // The position is fixed when the row is bound. A new listener is set on each bind, so a
        // recycled row reports its current position.
        ItemPositionClickListener clickListener = new ItemPositionClickListener(callback, position);
        rowHolder.itemView.setOnClickListener(clickListener);

    }
}
