/*
 * Shows ageing rows in a RecyclerView, one row per map in the list, each map read by the keys
 * Aging, Nos and Values. Each bind copies those three values into the row's text views.
 * getItemCount follows the list's size, so the list is read live on every bind.
 */
package app.ui2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.logging.AppLogger;
import app.sales.SessionLoader;
import app.util.CommonUtils;
import app.view.ViewInflater;

public final class AgeingAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so changes the caller makes show up on later binds; a null
     * list makes getItemCount throw.
     */
    public ArrayList<HashMap<String, String>> list;
    /**
     * Keys looked up for each column in order: index 0 feeds the ageing text, 1 the count, 2 the
     * value.
     */
    public final String[] headers = {"Aging", "Nos", "Values"};

    public AgeingAdapter(ArrayList<HashMap<String, String>> ageingList) {
        try {
            list = ageingList;
        } catch (Exception e) {
            AppLogger.logException("AgeingAdapter", e, "AgeingAdapter", true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.row_ageing, parent, false);
        return new AgeingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AgeingViewHolder holder = (AgeingViewHolder) viewHolder;
        try {
            HashMap<String, String> map = list.get(position);
            // A key missing from the map shows as the text null, since String.valueOf turns a null
            // reference into that word.
            holder.ageingText.setText(String.valueOf(map.get(headers[0])));
            holder.nosText.setText(String.valueOf(map.get(headers[1])));
            // The value column shows the stored figure as it is.
            holder.valuesText.setText(String.valueOf(map.get(headers[2])));
        } catch (Exception e) {
            // A failing row is only logged, so it keeps whatever text its recycled holder last
            // showed.
            AppLogger.logException("onBindViewHolder", e, "AgeingAdapter", true);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public final class AgeingViewHolder extends RecyclerView.ViewHolder {
        public final TextView ageingText;
        public final TextView nosText;
        public final TextView valuesText;

        public AgeingViewHolder(View itemView) {
            super(itemView);
            ageingText = itemView.findViewById(R.id.tvAgeing);
            nosText = itemView.findViewById(R.id.tvNos);
            valuesText = itemView.findViewById(R.id.tvValues);
        }
    }
}
