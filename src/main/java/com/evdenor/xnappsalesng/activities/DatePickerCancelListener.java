/*
 * Undoes a date chip's check when its picker is dismissed without a date, using the status, list,
 * group and chip held by the owning ChipCheckedListener.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.content.DialogInterface;
import android.widget.CompoundButton;

import com.evdenor.xnappsalesng.khz.R;

public final class DatePickerCancelListener implements DialogInterface.OnCancelListener {

    public final CompoundButton button;
    public final ChipCheckedListener chipListener;

    public DatePickerCancelListener(ChipCheckedListener chipListener, CompoundButton button) {
        this.chipListener = chipListener;
        this.button = button;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        AppLogger.info("onCancelCal-onUnChecked "+ chipListener.items.get(chipListener.position).categoryDescription,
                "OrderHistoryFiltersActivity");
        // Same rule as the uncheck path: the group and the count change only if the item was
        // selected (status 1 or 2).
        chipListener.filterActivity.countChanged = !(chipListener.items.get(chipListener.position).status == 3) &&
                !(chipListener.items.get(chipListener.position).status == 0);
        if (chipListener.items.get(chipListener.position).status == 2) {
            chipListener.items.get(chipListener.position).status = 3;
        } else if(chipListener.items.get(chipListener.position).status == 1){
            chipListener.items.get(chipListener.position).status = 0;
        }
        int color = chipListener.filterActivity.getResources().getColor(R.color.default_txt);
        button.setTextColor(color);
        if (chipListener.filterActivity.countChanged) {
            chipListener.filterActivity.filterGroups.get(chipListener.groupNumber - 1).categories.remove(chipListener.items.get(chipListener.position));
            chipListener.filterActivity.selectedCount--;
        }
        // Unchecking the chip fires ChipCheckedListener again with isChecked false. Status was
        // already reverted above, so that pass sees no change and skips a second decrement, but it
        // still strips the date from the label, clears startDateValue and refreshes the header.
        chipListener.chip.setChecked(false);
    }
}
