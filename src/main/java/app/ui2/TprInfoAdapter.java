/*
 * Binds promotion rows from a cursor into a RecyclerView, one row per cursor position. Each row
 * shows an item code, a promotion description, a promotion amount and an item description. The
 * base CursorRecyclerAdapter hands each row's cursor to bindItem, which fills the TprViewHolder
 * built in onCreateViewHolder. The item description column follows the app's language preference.
 */
package app.ui2;

import android.view.ViewGroup;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.logging.AppLogger;
import app.sales.PromotionRepository;
import app.view.ViewInflater;
import app.util.AppPreferences;

import com.evdenor.xnappsalesng.khz.R;

public final class TprInfoAdapter extends CursorRecyclerAdapter {

    public String descriptionSuffix = "";

    public final Context context;
    public final PromotionRepository promoSource;
    public String itemCode;

    public TprInfoAdapter(Context context, Cursor cursor, PromotionRepository promoSource, String itemCode) {
        super(context, cursor);
        this.context = context;
        this.itemCode = itemCode;
        this.promoSource = promoSource;
    }

    @Override
    public final int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public final long getItemId(int pos) {
        return super.getItemId(pos);
    }

    @Override
    public final int getItemViewType(int pos) {
        // Returning the position as the view type gives each row its own type, so RecyclerView
        // reuses a holder only for the position it was created for.
        return pos;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewInflater.inflate(parent, R.layout.tpr_info_main, parent, false);
        return new TprViewHolder(v);
    }

    @Override
    public final void bindItem(RecyclerView.ViewHolder viewHolder, Cursor cursor, int pos) {
        TprViewHolder h = (TprViewHolder) viewHolder;
        try {
            String lang = AppPreferences.language;
            // A non-null, non-empty language that differs from the localized English label
            // (ignoring case) reads ItemDescriptionA. Any other language reads ItemDescription.
            String col = (lang != null && !lang.isEmpty()
                    && !AppPreferences.language.equalsIgnoreCase(this.context.getString(R.string.LblText_English)))
                    ? "ItemDescriptionA" : "ItemDescription";

            h.itemCodeView.setText(cursor.getString(cursor.getColumnIndex("ItemCode")));

            // PromotionDescription must not be null for any row, because isEmpty is called on it
            // directly; only an empty string hides the view.
            String promoText = cursor.getString(cursor.getColumnIndex("PromotionDescription"));
            TextView promoAmountView = h.promoAmountView;
            if (promoText.isEmpty()) {
                // bindItem sets this view to GONE here and makes it visible again when the same
                // holder is rebound to a row with a description.
                promoAmountView.setVisibility(View.GONE);
            } else {
                promoAmountView.setVisibility(View.VISIBLE);
                promoAmountView.setText(promoText);
            }
            // The amount is shown as the cursor's string form of the column, with no formatting
            // applied.
            h.promoPriceView.setText(cursor.getString(cursor.getColumnIndex("PromotionAmount")));
            h.itemDescView.setText(cursor.getString(cursor.getColumnIndex(col)));
        } catch (Resources.NotFoundException e) {
            AppLogger.logException("onBindViewHolder", e, "TPRInfoActivity", true);
        }
    }

    /**
     * Finds the four text views once per inflated row, so each bind only sets their text and
     * visibility.
     */
    public final class TprViewHolder extends RecyclerView.ViewHolder {
        public final TextView itemCodeView;
        public final TextView promoAmountView;
        public final TextView promoPriceView;
        public final TextView itemDescView;

        public TprViewHolder(View v) {
            super(v);
            this.itemCodeView = v.findViewById(R.id.tvItemCode);
            this.promoAmountView = v.findViewById(R.id.tvPromoAmount);
            this.promoPriceView = v.findViewById(R.id.tvPromoPrice);
            this.itemDescView = v.findViewById(R.id.tvItemDesc);
        }
    }
}
