/*
 * Lists warehouse stock rows from a cursor in a RecyclerView through CursorRecyclerAdapter's
 * bindItem. Each row shows the item code, a language-dependent description, and the quantity and
 * expiring quantity formatted by UnitMeasureUtils. It also shows a thumbnail loaded with Glide, or
 * a default drawable when there is no URL.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.sales.PromotionRepository;
import app.settings.UnitMeasureUtils;
import app.view.ViewInflater;
import app.util.AppPreferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evdenor.xnappsalesng.khz.R;

public final class WarehouseStockAdapter extends CursorRecyclerAdapter {

    public String filterText;

    public final PromotionRepository promotionRepository;

    public final Context context;

    /**
     * Caches the five row views looked up by id in warehouse_stock_main.
     */
    public static final class WarehouseStockViewHolder extends RecyclerView.ViewHolder {

        public final ImageView itemImage;

        public final TextView descriptionText;

        public final TextView codeText;

        public final TextView quantityText;

        public final TextView expiringQuantityText;

        public WarehouseStockViewHolder(View view) {
            super(view);
            this.itemImage = (ImageView) view.findViewById(R.id.ivWarehouseStockImg);
            this.descriptionText = (TextView) view.findViewById(R.id.tvItemDesc);
            this.codeText = (TextView) view.findViewById(R.id.tvItemCode);
            this.quantityText = (TextView) view.findViewById(R.id.tvQuantityValue);
            this.expiringQuantityText = (TextView) view.findViewById(R.id.tvEQuantityValue);
        }
    }

    public WarehouseStockAdapter(Context context, Cursor cursor, PromotionRepository promotionRepository, String filterText) {
        super(context, cursor);
        this.context = context;
        this.filterText = filterText;
        this.promotionRepository = promotionRepository;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Every view type gets the same warehouse_stock_main layout.
        return new WarehouseStockViewHolder(ViewInflater.inflate(parent, R.layout.warehouse_stock_main, parent, false));
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder holder, Cursor cursor, int i) {
        WarehouseStockViewHolder stockHolder = (WarehouseStockViewHolder) holder;
        String descriptionColumn = "ItemDescription";
        try {
            // ItemDescriptionA is chosen only for a non-empty language that is not the
            // LblText_English string. A null, empty or English language keeps ItemDescription.
            if (!(AppPreferences.language == null || AppPreferences.language.isEmpty() || AppPreferences.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English)))) {
                descriptionColumn = "ItemDescriptionA";
            }
            stockHolder.codeText.setText(cursor.getString(cursor.getColumnIndex("ItemCode")));
            stockHolder.descriptionText.setText(cursor.getString(cursor.getColumnIndex(descriptionColumn)));
            // Quantity and ExpiringQty are read as strings and parsed with Double.parseDouble, so
            // "12.5" gives 12.5. Null or non-numeric text throws and is logged, and the image is
            // then left unchanged for this bind.
            stockHolder.quantityText.setText(" " + UnitMeasureUtils.getAutoUomDefault(this.context, cursor.getString(cursor.getColumnIndex("ItemCode")), cursor.getInt(cursor.getColumnIndex("ItemTypeCode")), Double.parseDouble(cursor.getString(cursor.getColumnIndex("Quantity"))), false));
            stockHolder.expiringQuantityText.setText(" " + UnitMeasureUtils.getAutoUomDefault(this.context, cursor.getString(cursor.getColumnIndex("ItemCode")), cursor.getInt(cursor.getColumnIndex("ItemTypeCode")), Double.parseDouble(cursor.getString(cursor.getColumnIndex("ExpiringQty"))), false));
            String thumbnailUrl = cursor.getString(cursor.getColumnIndex("Thumbnail_ProductImageURL"));
            ImageView imageView = stockHolder.itemImage;
            // Rows without a thumbnail URL get category_default directly, with no Glide request.
            if (thumbnailUrl == null || thumbnailUrl.isEmpty()) {
                imageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.category_default));
            } else {
                BaseRequestOptions<RequestOptions> imageOptions = new RequestOptions();
                imageOptions.placeholder(R.drawable.category_default);
                // Keying Glide's cache on ModifiedDateTime makes a changed timestamp count as a
                // new image to load, while an unchanged one reuses the cached copy.
                imageOptions.signature(new ObjectKey(cursor.getString(cursor.getColumnIndex("ModifiedDateTime"))));
                imageOptions.centerCrop();
                // When both are set, the later fitCenter replaces centerCrop as Glide's
                // transformation.
                imageOptions.fitCenter();
                Glide.with(this.context).load(thumbnailUrl).apply(imageOptions).into(imageView);
            }
        } catch (Exception e) {
            AppLogger.logException("LoadWareHouseStock", e, WarehouseStockAdapter.class.getSimpleName(), true);
        }
    }

    /**
     * Both overrides defer unchanged to CursorRecyclerAdapter.
     */
    @Override
    public final long getItemId(int i) {
        return super.getItemId(i);
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public final int getItemViewType(int i) {
        // Returning the position gives every row its own view type, so RecyclerView reuses a row
        // holder only for the same position, while onCreateViewHolder ignores the type.
        return i;
    }
}
