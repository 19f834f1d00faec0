/*
 * Lets a long press on a chip of filter type 5 flip its FilterItem's categoryDescription between
 * two localized labels, with the pair chosen by the item's categoryNumber, and then writes the new
 * text onto the chip. Only the description changes; status, selection and filterGroups are
 * untouched. The current text is compared case-insensitively with the first label of the pair, so
 * any other text, including a description loaded with neither label, becomes the first label.
 */
package com.evdenor.xnappsalesng.activities;

import android.view.View;

import app.model2.FilterItem;

import com.google.android.material.chip.Chip;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class SpecialFilterLongClickListener implements View.OnLongClickListener {
    private final TPRInfoFilterActivity activity;
    /**
     * Only type 5 enables the toggle, although loadChipGroup attaches this listener to every chip.
     */
    private final int filterType;
    /**
     * Same list the chip group was built from; index must still point at this chip's item.
     */
    private final ArrayList list;
    private final int index;

    public SpecialFilterLongClickListener(int filterType, int index, TPRInfoFilterActivity activity, ArrayList list) {
        this.activity = activity;
        this.filterType = filterType;
        this.list = list;
        this.index = index;
    }

    @Override
    public boolean onLongClick(View view) {

        // Long click toggles the label of the special filters between their two meanings
        if(filterType==5)
        {
            // A categoryNumber outside the four cases leaves the description alone, but the chip
            // text is still rewritten from it.
            switch (((FilterItem) list.get(index)).categoryNumber)
            {
                // Example: a PromoProducts item reading LblText_PromoProducts becomes
                // LblText_NonPromoProducts, and a second long press restores it.
                case "PromoProducts":
                    if (((FilterItem) list.get(index)).categoryDescription
                            .equalsIgnoreCase(activity.getString(R.string.LblText_PromoProducts)))
                    {
                        ((FilterItem) list.get(index)).categoryDescription =
                                activity.getString(R.string.LblText_NonPromoProducts);
                    }
                    else
                    {
                        ((FilterItem) list.get(index)).categoryDescription =
                                activity.getString(R.string.LblText_PromoProducts);
                    }
                    break;

                case "OrderTaken":
                    if (((FilterItem) list.get(index)).categoryDescription
                            .equalsIgnoreCase(activity.getString(R.string.LblText_OrderTaken)))
                    {
                        ((FilterItem) list.get(index)).categoryDescription =
                                activity.getString(R.string.LblText_OrderNotTaken);
                    }
                    else
                    {
                        ((FilterItem) list.get(index)).categoryDescription =
                                activity.getString(R.string.LblText_OrderTaken);
                    }
                    break;

                case "StkTakeOrder":
                    // The alternative text here comes from Msg_StockNotTaken, while the comparison
                    // uses LblText_StockTaken.
                    if (((FilterItem) list.get(index)).categoryDescription
                            .equalsIgnoreCase(activity.getString(R.string.LblText_StockTaken)))
                    {
                        ((FilterItem) list.get(index)).categoryDescription =
                                activity.getString(R.string.Msg_StockNotTaken);
                    }
                    else
                    {
                        ((FilterItem) list.get(index)).categoryDescription =
                                activity.getString(R.string.LblText_StockTaken);
                    }
                    break;

                case "Warehouse Stock":
                    if (((FilterItem) list.get(index)).categoryDescription
                            .equalsIgnoreCase(activity.getString(R.string.TitleText_WareHouseStock)))
                    {
                        ((FilterItem) list.get(index)).categoryDescription =
                                activity.getString(R.string.TitleText_NoWareHouseStock);
                    }
                    else
                    {
                        ((FilterItem) list.get(index)).categoryDescription =
                                activity.getString(R.string.TitleText_WareHouseStock);
                    }
                    break;
            }
            ((Chip)view).setText(((FilterItem) list.get(index)).categoryDescription);

        }
        // Returning false leaves the long press unconsumed, so the view's other long-press
        // handling still runs.
        return false;
    }
}
