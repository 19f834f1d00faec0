/*
 * Handles a debounced tap on a brand row. It reports the HierarchyItem to the selection listener,
 * records the item's key as the adapter's selectedKey, restyles the tapped row as selected, and
 * then asks the adapter to rebind every row.
 */
package app.ui2;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import app.model2.HierarchyItem;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class SelectItemClickListener extends DebouncedViewClickListener  {

    public final BrandAdapter.BrandViewHolder previousBrandHolder;
    public final BrandAdapter.OnBrandSelectedListener listener;
    public final HierarchyItem item;
    public final BrandAdapter.BrandViewHolder currentBrandHolder;

    public SelectItemClickListener(
            BrandAdapter.BrandViewHolder previousBrandHolder,
            BrandAdapter.OnBrandSelectedListener listener,
            HierarchyItem item,
            int activePosition,
            BrandAdapter.BrandViewHolder currentBrandHolder) {
        this.previousBrandHolder = previousBrandHolder;
        this.listener = listener;
        this.item = item;
        this.currentBrandHolder = currentBrandHolder;
    }

    @Override
    public final void handleClick(View v) {

        listener.onSelected(item);

        // The adapter is reached through previousBrandHolder. The key is set before
        // notifyDataSetChanged so that the rebind sees it.
        previousBrandHolder.adapter.selectedKey = item.key;

        currentBrandHolder.nameText.setTextColor(
                previousBrandHolder.adapter.context.getResources().getColor(R.color.white)
        );

        View rowLayout = currentBrandHolder.rowLayout;

        // The background's current drawable must be a GradientDrawable for the cast below to
        // succeed; it is recoloured with the themed background colour.
        rowLayout.setBackgroundResource(R.drawable.textview_orange_border);

        ((GradientDrawable) rowLayout.getBackground().getCurrent()).setColor(
                BaseNavigationActivity.themedResources
                        .getColor(R.color.ul_theme_background, null)
        );

        // -2 is LayoutParams.WRAP_CONTENT, which lets the selected row size itself to its content.
        rowLayout.getLayoutParams().height = -2;

        previousBrandHolder.adapter.notifyDataSetChanged();
    }
}
