/*
 * Lists promotions in a RecyclerView for selection. onCreateViewHolder inflates
 * promo_selection_list_row into PromoSelectionViewHolder. onBindViewHolder fills the code,
 * description, end date and type icon from the PromotionRecord, and shows a green or grey tick
 * from isSelected. It also gives the row a ListItemClickListener holding the callback, the list
 * and the position. A change to isSelected shows only after that row is bound again.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listeners.ItemCheckListener;
import app.logging.AppLogger;
import app.model2.PromotionRecord;
import app.ui.listeners.PromotionCheckListener;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Promotion picker rows. Each row's tick reflects PromotionRecord.isSelected, and the click is handed
 * to ListItemClickListener.
 */
public final class PromoSelectionListAdapter extends RecyclerView.Adapter {
    public final ArrayList<PromotionRecord> promoItems;
    public final ItemCheckListener selectionCallback;

    /**
     * The callback is stored as an ItemCheckListener, so PromotionCheckListener must be assignable
     * to that type.
     */
    public PromoSelectionListAdapter(ArrayList items, PromotionCheckListener callback) {
        this.promoItems = items;
        this.selectionCallback = callback;
    }

    @Override
    public final int getItemCount() {
        return this.promoItems.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PromoSelectionViewHolder holder = (PromoSelectionViewHolder) viewHolder;
        ArrayList<PromotionRecord> items = this.promoItems;
        try {
            PromotionRecord item = items.get(position);
            holder.promoDescriptionText.setText(item.promotionDescription);
            // promotionCode fills both the type text and the code text.
            holder.promoTypeText.setText(item.promotionCode);
            // "Ends in " is fixed English text, followed by endDate exactly as stored.
            holder.promoDateText.setText("Ends in " + item.endDate);
            // Type code 4 gets ic_promotion, and every other code gets ic_amt_off.
            if (item.promotionTypeCode == 4) {
                holder.typeIcon.setBackgroundResource(R.mipmap.ic_promotion);
            } else {
                holder.typeIcon.setBackgroundResource(R.mipmap.ic_amt_off);
            }
            holder.promoCodeText.setText(String.valueOf(item.promotionCode));

            if (item.isSelected) {
                holder.selectionIcon.setImageResource(R.drawable.tick_green);
            } else {
                holder.selectionIcon.setImageResource(R.drawable.tick_grey);
            }

            ItemCheckListener callback = this.selectionCallback;
            try {
                // A new listener is made on every bind, holding the position at bind time and the
                // adapter's own list.
                holder.itemView.setOnClickListener(new ListItemClickListener(callback, items, position));
            } catch (Exception e) {
                AppLogger.logException("itemClick", e, "PromoSelectionListAdapter", true);
            }
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "PromoSelectionListAdapter", true);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentGroup, int viewType) {
        // If inflation throws, the holder is still built with a null view. RecyclerView.ViewHolder
        // then rejects it with an IllegalArgumentException.
        View view = null;
        try {
            view = LayoutInflater.from(parentGroup.getContext()).inflate(R.layout.promo_selection_list_row, parentGroup, false);
        } catch (Exception e) {
            AppLogger.logException("onCreateViewHolder", e, "PromoSelectionListAdapter", true);
        }
        return new PromoSelectionViewHolder(view);
    }

    public final class PromoSelectionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView typeIcon;
        public final ImageView selectionIcon;
        public final TextView promoCodeText;
        public final TextView promoDateText;
        public final TextView promoDescriptionText;
        public final TextView promoTypeText;

        public PromoSelectionViewHolder(View itemLayout) {
            super(itemLayout);
            this.typeIcon = (ImageView) itemLayout.findViewById(R.id.ivPromotionTypeIcons);
            this.selectionIcon = (ImageView) itemLayout.findViewById(R.id.ivItemSelection);
            this.promoTypeText = (TextView) itemLayout.findViewById(R.id.tvPromoType);
            this.promoCodeText = (TextView) itemLayout.findViewById(R.id.tvPromoCode);
            this.promoDateText = (TextView) itemLayout.findViewById(R.id.tvPromoDate);
            this.promoDescriptionText = (TextView) itemLayout.findViewById(R.id.tvPromoDescription);
        }
    }

}
