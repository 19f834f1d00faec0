/*
 * Shows a filter screen whose first chip group lists prospect filter items and records which are
 * checked. allFilters is static, so item statuses survive from one opening of the screen to the
 * next. Status 0 and 2 are settled states; 1 and 3 are pending checks and unchecks made by
 * FilterCheckListener. Done commits pending states through saveSelection and returns the checked
 * categoryIds. Back reverts pending states with resetFilter and returns RESULT_CANCELED. The
 * clear-filter toolbar item marks every checked item unchecked.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model2.CategoryGroup;
import app.model2.FilterItem;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.ui.listeners.ProspectFilterLoader;

public class ProspectFilterActivity extends BaseNavigationActivity {

    /**
     * Shared by all instances, so each item's status and selected flags persist across visits
     * unless loadProspectTypeFilter rebuilds the list.
     */
    public static final ArrayList<FilterItem> allFilters = new ArrayList<>();
    public String selectedFilterText = "";
    /**
     * Number of checked items, shown in the title. FilterCheckListener, clearFilters, resetFilter
     * and loadSelectedFilters all adjust it.
     */
    public int selectedCount = 0;
    public TextView seeMore1;
    public TextView seeMore2;
    public TextView seeMore3;
    public TextView seeMore4;
    public TextView seeMore5;
    public LinearLayout filterLayout2;
    public LinearLayout filterLayout3;
    public LinearLayout filterLayout4;
    public LinearLayout filterLayout5;
    public LinearLayout businessTypeLayout;
    /**
     * Holds one CategoryGroup with id 1 after initialise. Index 0 is where checked items are kept,
     * and getSelectedFilters reads them back by that id.
     */
    public final ArrayList<CategoryGroup> filterGroups = new ArrayList<>();
    public ChipGroup chipGroup1;
    public ProgressDialog loadingDialog;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * activity.
     */
    public final Handler handler = new Handler();

    public ProspectFilterActivity() {
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_prospect_filter;
    }

    public final void loadProspectTypeFilter() {
        try {
            // Cleared first so a reload does not append duplicates. The rebuilt items lose any
            // status the earlier list held.
            allFilters.clear();

            FilterItem filterItemRoute = new FilterItem();
            // The categoryId values 0 and 1 are what getSelectedFilters writes into the result
            // string.
            filterItemRoute.categoryId = 0;
            filterItemRoute.categoryNumber = getString(R.string.TitleText_Prospect_Filter_Route);
            filterItemRoute.categoryDescription = getString(R.string.TitleText_Prospect_Filter_Route);
            allFilters.add(filterItemRoute);

            FilterItem filterItemDaysBeat = new FilterItem();
            filterItemDaysBeat.categoryId = 1;
            filterItemDaysBeat.categoryNumber = getString(R.string.TitleText_Prospect_Filter_DaysBeat);
            filterItemDaysBeat.categoryDescription = getString(R.string.TitleText_Prospect_Filter_DaysBeat);
            allFilters.add(filterItemDaysBeat);

        } catch (Exception ex) {
            AppLogger.logException("loadProspectTypeFilter", ex, "ProspectFilterActivity", true);
        }
    }

    public final void initialise() {
        try {
            AppLogger.info("initialise", "ProspectFilterActivity");
            ChipGroup cgFilter2 = findViewById(R.id.cgCustomerFilter2);
            chipGroup1 = findViewById(R.id.cgCustomerFilter1);
            seeMore2 = findViewById(R.id.tvCustomerFilter2SeeMore);
            seeMore1 = findViewById(R.id.tvCustomerFilter1SeeMore);
            seeMore3 = findViewById(R.id.tvCustomerFilter3SeeMore);
            seeMore4 = findViewById(R.id.tvCustomerFilter4SeeMore);
            seeMore5 = findViewById(R.id.tvCustomerFilter5SeeMore);
            filterLayout2 = findViewById(R.id.llCustomerFilter2);
            filterLayout3 = findViewById(R.id.llCustomerFilter3);
            filterLayout4 = findViewById(R.id.llCustomerFilter4);
            filterLayout5 = findViewById(R.id.llCustomerFilter5);
            businessTypeLayout = findViewById(R.id.llCustomerFilterBusinessType);
            findViewById(R.id.btnDone).setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer,null));

            // Only one group is created. Listeners built with groupNumber 1 and loadChipGroup both
            // write to this index-0 group.
            filterGroups.clear();
            filterGroups.add(new CategoryGroup(1, new ArrayList<>()));

            // Only the first filter section stays visible. Every other see-more link and section
            // layout is hidden.
            seeMore2.setVisibility(View.GONE);
            seeMore3.setVisibility(View.GONE);
            seeMore4.setVisibility(View.GONE);
            seeMore5.setVisibility(View.GONE);
            filterLayout2.setVisibility(View.GONE);
            filterLayout3.setVisibility(View.GONE);
            filterLayout4.setVisibility(View.GONE);
            filterLayout5.setVisibility(View.GONE);
            businessTypeLayout.setVisibility(View.GONE);



            // The first section's see-more link toggles chipGroup1 between the collapsed and
            // expanded chip lists.
            seeMore1.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick-Category  Filter","ProspectFilterActivity");
                        seeMoreClick(seeMore1,chipGroup1,allFilters,1);
                    } catch (Exception e) {
                        AppLogger.logException("onClick: tvBrandSeeMore1", e, "ProspectFilterActivity", true);
                    }
                }
            });

            findViewById(R.id.btnDone).setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    doneBtnClick();
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("onClick: tvBrandSeeMore1", ex, "ProspectFilterActivity", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuItem) {

        // 16 is the menu item id registered through setActionBar in onCreate.
        switch (menuItem) {
            // Clear filter menu item
            case 16:
                AppLogger.trace("CLEAR_FILTER", "ProspectFilterActivity", 1, "NAV", false);
                clearFilters();
                break;
            default:
                super.onToolbarMenuItemSelected(menuItem);
                break;
        }
    }

    private void clearFilters() {
        try {
            AppLogger.info("clearFilters", "ProspectFilterActivity");
            try {
                for (FilterItem item : allFilters) {
                    // Makes every item eligible for display again.
                    item.selected = true;
                    // Settled checks (2) become pending unchecks (3), so a later back press can
                    // restore them. Pending checks (1) simply return to 0.
                    if (item.status == 2) {
                        item.status = 3;
                        selectedCount --;
                    } else if (item.status == 1) {
                        item.status = 0;
                        selectedCount --;
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("changeVisibility", ex, "ProspectFilterActivity", true);
            }

            // Emptied before reloading because loadChipGroup re-adds items at status 1 or 2, and
            // after the loop above none remain.
            for (CategoryGroup group : filterGroups) {
                group.categories.clear();
            }

            loadChipGroup(chipGroup1, allFilters, 1, false);

            // Forced to 0 whatever the decrements above produced, so the title reads zero.
            selectedCount = 0;
            secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");
        } catch (Exception ex) {
            AppLogger.logException("clearFilters", ex, "ProspectFilterActivity", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // After the break, control reaches the final return, so the key is also passed
                    // to super.onKeyDown.
                    onBackPressed();
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "ProspectFilterActivity", true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        try {
            AppLogger.info("onBackPressed","ProspectFilterActivity");
            // Pending changes are reverted before cancelling, so allFilters keeps its last
            // committed state: 3 goes back to 2 and 1 goes back to 0.
            resetFilter(allFilters);
            setResult(Activity.RESULT_CANCELED);
            finish();
        } catch (Exception ex) {
            AppLogger.logException("onBackPressed", ex, "ProspectFilterActivity", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "ProspectFilterActivity", 1, "NAV", false);
            setActionBar(Arrays.asList(16), getResources().getString(R.string.LBTxtFilters), 0, 0);
            initialise();

            try {
                // Indeterminate and not cancelable. It is shown before the loader thread starts.
                loadingDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
                // ProspectFilterLoader runs off the UI thread with a reference to this activity.
                Thread loadTheView = new Thread(new ProspectFilterLoader(this));
                loadTheView.start();
            } catch (Exception ex) {
                AppLogger.logException("loadViewInThread", ex, "ProspectFilterActivity", true);
            }
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "ProspectFilterActivity", true);
        }
    }

    public final void loadChipGroup(ChipGroup chipGroup, ArrayList<FilterItem> filter, int groupNumber, boolean showAll) {
        try {
            AppLogger.info("loadChipGroup", "ProspectFilterActivity");
            // Collapsed view shows at most five chips.
            int limit = 5;
            chipGroup.removeAllViewsInLayout();


            for (int i = 0; i < filter.size(); i++) {
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.filter_item_chip, null, false);
                chip.setText(filter.get(i).categoryDescription);
                chip.setChipBackgroundColor(iconTintList);
                // The listener is attached before setChecked below. Restoring a checked chip
                // therefore fires it, but for status 1 or 2 it neither adds nor counts again; it
                // only recolours the text.
                chip.setOnCheckedChangeListener(new FilterCheckListener(ProspectFilterActivity.this, filter, i));

                if (filter.get(i).status == 2 || filter.get(i).status == 1) {
                    // Guarded with contains because clearFilters and repeated see-more toggles
                    // rebuild the chips over the same group list.
                    if (!filterGroups.get(0).categories.contains(filter.get(i))) {
                        filterGroups.get(0).categories.add(filter.get(i));
                    }
                    chip.setChecked(true);
                }

                if (filter.get(i).selected) {
                    // Example with showAll false: chips are added while the group holds fewer than
                    // five. When the sixth selected item arrives with five already shown, the loop
                    // stops.
                    if (showAll || chipGroup.getChildCount() != limit) {
                        chipGroup.addView(chip);
                    } else {
                        // Collapsed view is full; stop adding chips
                        break;
                    }
                }
            }

            // Counts every selected item, not only the ones shown. The link appears only above
            // five, so with the two items loadProspectTypeFilter adds it stays hidden.
            int visibleCount = 0;
            for (FilterItem item : filter) {
                if (item.selected) {
                    visibleCount++;
                }
            }

            secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");
            seeMore1.setVisibility(visibleCount > limit ? View.VISIBLE : View.GONE);
            seeMore1.setText(!showAll ? getString(R.string.LblText_SeeMore) : getString(R.string.LblText_SeeLess));
        } catch (Exception e) {
            AppLogger.logException("loadChipGroup", e, "ProspectFilterActivity", true);
        }
    }

    private void seeMoreClick(TextView seeMore, ChipGroup chipGroup, ArrayList<FilterItem> allFilters,int groupNumber) {

        try {
            // Expands when the link currently reads the see-more label; any other text collapses
            // the list.
            if (seeMore.getText().toString().equalsIgnoreCase(getString(R.string.LBTxtSeeMore))) {
                loadChipGroup(chipGroup, allFilters,groupNumber, true);
            } else {
                loadChipGroup(chipGroup, allFilters,groupNumber, false);
            }
        } catch (Exception ex) {
            AppLogger.logException("seeMoreClick", ex, "ProspectFilterActivity", true);
        }
    }

    private void doneBtnClick() {
        try {
            AppLogger.info("doneBtnClick", "ProspectFilterActivity");
            // Building the result string also commits pending statuses through saveSelection.
            selectedFilterText = getSelectedFilters();
            Intent intent = new Intent();
            // The caller receives the comma-separated categoryIds under this key.
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED", selectedFilterText);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
            AppLogger.logException("doneBtnClick", ex, "ProspectFilterActivity", true);
        }
    }

    public void resetFilter(ArrayList<FilterItem> filterItems) {
        try {


            // Reverts pending changes while keeping selectedCount in step: a pending uncheck (3)
            // returns to 2 and adds one, and a pending check (1) returns to 0 and subtracts one.
            for (FilterItem item : filterItems) {
                if (item.status == 3) {
                    item.status = 2;
                    selectedCount ++;
                } else if (item.status == 1) {
                    item.status = 0;
                    selectedCount --;
                }

                item.selected = true;
            }
        } catch (Exception ex) {
            AppLogger.logException("resetFilter", ex, "ProspectFilterActivity", true);
        }
    }
    public String getSelectedFilters() {
        String appendString = "";
        try {
            AppLogger.info("getSelectedFilters", "ProspectFilterActivity");
            for (CategoryGroup group : filterGroups) {
                // Each id is followed by a comma. For example, items with ids 0 and 1 give "0,1,",
                // and an empty group gives an empty string.
                if (group.categories.size() > 0 && group.groupId == 1) {
                    for (FilterItem item : group.categories) {
                        appendString += item.categoryId +",";
                    }
                }
            }

            // Reads filterGroups index 0, so initialise must have run first.
            if (allFilters.size() > 0) {
                saveSelection(filterGroups.get(0).categories);
            }
        } catch (Exception ex) {
            AppLogger.logException("getSelectedFilters", ex, "ProspectFilterActivity", true);
        }
        return appendString;
    }

    private void saveSelection(ArrayList<FilterItem> sourceList) {
        try {
            for (FilterItem item : allFilters) {
                // Items matched by categoryNumber in the checked list become settled checks (2);
                // all others become 0. Pending 1 therefore becomes 2, and pending 3 becomes 0.
                if (CommonUtils.isItemInList(item.categoryNumber, sourceList)) {
                    item.status = 2;
                } else {
                    item.status = 0;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("saveSelection", ex, "ProspectFilterActivity", true);
        }
    }

    /**
     * Sets the first section's title and hides the other section headers and the MRP filter block.
     * The other sections are already hidden by initialise.
     */
    public static void setFilterHeader(ProspectFilterActivity fragment) {
        try {
            ((TextView) fragment.findViewById(R.id.tvCustomerFilter1Title)).setText(R.string.lb_txt_ProspectStatus);
            fragment.findViewById(R.id.tvCustomerFilter2Title).setVisibility(View.GONE);
            fragment.findViewById(R.id.tCustomerFilter3).setVisibility(View.GONE);

            fragment.findViewById(R.id.llMRPFilter).setVisibility(View.GONE);
            fragment.findViewById(R.id.tvCustomerFilter4Title).setVisibility(View.GONE);
            fragment.findViewById(R.id.tvCustomerFilter5Title).setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.logException("setFilterHeader",ex,fragment.getClass().getSimpleName(), true);
        }
    }
    /**
     * Adds every item at status 1 or 2 to group index 0 and counts it. It needs initialise to have
     * created that group.
     */
    public static void loadSelectedFilters(ProspectFilterActivity fragment, ArrayList<FilterItem> itemList) {
        try {

            for (FilterItem filter : itemList) {
                if (filter.status == 2 || filter.status == 1) {
                    fragment.filterGroups.get(0).categories.add(filter);
                    fragment.selectedCount++;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadSelectedFilters", ex, "ProspectFilterActivity", true);
        }
    }

}
