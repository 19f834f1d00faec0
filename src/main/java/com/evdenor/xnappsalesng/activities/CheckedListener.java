/*
 * Reacts when a filter chip is checked or unchecked by updating the FilterItem at its index in the
 * shared list. The status moves between 0 and 1 or between 3 and 2, and the item is added to or
 * removed from the activity's filterGroups entry for its type. selectedCount follows the change
 * and the title count is rewritten. For types 1 and 2 a real change also calls
 * refreshOtherFilters, which narrows the other level and redraws both chip groups.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.graphics.Color;
import android.widget.CompoundButton;

import app.model2.FilterItem;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class CheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    private final TPRInfoFilterActivity activity;
    private final ArrayList list;
    private final int index;
    /**
     * Groups are numbered from 1, so filterType - 1 indexes activity.filterGroups, which holds two
     * entries.
     */
    private final int filterType;

    public CheckedListener(int index, int filterType, TPRInfoFilterActivity activity, ArrayList list) {
        this.activity = activity;
        this.list = list;
        this.index = index;
        this.filterType = filterType;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        try
        {
            // check turns true when the item already has the new state, as when loadChipGroup
            // calls setChecked(true) on an item of status 1 or 2; the group, count and refresh are
            // then skipped so nothing is added twice.
            boolean check = false;
            if(isChecked)
            {
                AppLogger.info("onChecked- "+((FilterItem)list.get(index)).categoryDescription, "TPRInfoFilters");
                compoundButton.setTextColor(Color.WHITE);
                if(((FilterItem)list.get(index)).status == 2 ||
                        ((FilterItem)list.get(index)).status == 1)
                {
                    check = true;
                }
                // Checking turns 3 back into 2 and 0 into 1; the unchecking branch mirrors this.
                if(((FilterItem)list.get(index)).status == 3)
                {
                    ((FilterItem)list.get(index)).status = 2;
                }
                else if(((FilterItem)list.get(index)).status == 0)
                {
                    ((FilterItem)list.get(index)).status = 1;
                }
                if(!check)
                {
                    activity.filterGroups.get(filterType - 1).categories.add((FilterItem) list.get(index));
                    activity.selectedCount++;
                }
                ((FilterItem)list.get(index)).selected = true;
            }
            else
            {
                // Unchecking an item already at 0 or 3 changes neither the group nor the count.
                if (((FilterItem)list.get(index)).status == 3 ||
                        ((FilterItem)list.get(index)).status == 0)
                {
                    check = true;
                }
                AppLogger.info("onUnChecked- " +
                        ((FilterItem)list.get(index)).categoryDescription, "TPRInfoFilters");
                if(((FilterItem)list.get(index)).status == 2)
                {
                    ((FilterItem)list.get(index)).status = 3;
                }
                else if(((FilterItem)list.get(index)).status == 1)
                {
                    ((FilterItem)list.get(index)).status = 0;
                }
                compoundButton.setTextColor(activity.getResources().getColor(
                        R.color.default_txt));
                if(!check)
                {
                    activity.filterGroups.get(filterType - 1).categories.remove((FilterItem)list.get(index));
                    activity.selectedCount--;
                }
            }
            // refreshOtherFilters rebuilds both chip groups, replacing this chip and its listener.
            if(!check)
            {
                if(filterType == 1 || filterType == 2)
                {
                    TPRInfoFilterActivity.refreshOtherFilters(activity,filterType);
                }
            }

            activity.secondaryTitle.setText(activity.getString(R.string.LBTxtFilters) +
                    "(" + activity.selectedCount + ")");
        }catch (Exception e)
        {
            AppLogger.logException("loadChipGroup", e, "TPRInfoFilters", true);
        }
    }
}
