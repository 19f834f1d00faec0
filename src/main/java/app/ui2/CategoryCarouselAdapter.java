/*
 * Binds each cursor row to a carousel cell that shows a category name and takes clicks.
 * onCreateViewHolder inflates the row layout and wraps it in CarouselViewHolder. bindItem, the
 * CursorRecyclerAdapter hook that receives the cursor and the position, fills the holder's text
 * view. Which column it reads depends on the current AppPreferences.language and on the rank of
 * the OrderHomeBlock given at construction. The cursor, the position and the callback go to a
 * ProductItemClickListener on every bind.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.khz.R;

import app.fragments.OrderHomeItemCallback;
import app.logging.AppLogger;
import app.model2.OrderHomeBlock;
import app.callbacks.CursorCallback;
import app.util.AppPreferences;

public final class CategoryCarouselAdapter extends CursorRecyclerAdapter {
    public final CursorCallback callback;
    public final Context context;
    /**
     * Block whose rank decides, for every row, whether hierarchy-name columns or description
     * columns are read.
     */
    public final OrderHomeBlock category;

    public CategoryCarouselAdapter(FragmentActivity context, Cursor cursor,
                                   OrderHomeItemCallback callback, OrderHomeBlock category) {
        super(context, cursor);
        this.context = context;
        this.callback = callback;
        this.category = category;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when inflation throws; the exception is logged and the holder is still built
        // with that null view.
        View itemView = null;
        try {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .category_carousel_row, parent, false);
        } catch (Exception ex) {
            AppLogger.logException("onCreateViewHolder", ex,
                    "CategoryCarouselAdapter", true);
        }
        return new CarouselViewHolder(itemView);
    }

    // Instructs the ViewHolder to bind a View with the contents of the Cursor
    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
        CarouselViewHolder holder = (CarouselViewHolder) viewHolder;
        try {

            // A null or empty language, or one equal to the localized English label ignoring case,
            // takes the plain columns; any other value takes the columns with the A suffix.
            String lang = AppPreferences.language;
            if ((lang == null || lang.length() == 0) || (AppPreferences.language.
                    equalsIgnoreCase(context.getString(R.string.LblText_English)))) {
                // English
                String column;
                // Rank 10 reads the hierarchy name column; every other rank reads Description, and
                // the same choice is repeated for the non-English columns below.
                if (category.rank == 10) {
                    column = "Hierarchy_Name";
                } else {
                    column = "Description";
                }
                int descriptionIndex = cursor.getColumnIndex(column);
                String catName = cursor.getString(descriptionIndex);
                // A name equal to All in any letter case, such as ALL or all, is replaced by the
                // localized All Products label.
                if ("All".equalsIgnoreCase(catName)) {
                    catName = context.getResources().getString(R.string.LbTxt_AllProducts);
                }
                holder.descriptionText.setText(catName);
            } else {
                // Non English
                String colNameNonEng;
                if (category.rank == 10) {
                    colNameNonEng = "Hierarchy_NameA";
                } else {
                    colNameNonEng = "DescriptionA";

                }
                int descriptionIndex = cursor.getColumnIndex(colNameNonEng);
                // A null value here is shown as empty text.
                String catName = cursor.getString(descriptionIndex);
                if ("All".equalsIgnoreCase(catName)) {
                    catName = context.getResources().getString(R.string.LbTxt_AllProducts);
                }
                holder.descriptionText.setText(catName);

            }
            // A new listener is made on every bind with this position and the shared cursor, so a
            // recycled holder drops the listener of its previous row.
            holder.itemView.setOnClickListener(new ProductItemClickListener(holder, callback, cursor, position));
        } catch (Exception ex) {
            // Any failure while binding is logged, and the row keeps whatever text it already had.
            AppLogger.logException("onBindViewHolder", ex, "CategoryCarouselAdapter", true);
        }
    }

    public final class CarouselViewHolder extends RecyclerView.ViewHolder {
        /** The adapter that binds this row; its click listeners reach it here. */
        public final CategoryCarouselAdapter adapter = CategoryCarouselAdapter.this;
        public final TextView descriptionText;

        public CarouselViewHolder(View itemView) {
            super(itemView);
            descriptionText = itemView.findViewById(R.id.tvCarouselDescription);

        }

    }
}
