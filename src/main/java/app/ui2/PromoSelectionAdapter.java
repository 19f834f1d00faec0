/*
 * Binds PromotionRecord rows that show a code, a description, an end date and a type icon, and can
 * optionally be selected. The display mode fixed at construction decides how rows behave. In mode
 * 1 rows are read-only and the selection tick is hidden. In any other mode each row shows a green
 * or grey tick from the record's isSelected flag. A tap in that mode is handed through
 * TargetItemClickListener to the item check listener, along with the whole list and the tapped
 * position.
 */
package app.ui2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import data.PromoAdapterContext;
import app.logging.AppLogger;
import app.model2.PromotionRecord;
import androidx.recyclerview.widget.RecyclerView;
import com.evdenor.xnappsalesng.khz.R;
import listeners.ItemCheckListener;

import java.util.ArrayList;

public final class PromoSelectionAdapter extends RecyclerView.Adapter<PromoSelectionAdapter.PromoViewHolder> {

    public final ArrayList<PromotionRecord> promos;
    public final ItemCheckListener listener;
    /**
     * A value of 1 gives read-only rows; any other value makes rows selectable.
     */
    public int displayMode = 0;

    public final class PromoViewHolder extends RecyclerView.ViewHolder {
        public final ImageView typeIcon;
        public final ImageView selectionIcon;
        public final TextView typeText;
        public final TextView promoCodeText;
        public final TextView dateText;
        public final TextView descriptionText;

        public PromoViewHolder(View view) {
            super(view);
            this.typeIcon = view.findViewById(R.id.ivPromotionTypeIcons);
            this.selectionIcon = view.findViewById(R.id.ivItemSelection);
            this.typeText = view.findViewById(R.id.tvPromoType);
            this.promoCodeText = view.findViewById(R.id.tvPromoCode);
            this.dateText = view.findViewById(R.id.tvPromoDate);
            this.descriptionText = view.findViewById(R.id.tvPromoDescription);
        }
    }

    /**
     * The context argument doubles as the item check listener given to every row click.
     */
    public PromoSelectionAdapter(ArrayList<PromotionRecord> records, PromoAdapterContext context, int i) {
        this.promos = records;
        this.listener = context;
        this.displayMode = i;
    }

    @Override
    public final int getItemCount() { return this.promos.size(); }

    @Override
    public final void onBindViewHolder(PromoViewHolder holder, int position) {
        PromoViewHolder promoHolder = holder;
        ArrayList<PromotionRecord> items = this.promos;

        try {
            PromotionRecord item = items.get(position);
            promoHolder.descriptionText.setText(item.promotionDescription);
            promoHolder.typeText.setText(item.promotionCode);
            // The end date is placed after the "Ends in " prefix exactly as stored on the record.
            promoHolder.dateText.setText("Ends in " + item.endDate);

            // Type code 4 gets the promotion icon; every other code gets the amount-off icon.
            if (item.promotionTypeCode == 4) {
                promoHolder.typeIcon.setBackgroundResource(R.mipmap.ic_promotion);
            } else {
                promoHolder.typeIcon.setBackgroundResource(R.mipmap.ic_amt_off);
            }

            promoHolder.promoCodeText.setText(String.valueOf(item.promotionCode));

            // Mode 1 hides the tick and sets no click listener in this bind.
            if (this.displayMode == 1) {
                promoHolder.selectionIcon.setVisibility(View.GONE);
            } else {
                // The tick reflects isSelected at bind time and changes on screen only when the
                // row is bound again.
                if (item.isSelected) {
                    promoHolder.selectionIcon.setImageResource(R.drawable.tick_green);
                } else {
                    promoHolder.selectionIcon.setImageResource(R.drawable.tick_grey);
                }

                try {
                    // The listener receives the whole list and this position rather than the
                    // record itself. A failure while attaching it is logged on its own, so the
                    // row's text stays bound.
                    promoHolder.itemView.setOnClickListener(new TargetItemClickListener(this.listener, items, position));
                } catch (Exception ex) {
                    AppLogger.logException("itemClick", ex, "PromoSelectionListAdapterV1", true);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "PromoSelectionListAdapterV1", true);
        }
    }

    @Override
    public final PromoViewHolder onCreateViewHolder(ViewGroup parentGroup, int viewType) {
        View v = null;
        try {
            // The row is inflated against the parent without attaching it, so its layout params
            // come from the RecyclerView.
            v = LayoutInflater.from(parentGroup.getContext()).inflate(R.layout.promo_selection_list_row, parentGroup, false);
        } catch (Exception e) {
            AppLogger.logException("onCreateViewHolder", e, "PromoSelectionListAdapterV1", true);
        }
        return new PromoViewHolder(v);
    }
}
