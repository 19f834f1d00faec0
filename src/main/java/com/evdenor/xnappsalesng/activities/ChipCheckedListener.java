/*
 * Handles check and uncheck events for a filter chip on one of three filter screens, and picks the
 * screen by which activity reference is non-null. Each chip keeps its item list and index. On each
 * change it moves the item's status between the unselected values 0 and 3 and the selected values
 * 1 and 2. It adds or removes the item in that screen's selected group only when the selection
 * really flips, adjusts that screen's counter and rewrites the header count. For the order-history
 * date group it also opens a DatePickerDialog, whose DatePickedListener and
 * DatePickerCancelListener read this listener's public fields to finish or undo the selection.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.widget.CompoundButton;

import app.model2.FilterItem;
import app.util.CommonUtils;

import com.google.android.material.chip.Chip;
import com.evdenor.xnappsalesng.khz.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public final class ChipCheckedListener implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Order-history screen whose countChanged, filterGroups, selectedCount and date strings this
     * listener reads and writes; null for the product and promotion screens.
     */
    public final OrderHistoryFilterActivity filterActivity;
    /**
     * Item list behind the chip group; items are changed in place, so the owning screen sees every
     * status and label change.
     */
    public final ArrayList<FilterItem> items;
    /**
     * Index into items of the item behind this chip.
     */
    public final int position;
    /**
     * Order-history group id as loadChipGroup passes it, 1 for source and 2 for date; it indexes
     * filterGroups at groupNumber - 1 and is 0 for the other screens.
     */
    public final int groupNumber;
    /**
     * Chip whose text the date callbacks rewrite; only the order-history constructor sets it, so
     * it is null on the other screens.
     */
    public final Chip chip;
    /**
     * The product filter's screen (or null): its chips use groupType as the filter level.
     */
    public final ProductFilterActivity productActivity;
    public final int groupType;
    /**
     * The promotion filter's screen (or null). Fixed at 1, so the group used is always
     * filterGroups index 0.
     */
    public final PromotionFilterActivity promotionActivity;
    public final int groupIndex;

    /**
     * Order-history constructor; it leaves the product and promotion references null, so
     * onCheckedChanged falls through to the order-history branch.
     */
    public ChipCheckedListener(OrderHistoryFilterActivity filterActivity, ArrayList<FilterItem> items, int position,
                        int groupNumber, Chip chip){
        this.filterActivity = filterActivity;
        this.items = items;
        this.position = position;
        this.groupNumber = groupNumber;
        this.chip = chip;
        this.productActivity = null;
        this.groupType = 0;
        this.promotionActivity = null;
        this.groupIndex = 0;

    }

    @SuppressWarnings("unchecked")
    public ChipCheckedListener(int index, int groupType, ProductFilterActivity context, ArrayList items) {
        this(null, (ArrayList<FilterItem>) items, index, 0, null, context, groupType, null);
    }

    @SuppressWarnings("unchecked")
    public ChipCheckedListener(PromotionFilterActivity activity, ArrayList list, int position) {
        this(null, (ArrayList<FilterItem>) list, position, 0, null, null, 0, activity);
    }

    /**
     * Common target of the two delegating constructors; it fixes groupIndex at 1.
     */
    private ChipCheckedListener(OrderHistoryFilterActivity filterActivity, ArrayList<FilterItem> items, int position,
            int groupNumber, Chip chip, ProductFilterActivity productActivity, int groupType,
            PromotionFilterActivity promotionActivity) {
        this.filterActivity = filterActivity;
        this.items = items;
        this.position = position;
        this.groupNumber = groupNumber;
        this.chip = chip;
        this.productActivity = productActivity;
        this.groupType = groupType;
        this.promotionActivity = promotionActivity;
        this.groupIndex = 1;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (productActivity != null) {
            onProductChipChanged(button, isChecked);
        } else if (promotionActivity != null) {
            onPromotionChipChanged(button, isChecked);
        } else {
            onOrderHistoryChipChanged(button, isChecked);
        }
    }

    @SuppressLint("SetTextI18n")
    private void onOrderHistoryChipChanged(CompoundButton button, boolean isChecked) {
        try {
            if (isChecked) {
                AppLogger.info("onChecked- " + items.get(position).categoryDescription,
                        "OrderHistoryFiltersActivity");
                button.setTextColor(Color.WHITE);
                //Order Date filter
                if (groupNumber == 2) {
                    // The picker opens on today unless one of the branches below moves it.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                            filterActivity,
                            R.style.DatePickerDialogStyle,
                            new DatePickedListener(this), year, month, day);

                    // No start date has been picked yet, so the minimum day is the earliest order
                    // date, or the current moment when none was found.
                    if (filterActivity.startDateValue.isEmpty() && items.get(0).categoryNumber.isEmpty()) {
                        if (filterActivity.earliestDate == null || filterActivity.earliestDate.isEmpty()) {
                            // Setting the minimum one second before now keeps today selectable and
                            // blocks every earlier day.
                            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                        } else {
                            // earliestDate is reformatted to dd/MM/yyyy and split on "/", so field
                            // 0 is the day, field 1 the month and field 2 the year.
                            String[] startDate = CommonUtils.getFormattedDate(filterActivity.earliestDate,
                                    new SimpleDateFormat("dd/MM/yyyy", new Locale("en")),
                                    true).split("/");
                            int dayDate = Integer.parseInt(startDate[0]);
                            int monthDate = Integer.parseInt(startDate[1]);
                            int yearDate = Integer.parseInt(startDate[2]);
                            // Calendar months are zero-based, so a month field of 3 is set as 2.
                            calendar.set(yearDate, monthDate - 1, dayDate);
                            datePickerDialog.updateDate(yearDate, monthDate - 1, dayDate);
                            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

                        }
                    } else {
                        // A start date exists: its yyyy-MM-dd categoryNumber is split with the
                        // year first, and the end item's categoryNumber is copied into
                        // endDateValue to choose the case.
                        filterActivity.endDateValue = items.get(1).categoryNumber;
                        String[] startDate = items.get(0).categoryNumber.split("-");
                        int yearDate = Integer.parseInt(startDate[0]);
                        int monthDate = Integer.parseInt(startDate[1]);
                        int dayDate = Integer.parseInt(startDate[2]);
                        // No end date yet: the picker opens on the start date, and that date also
                        // becomes the minimum set after this branch.
                        if (filterActivity.endDateValue.isEmpty()) {
                            calendar.set(yearDate, monthDate - 1, dayDate);
                            datePickerDialog.updateDate(yearDate, monthDate - 1, dayDate);
                        } else {
                            // Both dates exist: the picker opens on this chip's own stored date,
                            // while the minimum falls back to the earliest order date.
                            String[] updateDate = items.get(position).categoryNumber.split("-");
                            String[] startOrderDate = CommonUtils.getFormattedDate(filterActivity.earliestDate  ,
                                    new SimpleDateFormat("dd/MM/yyyy", new Locale("en")),
                                    true).split("/");
                            int dayDateOrder = Integer.parseInt(startOrderDate[0]);
                            int monthDateOrder = Integer.parseInt(startOrderDate[1]);
                            int yearDateOrder = Integer.parseInt(startOrderDate[2]);
                            calendar.set(yearDateOrder, monthDateOrder - 1, dayDateOrder);
                            int updateYear = Integer.parseInt(updateDate[0]);
                            int updateMonth = Integer.parseInt(updateDate[1]);
                            int updateDay = Integer.parseInt(updateDate[2]);

                            datePickerDialog.updateDate(updateYear, updateMonth - 1, updateDay);
                        }
                        datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                    }
                    // Dismissing the picker without a date runs DatePickerCancelListener, which
                    // reverts this check.
                    datePickerDialog.setOnCancelListener(
                            new DatePickerCancelListener(this, button));

                    // Status still holds its pre-change value here. An item already at 2, such as
                    // a saved date chip that loadChipGroup re-checks, keeps the dialog hidden, so
                    // restoring a selection does not prompt again.
                    if (items.get(position).status == 2) {
                        datePickerDialog.hide();
                    } else{
                        datePickerDialog.show();
                    }
                }

                // countChanged is computed before the status moves and is true only when the item
                // was unselected (0 or 3), so re-checking a selected item neither re-adds it nor
                // raises the count.
                filterActivity.countChanged = !(items.get(position).status == 2) && !(items.get(position).status == 1);

                if (items.get(position).status == 3) {
                    items.get(position).status = 2;
                } else if (items.get(position).status == 0) {
                    items.get(position).status = 1;
                }

                if (filterActivity.countChanged) {
                    // groupNumber 1 maps to filterGroups index 0 and groupNumber 2 to index 1.
                    filterActivity.filterGroups.get(groupNumber - 1).categories.add(items.get(position));
                    filterActivity.selectedCount++;
                }

                // loadChipGroup adds a chip to its group only when this flag is set.
                items.get(position).selected = true;

            } else{
                // Mirror of the check path: an uncheck counts as a change only when the item was
                // selected (1 or 2).
                filterActivity.countChanged = !(items.get(position).status == 3) && !(items.get(position).status == 0);
                AppLogger.info("onUnChecked- " + items.get(position).categoryDescription,
                        "OrderHistoryFiltersActivity");

                if (items.get(position).status == 2) {
                    items.get(position).status = 3;
                } else if (items.get(position).status == 1) {
                    items.get(position).status = 0;
                }

                int color = filterActivity.getResources().getColor(R.color.default_txt);
                button.setTextColor(color);

                if (filterActivity.countChanged) {
                    filterActivity.filterGroups.get(groupNumber - 1).categories.remove(items.get(position));
                    filterActivity.selectedCount--;
                }
                if (groupNumber == 2) {
                    // Splitting on " -" drops the " - dd/MM/yyyy" suffix that DatePickedListener
                    // appended and restores the bare label; the date is cleared from the item and
                    // from startDateValue.
                    String[] descriptions = items.get(position).categoryDescription.split(" -");
                    chip.setText(descriptions[0]);
                    filterActivity.startDateValue = "";
                    items.get(position).categoryNumber = "";
                    items.get(position).categoryDescription = descriptions[0];
                }
            }

            // change others
            //If there's a change and group is order source
            if (filterActivity.countChanged && groupNumber == 1) {
                // Only a real change in the source group reloads the chips; the programmatic
                // checks in loadChipGroup leave countChanged false, so this call does not recurse.
                OrderHistoryFilterActivity.setOtherFilters(filterActivity, groupNumber);
            }

            // The header shows the filter label followed by the running count in parentheses, e.g.
            // label(3).
            filterActivity.headerTextView.setText(filterActivity.getString(R.string.LBTxtFilters) + "(" + filterActivity.selectedCount + ")");
        } catch (Exception e) {
            // Failures such as a malformed date string or an index out of range are logged and
            // swallowed, and any state changes already made stay in place.
            AppLogger.logException("loadChipGroup", e, "OrderHistoryFiltersActivity", true);
        }
    }

    private void onProductChipChanged(CompoundButton buttonView, boolean isChecked) {
        // flag plays the role of countChanged on the product screen; it stays false if an
        // exception occurs before it is set.
        boolean flag = false;
        try {

            if (isChecked) {
                AppLogger.info("onChecked- " + ((FilterItem) items.get(position)).categoryDescription,
                        "ProductFilters");
                buttonView.setTextColor(Color.WHITE);
                // flag is true only when the item was unselected (status 0 or 3) before this
                // check.
                if (!(((FilterItem) items.get(position))
                        .status == 2 || ((FilterItem) items
                        .get(position)).status == 1)) {
                    flag = true;
                }
                if (((FilterItem) items.get(position))
                        .status == 3) {
                    ((FilterItem) items.get(position))
                            .status = 2;

                } else if (((FilterItem) items.get(position))
                        .status == 0) {
                    ((FilterItem) items.get(position))
                            .status = 1;
                }

                if (flag) {
                    // Product selections live in the static BaseNavigationActivity.visitList,
                    // indexed by groupType - 1, rather than on the activity.
                    BaseNavigationActivity.visitList.get(groupType - 1).categories
                            .add((FilterItem) items.get(position));
                    productActivity.activeFilterCount += 1;
                }
                ((FilterItem) items.get(position)).selected = true;


            } else {
                // An uncheck counts as a change only when the item was selected (status 1 or 2).
                if (((FilterItem) items.get(position))
                        .status == 3
                        || ((FilterItem) items.get(position)).status == 0) {
                    flag = false;
                } else {
                    flag = true;
                }

                AppLogger.info(
                        "onUnChecked- "
                                + ((FilterItem) items.get(position)).categoryDescription,
                        "ProductFilters");

                if (((FilterItem) items.get(position))
                        .status == 2) {
                    ((FilterItem) items.get(position))
                            .status = 3;
                } else if (((FilterItem) items.get(position))
                        .status == 1) {
                    ((FilterItem) items.get(position))
                            .status = 0;
                }
                buttonView.setTextColor(productActivity.getResources().getColor(
                        R.color.default_txt));
                if (flag) {
                    BaseNavigationActivity.visitList.get(groupType - 1).categories
                            .remove(items.get(position));
                    productActivity.activeFilterCount -= 1;

                }

            }

            if (flag) {
                // Only levels 1 to 3 cascade into setOtherFilters; any other level updates just
                // its own group.
                if (groupType == 1 || groupType == 2 || groupType == 3)
                    ProductFilterActivity.setOtherFilters(productActivity,groupType);
            }
            productActivity.headerTextView.setText(productActivity.getString(R.string.LBTxtFilters )+ "("
                    + productActivity.activeFilterCount + ")");


        } catch (Exception ex) {
            AppLogger.logException("loadChipGroup", ex, "ProductFilters",
                    true);
        }
    }

    /**
     * Promotion version of the same status cycle; it writes into promotionActivity.filterGroups
     * and shows the count in secondaryTitle instead of headerTextView.
     */
    private void onPromotionChipChanged(CompoundButton buttonView, boolean isChecked) {

        try {
            if (isChecked) {
                AppLogger.info("onChecked- " + items.get(position).categoryDescription, "TPRInfoFilters");
                buttonView.setTextColor(Color.WHITE);

                boolean isChanged = false;
                // The nested tests together mean the status is neither 1 nor 2, i.e. the item was
                // unselected.
                if (items.get(position).status != 2) { if (items.get(position).status != 1) {
                    isChanged = true;
                }}

                if (items.get(position).status == 3) {
                    items.get(position).status = 2;
                } else if (items.get(position).status == 0) { items.get(position).status = 1; }

                if (isChanged) {
                    (promotionActivity.filterGroups.get(groupIndex - 1)).categories.add(items.get(position));
                    promotionActivity.selectedCount++;
                }
                items.get(position).selected = true;
            } else {
                boolean isChanged = false;
                if (items.get(position).status != 3) { if (items.get(position).status != 0) {
                    isChanged = true;
                }}
                AppLogger.info("onUnChecked- " + items.get(position).categoryDescription, "TPRInfoFilters");
                if (items.get(position).status == 2) {
                    items.get(position).status = 3;
                } else if (items.get(position).status == 1) {
                    items.get(position).status = 0;
                }
                buttonView.setTextColor(promotionActivity.getResources().getColor(R.color.default_txt));
                if (isChanged) {
                    (promotionActivity.filterGroups.get(groupIndex - 1)).categories.remove(items.get(position));
                    promotionActivity.selectedCount--;
                }
            }
            promotionActivity.secondaryTitle.setText(promotionActivity.getString(R.string.LBTxtFilters) + "(" + promotionActivity.selectedCount + ")");
        } catch (Exception ex) {
            AppLogger.logException("loadChipGroup", ex, "TPRInfoFilters", true);
        }
    }
}
