package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.graphics.Color;
import android.widget.CompoundButton;

import app.model2.FilterItem;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/**
 * Keeps an item's selection state, group 0 and the count in step with its chip. A check moves 0 to
 * 1 and 3 to 2. An uncheck moves 1 to 0 and 2 to 3.
 */
public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final PromotionFilterActivity activity;
    public final ArrayList list;
    public final int position;

    /**
     * Fixed at 1, so the group used is always filterGroups index 0.
     */
    public final int groupIndex;

    public ChipCheckedListener(
            PromotionFilterActivity activity,
            ArrayList list,
            int position
    ) {
        this.activity = activity;
        this.list = list;
        this.position = position;
        this.groupIndex = 1;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PromotionFilterActivity activity = this.activity;
        int position = this.position;
        ArrayList list = this.list;
        int groupIndex = this.groupIndex;

        try {
            if (isChecked) {
                AppLogger.info("onChecked- " + ((FilterItem) list.get(position)).categoryDescription, "TPRInfoFilters");
                buttonView.setTextColor(Color.WHITE);

                boolean isChanged = false;
                // Only a real change from unselected (0 or 3) counts. A repeated check of an item
                // already in 1 or 2, as loadChipGroup does when restoring, leaves the group and
                // the count alone.
                if (((FilterItem) list.get(position)).selectionState != 2) { if (((FilterItem) list.get(position)).selectionState != 1) {
                    isChanged = true;
                }}

                if (((FilterItem) list.get(position)).selectionState == 3) {
                    ((FilterItem) list.get(position)).selectionState = 2;
                } else if (((FilterItem) list.get(position)).selectionState == 0) { ((FilterItem) list.get(position)).selectionState = 1; }

                if (isChanged) {
                    (activity.filterGroups.get(groupIndex - 1)).categories.add((FilterItem) list.get(position));
                    activity.selectedCount++;
                }
                ((FilterItem) list.get(position)).selected = true;
            } else {
                boolean isChanged = false;
                // Same guard for uncheck: only 1 or 2 count as selected, so an item in 0 or 3
                // leaves the group and the count unchanged.
                if (((FilterItem) list.get(position)).selectionState != 3) { if (((FilterItem) list.get(position)).selectionState != 0) {
                    isChanged = true;
                }}
                AppLogger.info("onUnChecked- " + ((FilterItem) list.get(position)).categoryDescription, "TPRInfoFilters");
                if (((FilterItem) list.get(position)).selectionState == 2) {
                    ((FilterItem) list.get(position)).selectionState = 3;
                } else if (((FilterItem) list.get(position)).selectionState == 1) {
                    ((FilterItem) list.get(position)).selectionState = 0;
                }
                buttonView.setTextColor(activity.getResources().getColor(R.color.default_txt));
                if (isChanged) {
                    (activity.filterGroups.get(groupIndex - 1)).categories.remove(list.get(position));
                    activity.selectedCount--;
                }
            }
            // The title is refreshed on every change, including restores that don't move the
            // count.
            activity.secondaryTitle.setText(activity.getString(R.string.LBTxtFilters) + "(" + activity.selectedCount + ")");
        } catch (Exception ex) {
            AppLogger.logException("loadChipGroup", ex, "TPRInfoFilters", true);
        }
    }
}
