/*
 * Lists e-learning modules, one per ServerConfig entry, choosing each label from the app language
 * setting. Each bind attaches a click listener that carries the adapter and the row's position.
 * The adapter's context is what that listener later uses to show messages and open screens.
 */
package app.ui2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

import app.model2.ServerConfig;
import app.ui.listeners.ELearningCallback;
import app.util.AppPreferences;
import app.view.ViewInflater;

public final class ELearningAdapter extends RecyclerView.Adapter {
    public final ArrayList<ServerConfig> items;
    public final Context context;

    public final ELearningAdapter.ELearningItemListener listener;

    public ELearningAdapter(Context context, ArrayList<ServerConfig> synclogList, ELearningCallback clickListener) {
        items = synclogList;
        this.context = context;
        listener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater.inflate(parent, R.layout.item_elearning_row, parent, false);
        return new ELearningViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ELearningViewHolder holder = (ELearningViewHolder) viewHolder;

        // A set, non-English language shows userName; no language set, or the English label, shows
        // host. The English test compares against a string resource and ignores case.
        String itemName = AppPreferences.language != null
                && AppPreferences.language.length() != 0
                && !AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))
                ? items.get(position).userName : items.get(position).host;

        // The chosen field must be non-null, since trim has no guard and this method catches
        // nothing.
        itemName = itemName.trim();
        holder.nameText.setText(itemName);

        // A fresh listener on each bind, so a recycled row opens the entry at its current
        // position.
        holder.itemView.setOnClickListener(new ELearningItemClickListener(this, position));

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ELearningItemListener {
    }

    public final class ELearningViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;

        public ELearningViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvELearningModuleName);
        }
    }
}
