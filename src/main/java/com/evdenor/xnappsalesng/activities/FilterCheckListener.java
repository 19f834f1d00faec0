/*
 * Keeps one filter chip's check state in step with its FilterItem, the owning
 * ProspectFilterActivity's first category group and its selected count. Checking moves status 0 to
 * 1 or 3 to 2, adds the item to the group and raises the count. Unchecking moves 2 to 3 or 1 to 0
 * and undoes both. Either way the owner's title count is refreshed.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.graphics.Color;
import android.widget.CompoundButton;

import app.model2.FilterItem;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final ProspectFilterActivity owner;
    public final int itemIndex;
    /**
     * Always 1, so groupNumber - 1 always addresses filterGroups index 0, the single group
     * ProspectFilterActivity creates.
     */
    public final int groupNumber;
    public final ArrayList items;

    public FilterCheckListener(ProspectFilterActivity owner, ArrayList items, int itemIndex) {
        this.owner = owner;
        this.items = items;
        this.itemIndex = itemIndex;
        this.groupNumber = 1;
    }

    @Override
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

        try {
            if (isChecked) {
                AppLogger.info("onChecked- " + (((FilterItem) items.get(this.itemIndex)).categoryDescription), "ProspectFilterActivity");
                checkBox.setTextColor(Color.WHITE);

                // Evaluated before the status changes, so only an item not already at 1 or 2 is
                // added. A chip checked again while in either state gets no second group entry and
                // no second count.
                boolean addRequired = (((FilterItem) items.get(this.itemIndex)).status != 2 && ((FilterItem) items.get(this.itemIndex)).status != 1);

                if (((FilterItem) items.get(this.itemIndex)).status == 3) {
                    ((FilterItem) items.get(this.itemIndex)).status = 2;
                } else if (((FilterItem) items.get(this.itemIndex)).status == 0) {

                    ((FilterItem) items.get(this.itemIndex)).status = 1;
                }

                if (addRequired) {
                    owner.filterGroups.get(groupNumber - 1).categories.add((FilterItem) items.get(this.itemIndex));
                    owner.selectedCount++;
                }

                ((FilterItem) items.get(this.itemIndex)).selected = true;

            } else {

                // Also read before the transition, so only an item that was at 1 or 2 is removed
                // and uncounted. For example, status 2 becomes 3 and the item drops out of the
                // group.
                boolean removeRequired = (((FilterItem) items.get(this.itemIndex)).status != 3 && ((FilterItem) items.get(this.itemIndex)).status != 0);

                AppLogger.info("onUnChecked- " + (((FilterItem) items.get(this.itemIndex)).categoryDescription), "ProspectFilterActivity");

                if (((FilterItem) items.get(this.itemIndex)).status == 2) {
                    ((FilterItem) items.get(this.itemIndex)).status = 3;

                } else if (((FilterItem) items.get(this.itemIndex)).status == 1) {
                    ((FilterItem) items.get(this.itemIndex)).status = 0;
                }

                checkBox.setTextColor(owner.getResources().getColor(R.color.default_txt));


                if (removeRequired) {
                    owner.filterGroups.get(groupNumber - 1).categories.remove(items.get(this.itemIndex));
                    owner.selectedCount--;
                }
            }

            // Runs after either branch so the title shows the filters label followed by the new
            // count in brackets.
            owner.secondaryTitle.setText(owner.getString(R.string.LBTxtFilters) + "(" + owner.selectedCount + ")");

        } catch (Exception ex) {
            // Failures are logged under the loadChipGroup label, the method that creates these
            // listeners.
            AppLogger.logException("loadChipGroup", ex, "ProspectFilterActivity", true);
        }
    }
}
