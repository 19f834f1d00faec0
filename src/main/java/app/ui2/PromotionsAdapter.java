/*
 * Binds promotion TransactionRecords to cards showing a type badge, description, qualification
 * label, quota or unit code, end date and either an image or a text details block. Binding and the
 * item count both read displayedPromotions, which starts as the same list reference as promotions.
 * Some display text is written back into the record itself, and each row gets a
 * ThrottledClickListener built from the holder, the row listener, the displayed list and the
 * position.
 */
package app.ui2;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.imaging.ImageOptions;
import app.listeners.PromotionRowClickListener;
import app.logging.AppLogger;
import app.sales.TransactionRecord;
import app.util.CommonUtils;
import app.view.ViewInflater;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class PromotionsAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final ArrayList<TransactionRecord> promotions;
    /**
     * Not final and at first the very list passed to the constructor; binding and getItemCount
     * read this one, not promotions.
     */
    public ArrayList<TransactionRecord> displayedPromotions;
    public final PromotionRowClickListener listener;

    public PromotionsAdapter(Context context, ArrayList<TransactionRecord> records, PromotionRowClickListener itemClickListener) {
        this.context = context;
        this.promotions = records;
        this.displayedPromotions = records;
        this.listener = itemClickListener;
    }

    @Override
    public final PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.cust_promo_list_main, parent, false);
        return new PromotionViewHolder(itemView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            PromotionViewHolder vh = (PromotionViewHolder) holder;

            final int defaultValue = 0;

            TransactionRecord promotions = this.displayedPromotions.get(position);

            for (int i = 0; i < this.displayedPromotions.size(); i++)
                if (this.displayedPromotions.get(i).price > defaultValue)
                    break;

            vh.descriptionText.setText(promotions.productName);

            // packSize 1 and 2 overwrite the record's batchNumber with a localised qualification
            // label that then stays on the record; any other value shows whatever batchNumber
            // already holds.
            if (promotions.packSize == 1) {
                promotions.batchNumber = context.getResources().getString(R.string.LblText_On_quantity);
            } else if (promotions.packSize == 2) {
                promotions.batchNumber = context.getResources().getString(R.string.LblText_On_Amount);
            }

            vh.qualificationText.setText(promotions.batchNumber);

            // A null or empty uomLabel falls back to productCode.
            if (promotions.uomLabel != null && promotions.uomLabel.length() > 0) {
                vh.quotaCodeText.setText(promotions.uomLabel);
            } else {
                vh.quotaCodeText.setText(promotions.productCode);
            }

            // taxRate holds the end date as text in the first pattern and is shown in the shorter
            // day, month and year form.
            vh.appliedDateText.setText(context.getResources().getString(R.string.LblText_Ends_On) + " " + CommonUtils.convertDateFormat(promotions.taxRate,
                    "yyyy-MM-dd HH:mm:ss", "dd MMM yy"));

            View detailsLayout = vh.detailsLayout;
            ImageView promoImage = vh.promoImage;

            // remark is used as the image URL; when it is a valid URL the image replaces the
            // details block. Both visibilities are set in each branch because a recycled holder
            // may come from a row of the other kind.
            if (promotions.remark != null && URLUtil.isValidUrl(promotions.remark)) {
                ImageOptions options = new ImageOptions();
                Glide.with(context).load(promotions.remark).apply(options).into(promoImage);
                promoImage.setVisibility(View.VISIBLE);
                detailsLayout.setVisibility(View.GONE);
            } else {
                promoImage.setVisibility(View.GONE);
                detailsLayout.setVisibility(View.VISIBLE);
            }

            TextView promoTypeText = vh.promoTypeText;
            // freeQuantity picks the badge: 1 and 5 give a green C, 2 and 6 a red %, 4 an amber F;
            // any other value leaves the badge as a previous bind left it.
            switch (promotions.freeQuantity) {
                case 1:
                    promoTypeText.setText("C");
                    promoTypeText.setBackgroundResource(R.drawable.circle_green_bg);
                    break;
                case 2:
                    promoTypeText.setText("%");
                    promoTypeText.setBackgroundResource(R.drawable.circle_red_bg);
                    break;
                case 4:
                    promoTypeText.setText("F");
                    promoTypeText.setBackgroundResource(R.drawable.cirle_amber);
                    break;
                case 5:
                    promoTypeText.setText("C");
                    promoTypeText.setBackgroundResource(R.drawable.circle_green_bg);
                    break;
                case 6:
                    promoTypeText.setText("%");
                    promoTypeText.setBackgroundResource(R.drawable.circle_red_bg);
                    break;
                default:
                    break;
            }

            // The holder is passed along so the listener can reach the row's views and its
            // lastClickTime.
            holder.itemView.setOnClickListener(new ThrottledClickListener(vh, this.listener, this.displayedPromotions, position));
        } catch (Exception ex) {
            // Failures are logged and the row stays partly bound.
            AppLogger.logException("onBindViewHolder", ex, "CustomerPromotionList", true);
        }
    }

    @Override
    public final int getItemCount() {
        return this.displayedPromotions.size();
    }

    public final class PromotionViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public per-row timestamp starting at zero; it lives on the holder, which is handed to
         * the row's click listener.
         */
        public long lastClickTime = 0L;
        public final TextView promoTypeText;
        public final TextView quotaCodeText;
        public final TextView qualificationText;
        public final TextView descriptionText;
        public final TextView appliedDateText;
        public final ImageView promoImage;
        public final LinearLayout detailsLayout;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            promoTypeText = itemView.findViewById(R.id.tvPromotionType);
            TextView endsText = itemView.findViewById(R.id.tvEnds);
            quotaCodeText = itemView.findViewById(R.id.tvPromotionQuotaCode);
            qualificationText = itemView.findViewById(R.id.tvPromotionQualification);
            descriptionText = itemView.findViewById(R.id.tvPromoDescription);
            appliedDateText = itemView.findViewById(R.id.tvPromoAppliedDate);
            promoImage = itemView.findViewById(R.id.imgPromoDes);
            detailsLayout = itemView.findViewById(R.id.llpromoDetails);
        }
    }
}
