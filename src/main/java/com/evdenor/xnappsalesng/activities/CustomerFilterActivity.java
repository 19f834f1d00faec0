/*
 * Runs a customer filter screen: nine static lists of FilterItem entries are filled once from
 * database cursors or fixed entries, shown as checkable chips in nine ChipGroups, and the checked
 * entries are gathered into filterGroups, where the group with id N sits at index N - 1. Each item
 * keeps an integer status that marks whether it was checked at the last "Done" (2), is checked
 * only since then (1), was applied but is now unchecked (3) or is not checked (0); its selected
 * flag decides whether its chip is shown. Checking or unchecking a brand (group 1) or category
 * (group 2) chip cascades to the other group through setOtherFilters. "Done" turns filterGroups
 * into a string of " AND ..." SQL conditions and returns it as a result extra. Back returns a
 * cancelled result and, when the screen was opened with isFilterApplied set to false, restores the
 * statuses that opening the screen had cleared. Loading runs on a separate thread behind a
 * progress dialog started in onCreate.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;
import app.sales.CustomerRepository;

import app.db2.DbCommon;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model2.CategoryGroup;
import app.model2.FilterItem;

import app.ui.listeners.CustomerFilterLoader;

import app.promotion.RouteRepository;

public class CustomerFilterActivity
        extends BaseNavigationActivity {

    /**
     * Static, so each list is shared by every instance and outlives the activity; the loaders skip
     * any list that is already non-empty, so items and their status values carry over from one
     * visit to the next. Groups 1 to 9 in filterGroups and buildSelectedFilterQuery map to the
     * brand, category, promo, segment, status, sector, competitor, business type and survey lists
     * in that order.
     */
    public static final ArrayList<FilterItem> brandFilterItems = new ArrayList<>();
    public static final ArrayList<FilterItem> categoryFilterItems = new ArrayList<>();
    public static final ArrayList<FilterItem> promoFilterItems = new ArrayList<>();
    public static final ArrayList<FilterItem> segmentFilterItems = new ArrayList<>();
    public static final ArrayList<FilterItem> statusFilterItems = new ArrayList<>();
    public static final ArrayList<FilterItem> sectorFilterItems = new ArrayList<>();
    public static final ArrayList<FilterItem> competitorFilterItems = new ArrayList<>();
    public static final ArrayList<FilterItem> businessTypeFilterItems = new ArrayList<>();
    public static final ArrayList<FilterItem> surveyFilterItems = new ArrayList<>();
    /**
     * Chip containers for the nine groups, bound by id in initialiseForm and rebuilt by
     * loadChipGroup.
     */
    public ChipGroup brandChipGroup, categoryChipGroup;
    public ChipGroup promoChipGroup, segmentChipGroup, statusChipGroup;
    public ChipGroup sectorChipGroup, competitorChipGroup, businessTypeChipGroup;
    public ChipGroup surveyChipGroup;
    /**
     * "See more" links for groups 1 to 8; the survey group has none, and loadChipGroup has no case
     * for group 9.
     */
    public TextView brandSeeMore, categorySeeMore;
    public TextView promoSeeMore, segmentSeeMore, statusSeeMore;
    public TextView sectorSeeMore, competitorSeeMore, businessTypeSeeMore;

    /**
     * Indeterminate, non-cancelable dialog shown in onCreate while the loader thread runs.
     */
    public ProgressDialog loadingDialog;
    /**
     * Holds the last query built by the Done button, the same string sent back in the result
     * Intent.
     */
    public String selectedFilterText = "";
    /**
     * Number of checked chips across all groups, shown in the secondary title as "Filters(n)";
     * loadChipGroup, setOtherFilters, restoreSelectedItems and the hierarchy methods all change
     * it, so each increment must be matched by a decrement when an item leaves filterGroups.
     */
    public int selectedCount = 0;
    /**
     * Level 1 and level 2 hierarchy rows kept by loadHierarchyCategoryFilter1 in appMode 1;
     * loadCategoryFilterItems picks its level 2 entries from here, so it must be filled first.
     */
    public final ArrayList<FilterItem> hierarchyFilterItems = new ArrayList<>();
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, here the
     * main thread.
     */
    public final Handler uiHandler = new Handler();

    /**
     * Nine CategoryGroup entries with ids 1 to 9 in that order, added in initialiseForm; code
     * indexes them as groupId - 1, so the order of the adds must not change.
     */
    public final ArrayList<CategoryGroup> filterGroups = new ArrayList<>();

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_filter;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "Filters",1, "NAV", false);
            List<Integer> lstFilters = Arrays.asList(new Integer[]{16});
            // The list passes toolbar menu id 16, the same id that onToolbarMenuItemSelected
            // treats as "clear filters".
            setActionBar(lstFilters, getResources().getString(R.string.LBTxtFilters), 0, 0);

            // Binds views and fills filterGroups before the loader thread starts, so the chip
            // groups and filterGroups exist when the loaded data is shown.
            initialiseForm();

            try {
                // Last argument false makes the dialog non-cancelable, so the user cannot leave it
                // before loading finishes.
                loadingDialog =
                        ProgressDialog.show(CustomerFilterActivity.this, "", getString(R.string.Msg_Loading), true, false);

                // The loader receives this activity and runs on a new plain Thread, off the main
                // thread.
                Runnable thread = new CustomerFilterLoader(this);
                new Thread(thread).start();
            } catch (Exception ex) {
                AppLogger.logException("loadViewInThread", ex, "Filters", true);
            }


            // When the caller passes isFilterApplied = false, every earlier choice is cleared on
            // entry: applied items move from status 2 to 3 and newly checked ones from 1 to 0;
            // onBackPressed checks the same extra and moves 3 back to 2, so leaving with Back
            // restores the earlier selection.
            if (getIntent() != null &&
                    getIntent().hasExtra("isFilterApplied") &&
                    !getIntent().getBooleanExtra("isFilterApplied", false)) {
                clearFilters();
            }
            // Registers the inherited broadcast receiver that onDestroy unregisters through
            // baseReceiver.
            registerInstanceReceiver("Filters");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "Filters", true);
        }
    }

    /**
     * Binds every chip group and "see more" link, builds the nine empty filter groups and attaches
     * the click listeners. The first try block returns early on failure, so no listener is
     * attached to views that failed to bind.
     */
    public final void initialiseForm() {
        try {
            AppLogger.info("initialise", "Filters");
            categoryChipGroup = findViewById(R.id.cgCustomerFilter2);
            brandChipGroup = findViewById(R.id.cgCustomerFilter1);
            promoChipGroup = findViewById(R.id.cgCustomerFilter3);
            segmentChipGroup = findViewById(R.id.cgCustomerFilter4);
            statusChipGroup = findViewById(R.id.cgCustomerFilter5);
            sectorChipGroup = findViewById(R.id.cgCustomerFilter6);
            competitorChipGroup = findViewById(R.id.cgCustomerFilter7);
            businessTypeChipGroup = findViewById(R.id.cgCustomerFilterBusinessType);

            // This screen keeps the llMRPFilter section hidden.
            findViewById(R.id.llMRPFilter).setVisibility(View.GONE);

            surveyChipGroup = findViewById(R.id.cgSurveyStatusFilter);

            categorySeeMore = findViewById(R.id.tvCustomerFilter2SeeMore);
            brandSeeMore = findViewById(R.id.tvCustomerFilter1SeeMore);
            promoSeeMore = findViewById(R.id.tvCustomerFilter3SeeMore);
            segmentSeeMore = findViewById(R.id.tvCustomerFilter4SeeMore);
            statusSeeMore = findViewById(R.id.tvCustomerFilter5SeeMore);
            sectorSeeMore = findViewById(R.id.tvCustomerFilter6SeeMore);
            competitorSeeMore = findViewById(R.id.tvCustomerFilter7SeeMore);
            businessTypeSeeMore = findViewById(R.id.tvCustomerFilterBusinessTypeSeeMore);

            // All eight links use the theme background color from themedResources, a resource set
            // supplied by the base activity.
            categorySeeMore.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));
            brandSeeMore.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));
            promoSeeMore.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));
            segmentSeeMore.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));
            statusSeeMore.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));
            sectorSeeMore.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));

            competitorSeeMore.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));

            businessTypeSeeMore.setTextColor(themedResources.getColor(R.color.ul_theme_background, null));

        } catch (Exception ex) {
            AppLogger.logException("mInitializeTheForm", ex, "Filters", true);
            // Skips group creation and listener setup, leaving filterGroups empty; loadChipGroup
            // would then fail on filterGroups.get(groupId - 1) and log the exception instead.
            return;
        }

        try {
            // Cleared first so that a second call cannot leave more than nine groups, which would
            // break the groupId - 1 indexing.
            filterGroups.clear();
            //Add Groups
            filterGroups.add(new CategoryGroup(1, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(2, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(3, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(4, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(5, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(6, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(7, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(8, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(9, new ArrayList<>()));

            // Each link passes its own group id (1 to 8) so loadChipGroup rebuilds the right chips
            // and updates the right link; DebouncedViewClickListener is used so quick repeated
            // taps are handled as one.
            brandSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Brand Filter", "Filters");
                        onSeeMoreClicked(CustomerFilterActivity.this, brandSeeMore, brandChipGroup, brandFilterItems,1);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvBrandSeeMore", ex, "Filters", true);
                    }
                }
            });
            categorySeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Category Filter", "Filters");
                        onSeeMoreClicked(CustomerFilterActivity.this, categorySeeMore, categoryChipGroup, categoryFilterItems, 2);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvCategorySeeMore", ex, "Filters", true);
                    }
                }
            });
            promoSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Promo Filter", "Filters");
                        onSeeMoreClicked(CustomerFilterActivity.this, promoSeeMore, promoChipGroup, promoFilterItems, 3);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvPromoSeeMore", ex, "Filters", true);
                    }
                }
            });
            segmentSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Promo Filter", "Filters");
                        onSeeMoreClicked(CustomerFilterActivity.this, segmentSeeMore, segmentChipGroup, segmentFilterItems,4);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvPromoSeeMore", ex, "Filters", true);
                    }
                }
            });
            statusSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Promo Filter", "Filters");
                        onSeeMoreClicked(CustomerFilterActivity.this, statusSeeMore,statusChipGroup,statusFilterItems,5);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvPromoSeeMore", ex, "Filters", true);
                    }
                }
            });
            sectorSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Promo Filter", "Filters");
                        onSeeMoreClicked(CustomerFilterActivity.this, sectorSeeMore,sectorChipGroup,sectorFilterItems,6);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvPromoSeeMore", ex, "Filters", true);
                    }
                }
            });
            competitorSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Promo Filter", "Filters");
                        onSeeMoreClicked(CustomerFilterActivity.this, competitorSeeMore,competitorChipGroup,competitorFilterItems,7);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvPromoSeeMore", ex, "Filters", true);
                    }
                }
            });
            businessTypeSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- BusinessType", "Filters");
                        onSeeMoreClicked(CustomerFilterActivity.this, businessTypeSeeMore,businessTypeChipGroup,businessTypeFilterItems,8);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvBusinessTypeSeeMore", ex, "Filters", true);
                    }
                }
            });

            // Done: builds the SQL condition string from filterGroups; as a side effect the
            // matching items get status 2 and the rest status 0, then the screen finishes with
            // RESULT_OK and the string in the filterSELECTED extra.
            findViewById(R.id.btnDone).setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("doneBtnClick", "Filters");
                        // An empty string comes back when no chip is checked, because no group
                        // then adds a clause.
                        selectedFilterText = buildSelectedFilterQuery();
                        Intent intent = new Intent();
                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED", selectedFilterText);
                        setResult(android.app.Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception ex) {
                        AppLogger.logException("doneBtnClick", ex, "Filters", true);
                    }
                }
            });

            findViewById(R.id.btnDone).
                    setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));

        } catch (Exception e) {
            AppLogger.logException("mInitializeTheForm", e, "Filters", true);
        }
    }

    /**
     * Toggles a group between its first five visible chips and all of them. When the link's text,
     * compared ignoring case, equals the LBTxtSeeMore string, the group is rebuilt in full; any
     * other text collapses it. loadChipGroup then sets the link's new text.
     */
    public static void onSeeMoreClicked(CustomerFilterActivity customerFilterActivity, TextView textView,
                                        ChipGroup group, ArrayList<FilterItem> items, int groupId) {
        try {
            if (textView.getText().toString().equalsIgnoreCase(customerFilterActivity.getString(R.string.LBTxtSeeMore))) {
                customerFilterActivity.loadChipGroup(group, items, groupId,true);
            } else {
                customerFilterActivity.loadChipGroup(group, items, groupId,false);
            }
        } catch (Exception e) {
            AppLogger.logException("seeMoreClick", e, "Filters", true);
        }
    }

    /**
     * Unchecks every chip in all nine groups: statuses move from 2 to 3 and from 1 to 0, every
     * item becomes visible again, every filter group is emptied, the chips are rebuilt collapsed
     * and the count resets to zero.
     */
    public final void clearFilters() {
        try {
            AppLogger.info("clearFilters", "Filters");
            unmarkFilterItems(brandFilterItems);
            unmarkFilterItems(categoryFilterItems);
            unmarkFilterItems(promoFilterItems);
            unmarkFilterItems(segmentFilterItems);
            unmarkFilterItems(statusFilterItems);
            unmarkFilterItems(sectorFilterItems);

            unmarkFilterItems(competitorFilterItems);

            unmarkFilterItems(businessTypeFilterItems);//Business Type
            unmarkFilterItems(surveyFilterItems);//Survey Status

            // The groups are emptied before the chips are rebuilt, so loadChipGroup finds no
            // status 1 or 2 items to add back and the count stays at the zero set below.
            for (CategoryGroup group : filterGroups) {
                group.categories.clear();
            }

            // Chips are rebuilt only after all statuses are reset, so no chip is created in the
            // checked state.
            loadChipGroup(brandChipGroup, brandFilterItems,1,false);
            loadChipGroup(categoryChipGroup, categoryFilterItems,2,false);
            loadChipGroup(promoChipGroup, promoFilterItems,3,false);
            loadChipGroup(segmentChipGroup, segmentFilterItems,4,false);
            loadChipGroup(statusChipGroup, statusFilterItems,5,false);
            loadChipGroup(sectorChipGroup, sectorFilterItems,6,false);
            loadChipGroup(competitorChipGroup, competitorFilterItems,7,false);
            loadChipGroup(businessTypeChipGroup, businessTypeFilterItems,8,false);//Business Type
            loadChipGroup(surveyChipGroup, surveyFilterItems,9,false);//Survey Status

            // Set directly to zero rather than decremented, because every group was emptied above.
            selectedCount = 0;
            secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");

        } catch (Exception ex) {
            AppLogger.logException("clearFilters", ex, "Filters", true);
        }
    }

    /**
     * Moves each item to its unchecked state without touching filterGroups or selectedCount:
     * status 2 becomes 3 so the applied choice can be restored later, status 1 becomes 0, and 0 or
     * 3 stay as they are. Example: statuses [2, 1, 0] become [3, 0, 0].
     */
    public static void unmarkFilterItems(ArrayList<FilterItem> items) {
        try {
            for (FilterItem item : items) {
                if (item.status == 2) {
                    // Earlier selected but de-selected
                    item.status = 3;
                } else if (item.status == 1) {
                    // Earlier de-selected and now de-selected
                    item.status = 0;
                }
                // Also makes each item visible again, undoing any hiding done by the hierarchy
                // cascade.
                item.selected = true;
            }
        } catch (Exception ex) {
            AppLogger.logException("resetFilter", ex, "Filters", true);
        }
    }

    /**
     * Reverse of unmarkFilterItems, used when leaving with Back: status 3 returns to 2 so an
     * applied choice that was only cleared on entry is kept, and status 1 drops to 0 so a choice
     * made since then is dropped. Example: statuses [3, 1, 2] become [2, 0, 2].
     */
    public final void remarkFilterItems(ArrayList<FilterItem> items) {
        try {
            for (FilterItem item : items) {
                if (item.status == 3) {
                    // Earlier de-selected but selected
                    item.status = 2;
                } else if (item.status == 1) {
                    // Earlier de-selected and now de-selected
                    item.status = 0;
                }
                item.selected = true;
            }
        } catch (Exception ex) {
            AppLogger.logException("resetFilter", ex, "Filters", true);
        }
    }

    /**
     * After Done, sets each item in the full list to 2 when its categoryNumber matches, ignoring
     * case, any item in the checked list, and to 0 otherwise. It is called only for non-empty
     * groups, so each item gets one of these two values. Example: list codes ["1", "2", "3"] with
     * checked ["2"] give statuses [0, 2, 0].
     */
    public final void markMatchingItems(ArrayList<FilterItem> selectedItems, ArrayList<FilterItem> selectedFilterItems) {
        try {
            for (FilterItem item : selectedItems) {
                for (FilterItem selectedItem : selectedFilterItems) {
                    // A match ends the inner loop at once, so the 2 set here is not overwritten by
                    // a later non-matching entry.
                    if (selectedItem.categoryNumber.equalsIgnoreCase(item.categoryNumber)) {
                        item.status = 2;
                        break;
                    } else {
                        // Set on every miss before a match; if no entry matches, the last write
                        // leaves 0.
                        item.status = 0;
                    }
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("saveSelection", ex, "Filters", true);
        }
    }

    /**
     * Rebuilds a group's chips from its item list: one chip per item with a check listener, a
     * checked chip for each item with status 1 or 2 (which is also put into the group if absent),
     * and only items whose selected flag is true are added to the layout. Without isSeeMore the
     * loop stops once five chips are shown. Then the group's "see more" link is shown when more
     * than five items are visible, and its text is set to "see less" or "see more".
     */
    public final void loadChipGroup(ChipGroup chipGroup, ArrayList<FilterItem> items, int groupId,boolean isSeeMore) {
        try {
            AppLogger.info("loadChipGroup", "Filters");
            // Drops the old chips so repeated calls, such as from setOtherFilters or the "see
            // more" link, do not duplicate them.
            chipGroup.removeAllViewsInLayout();
            for (int i = 0; i < items.size(); i++) {
                final int position = i;
                // Inflated without a parent, so the chip is attached only by the addView call
                // below and only when its item is visible.
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.filter_item_chip, null, false);
                chip.setText(items.get(i).categoryDescription);
                chip.setChipBackgroundColor(iconTintList);

                // The listener is attached before setChecked below, so restoring a checked chip
                // also runs it; for status 1 or 2 add stays false, and neither the group nor the
                // count changes during that restore.
                chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        boolean add = false;
                        try {
                            if (isChecked) {
                                AppLogger.info("onChecked- " + items.get(position).categoryDescription, "Filters");
                                compoundButton.setTextColor(Color.WHITE);
                                // A check counts as a new selection only from status 0 or 3.
                                // Example: status 0 checked gives add true, status 1, the item
                                // added to its group and the count going from 0 to 1.
                                if (items.get(position).status != 2 && items.get(position).status != 1) {
                                    add = true;
                                }
                                // Status 3 returns to 2 rather than becoming 1, so an applied
                                // choice that was unchecked and checked again is treated as
                                // applied.
                                if (items.get(position).status == 3) {
                                    // Earlier de-selected but selected
                                    items.get(position).status = 2;
                                } else if (items.get(position).status == 0) {
                                    items.get(position).status = 1;
                                }
                                // The group is found by groupId - 1, matching the order of the
                                // groups added in initialiseForm.
                                if (add) {
                                    filterGroups.get(groupId - 1).categories.add(items.get(position));
                                    selectedCount++;
                                }
                                // A checked item is always visible.
                                items.get(position).selected = true;
                            } else {

                                // An uncheck removes a selection only from status 1 or 2. Example:
                                // status 1 unchecked gives add true, status 0, the item removed
                                // from its group and the count going from 1 to 0; status 0 or 3
                                // leaves the group and count untouched.
                                if (items.get(position).status == 3 || items.get(position).status == 0) {
                                    add = false;
                                } else {
                                    add = true;
                                }
                                AppLogger.info("onUnChecked- " + items.get(position).categoryDescription, "Filters");
                                // Status 2 becomes 3 rather than 0 so Back (through
                                // remarkFilterItems) can bring the applied choice back.
                                if (items.get(position).status == 2) {
                                    // Earlier selected but de-selected
                                    items.get(position).status = 3;
                                } else if (items.get(position).status == 1) {
                                    // Earlier de-selected and now de-selected
                                    items.get(position).status = 0;
                                }

                                compoundButton.setTextColor(getResources().getColor(R.color.default_txt));
                                // Removal relies on the same item object having been added before,
                                // as done in the check branch and the restore step below.
                                if (add) {
                                    filterGroups.get(groupId - 1).categories.remove(items.get(position));
                                    selectedCount--;
                                }
                            }
                            // Only a real change in the brand (1) or category (2) group cascades,
                            // which stops the restore calls from setChecked from reloading the
                            // other group again and again.
                            if (add) {
                                if (groupId == 1 || groupId == 2) {
                                    setOtherFilters(CustomerFilterActivity.this, groupId);
                                }
                            }
                            secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");
                        } catch (Exception ex) {
                            AppLogger.logException("loadChipGroup", ex, "Filters", true);
                        }
                    }
                });
                // Items already chosen are put back into their group if missing, so filterGroups
                // again matches the statuses after a rebuild; the contains check keeps a second
                // rebuild from adding the item twice.
                if (items.get(position).status == 2 || items.get(position).status == 1) {
                    if (!filterGroups.get(groupId - 1).categories.contains(items.get(position))) {
                        filterGroups.get(groupId - 1).categories.add(items.get(position));
                    }
                    // Runs the listener above, which turns the chip text white and marks the item
                    // visible.
                    chip.setChecked(true);
                }

                // Hidden items get a chip and a listener but are never added to the layout.
                if (items.get(position).selected) {
                    // Without "see more" only the first five visible chips are shown
                    if (!isSeeMore && chipGroup.getChildCount() == 5) {
                        break;
                    }
                    chipGroup.addView(chip);
                }
            }

            //Toggle visibility of see more
            int cnt = 0;
            // Counts visible items over the whole list, not just the chips added, so the link
            // still shows while the group is collapsed. Example: seven visible items with
            // isSeeMore false show five chips and a visible link reading "see more".
            for (FilterItem item : items) {
                if (item.selected) cnt++;
            }

            // Refreshes the title because the restore step above may have changed the group
            // contents.
            secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");

            // Group 9 (survey) falls to the default case, as it has no "see more" link.
            switch (groupId) {
                case 1:
                    brandSeeMore.setVisibility(cnt > 5 ? (View.VISIBLE) : (View.GONE));
                    brandSeeMore.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;

                case 2:
                    categorySeeMore.setVisibility(cnt > 5 ? (View.VISIBLE) : (View.GONE));
                    categorySeeMore.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;

                case 3:
                    promoSeeMore.setVisibility(cnt > 5 ? (View.VISIBLE) : (View.GONE));
                    promoSeeMore.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;

                case 4:
                    segmentSeeMore.setVisibility(cnt > 5 ? (View.VISIBLE) : (View.GONE));
                    segmentSeeMore.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;

                case 5:
                    statusSeeMore.setVisibility(cnt > 5 ? (View.VISIBLE) : (View.GONE));
                    statusSeeMore.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;

                case 6:
                    sectorSeeMore.setVisibility(cnt > 5 ? (View.VISIBLE) : (View.GONE));
                    sectorSeeMore.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;
                case 7:
                    competitorSeeMore.setVisibility(cnt > 5 ? (View.VISIBLE) : (View.GONE));
                    competitorSeeMore.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;

                case 8://Business Type
                    businessTypeSeeMore.setVisibility(cnt > 5 ? (View.VISIBLE) : (View.GONE));
                    businessTypeSeeMore.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;



                default:
                    break;
            }

        } catch (Exception ex) {
            AppLogger.logException("loadChipGroup", ex, "Filters", true);
        }
    }

    /**
     * Menu id 16 is the clear action passed to setActionBar in onCreate; any other id goes to the
     * base activity.
     */
    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {
        if (menuItemId == 16) {
            AppLogger.trace("CLEAR_FILTER", "Filters",1, "NAV", false);
            clearFilters();
        } else {
            super.onToolbarMenuItemSelected(menuItemId);
        }
    }

    /**
     * Leaves without applying: returns RESULT_CANCELED and, when the screen was opened with
     * isFilterApplied false, undoes the clearing done in onCreate. The base class's back handling
     * is not called, so finish() here is what closes the screen.
     */
    @Override
    public final void onBackPressed() {
        try {
            AppLogger.info("onBackPressed", "Filters");
            // Same condition as in onCreate, so remarkFilterItems runs only when clearFilters ran
            // on entry.
            if (getIntent() != null &&
                    getIntent().hasExtra("isFilterApplied") &&
                    !getIntent().getBooleanExtra("isFilterApplied", false)) {
                remarkFilterItems(brandFilterItems);
                remarkFilterItems(categoryFilterItems);
                remarkFilterItems(promoFilterItems);
                remarkFilterItems(segmentFilterItems);
                remarkFilterItems(statusFilterItems);
                remarkFilterItems(sectorFilterItems);
                remarkFilterItems(competitorFilterItems);
                remarkFilterItems(businessTypeFilterItems);//Business Type
                remarkFilterItems(surveyFilterItems);//Survey Status
            }
            // A cancelled result carries no filter string; only the Done button returns one.
            setResult(android.app.Activity.RESULT_CANCELED);
            finish();
        } catch (Exception ex) {
            AppLogger.logException("onBackPressed", ex, "Filters", true);
        }
    }

    /**
     * Sends the hardware back key to onBackPressed; other keys go straight to the base class.
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return super.onKeyDown(keyCode, event);
            }
            // After onBackPressed returns, control falls through to the base class call at the end
            // of the method with the same back key event.
            onBackPressed();
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "Filters", true);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the receiver that onCreate registered; a failure, for example if it was never
     * registered, is logged and not rethrown.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "Filters", true);
        }
    }

    /**
     * Order matters: the level 1 load fills hierarchyFilterItems, which loadCategoryFilterItems reads
     * in hierarchy mode.
     */
    public static void loadFilterData(CustomerFilterActivity customerFilterActivity) {
        loadHierarchyCategoryFilter1(customerFilterActivity);
        loadCategoryFilterItems(customerFilterActivity);
        loadPromoFilterItems(customerFilterActivity);
        loadSegmentFilterItems(customerFilterActivity);
        loadStatusFilterItems(customerFilterActivity);
        loadSectorFilterItems(customerFilterActivity);
        // Competitor and business type loads are instance methods but, like the others, fill the
        // static lists.
        customerFilterActivity.loadCompetitorItems();
        customerFilterActivity.loadBusinessTypeItems();
        // The survey list is the only one rebuilt on every load, so its two items always start
        // with status 0.
        loadFilterSurveyStatus(customerFilterActivity);


    }

    /**
     * Sets the section titles. In appMode 1 the first two titles come from the database header
     * titles for the customer and outlet types at hierarchy levels 1 and 2; otherwise they come
     * from AppConfig.getUnitLabel for the same levels. The third section is titled with the
     * customer-status string and the fourth with AppConfig.filter4Title.
     */
    public static void setFilterHeaders(CustomerFilterActivity customerFilterActivity) {
        try {
            String filter1Header = "", filter2Header = "";
            if (AppConfig.appMode == 1) {
                filter1Header = DbCommon.getHeaderTitle("'CUSTOMER','OUTLET'", AppConfig.hierarchyLevel1);
                filter2Header = DbCommon.getHeaderTitle("'CUSTOMER', 'OUTLET'", AppConfig.hierarchyLevel2);
            } else {
                filter1Header = AppConfig.getUnitLabel(AppConfig.hierarchyLevel1);
                filter2Header = AppConfig.getUnitLabel(AppConfig.hierarchyLevel2);
            }
            ((TextView) customerFilterActivity.findViewById(R.id.tvCustomerFilter1Title)).setText(filter1Header);
            ((TextView) customerFilterActivity.findViewById(R.id.tvCustomerFilter2Title)).setText(filter2Header);
            ((TextView) customerFilterActivity.findViewById(R.id.tCustomerFilter3)).setText(customerFilterActivity.getString(R.string.lb_txt_CustomerStatus));

            ((TextView) customerFilterActivity.findViewById(R.id.tvCustomerFilter4Title)).setText(AppConfig.filter4Title);
            ((TextView) customerFilterActivity.findViewById(R.id.tvCustomerFilterBusinessTypeTitle)).setText(customerFilterActivity.getString(R.string.LBTxtBusinessType));
        } catch (Exception ex) {
            AppLogger.logException("setFilterHeader", ex, customerFilterActivity.getClass().getSimpleName(), true);
        }
    }

    /**
     * Fills the brand list (group 1) once, while it is empty. In appMode 0 each row of the level 1
     * customer category cursor becomes a brand item. In other modes every hierarchy row whose
     * Parent_Hierarchy starts at least one code from getCustomerHierarchyCodes is kept in
     * hierarchyFilterItems, and only those at hierarchyLevel1 also go to the brand list.
     */
    private static void loadHierarchyCategoryFilter1(CustomerFilterActivity customerFilterActivity) {
        ArrayList<FilterItem> filterItems = customerFilterActivity.hierarchyFilterItems;

        Cursor cursor = null;
        // On later visits the brand list is already filled, so hierarchyFilterItems of the new
        // instance stays empty.
        if (brandFilterItems.isEmpty()) {
            try {
                ArrayList<String> codes = DbCommon.getCustomerHierarchyCodes();
                FilterItem item = null;
                if (AppConfig.appMode == 0) {
                    cursor = DbCommon.getCustomerCategoryCursor(AppConfig.hierarchyLevel1, CustomerSelectionActivity.currentMode);
                } else {
                    cursor = DbCommon.getAllHierarchyCursor(customerFilterActivity);
                }
                // Defaults read the name from Hierarchy_NameA with Hierarchy_Name as fallback; the
                // block below swaps the two when the language is unset, empty or equal to the
                // English label.
                String descColumn = "Hierarchy_NameA";
                String defColumn = "Hierarchy_Name";
                if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(customerFilterActivity.getString(R.string.LblText_English))) {
                    descColumn = "Hierarchy_Name";
                    defColumn = "Hierarchy_NameA";
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        item = new FilterItem();
                        // In hierarchy mode each row keeps its level so later steps can sort level
                        // 1 rows into brands and level 2 rows into categories.
                        if (AppConfig.appMode != 0) {
                            item.hierarchyLevel = cursor.getInt(cursor.getColumnIndex("Hierarchy_Level"));
                            item.categoryNumber = cursor.getString(cursor.getColumnIndex("Parent_Hierarchy"));
                            item.categoryDescription = cursor.getString(cursor.getColumnIndex(descColumn));
                            // A null or empty description falls back to the other name column.
                            if (!(item.categoryDescription != null && item.categoryDescription.length() > 0)) {
                                item.categoryDescription = cursor.getString(cursor.getColumnIndex(defColumn));
                            }
                            // The row is kept only if some customer hierarchy code starts with its
                            // code. Example: codes ["1203", "1505"] keep parent "12" and "15" but
                            // drop "14"; the break stops one row from being added twice.
                            for (int idx = 0; idx < codes.size(); idx++) {
                                if (codes.get(idx).startsWith(item.categoryNumber)) {
                                    if (item.hierarchyLevel == AppConfig.hierarchyLevel1) {
                                        brandFilterItems.add(item);
                                    }
                                    filterItems.add(item);
                                    break;
                                }
                            }
                        } else {
                            // In appMode 0 the category code and description come straight from
                            // the cursor with no hierarchy filtering.
                            item.categoryNumber = cursor.getString(cursor.getColumnIndex("CategoryNumber"));
                            item.categoryDescription = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                            brandFilterItems.add(item);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                AppLogger.logException("loadHierarchyCategoryFilter1", ex, customerFilterActivity.getClass().getSimpleName(), true);
            } finally {
                // The cursor is closed on every path, including after a read error.
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
    }

    /**
     * Fills the category list (group 2) once, while it is empty. In appMode 0 rows come from the
     * level 2 customer category cursor; otherwise level 2 entries are taken from
     * hierarchyFilterItems, restricted to those under the brands already in group 1 when that
     * group is non-empty.
     */
    private static void loadCategoryFilterItems(CustomerFilterActivity customerFilterActivity) {
        ArrayList<FilterItem> filterItems = categoryFilterItems;
        Cursor cursor = null;
        if (filterItems.isEmpty()) {
            try {
                if (AppConfig.appMode == 0) {
                    cursor = DbCommon.getCustomerCategoryCursor(AppConfig.hierarchyLevel2, CustomerSelectionActivity.currentMode);
                } else {
                    // In this mode the cursor stays null, so the cursor loop below is skipped.
                    for (int idx1 = 0; idx1 < customerFilterActivity.hierarchyFilterItems.size(); idx1++) {
                        FilterItem item = customerFilterActivity.hierarchyFilterItems.get(idx1);
                        if (item.hierarchyLevel == AppConfig.hierarchyLevel2) {
                            // With no brand chosen yet, every level 2 entry is offered.
                            if (customerFilterActivity.filterGroups.get(0).categories.size() == 0) {
                                filterItems.add(item);
                            } else {
                                // Each category is kept for each chosen brand whose code it starts
                                // with. Example: brand "12" keeps "1203" but not "1501".
                                ArrayList<FilterItem> parentItems = customerFilterActivity.filterGroups.get(0).categories;
                                for (FilterItem parentItem : parentItems) {
                                    if (item.categoryNumber.startsWith(parentItem.categoryNumber)) {
                                        filterItems.add(item);
                                    }
                                }
                            }
                        }
                    }
                }

                // Runs only in appMode 0, the only case in which a cursor was opened above.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        FilterItem item = new FilterItem();
                        if (AppConfig.appMode == 0) {
                            item.categoryNumber = cursor.getString(cursor.getColumnIndex("CategoryNumber"));
                            item.categoryDescription = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                        }
                        filterItems.add(item);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                AppLogger.logException("loadAdvanceSpinner2", ex, customerFilterActivity.getClass().getSimpleName(), true);
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
    }

    /**
     * Builds the fixed promo list (group 3) once. Route type 8 gets three entries, ids 10, 11 and
     * 5; every other route type gets eight, ids 1, 7, 3, 6, 2, 4, 5 and 9 in that order; route
     * type 6 then adds 12 and 13. Each categoryNumber must parse as an integer, because
     * buildSelectedFilterQuery passes it through Integer.parseInt into getStatusFilterClause.
     */
    private static void loadPromoFilterItems(CustomerFilterActivity customerFilterActivity) {
        ArrayList<FilterItem> filterItems;
        filterItems = promoFilterItems;
        if (filterItems.isEmpty()) {
            try {
                FilterItem item;
                // The order of the adds is the order of the chips on screen.
                if (RouteRepository.routeType == 8) {
                    item = new FilterItem();
                    item.categoryNumber = "10";
                    item.categoryId = 10;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_NonGeocodeOutlets);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "11";
                    item.categoryId = 11;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_GeocodeOutlets);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "5";
                    item.categoryId = 5;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_New_Customer);
                    filterItems.add(item);
                } else {
                    item = new FilterItem();
                    item.categoryNumber = "1";
                    item.categoryId = 1;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_SalesVisited);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "7";
                    item.categoryId = 7;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_SalesNotVisited);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "3";
                    item.categoryId = 3;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_No_SaleVisited);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "6";
                    item.categoryId = 6;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_No_SaleNotVisited);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "2";
                    item.categoryId = 2;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_Unserviced);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "4";
                    item.categoryId = 4;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_OS_Invoices);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "5";
                    item.categoryId = 5;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_New_Customer);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "9";
                    item.categoryId = 9;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Msg_NeverBuyOutlets);
                    filterItems.add(item);
                }

                // Appended after either branch, so route type 6 gets ten entries in all.
                if (RouteRepository.routeType == 6) {
                    // Adding for Delivered / Undelivered
                    item = new FilterItem();
                    item.categoryNumber = "12";
                    item.categoryId = 12;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Fltr_Delivered);
                    filterItems.add(item);

                    item = new FilterItem();
                    item.categoryNumber = "13";
                    item.categoryId = 13;
                    item.categoryDescription = customerFilterActivity.getString(R.string.Fltr_Undelivered);
                    filterItems.add(item);

                }
            } catch (Exception ex) {
                AppLogger.logException("loadAdvanceSpinner3", ex, customerFilterActivity.getClass().getSimpleName(), true);
            }
        }
    }

    /**
     * Fills the segment list (group 4) once from the customer category cursor at level 3; when
     * that cursor is null or empty the whole segment section is hidden.
     */
    private static void loadSegmentFilterItems(CustomerFilterActivity customerFilterActivity) {
        ArrayList<FilterItem> filterItems = segmentFilterItems;
        Cursor cursor = null;
        //Segment
        if (filterItems.isEmpty()) {
            try {
                // The literal 3 is the category level passed to the cursor, separate from the
                // configured hierarchy levels used for groups 1 and 2.
                cursor = DbCommon.getCustomerCategoryCursor(3, CustomerSelectionActivity.currentMode);
                FilterItem item = null;
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        item = new FilterItem();
                        // The code is read as an int and stored both as text and as categoryId, so
                        // the value quoted into the IN list later is always numeric.
                        item.categoryNumber = String.valueOf(cursor.getInt(cursor.getColumnIndex("CategoryNumber")));
                        item.categoryId = cursor.getInt(cursor.getColumnIndex("CategoryNumber"));
                        item.categoryDescription = cursor.getString(cursor.getColumnIndex("CategoryDescription"));
                        filterItems.add(item);
                    } while (cursor.moveToNext());
                } else {
                    // The section is hidden only on the first load; once the list holds items this
                    // method does nothing.
                    customerFilterActivity.findViewById(R.id.llCustomerFilter4).setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                AppLogger.logException("loadAdvanceSpinner4", ex, customerFilterActivity.getClass().getSimpleName(), true);
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
    }

    /**
     * Builds the fixed status list (group 5) once: codes 1, 0 and 2 for active, inactive and
     * closed, in that chip order.
     */
    private static void loadStatusFilterItems(CustomerFilterActivity customerFilterActivity) {
        ArrayList<FilterItem> filterItems = statusFilterItems;
        if (filterItems.isEmpty()) {
            try {
                FilterItem item = new FilterItem();
                item.categoryNumber = String.valueOf(1);
                item.categoryId = 1;
                item.categoryDescription = customerFilterActivity.getString(R.string.Msg_Active);
                filterItems.add(item);

                item = new FilterItem();
                item.categoryNumber = String.valueOf(0);
                item.categoryId = 0;
                item.categoryDescription = customerFilterActivity.getString(R.string.Msg_Inactive);
                filterItems.add(item);

                item = new FilterItem();
                item.categoryNumber = String.valueOf(2);
                item.categoryId = 2;
                item.categoryDescription = customerFilterActivity.getString(R.string.Msg_Closed);
                filterItems.add(item);

            } catch (Exception ex) {
                AppLogger.logException("loadAdvanceSpinner5", ex, customerFilterActivity.getClass().getSimpleName(), true);
            }
        }
    }

    /**
     * Fills the sector list (group 6) once from the secondary category description cursor. Rows
     * are first copied into ListIdEntry objects and then turned into FilterItem entries whose code
     * and id are ListIDCode; an empty result hides the sector section.
     */
    private static void loadSectorFilterItems(CustomerFilterActivity customerFilterActivity) {
        ArrayList<FilterItem> filterItems = sectorFilterItems;
        Cursor cursor = null;

        if (filterItems.isEmpty()) {
            try {
                // The inner class needs the enclosing instance, hence the
                // customerFilterActivity.new form in this static method.
                ArrayList<ListIdEntry> listIdEntries = new ArrayList<ListIdEntry>();
                cursor = CustomerRepository.getSecondaryCategoryDescriptions(customerFilterActivity);
                FilterItem filterItem = null;
                ListIdEntry listIdEntry = null;
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        listIdEntry = customerFilterActivity.new ListIdEntry();
                        listIdEntry.listIdCode = cursor.getInt(cursor.getColumnIndex("ListIDCode"));
                        listIdEntry.description = cursor.getString(cursor.getColumnIndex("Description"));
                        listIdEntries.add(listIdEntry);

                    } while (cursor.moveToNext());
                }

                // An empty result, including a null cursor, hides the section instead of showing
                // an empty chip group.
                if (listIdEntries.size() > 0) {
                    for (ListIdEntry entry : listIdEntries) {
                        filterItem = new FilterItem();
                        filterItem.categoryNumber = String.valueOf(entry.listIdCode);
                        filterItem.categoryId = entry.listIdCode;
                        filterItem.categoryDescription = entry.description;
                        filterItems.add(filterItem);
                    }
                } else {
                    customerFilterActivity.findViewById(R.id.llCustomerFilter6).setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                AppLogger.logException("loadAdvanceSpinner6", ex, customerFilterActivity.getClass().getSimpleName(), true);
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
    }

    /**
     * Fills the competitor list (group 7) once from the category description cursor, the same way
     * the sector list is filled; an empty result hides the competitor section.
     */
    public final void loadCompetitorItems() {
        ArrayList<FilterItem> filterItems = competitorFilterItems;
        Cursor cursor = null;
        if (filterItems.isEmpty()) {
            try {
                ArrayList<ListIdEntry> listIdEntries = new ArrayList<ListIdEntry>();
                cursor = CustomerRepository.getCategoryDescriptions(this);
                FilterItem filterItem = null;
                ListIdEntry listIdEntry = null;
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        listIdEntry = new ListIdEntry();
                        listIdEntry.listIdCode = cursor.getInt(cursor.getColumnIndex("ListIDCode"));
                        listIdEntry.description = cursor.getString(cursor.getColumnIndex("Description"));
                        listIdEntries.add(listIdEntry);

                    } while (cursor.moveToNext());
                }

                if (listIdEntries.size() > 0) {
                    for (ListIdEntry entry : listIdEntries) {
                        filterItem = new FilterItem();
                        filterItem.categoryNumber = String.valueOf(entry.listIdCode);
                        filterItem.categoryId = entry.listIdCode;
                        filterItem.categoryDescription = entry.description;
                        filterItems.add(filterItem);
                    }
                } else {
                    findViewById(R.id.llCustomerFilter7).setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                AppLogger.logException("loadFilter7", ex, getClass().getSimpleName(), true);
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
    }

    /**
     * Fills the business type list (group 8) once, with the BusinessType column as code and id.
     * The name comes from BusinessTypeName when the language is unset, empty or equal to the
     * English label, and from BusinessTypeNameA otherwise; an empty result hides the section.
     */
    public final void loadBusinessTypeItems() {
        ArrayList<FilterItem> filterItems = businessTypeFilterItems;
        Cursor cursor = null;
        if (filterItems.isEmpty()) {
            try {
                ArrayList<ListIdEntry> listIdEntries = new ArrayList<>();
                cursor = CustomerRepository.getBusinessTypes(this);
                FilterItem filterItem = null;
                ListIdEntry listIdEntry = null;
                if (cursor != null && cursor.moveToFirst()) {
                    // The column index is chosen again for each row, though the language test
                    // gives the same answer every time.
                    int colIndex = 0;
                    do {
                        listIdEntry = new ListIdEntry();
                        listIdEntry.listIdCode = cursor.getInt(cursor.getColumnIndex("BusinessType"));
                        if (AppPreferences.language == null || AppPreferences.language.length() == 0 || AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                            colIndex = cursor.getColumnIndex("BusinessTypeName");
                        } else {
                            colIndex = cursor.getColumnIndex("BusinessTypeNameA");
                        }
                        listIdEntry.description = cursor.getString(colIndex);
                        listIdEntries.add(listIdEntry);

                    } while (cursor.moveToNext());
                }

                if (listIdEntries.size() > 0) {
                    for (ListIdEntry entry : listIdEntries) {
                        filterItem = new FilterItem();
                        filterItem.categoryNumber = String.valueOf(entry.listIdCode);
                        filterItem.categoryId = entry.listIdCode;
                        filterItem.categoryDescription = entry.description;
                        filterItems.add(filterItem);
                    }
                } else {
                    // Hidden only when no business type row was read.
                    findViewById(R.id.llCustomerFilterBusinessType).setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                AppLogger.logException("loadFilterBusinessType", ex, getClass().getSimpleName(), true);
            } finally {
                if (cursor != null && !cursor.isClosed()) cursor.close();
            }
        }
    }

    /**
     * Rebuilds the survey list (group 9) with two fixed entries, code 0 and code 1, for survey
     * done and not done.
     */
    private static void loadFilterSurveyStatus(CustomerFilterActivity customerFilterActivity) {
        ArrayList<FilterItem> filterItems = surveyFilterItems;
        FilterItem filterItem = null;
        try{
            // Unlike the other loaders this clears the list first, so any earlier survey choice is
            // dropped on each load.
            filterItems.clear();

            filterItem = new FilterItem();
            filterItem.categoryNumber = String.valueOf(0);
            filterItem.categoryId = 0;
            filterItem.categoryDescription = customerFilterActivity.getString(R.string.Msg_SurveyDone);
            filterItems.add(filterItem);

            filterItem = new FilterItem();
            filterItem.categoryNumber = String.valueOf(1);
            filterItem.categoryId = 1;
            filterItem.categoryDescription = customerFilterActivity.getString(R.string.Msg_SurveyNotDone);
            filterItems.add(filterItem);
        } catch (Exception ex) {
            AppLogger.logException("loadFilterSurveyStatus", ex, customerFilterActivity.getClass().getSimpleName(), true);
        }
    }

    /**
     * Puts every item with status 1 or 2 into the group at groupId - 1 and adds one to
     * selectedCount for each, so filterGroups and the title match the statuses again. There is no
     * duplicate check here; loadChipGroup's contains check only guards its own adds.
     */
    public static void restoreSelectedItems(CustomerFilterActivity customerFilterActivity, ArrayList<FilterItem> filterItems, int groupId) {
        try {
            for (FilterItem item : filterItems) {
                // Statuses 1 and 2 are the two checked states; 0 and 3 are left out.
                if (item.status == 1 || item.status == 2) {
                    customerFilterActivity.filterGroups.get(groupId - 1).categories.add(item);
                    customerFilterActivity.selectedCount++;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("loadSelectedFilters", ex, "Filters", true);
        }
    }

    /**
     * Cascades a change in the brand (1) or category (2) group to the other one. When the changed
     * group is now empty, every checked item of the other group is unchecked (2 to 3, 1 to 0) with
     * one off selectedCount each, all its items are shown again and its filter group is emptied.
     * Otherwise, in appMode 1 only, the other group is narrowed to match. Either way the other
     * group's chips are rebuilt, collapsed.
     */
    public static void setOtherFilters(CustomerFilterActivity customerFilterActivity, int groupId) {
        try {
            switch (groupId) {
                case 1:
                    // Example: unchecking the last brand while two categories are checked turns
                    // those two off and lowers the count by 2.
                    if (customerFilterActivity.filterGroups.get(groupId - 1).categories.size() == 0) {
                        for (FilterItem item : categoryFilterItems) {
                            if (item.status == 2) {
                                // Earlier selected but de-selected
                                item.status = 3;
                                customerFilterActivity.selectedCount--;
                            } else if (item.status == 1) {
                                // Earlier de-selected and now de-selected
                                item.status = 0;
                                customerFilterActivity.selectedCount--;
                            }
                            item.selected = true;
                        }
                        // Index 1 is the category group; it is cleared as a whole because all its
                        // checked items were just unchecked.
                        customerFilterActivity.filterGroups.get(1).categories.clear();
                    } else {
                        // Only hierarchy mode narrows categories, since only then do category
                        // codes start with their brand codes.
                        if (AppConfig.appMode == 1) {
                            customerFilterActivity.updateCategoryHierarchySelection();
                        }
                    }
                    // The rebuild applies the new statuses and visibility flags to the category
                    // chips.
                    customerFilterActivity.loadChipGroup(customerFilterActivity.categoryChipGroup, categoryFilterItems, 2,false);
                    break;

                case 2:
                    // Emptying the category group also unchecks every brand, mirroring case 1.
                    if (customerFilterActivity.filterGroups.get(groupId - 1).categories.size() == 0) {
                        for (FilterItem item : brandFilterItems) {
                            if (item.status == 2) {
                                // Earlier selected but de-selected
                                item.status = 3;
                                customerFilterActivity.selectedCount--;
                            } else if (item.status == 1) {
                                // Earlier de-selected and now de-selected
                                item.status = 0;
                                customerFilterActivity.selectedCount--;
                            }
                            item.selected = true;
                        }
                        // Index 0 is the brand group.
                        customerFilterActivity.filterGroups.get(0).categories.clear();
                    } else {
                        // In hierarchy mode the brands are narrowed to the parents of the chosen
                        // categories.
                        if (AppConfig.appMode == 1) {
                            customerFilterActivity.loadParentHierarchyItems();
                        }
                    }
                    // The brand chips are rebuilt collapsed to show the new state.
                    customerFilterActivity.loadChipGroup(customerFilterActivity.brandChipGroup, brandFilterItems, 1,false);
                    break;

            }
        } catch (Exception ex) {
            AppLogger.logException("setOtherFilters", ex, "Filters", true);
        }
    }

    /**
     * Hides every level 2 category whose code does not start with a chosen brand's code, and
     * unchecks the hidden ones that were checked. Example: with brand "12" chosen, "1203" stays
     * visible and "1501" is hidden; if "1501" had status 2 it becomes 3, leaves group 2 and the
     * count drops by one. It is called only when group 1 is non-empty, so the inner loop always
     * sets the flag.
     */
    public final void updateCategoryHierarchySelection() {
        try {
            FilterItem cateogryHierarchy = null;
            for (int i = 0; i < categoryFilterItems.size(); i++) {
                cateogryHierarchy = categoryFilterItems.get(i);
                // Entries at other levels keep their current visibility.
                if (cateogryHierarchy.hierarchyLevel == AppConfig.hierarchyLevel2) {
                    ArrayList<FilterItem> brandHierarchies = filterGroups.get(0).categories;
                    for (FilterItem brandHierarchy : brandHierarchies) {
                        // The first matching brand ends the loop with the item visible; each miss
                        // before it sets false, so no match leaves the item hidden.
                        if (cateogryHierarchy.categoryNumber.startsWith(brandHierarchy.categoryNumber)) {
                            cateogryHierarchy.selected = true;
                            break;
                        } else {
                            cateogryHierarchy.selected = false;
                        }
                    }
                    // Checked hidden items are taken out of the group and the count, so no hidden
                    // chip stays part of the filter.
                    if (!cateogryHierarchy.selected) {
                        if (cateogryHierarchy.status == 2) {
                            // Earlier selected but de-selected
                            cateogryHierarchy.status = 3;
                            filterGroups.get(1).categories.remove(cateogryHierarchy);
                            selectedCount--;
                        } else if (cateogryHierarchy.status == 1) {
                            // Earlier de-selected and now de-selected
                            cateogryHierarchy.status = 0;
                            filterGroups.get(1).categories.remove(cateogryHierarchy);
                            selectedCount--;
                        }
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadAdvanceSpinnerForHierarchy", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Keeps only the brands that are level 1 parents of the chosen categories: for each brand,
     * CommonUtils.getLevel1ParentHierarchy gives each chosen category's parent code from the
     * product hierarchy list, and the brand stays visible if one of them equals its code, ignoring
     * case. Hidden brands that were checked are unchecked, removed from group 1 and taken off the
     * count.
     */
    public final void loadParentHierarchyItems() {
        try {

            // The hierarchy list is read before the guards below, so the database call happens
            // even when the method then returns early.
            ArrayList<String> products = DbCommon.getProductHierarchyAll("'CUSTOMER'");
            // With no chosen category there is nothing to narrow by, and brand visibility is left
            // unchanged.
            if (filterGroups.get(1).categories == null) return;
            if (filterGroups.get(1).categories.size() <= 0) return;


            // Outer loop over brands and inner loop over chosen categories, so the parent code is
            // computed once per pair.
            for (int idx1 = 0; idx1 < brandFilterItems.size(); idx1++) {
                for (FilterItem item : filterGroups.get(1).categories) {
                    String categoryCode = null;
                    // The parent lookup uses the configured level 1 and the full product hierarchy
                    // list read above.
                    categoryCode = CommonUtils.getLevel1ParentHierarchy(AppConfig.hierarchyLevel1, item.categoryNumber, products);
                    FilterItem cityItem = brandFilterItems.get(idx1);
                    if (cityItem.categoryNumber.equalsIgnoreCase(categoryCode)) {
                        cityItem.selected = true;
                        break;
                    } else {
                        cityItem.selected = false;
                    }
                }
                // Checked after the inner loop, so the flag reflects all chosen categories for
                // this brand.
                FilterItem hiddenItem = brandFilterItems.get(idx1);
                if (!hiddenItem.selected) {
                    if (hiddenItem.status == 2) {
                        // Earlier selected but de-selected
                        hiddenItem.status = 3;
                        filterGroups.get(0).categories.remove(hiddenItem);
                        selectedCount--;
                    } else if (hiddenItem.status == 1) {
                        // Earlier de-selected and now de-selected
                        hiddenItem.status = 0;
                        filterGroups.get(0).categories.remove(hiddenItem);
                        selectedCount--;
                    }
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("loadParentSpinnerForHierarchy", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * Holds one row of code and description while sector, competitor and business type cursors are
     * read, before each becomes a FilterItem.
     */
    public final class ListIdEntry {
        public int listIdCode = 0;
        public String description = "";
    }

    /**
     * Builds one " AND ..." clause for each non-empty group, in filterGroups order 1 to 9,
     * whatever order the chips were checked in, and marks the group's items as applied via
     * markMatchingItems. If an exception is thrown, the part built so far is returned.
     */
    public final String buildSelectedFilterQuery() {
        String filterQry = "";
        try {
            AppLogger.info("getSelectedFilters", "Filters");
            // Empty groups add nothing, so with no chip checked the result is the empty string.
            for (CategoryGroup group : filterGroups) {
                if (group.categories.size() > 0) {
                    switch (group.groupId) {

                        // Group 1 matches by prefix with LIKE. Example in appMode 1 with codes
                        // "10" and "12": " AND (HierarchyCode LIKE '10%' OR HierarchyCode LIKE
                        // '12%' ) ".
                        case 1:
                            String hierarchyCode = "HierarchyCode";
                            // Outside appMode 1 the brand code is matched against B.CategoryCode1
                            // instead.
                            if (AppConfig.appMode != 1)
                                hierarchyCode = " B.CategoryCode1";

                            filterQry += " AND (";
                            for (FilterItem hier : group.categories) {
                                filterQry += hierarchyCode + " LIKE '" + hier.categoryNumber + "%' OR ";
                            }
                            // The trailing " OR " is cut at its last occurrence, which is always
                            // the one just appended; then markMatchingItems sets the brand
                            // statuses to 2 or 0.
                            filterQry = filterQry.substring(0, filterQry.lastIndexOf("OR")) + ") ";

                            // Earlier selection and now selected
                            markMatchingItems(brandFilterItems, group.categories);
                            break;

                        case 2:

                            String categoryCode = "HierarchyCode";
                            if (AppConfig.appMode != 1)
                                categoryCode = "B.CategoryCode2";

                            // Group 2 matches exact codes. Example with codes "1203" and "1205": "
                            // AND HierarchyCode IN ('1203','1205') ", or B.CategoryCode2 outside
                            // appMode 1.
                            filterQry += " AND " + categoryCode + " IN (";
                            for (FilterItem cat : group.categories) {
                                filterQry += "'" + cat.categoryNumber + "',";
                            }
                            // The last comma is the trailing one added by the loop, so cutting
                            // there leaves a clean list.
                            filterQry = filterQry.substring(0, filterQry.lastIndexOf(',')) + ") ";

                            // Earlier selection and now selected
                            markMatchingItems(categoryFilterItems, group.categories);
                            break;

                        // Group 3 joins one clause per promo id with OR. Example ids 1 and 4: "
                        // AND ( ServiceStatus = 1  OR  TotalOSBills > 0  ) ".
                        case 3:
                            filterQry += " AND (";
                            for (FilterItem promoItem : group.categories) {
                                int promoId = Integer.parseInt(promoItem.categoryNumber);
                                // Each promo id is expanded through getStatusFilterClause.
                                // parseInt expects the numeric categoryNumber strings set in
                                // loadPromoFilterItems.
                                filterQry += getStatusFilterClause(promoId) + " OR ";
                            }
                            filterQry = filterQry.substring(0, filterQry.lastIndexOf("OR")) + ") ";

                            // Earlier selection and now selected
                            markMatchingItems(promoFilterItems, group.categories);
                            break;

                        case 4:
                            // Segment codes come from integers but are quoted here, against
                            // B.CategoryCode3.
                            filterQry += " AND B.CategoryCode3 IN (";
                            for (FilterItem seg : group.categories) {
                                filterQry += "'" + seg.categoryNumber + "',";
                            }
                            filterQry = filterQry.substring(0, filterQry.lastIndexOf(',')) + ") ";

                            // Earlier selection and now selected
                            markMatchingItems(segmentFilterItems, group.categories);
                            break;

                        case 5:
                            // Example with active and closed checked: " AND B.CustomerStatus IN
                            // (1,2) ".
                            filterQry += " AND B.CustomerStatus IN (";
                            for (FilterItem cs : group.categories) {
                                // Status values are left unquoted because the categoryNumber
                                // strings here are the numbers 1, 0 and 2 set in
                                // loadStatusFilterItems.
                                filterQry += cs.categoryNumber + ",";
                            }
                            filterQry = filterQry.substring(0, filterQry.lastIndexOf(',')) + ") ";

                            // Earlier selection and now selected
                            markMatchingItems(statusFilterItems, group.categories);
                            break;
                        case 6:
                            // The sector codes are built once and reused in all three column
                            // tests. Example codes 3 and 7 give "3,7".
                            String slc = "";
                            for (FilterItem catItem : group.categories) {
                                slc += catItem.categoryNumber + ",";
                            }
                            slc = slc.substring(0, slc.lastIndexOf(','));
                            // A customer matches if any of its three product sector columns holds
                            // one of the codes.
                            filterQry += " AND" + " (D.ProductSectorCode1 IN (" + slc + ") OR D.ProductSectorCode2 IN (" + slc + ") OR D.ProductSectorCode3 IN (" + slc + ")) ";

                            markMatchingItems(sectorFilterItems, group.categories);
                            break;

                        case 7:
                            String sid = "";
                            for (FilterItem catItem : group.categories) {
                                sid += catItem.categoryNumber + ",";
                            }
                            sid = sid.substring(0, sid.lastIndexOf(','));
                            // The competitor list is tested against five competitor columns,
                            // matching if any column holds one of the codes.
                            filterQry += " AND (E.CompetitorID1 IN(" + sid + ") OR E.CompetitorID2 IN (" + sid + ") OR E.CompetitorID3 IN (" + sid + ") OR E.CompetitorID4 IN (" + sid + ") OR E.CompetitorID5 IN (" + sid + ")) ";

                            markMatchingItems(competitorFilterItems, group.categories);
                            break;

                        case 8: //Business Type
                            sid = "";
                            for (FilterItem catItem : group.categories) {
                                sid += catItem.categoryNumber + ",";
                            }
                            sid = sid.substring(0, sid.lastIndexOf(','));
                            // Business type codes are compared unquoted against D.BusinessType.
                            filterQry += " AND D.BusinessType IN(" + sid + ")  ";

                            markMatchingItems(businessTypeFilterItems, group.categories);
                            break;

                        case 9: //Survey Status
                            sid = "";
                            for (FilterItem catItem : group.categories) {
                                sid += catItem.categoryNumber + ",";
                            }
                            sid = sid.substring(0, sid.lastIndexOf(','));
                            // Example with both survey chips checked: " AND SurveyStatus IN(0,1)
                            // ".
                            filterQry += " AND SurveyStatus IN(" + sid + ")  ";

                            markMatchingItems(surveyFilterItems, group.categories);
                            break;

                    }
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("getSelectedFilters", ex, "Filters", true);
        }
        // Returned as-is for the Done button to put into the result Intent.
        return filterQry;
    }


    /**
     * Maps a promo filter id created in loadPromoFilterItems to an SQL condition. Any id without a
     * case, such as 8, returns null.
     */
    public final String getStatusFilterClause(int promoType) {
        // Each case supplies the text inserted between the " OR " joins in
        // buildSelectedFilterQuery.
        String orderFilter = "";
        switch (promoType) {
            case 1:
                orderFilter = " ServiceStatus = 1 "; // Visited
                break;
            case 2:
                orderFilter = " ServiceStatus = 0 "; // Unserviced
                break;
            case 3:
                orderFilter = " ServiceStatus = 4 "; // No Sale Visited
                break;
            case 4:
                orderFilter = " TotalOSBills > 0 "; // Outstanding Invoices
                break;
            case 5:
                orderFilter = " A.SequenceNumber = -2 "; // New Customer
                break;
            case 6:
                orderFilter = " ServiceStatus = 2 "; // No Sale Not Visited
                break;
            case 7:
                orderFilter = " ServiceStatus = 5 "; // Sales Not Visited
                break;
            case 9:
                // Uses SQLite julianday to get the days since LastInvoiceDate. Example with
                // inactiveDays 30: " (julianday('now') - julianday(LastInvoiceDate)) > 30".
                orderFilter = " (julianday('now') - julianday(LastInvoiceDate)) > " + AppConfig.inactiveDays;
                break;
            case 10://Non-GeoCode
                // Ids 10 and 11 split customers by whether both geocode coordinates are exactly
                // zero.
                orderFilter = " GeoCodeX = 0.0 AND GeoCodeY = 0.0 ";
                break;
            case 11:
                orderFilter = " GeoCodeX != 0.0 AND GeoCodeY != 0.0 ";
                break;
            case 12:
                // Ids 12 and 13, added only for route type 6, split customers by PreSoldOrder
                // being above zero or equal to zero.
                orderFilter = " PreSoldOrder > 0 ";
                break;
            case 13:
                orderFilter = " PreSoldOrder = 0 ";
                break;
            default:
                orderFilter = null;
        }
        return orderFilter;
    }
}
