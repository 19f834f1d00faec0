/*
 * Binds promotion item rows from a cursor, showing the description, the pack size and a thumbnail
 * loaded with Glide. Binding runs in two guarded steps. If reading the text columns fails, the
 * error is logged and the row is left without its image update. If the image step fails, it is
 * logged on its own. The hash of ModifiedDateTime is passed as the image signature, so a changed
 * timestamp gives a different signature value for the same URL.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imaging.ImageOptions;
import imagekeys.TimestampSignature;
import app.logging.AppLogger;
import app.util.AppPreferences;
import app.view.ViewInflater;
import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;

public final class PromoAdapter extends CursorRecyclerAdapter {

    public final Context context;

    public PromoAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = ViewInflater.inflate(parent, R.layout.horizontal_recycler_row, parent, false);
        return new PromoViewHolder(view);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        PromoViewHolder viewHolder = (PromoViewHolder) holder;
        final String thumbnailUrl;
        final Context context = this.context;
        final ImageView iv_image = viewHolder.thumbnail;

        try {
            String strLanguage = AppPreferences.language;
            // A null or empty language, or English in any case, selects ItemDescriptions; any
            // other language selects ItemDescriptionAs.
            final int idx_description = cursor.getColumnIndex(
                    (strLanguage == null || strLanguage.length() == 0 || AppPreferences.language.equalsIgnoreCase("English")) ? "ItemDescriptions" : "ItemDescriptionAs");
            viewHolder.description.setText(cursor.getString(idx_description));
            viewHolder.packSize.setText(cursor.getString(cursor.getColumnIndex("Packsize")));
            // The return in the catch below is also what allows the final thumbnailUrl to be read
            // later, since it is definitely assigned only when this block completes.
            thumbnailUrl = cursor.getString(cursor.getColumnIndex("Thumbnail_ProductImageURL"));
        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder", ex, "CustomerPromotionDetails", true);
            return;
        }
        try {
            // A null or empty URL sets the default drawable directly, which also replaces any
            // image left on a recycled row.
            if (thumbnailUrl == null || cursor.getString(cursor.getColumnIndex("Thumbnail_ProductImageURL")).length() <= 0) {
                Resources resources = context.getResources();
                int i = R.drawable.category_default;
                iv_image.setImageDrawable(resources.getDrawable(i));
            } else {
                ImageOptions imageOptions = new ImageOptions();
                imageOptions.placeholder(R.drawable.category_default);
                final int idx_signature = cursor.getColumnIndex("ModifiedDateTime");
                // String.valueOf turns a null timestamp into "null", so rows without
                // ModifiedDateTime still get a fixed signature value.
                imageOptions.signature(new TimestampSignature(String.valueOf(cursor.getString(idx_signature)).hashCode()));
                Glide.with(context).load(cursor.getString(cursor.getColumnIndex("Thumbnail_ProductImageURL"))).apply(imageOptions).into(iv_image);
            }
        } catch (Exception ex) {
            AppLogger.logException("onBindViewHolder", ex, "CustomerPromotionDetails", true);
        }
    }

    /**
     * Holds the thumbnail, description and pack-size views found once per inflated row.
     */
    public final class PromoViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;

        public final TextView description;

        public final TextView packSize;

        public PromoViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(R.id.iv_promo_assignment);
            this.description = (TextView) view.findViewById(R.id.tv_promo_assignment_des);
            this.packSize = (TextView) view.findViewById(R.id.tv_promo_assignment_qty);
        }
    }

}
