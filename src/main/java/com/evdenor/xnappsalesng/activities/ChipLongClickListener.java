/*
 * Flips the label of a status filter chip when it is long-pressed, between a positive and a
 * negative wording such as order taken and order not taken. The item is found by its index in the
 * list the chip group was built from. categoryNumber picks which pair of labels applies, and
 * categoryDescription holds the side the item is on now. ProductFilterActivity.buildStatusClause
 * turns the label, not the number, into SQL, so a flip changes the condition that item adds when
 * filters are applied. Chips of other groups are left alone, and the press is not consumed for
 * them.
 */
package com.evdenor.xnappsalesng.activities;

import android.view.View;

import app.model2.FilterItem;

import com.google.android.material.chip.Chip;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class ChipLongClickListener implements View.OnLongClickListener {

    private final ProductFilterActivity context;
    /**
     * groupType is the group number loadChipGroup passes (1 to 7; 5 is status). index is the
     * item's position in items, which is also the loop position the chip was built at.
     */
    private final int groupType,index;
    /**
     * The same list object the chip group was loaded from, not a copy, so a label written here is
     * what getSelectedFilters later reads. It is a raw ArrayList, which is why every access casts
     * to FilterItem.
     */
    private final ArrayList items;

    /**
     * Only stores references. The item is looked up again on each press, so its current label is
     * always the one tested.
     */
    public ChipLongClickListener(int groupType, int index, ProductFilterActivity context, ArrayList items) {
        this.context = context;
        this.groupType = groupType;
        this.items = items;
        this.index = index;
    }

   @Override
    public boolean onLongClick(View v) {
        // Only the status group has two-sided labels. For every other group nothing is changed and
        // false is returned, so the press is passed on.
        if (groupType == 5) {

            // The switch is on categoryNumber, which never changes, while the label flips. For a
            // number not listed, the label stays as it is, but the chip text is still rewritten
            // from it below.
            switch (((FilterItem) items.get(index)).categoryNumber) {
                case "RetDamTaken":
                    if (((FilterItem) items.get(index)).categoryDescription.equalsIgnoreCase(context.getString(R.string.LblText_Ret_Dam))) {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.LblText_Ret_Dam);
                    } else {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.LblText_Ret_Dam);
                    }
                    break;
                case "OrderTaken":
                    // Trace: when the label equals the order-taken string (case ignored) it
                    // becomes order-not-taken. Any other label, including order-not-taken, goes
                    // back to order-taken, so repeated presses alternate.
                    if (((FilterItem) items.get(index)).categoryDescription.equalsIgnoreCase(context.getString(R.string.LblText_OrderTaken))) {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.LblText_OrderNotTaken);
                    } else {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.LblText_OrderTaken);
                    }
                    break;

                case "PromoProducts":
                    // Promo flips to non-promo and back. buildStatusClause gives each label its
                    // own promotion condition.
                    if (((FilterItem) items.get(index)).categoryDescription.equalsIgnoreCase(context.getString(R.string.LblText_PromoProducts))) {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.LblText_NonPromoProducts);
                    } else {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.LblText_PromoProducts);
                    }
                    break;

                case "AchievedAssortment":
                    // Achieved and not-achieved map to opposite comparisons of PND.MinOrderQty and
                    // PND.TargetAchieved in buildStatusClause.
                    if (((FilterItem) items.get(index)).categoryDescription.equalsIgnoreCase(context.getString(R.string.Msg_Assortment_Achieved))) {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.Msg_No_Assortment_Achieved);
                    } else {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.Msg_Assortment_Achieved);
                    }
                    break;
                case "StkTakeOrder":
                // Both stock-take numbers share one pair of labels: stock taken and stock not
                // taken.
                case "StkTake":
                    if (((FilterItem) items.get(index)).categoryDescription.equalsIgnoreCase(context.getString(R.string.LblText_StockTaken))) {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.Msg_StockNotTaken);
                    } else {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.LblText_StockTaken);
                    }
                    break;
                case "Warehouse Stock":
                    // Warehouse stock flips to no warehouse stock, which buildStatusClause turns
                    // into Qty > 0 or Qty = 0.
                    if (((FilterItem) items.get(index)).categoryDescription.equalsIgnoreCase(context.getString(R.string.TitleText_WareHouseStock))) {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.TitleText_NoWareHouseStock);
                    } else {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.TitleText_WareHouseStock);
                    }
                    break;

                // Here the negative wording is the starting one. loadStatusItems creates this item
                // as mandatory-not-taken, so the first press gives mandatory-taken.
                case "MandatoryStkNotTake":
                    if (((FilterItem) items.get(index)).categoryDescription.equalsIgnoreCase(context.getString(R.string.Msg_StockMandatoryNotTaken))) {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.Msg_StockMandatoryTaken);
                    } else {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.Msg_StockMandatoryNotTaken);
                    }
                    break;

                // Sales and no sales add no SQL. buildStatusClause instead sets coverageIndicator
                // to 1 or 2 for the result intent.
                case "Coverage Indicator":
                    if (((FilterItem) items.get(index)).categoryDescription.equalsIgnoreCase(context.getString(R.string.LblText_Sales))) {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.TitleText_NoSales);
                    } else {
                        ((FilterItem) items.get(index)).categoryDescription = context.getString(R.string.LblText_Sales);
                    }
                    break;
            }

            ((Chip) v).setText(((FilterItem) items.get(index)).categoryDescription);


        }
        // A status chip consumes the long click so no click follows on release.
        return groupType == 5;
    }
}
