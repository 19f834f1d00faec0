/*
 * Lets the user pick promotion types as chips and returns the picks as an SQL condition on
 * PC.PromotionTypeCode. onCreate sets up the views, shows a loading dialog and starts
 * PromotionFilterLoader on a worker thread. The eight types live in the static promotionTypes list
 * built by loadPromotionTypeFilter, and loadChipGroup draws them into the first chip group. Each
 * FilterItem's status carries the state: 1 and 2 both count as checked, 2 is also what Done writes
 * for a kept pick, 3 is a kept pick that Clear removed, and 0 is unchecked. filterGroups index 0
 * collects the checked items and selectedCount feeds the title. Done returns the query with
 * RESULT_OK; Back reverses Clear and returns RESULT_CANCELED.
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

import app.ui.listeners.PromotionFilterLoader;
import app.model2.CategoryGroup;
import app.model2.FilterItem;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evdenor.xnappsalesng.khz.R;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PromotionFilterActivity extends BaseNavigationActivity {

    public final ArrayList<CategoryGroup> filterGroups = new ArrayList<>(); //Items selected from UI.
    public TextView seeMore1;
    public TextView seeMore2;
    public TextView seeMore3;
    public TextView seeMore4;
    public TextView seeMore5;

    /**
     * Static, so it is shared by every instance of this activity; loadPromotionTypeFilter clears
     * and refills it.
     */
    public static final ArrayList<FilterItem> promotionTypes = new ArrayList<>();

    public ChipGroup filter1ChipGroup;
    public LinearLayout filter2Container;
    public LinearLayout filter3Container;
    public LinearLayout filter4Container;
    public LinearLayout filter5Container;
    public LinearLayout businessTypeContainer;

    /**
     * Last query built by getSelectedFiltersQuery; it is also the value sent back by the Done
     * button.
     */
    public String selectedFilters = "";
    /**
     * Number of checked types shown in the title as "Filters(n)"; restoreSelectedFilters, Clear
     * and resetFilter raise and lower it.
     */
    public int selectedCount = 0;
    public ProgressDialog loadingDialog;
    /**
     * Created during construction, so it is bound to the looper of the thread that builds the
     * activity.
     */
    public final Handler handler = new Handler();

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_promotion_filter;
    }

    // Builds the query clause for the currently selected filter chips
    public final String getSelectedFiltersQuery() {
        // Stays empty when no group with id 1 has items, so the caller gets "" and not an empty IN
        // list.
        String filterQuery = "";
        try {
            AppLogger.info("getSelectedFilters", "PromotionFilters");
            for (CategoryGroup categoryGp : filterGroups) {
                // Only the group with id 1 is turned into SQL; initViews creates exactly one such
                // group.
                if (categoryGp.categories.size() > 0 && categoryGp.groupId == 1) {
                    filterQuery = filterQuery + " PC.PromotionTypeCode IN (";
                    for (FilterItem customerFilterItem : categoryGp.categories)
                        filterQuery = filterQuery + customerFilterItem.categoryNumber + ",";
                    // Drops the trailing comma: items "1" and "3" give " PC.PromotionTypeCode IN
                    // (1,3," and then " PC.PromotionTypeCode IN (1,3", to which ") " is added.
                    filterQuery = filterQuery.substring(0, filterQuery.lastIndexOf(','));
                    filterQuery = filterQuery + ") ";
                }
            }
            if (promotionTypes.size() > 0) {
                // Relies on initViews having put the group at index 0; if that list is empty,
                // every type ends up with status 0.
                ArrayList<FilterItem> selectedItems = filterGroups.get(0).categories;
                // Mark the types that are among the selected items as saved, the rest as not selected
                try {
                    for (FilterItem filterItem : promotionTypes) {
                        // This commits the choice: status 2 survives a later Back (resetFilter
                        // leaves 2 alone), while 0 drops any pending or cleared state.
                        if (CommonUtils.isItemInList(filterItem.categoryNumber, selectedItems))
                            filterItem.status = 2;
                        else
                            filterItem.status = 0;
                    }
                } catch (Exception ex) {
                    AppLogger.logException("saveSelection", ex, "PromotionFilters", true);
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("getSelectedFilters", ex, "PromotionFilters", true);
        }
        return filterQuery;
    }

    /**
     * The first block finds the views and returns on failure, so no listeners are set up if any
     * lookup throws.
     */
    public final void initViews() {
        try {
            AppLogger.info("initialise", "TPRInfoFilters");

            filter1ChipGroup = findViewById(R.id.cgCustomerFilter1);
            ChipGroup filter2ChipGroup = findViewById(R.id.cgCustomerFilter2);
            seeMore1 = findViewById(R.id.tvCustomerFilter1SeeMore);
            seeMore2 = findViewById(R.id.tvCustomerFilter2SeeMore);
            seeMore3 = findViewById(R.id.tvCustomerFilter3SeeMore);
            seeMore4 = findViewById(R.id.tvCustomerFilter4SeeMore);
            seeMore5 = findViewById(R.id.tvCustomerFilter5SeeMore);
            filter2Container = findViewById(R.id.llCustomerFilter2);
            filter3Container = findViewById(R.id.llCustomerFilter3);
            filter4Container = findViewById(R.id.llCustomerFilter4);
            filter5Container = findViewById(R.id.llCustomerFilter5);
            businessTypeContainer = findViewById(R.id.llCustomerFilterBusinessType);
            View btnDone = findViewById(R.id.btnDone);// Done button

            btnDone.setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));
        } catch (Exception ex) {
            AppLogger.logException("onClick: tvBrandSeeMore1", ex, "PromotionFilters", true);
            return;
        }

        try {
            // Hide labels intially
            filterGroups.clear();
            // Resets the single group that holds the checked types; every other method reaches it
            // as filterGroups.get(0).
            filterGroups.add(new CategoryGroup(1, new ArrayList<>()));

            // Only the first section is used, so the other sections and their see-more labels stay
            // hidden.
            seeMore2.setVisibility(View.GONE);
            seeMore3.setVisibility(View.GONE);
            seeMore4.setVisibility(View.GONE);
            seeMore5.setVisibility(View.GONE);
            filter2Container.setVisibility(View.GONE);
            filter3Container.setVisibility(View.GONE);
            filter4Container.setVisibility(View.GONE);
            filter5Container.setVisibility(View.GONE);
            businessTypeContainer.setVisibility(View.GONE);

            //region *** Set Content on UI ***

            // Set See more/less listeners
            seeMore1.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick-Category  Filter", "TPRInfoFilters");
                        TextView selectedTextView = seeMore1;
                        ChipGroup selectedChipGroup = filter1ChipGroup;
                        ArrayList<FilterItem> selectedList = promotionTypes;
                        int groupId = 1;
                        try {
                            // Any text other than the see-more string redraws the chips collapsed
                            // to five; the see-more text draws them all.
                            if (!selectedTextView.getText().toString().equalsIgnoreCase(getString(R.string.LBTxtSeeMore)))
                                loadChipGroup(selectedChipGroup, selectedList, groupId, false);
                            else
                                loadChipGroup(selectedChipGroup, selectedList, groupId, true);
                        } catch (Exception ex) {
                            AppLogger.logException("seeMoreClick", ex, "PromotionFilters", true);
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvBrandSeeMore1", ex, "TPRInfoFilters", true);
                    }
                }
            });

            // Done button logic
            findViewById(R.id.btnDone).setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("doneBtnClick", "PromotionFilters");
                        // Building the query also rewrites every type's status to 2 or 0, so the
                        // selection is saved before the result is sent.
                        selectedFilters = getSelectedFiltersQuery();
                        Intent intent = new Intent();
                        // The caller reads the query string under this extra key.
                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED", selectedFilters);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception ex) {
                        AppLogger.logException("doneBtnClick", ex, "PromotionFilters", true);
                    }
                }
            });

            //endregion
        } catch (Exception ex) {
            AppLogger.logException("onClick: tvBrandSeeMore1", ex, "PromotionFilters", true);
        }
    }

    /**
     * Rebuilds chipGroup from catList: each item gets a chip, items with status 1 or 2 are added
     * to group 0 and checked, and only items whose selected flag is true are placed in the group.
     * When showAll is false, at most five chips appear.
     */
    public final void loadChipGroup(final ChipGroup chipGroup, final ArrayList<FilterItem> catList, int groupId, boolean showAll) {
        try {
            AppLogger.info("loadChipGroup", "ProductFilters");
            // Clears the old chips so that repeated calls, such as a see-more toggle or Clear, do
            // not stack duplicates.
            chipGroup.removeAllViewsInLayout();
            for (int i = 0; i < catList.size(); i++) {
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.filter_item_chip, null, false);
                chip.setText(catList.get(i).categoryDescription);
                chip.setChipBackgroundColor(iconTintList);

                final int finalIndex = i;
                final ArrayList<FilterItem> list = catList;
                int finalIndex2 = i;

                // The listener is attached before setChecked below, so it is also notified when a
                // chip is checked here.
                chip.setOnCheckedChangeListener(new ChipCheckedListener(this, list, finalIndex));

                if (list.get(finalIndex2).status == 2 || list.get(finalIndex2).status == 1) {
                    // The contains check keeps an item that restoreSelectedFilters already added
                    // from being listed twice.
                    if (!filterGroups.get(0).categories.contains(list.get(finalIndex2))) {
                        filterGroups.get(0).categories.add(list.get(finalIndex2));
                    }
                    chip.setChecked(true);
                }

                if (list.get(finalIndex2).selected) {
                    // Without "see more" only the first five chips are shown
                    if (!showAll && chipGroup.getChildCount() == 5) break;
                    chipGroup.addView(chip);
                }
            }
            // Counts the items that may be shown; with all eight types selectable the count is 8,
            // so see-more is shown.
            int count = 0;
            for (FilterItem cat : catList) {
                if (cat.selected) count++;
            }
            // The title uses selectedCount, not the visible count computed above.
            secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");

            // The label appears only when there are more than five showable items, the same limit
            // used in the loop.
            seeMore1.setVisibility(count > 5 ? View.VISIBLE : View.GONE);
            seeMore1.setText(showAll ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
        } catch (Exception ex) {
            AppLogger.logException("loadChipGroup", ex, "PromotionFilters", true);
        }
    }

    public final void loadPromotionTypeFilter() {
        try {
            // Clearing first means a second call does not append a duplicate set of eight types.
            promotionTypes.clear();

            FilterItem filterItem = new FilterItem();
            filterItem.categoryNumber = "1";
            // categoryId is the numeric form of categoryNumber; the string form is what goes into
            // the IN list.
            filterItem.categoryId = Integer.parseInt(filterItem.categoryNumber);
            filterItem.categoryDescription = getString(R.string.Filter_LblText_Amount_off_lineitem);
            promotionTypes.add(filterItem);

            filterItem = new FilterItem();
            filterItem.categoryNumber = "2";
            filterItem.categoryId = Integer.parseInt(filterItem.categoryNumber);
            filterItem.categoryDescription = getString(R.string.Filter_LblText_Percent_off_lineitem);
            promotionTypes.add(filterItem);

            filterItem = new FilterItem();
            filterItem.categoryNumber = "3";
            filterItem.categoryId = Integer.parseInt(filterItem.categoryNumber);
            filterItem.categoryDescription = getString(R.string.Filter_LblText_NetPrice_lineitem);
            promotionTypes.add(filterItem);

            filterItem = new FilterItem();
            filterItem.categoryNumber = "4";
            filterItem.categoryId = Integer.parseInt(filterItem.categoryNumber);
            filterItem.categoryDescription = getString(R.string.Filter_LblText_Freegood_exclusive);
            promotionTypes.add(filterItem);

            filterItem = new FilterItem();
            filterItem.categoryNumber = "5";
            filterItem.categoryId = Integer.parseInt(filterItem.categoryNumber);
            filterItem.categoryDescription = getString(R.string.Filter_LblText_Amoutn_of_invoice);
            promotionTypes.add(filterItem);

            filterItem = new FilterItem();
            filterItem.categoryNumber = "6";
            filterItem.categoryId = Integer.parseInt(filterItem.categoryNumber);
            filterItem.categoryDescription = getString(R.string.Filter_LblText_Percent_of_invoice);
            promotionTypes.add(filterItem);

            filterItem = new FilterItem();
            filterItem.categoryNumber = "7";
            filterItem.categoryId = Integer.parseInt(filterItem.categoryNumber);
            filterItem.categoryDescription = getString(R.string.Filter_LblText_Freegood_inclusive);
            promotionTypes.add(filterItem);

            filterItem = new FilterItem();
            filterItem.categoryNumber = "8";
            filterItem.categoryId = Integer.parseInt(filterItem.categoryNumber);
            filterItem.categoryDescription = getString(R.string.Filter_LblText_Loyalty_promotion);
            promotionTypes.add(filterItem);
        } catch (Exception ex) {
            AppLogger.logException("loadPromotionTypeFilter", ex, "PromotionFilters", true);
        }
    }

    /**
     * Called on Back to undo changes made since the last Done: cleared picks (3) return to saved
     * (2) and pending picks (1) return to 0. Example: one item at 3 and one at 1 leave
     * selectedCount unchanged, since one adds 1 and the other takes 1 away.
     */
    public final void resetFilter(ArrayList<FilterItem> list) {
        try {
            for (FilterItem filterItem : list) {
                if (filterItem.status == 3) {
                    filterItem.status = 2;
                    selectedCount++;
                } else if (filterItem.status == 1) {
                    filterItem.status = 0;
                    selectedCount--;
                }
                // Every item becomes showable again, matching what Clear does.
                filterItem.selected = true;
            }
        } catch (Exception ex) {
            AppLogger.logException("resetFilter", ex, "PromotionFilters", true);
        }
    }

    /**
     * Puts items with status 1 or 2 into group 0 and counts them. It does not check for items
     * already present; loadChipGroup does that check.
     */
    public static void restoreSelectedFilters(PromotionFilterActivity parentActivity, ArrayList<FilterItem> list) {
        try {
            for (FilterItem item : list) {
                if (item.status == 1
                        || item.status == 2) {
                    parentActivity.filterGroups.get(0).categories.add(item);
                    parentActivity.selectedCount++;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadSelectedFilters", ex, "PromotionFilters", true);
        }
    }

    /**
     * Titles the first section as Promotion Type and hides the titles of the four unused sections.
     */
    public static void setFilterHeader(PromotionFilterActivity parentActivity) {
        try {
            ((TextView) parentActivity.findViewById(R.id.tvCustomerFilter1Title)).setText(R.string.LblText_Promotion_Type);
            ((TextView) parentActivity.findViewById(R.id.tvCustomerFilter2Title)).setVisibility(View.GONE);
            ((TextView) parentActivity.findViewById(R.id.tCustomerFilter3)).setVisibility(View.GONE);
            ((TextView) parentActivity.findViewById(R.id.tvCustomerFilter4Title)).setVisibility(View.GONE);
            ((TextView) parentActivity.findViewById(R.id.tvCustomerFilter5Title)).setVisibility(View.GONE);
        } catch (Exception ex) {
            AppLogger.logException("setFilterHeader", ex, parentActivity.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "PromotionFilters", 1, "NAV", false);
            // 16 is the clear-filters toolbar button
            setActionBar(Arrays.asList(16), getString(R.string.LBTxtFilters), 0, 0);
            initViews();
            try {
                // Indeterminate and not cancelable, so it blocks input until it is dismissed;
                // nothing in this class dismisses it.
                loadingDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading), true, false);
                // initViews has already run, so filterGroups and the views exist before the loader
                // thread starts.
                Thread workerThread = new Thread(new PromotionFilterLoader(this));
                workerThread.start();
            } catch (Exception ex) {
                AppLogger.logException("loadViewInThread", ex, "PromotionFilters", true);
            }
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "PromotionFilters", true);
        }
    }

    @Override
    public final void onToolbarMenuItemSelected(int buttonId) {
        switch (buttonId) {
            // Button 16 is the one passed to setActionBar in onCreate.
            case 16:
                AppLogger.trace("CLEAR_FILTER", "PromotionFilters", 1, "NAV", false);
                try {
                    AppLogger.info("clearFilters", "PromotionFilters");
                    try {
                        // Marks every type showable. Kept picks (2) become 3 so Back can restore
                        // them, and pending picks (1) become 0.
                        for (int i = 0; i < promotionTypes.size(); i++) {
                            promotionTypes.get(i).selected = true;
                            if (promotionTypes.get(i).status == 2) {
                                promotionTypes.get(i).status = 3;
                                selectedCount--;
                            } else if (promotionTypes.get(i).status == 1) {
                                promotionTypes.get(i).status = 0;
                                selectedCount--;
                            }
                        }
                    } catch (Exception ex) {
                        AppLogger.logException("changeVisibility", ex, "PromotionFilters", true);
                    }

                    // Clear the selected items of every group
                    for (CategoryGroup categoryGroup : filterGroups) {
                        categoryGroup.categories.clear();
                    }
                    loadChipGroup(filter1ChipGroup, promotionTypes, 1, false);
                    // Forced to zero after the reload, whatever value the decrements above left.
                    selectedCount = 0;
                    secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");

                } catch (Exception ex) {
                    AppLogger.logException("clearFilters", ex, "PromotionFilters", true);
                }
                break;
            default:
                super.onToolbarMenuItemSelected(buttonId);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back is routed to onBackPressed, which finishes the activity; in both branches the
            // result of super.onKeyDown is returned.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
            onBackPressed();
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "PromotionFilters", true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        try {
            AppLogger.info("onBackPressed", "PromotionFilters");
            // Undoes any Clear or pending checks before cancelling, so the static promotionTypes
            // list keeps the last confirmed choice.
            resetFilter(promotionTypes);
            setResult(Activity.RESULT_CANCELED);
            finish();
        } catch (Exception ex) {
            AppLogger.logException("onBackPressed", ex, "PromotionFilters", true);
        }
    }

}
