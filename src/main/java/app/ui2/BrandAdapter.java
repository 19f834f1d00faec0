/*
 * Shows a list of HierarchyItem entries as brand cards and highlights those that match
 * selectedKey. onBindViewHolder first resets the recycled card's icon, background, margins and
 * text style. It then replaces an item named All with a localized label, applies the selected or
 * unselected look, and attaches a SelectItemClickListener holding the item, its position and the
 * listener. The brands list is kept by reference, so changes to it show once the adapter is
 * notified.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;
import app.model2.HierarchyItem;
import app.view.ViewInflater;

import java.util.ArrayList;

/**
 * The adapter of the brand view.
 */
public final class BrandAdapter extends RecyclerView.Adapter {

    public final ArrayList<HierarchyItem> brands;
    /**
     * When selectedKey is All, in any case, only a row whose key equals it ignoring case is
     * highlighted. Otherwise a row is highlighted when its key is a whole comma-separated entry
     * of selectedKey, case-sensitive, so "B1,B2" highlights both B1 and B2.
     */
    public String selectedKey;
    public final Context context;
    public final OnBrandSelectedListener listener;

    public BrandAdapter(Context context, ArrayList<HierarchyItem>  brands, OnBrandSelectedListener listener, String selectedKey) {
        this.brands = brands;
        this.context = context;
        this.listener = listener;
        this.selectedKey = selectedKey;
    }

    @Override
    @NonNull
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = ViewInflater.inflate(parent, R.layout.order_hierarchylist_brand_row, parent, false);
        return new BrandViewHolder(itemView);
    }

    @Override
    public final int getItemCount() {
        return brands.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Context context = this.context;
        final ArrayList<HierarchyItem> items = this.brands;
        BrandViewHolder viewHolder = (BrandViewHolder) holder;
        try {
            TextView nameText = viewHolder.nameText;
            LinearLayout rowLayout = viewHolder.rowLayout;

            // Every bind restores these defaults first, because the holder may come from a row
            // that was styled as selected.
            viewHolder.icon.setVisibility(View.GONE);
            // Color 0 is fully transparent, which clears any container background left from a
            // previous row.
            viewHolder.brandContainer.setBackgroundColor(0);
            rowLayout.setBackgroundResource(R.drawable.border);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(position == 0 ? 0 : 5, 3, 5, 3);  // no left margin on the first card
            rowLayout.setLayoutParams(params);

            String brand = items.get(position).name;
            // The name check ignores case, so all, ALL and All each show the LbTxt_AllProducts
            // string; only the shown text changes, not the item's key.
            if (brand.equalsIgnoreCase("All")) {
                brand = context.getResources().getString(R.string.LbTxt_AllProducts);
            }
            nameText.setText(brand);
            rowLayout.setGravity(Gravity.CENTER);
            nameText.setGravity(Gravity.CENTER);
            nameText.setTextColor(Color.parseColor("#888888"));
            nameText.setMaxLines(1);
            nameText.setEllipsize(TextUtils.TruncateAt.END);
            nameText.setPadding(10, 0, 10, 0);
            rowLayout.setPadding(10, 8, 10, 8);

            //LOGIC TO SET COLOUR FOR SELECTED AND Non-Selected Hierarchy AT COULUMN/ROW LEVEL
            String selectedKeys = selectedKey;
            // With selectedKey null this call throws, the catch logs it, and the card keeps the
            // grey default look with no click listener from this bind.
            if(selectedKeys.equalsIgnoreCase("All") ?items.get(position).key.equalsIgnoreCase(selectedKeys):containsEntry(selectedKeys, items.get(position).key)) {
                nameText.setTextColor(context.getResources().getColor(R.color.white));
                // textview_orange_border must resolve to a GradientDrawable, since the following
                // step casts its current drawable and fills it with the theme background color;
                // any other drawable type throws into the catch.
                rowLayout.setBackgroundResource(R.drawable.textview_orange_border);
                ((GradientDrawable) rowLayout.getBackground().getCurrent()).setColor(BaseNavigationActivity.themedResources.getColor(R.color.ul_theme_background, null));
            } else {
                rowLayout.setBackgroundResource(R.drawable.round_transperant_bg);
                nameText.setTextColor(context.getResources().getColor(R.color.txt_brand_header));
            }

            // Built fresh per bind so the click reports this position's item.
            SelectItemClickListener clickListener = new SelectItemClickListener(viewHolder, listener, items.get(position), position, viewHolder);
            viewHolder.itemView.setOnClickListener(clickListener);
        } catch (Exception e) {
            AppLogger.logException("onBindViewHolder", e, "ProductListViewPagerActivity", true);
        }
    }

    public final class BrandViewHolder extends RecyclerView.ViewHolder {
        /** The adapter that binds this row; its click listeners reach it here. */
        public final BrandAdapter adapter = BrandAdapter.this;
        public final TextView nameText;
        public final LinearLayout rowLayout, brandContainer;
        public final ImageView icon;

        public BrandViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.ivCatogaryBrand);
            nameText = itemView.findViewById(R.id.tvBrandName);
            brandContainer = itemView.findViewById(R.id.llBrand);
            rowLayout = itemView.findViewById(R.id.llmain);
        }
    }

    /**
     * Receives the HierarchyItem of a tapped card; it is handed to each SelectItemClickListener
     * built in onBindViewHolder.
     */
    public interface OnBrandSelectedListener {
        void onSelected(HierarchyItem brand);
    }

    /**
     * Splits list on commas, trims each entry and compares it to key exactly; key itself is not
     * trimmed. For list "B1, B2" and key "B2", the second entry " B2" trims to "B2" and matches,
     * while key "b2" does not.
     */
    private static boolean containsEntry(String list, String key) {
        for (String entry : list.split(",")) {
            if (entry.trim().equals(key)) {
                return true;
            }
        }
        return false;
    }
}
