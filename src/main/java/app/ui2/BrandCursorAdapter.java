/*
 * Shows brand rows from a cursor as square images with names, gives alternate rows a bordered
 * background, and wires each row to a BrandClickListener. The name column depends on
 * AppPreferences.language. Hierarchy_Name is used when the language is null, empty or English, and
 * Hierarchy_NameA otherwise. A row whose name equals "All", ignoring case, gets the all-products
 * label and, when it has an image URL, the all-products placeholder.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evdenor.xnappsalesng.khz.R;

import imagekeys.TimestampSignature;
import app.imaging.ImageOptions;
import app.image.ImageOptionsBase;
import app.ui.listeners.BrandEventListener;
import app.logging.AppLogger;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.view.ViewInflater;

public final class BrandCursorAdapter extends CursorRecyclerAdapter<BrandCursorAdapter.BrandViewHolder> {
    public final Context context;
    /**
     * The constructor only accepts a BrandEventListener, which BrandClickListener relies on when
     * it casts this field back.
     */
    public final BrandActionListener listener;

    public BrandCursorAdapter(Context context, Cursor cursor, BrandEventListener listener) {
        super(context, cursor);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = ViewInflater.inflate(parent, R.layout.order_hierarchylist_brand_row, parent, false);
        return new BrandViewHolder(rowView);
    }

    @Override
    public void bindItem(BrandViewHolder holder, Cursor cursor, int position) {
        String imageURL, brandNameColumnName;
        LinearLayout rowView;
        ImageView brandImageView;
        TextView brandCodeView, brandNameView;
        Context safeContext = context;

        try {
            // Use the alternate-language name column unless the app language is English
            brandNameColumnName = AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(AppConstants.ENGLISH) ? "Hierarchy_Name" : "Hierarchy_NameA";
            imageURL = cursor.getString(cursor.getColumnIndex("ImageURL"));
            rowView =  holder.rowView;
            brandImageView =  holder.brandImage;

            brandImageView.setVisibility(View.VISIBLE);

            // The check works on position + 1. Position 0 gives 1 % 2 = 1, so it is odd and gets
            // onside_border; position 1 gives 0, so its background is cleared. Even positions are
            // therefore the bordered ones.
            boolean isOdd = (position + 1) % 2 != 0;

            try {
                if(!isOdd) {
                    rowView.setBackgroundResource(0);
                } else {
                    rowView.setBackgroundResource(R.drawable.onside_border);
                }

                // Width and height are both half the value from getScreenWidth minus 10. For 1080
                // that is 1080 / 2 - 10 = 530, so the image is 530 by 530.
                brandImageView.getLayoutParams().width = CommonUtils.getScreenWidth(safeContext) / 2 - 10;
                brandImageView.getLayoutParams().height = CommonUtils.getScreenWidth(safeContext) / 2 - 10;

                int iMgPlaceholder = R.drawable.category_default;
                if (imageURL != null && imageURL.length() > 0) {
                    // The all-products placeholder is chosen only when a URL exists; without a URL
                    // every row, "All" included, gets category_default.
                    if (cursor.getString(cursor.getColumnIndex(brandNameColumnName)).equalsIgnoreCase("All"))
                        iMgPlaceholder = R.drawable.all_products;

                    ImageOptionsBase<ImageOptions> options = new ImageOptions();
                    options.placeholder(iMgPlaceholder);
                    // The row's ModifiedDateTime becomes the Glide cache signature for this image.
                    options.signature(new TimestampSignature(cursor.getString(cursor.getColumnIndex("ModifiedDateTime"))));

                    Glide.with(context)
                            .load(imageURL)
                            .apply(options)
                            .into(brandImageView);
                } else {
                    brandImageView.setImageDrawable(safeContext.getResources().getDrawable(R.drawable.category_default));
                }

                brandCodeView = holder.brandCodeView;
                // The brand code is always hidden; only the name is shown.
                brandCodeView.setVisibility(View.GONE);

                String brandName;
                boolean isAll = cursor.getString(cursor.getColumnIndex(brandNameColumnName)).equalsIgnoreCase("All");
                brandNameView = holder.brandNameView;
                brandName = isAll ? context.getResources().getString(R.string.LbTxt_AllProducts) : cursor.getString(cursor.getColumnIndex(brandNameColumnName));

                brandNameView.setText(brandName);

                // The listener captures this bind's position; the click handler later reads the
                // activity adapter's cursor at that position.
                holder.itemView.setOnClickListener(new BrandClickListener(listener, cursor, position));

            } catch (Exception e) {
                // The inner catch logs failures during drawing. The outer one catches earlier
                // failures, such as the ImageURL lookup.
                AppLogger.logException("onBindViewHolder", e, "Brands", true);
            }
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "Brands", true);
        }
    }

    public final class BrandViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout rowView;
        public final ImageView brandImage;
        public final TextView brandCodeView, brandNameView;

        public BrandViewHolder(View itemView) {
            super(itemView);
            brandImage = itemView.findViewById(R.id.ivCatogaryBrand);
            brandCodeView = itemView.findViewById(R.id.tvBrandCode);
            brandNameView = itemView.findViewById(R.id.tvBrandName);
            rowView = itemView.findViewById(R.id.llBrand);
        }
    }

    /**
     * Has no methods of its own; BrandClickListener casts it to BrandEventListener to reach the
     * activity.
     */
    public interface BrandActionListener {
    }
}
