/*
 * Shows ImageItem entries as rows with a code, a description picked by language, a quantity in the
 * days field, a reformatted date and an image loaded through Glide. A tap on the image goes to a
 * SkuImageClickListener built with this adapter and the row's item. Binding sits in nested try
 * blocks, so a failure in the date step only skips the date, while other failures are logged and
 * end that row's bind early.
 */
package app.ui2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.model2.ImageItem;
import app.util.AppPreferences;
import app.view.ViewInflater;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class SkuNotPurchaseAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final ArrayList<ImageItem> skus;

//	CONSTRUCTOR

    public SkuNotPurchaseAdapter(final Context context, final ArrayList<ImageItem> itemStockStatus) {
        this.context = context;
        this.skus = itemStockStatus;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = ViewInflater.inflate(parent, R.layout.item_sku, parent, false);
        return new SkuNotPurchaseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try {
            AppLogger.trace("onBindViewHolder ", "SKUNotPurchaseActivity", 2, "TRACE", false);
            final ImageItem item = skus.get(position);
            final SkuNotPurchaseViewHolder rowHolder = (SkuNotPurchaseViewHolder) holder;
            rowHolder.code.setText(item.code);
            // The days field shows item.quantity.
            rowHolder.days.setText(String.valueOf(item.quantity));
            try {
                // A null, empty or English language shows description; any other language shows
                // descriptionAlt.
                if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(context.getString(R.string.LblText_English))) {
                    rowHolder.desc.setText(item.description);
                } else {
                    rowHolder.desc.setText(item.descriptionAlt);
                }
                // The category_default placeholder set here is applied to both load branches
                // below.
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.placeholder(R.drawable.category_default);
                if (item.imageUrl == null || TextUtils.isEmpty(item.imageUrl) || !URLUtil.isValidUrl(item.imageUrl)) {
                    // without a usable URL the options object is passed as the model, so only the placeholder shows
                    RequestManager manager = Glide.with(context);
                    manager.as(Drawable.class).load((Object) options).apply(options).into(rowHolder.image);
                } else {
                    Glide.with(context).load(item.imageUrl).apply(options).into(rowHolder.image);
                }
                try {
                    // item.date must match yyyy-MM-dd'T'HH:mm:ss. It is shown as abbreviated
                    // month, day and year in the device locale. If parsing fails, the date view
                    // keeps its old text, which on a recycled holder can be an earlier row's date.
                    DateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                    SimpleDateFormat output = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
                    String dateStr = output.format(input.parse(item.date));
                    rowHolder.date.setText(dateStr);
                } catch (Exception e) {
                    AppLogger.logException("time", e, "SKUNotPurchaseActivity", true);
                }
                rowHolder.image.setOnClickListener(new SkuImageClickListener(this, item));
            } catch (Exception e) {
                AppLogger.logException("onBindViewHolder", e, "SKUNotPurchaseActivity", true);
            }
        } catch (Exception e) {
            // This outer catch covers failures before the inner block, such as the list lookup or
            // the holder cast.
            AppLogger.logException("onBindViewHolder", e, "SKUNotPurchaseActivity", true);
        }
    }

    @Override
    public int getItemCount() {
        // skus must not be null; an empty list gives no rows.
        return skus.size();
    }

//	VIEW HOLDER

    public final class SkuNotPurchaseViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView code, desc, date, days;

        public SkuNotPurchaseViewHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.ivOutletImage);
            code = itemView.findViewById(R.id.tvItemCode);
            desc = itemView.findViewById(R.id.tvItemDesc);
            days = itemView.findViewById(R.id.tvDays);
            date = itemView.findViewById(R.id.tvDate);
        }
    }
}
