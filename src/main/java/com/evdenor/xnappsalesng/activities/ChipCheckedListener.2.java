package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.graphics.Color;
import android.widget.CompoundButton;

import app.model2.FilterItem;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Keeps an item's selectionState, its group's selection list and activeFilterCount in step with
 * its chip. Checking moves 0 to 1 and 3 to 2; unchecking moves 1 to 0 and 2 to 3.
 */
public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {

    private final ProductFilterActivity context;
    private final int index,groupType;
    private final ArrayList items;

    public ChipCheckedListener(int index, int groupType, ProductFilterActivity context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.index = index;
        this.groupType = groupType;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
        boolean flag = false;
        try {

            if (b) {
                AppLogger.info("onChecked- " + ((FilterItem) items.get(index)).categoryDescription,
                        "ProductFilters");
                buttonView.setTextColor(Color.WHITE);
                if (!(((FilterItem) items.get(index))
                        .selectionState == 2 || ((FilterItem) items
                        .get(index)).selectionState == 1)) {
                    // Only a change from unchecked (0 or 3) counts as a new selection. Re-checking
                    // an already checked item, as loadChipGroup does, leaves the list and the
                    // count alone.
                    flag = true;
                }
                if (((FilterItem) items.get(index))
                        .selectionState == 3) {
                    ((FilterItem) items.get(index))
                            .selectionState = 2;

                } else if (((FilterItem) items.get(index))
                        .selectionState == 0) {
                    ((FilterItem) items.get(index))
                            .selectionState = 1;
                }

                if (flag) {
                    BaseNavigationActivity.visitList.get(groupType - 1).categories
                            .add((FilterItem) items.get(index));
                    context.activeFilterCount += 1;
                }
                ((FilterItem) items.get(index)).selected = true;


            } else {
                // An uncheck counts only when the item was checked (state 1 or 2), so a repeated
                // uncheck does not decrement twice.
                if (((FilterItem) items.get(index))
                        .selectionState == 3
                        || ((FilterItem) items.get(index)).selectionState == 0) {
                    flag = false;
                } else {
                    flag = true;
                }

                AppLogger.info(
                        "onUnChecked- "
                                + ((FilterItem) items.get(index)).categoryDescription,
                        "ProductFilters");

                if (((FilterItem) items.get(index))
                        .selectionState == 2) {
                    ((FilterItem) items.get(index))
                            .selectionState = 3;
                } else if (((FilterItem) items.get(index))
                        .selectionState == 1) {
                    ((FilterItem) items.get(index))
                            .selectionState = 0;
                }
                buttonView.setTextColor(context.getResources().getColor(
                        R.color.default_txt));
                if (flag) {
                    BaseNavigationActivity.visitList.get(groupType - 1).categories
                            .remove(items.get(index));
                    context.activeFilterCount -= 1;

                }

            }

            // Only real changes in hierarchy groups narrow the other levels, which also redraws
            // their chips.
            if (flag) {
                if (groupType == 1 || groupType == 2 || groupType == 3)
                    ProductFilterActivity.setOtherFilters(context,groupType);
            }
            context.filterCountView.setText(context.getString(R.string.LBTxtFilters )+ "("
                    + context.activeFilterCount + ")");


        } catch (Exception ex) {
            AppLogger.logException("loadChipGroup", ex, "ProductFilters",
                    true);
        }
    }
}
