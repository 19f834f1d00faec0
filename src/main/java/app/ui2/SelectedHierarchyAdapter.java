/*
 * Binds cursor rows of selected hierarchy entries to an image and a label. The label column is
 * chosen from AppPreferences.language. The image comes from the row's URL through Glide, or falls
 * back to a default banner when there is no URL. Each row also gets a
 * SelectedHierarchyRowClickListener built with the cursor and the position.
 */
package app.ui2;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.util.AppPreferences;
import app.logging.AppLogger;
import app.view.ViewInflater;
import app.listeners.CursorItemClickListener;
import app.imaging.ImageOptions;

public final class SelectedHierarchyAdapter extends CursorRecyclerAdapter {

    /**
     * The activity passed in, used for Glide and for resources in bindItem.
     */
    public final Context context;
    public final CursorItemClickListener clickHandler;

    public SelectedHierarchyAdapter(FragmentActivity activity,
                                    Cursor cursor) {
        super(activity, cursor);
        this.context = activity;
        clickHandler = null;
        cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        View v = ViewInflater.inflate(parent,
                R.layout.row_selected_hierarchy, parent, false);
        return new HierarchyViewHolder(v);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder,
                                 Cursor cursor, int position) {
        HierarchyViewHolder holder = (HierarchyViewHolder) viewHolder;
        try{
            AppLogger.trace("SelectedHierarchyAdapter:: onBindViewHolder", "SelectedHierarchyAdapter", 2, "TRACE", false);

            // The cursor is read without being moved, so bindItem relies on the parent adapter
            // having positioned it on this row.
            String selectedHierarchyImageURL = cursor.getString(cursor.getColumnIndex("HierarchyImageURL"));
            String prodColumn = "HierarchyNameDescription";

            // Any non-empty language other than English, compared case-insensitively, switches to
            // the column with the A suffix. A null or empty language keeps the default column.
            if(AppPreferences.language != null && AppPreferences.language.length() != 0 && !AppPreferences.language.equalsIgnoreCase("English")){
                prodColumn = "HierarchyNameDescriptionA";
            }
            String  selectedHierarchyDescription= cursor.getString(cursor.getColumnIndex(prodColumn));
            holder.label.setText(selectedHierarchyDescription);
            Context context = this.context;
            ImageView image = holder.image;

            // A null or empty URL shows the default banner directly. Any other URL loads through
            // Glide, with the same banner as placeholder.
            if (selectedHierarchyImageURL != null
                        && !selectedHierarchyImageURL.equalsIgnoreCase("")) {
                    ImageOptions imageOptions = new ImageOptions();
                    imageOptions.placeholder(R.drawable.ic_default_banner);
                    Glide.with(context)
                            .load(selectedHierarchyImageURL)
                            .apply(imageOptions)
                            .into(image);
                } else {
                    // Setting the drawable explicitly also replaces any image left on a recycled
                    // holder.
                    image.setImageDrawable(context.getResources()
                            .getDrawable(R.drawable.ic_default_banner));
                }

            CursorItemClickListener clickHandler = this.clickHandler;
            // A new listener is built on each bind, so a click carries the cursor and position of
            // the row's latest binding.
            SelectedHierarchyRowClickListener clickListener =
                    new SelectedHierarchyRowClickListener(clickHandler, cursor, position);

            holder.itemView.setOnClickListener(clickListener);

        }catch (Exception exp) {
            AppLogger.logException(
                    "SelectedHierarchyAdapter::onBindViewHolder", exp,
                    "SelectedHierarchyAdapter",  true);
        }
    }

    public final class HierarchyViewHolder extends RecyclerView.ViewHolder {

        public final ImageView image;
        public final TextView label;
        public HierarchyViewHolder(View view) {
            super(view);
                image = (ImageView) view.findViewById(R.id.imgCategory);
                label = (TextView) view.findViewById(R.id.tvCategory);
        }
    }
}
