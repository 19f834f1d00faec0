/*
 * Shows product categories from the local database as two chip groups that the user can tick, and
 * builds a comma-separated string of the ticked category numbers. onCreate either loads the item
 * lists (per AppConfig.filterMode) or restores ticks kept in the static lists from an earlier
 * visit. populateChipGroup then builds chips whose listeners update each item's status, the
 * matching filterGroups entry and selectedCount. The toolbar clear action resets all three.
 * getSelectedFilterString joins the ticked numbers and marks first-list ticks as saved. The two
 * static lists are the state shared across instances, while filterGroups and selectedCount start
 * fresh with each activity.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evdenor.xnappsalesng.khz.R;

import app.sales.AppConfig;

import app.db2.DbCommon;

import java.util.ArrayList;
import java.util.Arrays;

import app.model2.CategoryGroup;
import app.model2.FilterItem;

import app.ui.listeners.CategorySeeMoreClickListener;
import app.ui.listeners.BrandSeeMoreClickListener;
import app.ui.listeners.SalesFilterDoneClickListener;

import app.util.AppPreferences;
import app.util.CommonUtils;

public class SalesAchievementReportFilterActivity extends BaseNavigationActivity {

    /**
     * Static, so these lists and the status of each item outlive this activity instance; onCreate
     * reloads from the database only when both are empty.
     */
    public static ArrayList<FilterItem> primaryFilterItems = new ArrayList<>();
    public static ArrayList<FilterItem> secondaryFilterItems = new ArrayList<>();
    public ChipGroup filter1ChipGroup, filter2ChipGroup;
    public TextView seeMoreFilter1View, seeMoreFilter2View, seeMoreFilter3View, seeMoreFilter4View, seeMoreFilter5View, seeMoreFilter6View, seeMoreFilter7View, seeMoreBusinessTypeView;
    public LinearLayout filter2Container, filter3Container, filter4Container, filter5Container, filter6Container, filter7Container, businessTypeContainer, lagContainer, mrpContainer;
    public String selectedFilterNames = "";
    /**
     * Number of items currently at status 1 or 2, kept by the chip listener, restoreSelections and
     * clearItemSelections, and appended in parentheses to the filters title.
     */
    public int selectedCount = 0;
    /**
     * Points at whichever list a load method built last, so after loading it is the same object as
     * secondaryFilterItems; it stays null when onCreate takes the restore path.
     */
    public ArrayList<FilterItem> currentItems; //current item list
    /**
     * Index 0 holds ticks for filter type 1 and index 1 for type 2; every lookup uses filterType -
     * 1, so the add order in onCreate is required.
     */
    public final ArrayList<CategoryGroup> filterGroups = new ArrayList<>(); // selected items per filter group

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_filter;
    }

    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {
        switch (menuItemId) {
            // 16 is the menu id registered through setActionBar in onCreate.
            case 16:
                AppLogger.trace("CLEAR_FILTER", "SalesAchievementReportFilter", 1, "NAV", false);
                try {
                    AppLogger.info("clearFilters", "SalesAchievementReportFilter");
                    // Lists can share FilterItem objects, so an item already reset by an earlier
                    // call is at 0 or 3 and is not counted down again. A null currentItems throws
                    // inside clearItemSelections and is only logged there.
                    clearItemSelections(primaryFilterItems);
                    clearItemSelections(secondaryFilterItems);
                    clearItemSelections(currentItems);

                    // Resetting statuses leaves the group lists untouched, so they are emptied
                    // here; otherwise getSelectedFilterString would still return the old ticks.
                    for (CategoryGroup group : filterGroups) {
                        group.categories.clear();
                    }
                    // Rebuilt collapsed; every status is now 0 or 3, so no chip comes back
                    // checked.
                    populateChipGroup(filter1ChipGroup, primaryFilterItems, 1, false);
                    populateChipGroup(filter2ChipGroup, secondaryFilterItems, 2, false);

                    // Forced to zero instead of relying on the decrements above.
                    selectedCount = 0;
                    secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");
                } catch (Exception e) {
                    AppLogger.logException("clearFilters", e, "SalesAchievementReportFilter", true);
                }
                break;
            default:
                super.onToolbarMenuItemSelected(menuItemId);
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list passed here holds menu id 16, which onToolbarMenuItemSelected handles as clear.
        setActionBar(Arrays.asList(16), getResources().getString(R.string.LBTxtFilters), 0, 0);

        try {
            AppLogger.info("initialise", "SalesAchievementReportFilter");
            filter2ChipGroup = findViewById(R.id.cgCustomerFilter2);
            filter1ChipGroup = findViewById(R.id.cgCustomerFilter1);

            seeMoreFilter2View = findViewById(R.id.tvCustomerFilter2SeeMore);
            seeMoreFilter1View = findViewById(R.id.tvCustomerFilter1SeeMore);
            seeMoreFilter3View = findViewById(R.id.tvCustomerFilter3SeeMore);
            seeMoreFilter4View = findViewById(R.id.tvCustomerFilter4SeeMore);
            seeMoreFilter5View = findViewById(R.id.tvCustomerFilter5SeeMore);
            seeMoreFilter6View = findViewById(R.id.tvCustomerFilter6SeeMore);
            seeMoreFilter7View = findViewById(R.id.tvCustomerFilter7SeeMore);
            seeMoreBusinessTypeView = findViewById(R.id.tvCustomerFilterBusinessTypeSeeMore);

            filter2Container = findViewById(R.id.llCustomerFilter2);
            filter3Container = findViewById(R.id.llCustomerFilter3);
            filter4Container = findViewById(R.id.llCustomerFilter4);
            filter5Container = findViewById(R.id.llCustomerFilter5);
            filter6Container = findViewById(R.id.llCustomerFilter6);
            filter7Container = findViewById(R.id.llCustomerFilter7);
            businessTypeContainer = findViewById(R.id.llCustomerFilterBusinessType);
            lagContainer = findViewById(R.id.llLagFilter);
            mrpContainer = findViewById(R.id.llMRPFilter);

            findViewById(R.id.btnDone).setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));

            // Exactly two groups with ids 1 and 2, matching the two filter types and the ids
            // getSelectedFilterString accepts.
            filterGroups.clear();
            filterGroups.add(new CategoryGroup(1, new ArrayList<FilterItem>()));
            filterGroups.add(new CategoryGroup(2, new ArrayList<FilterItem>()));
            // Only the first two filter sections are used; the other sections and their see-more
            // links are hidden.
            seeMoreFilter2View.setVisibility(View.VISIBLE);
            seeMoreFilter3View.setVisibility(View.GONE);
            seeMoreFilter4View.setVisibility(View.GONE);
            seeMoreFilter5View.setVisibility(View.GONE);
            seeMoreFilter6View.setVisibility(View.GONE);
            seeMoreFilter7View.setVisibility(View.GONE);
            seeMoreBusinessTypeView.setVisibility(View.GONE);

            filter2Container.setVisibility(View.VISIBLE);
            filter3Container.setVisibility(View.GONE);
            filter4Container.setVisibility(View.GONE);
            filter5Container.setVisibility(View.GONE);
            filter6Container.setVisibility(View.GONE);
            filter7Container.setVisibility(View.GONE);
            businessTypeContainer.setVisibility(View.GONE);
            lagContainer.setVisibility(View.GONE);
            mrpContainer.setVisibility(View.GONE);
            seeMoreFilter1View.setOnClickListener(new CategorySeeMoreClickListener(SalesAchievementReportFilterActivity.this));
            seeMoreFilter2View.setOnClickListener(new BrandSeeMoreClickListener(SalesAchievementReportFilterActivity.this));
            findViewById(R.id.btnDone).setOnClickListener(new SalesFilterDoneClickListener(SalesAchievementReportFilterActivity.this));
        } catch (Exception e) {
            AppLogger.logException("onClick: tvBrandSeeMore1", e, "SalesAchievementReportFilter", true);
        }

        try {
            // Both lists empty means nothing was loaded earlier in this process, so items come
            // from the database. Otherwise the items still carry their statuses, and
            // restoreSelections rebuilds this instance's empty groups and zero count from them.
            if (primaryFilterItems.size() == 0 && secondaryFilterItems.size() == 0) {
                currentItems = new ArrayList<>();
                primaryFilterItems = new ArrayList<>();
                // Mode 0 loads the primary and secondary levels with separate queries; any other
                // mode loads the whole hierarchy once and splits it.
                if (AppConfig.filterMode == 0) {
                    loadCategoryItems(AppConfig.getPrimaryLevelId());
                    loadCategoryItems(AppConfig.secondaryLevelId);
                } else {
                    loadAllCategoryItems();
                }
            } else {
                restoreSelections(1, primaryFilterItems);
                restoreSelections(2, secondaryFilterItems);
            }

            // Load methods already built chips; this build is the only one on the restore path. A
            // section with no items is hidden.
            if (primaryFilterItems.size() > 0)
                populateChipGroup(filter1ChipGroup, primaryFilterItems, 1, false);
            else
                findViewById(R.id.llCustomerFilter1).setVisibility(View.GONE);

            if (secondaryFilterItems.size() > 0)
                populateChipGroup(filter2ChipGroup, secondaryFilterItems, 2, false);
            else
                findViewById(R.id.llCustomerFilter2).setVisibility(View.GONE);

            setFilterHeaders();
        } catch (Exception e) {
            AppLogger.logException("loadAdvanceSpinner", e, "SalesAchievementReportFilter", true);
        }

    }

    // selection states: 0 unchecked, 1 checked, 2 checked from saved selection, 3 unchecked from saved selection
    public final void clearItemSelections(ArrayList<FilterItem> items) {

        try {
            for (FilterItem item : items) {
                // populateChipGroup treats selected as a visibility flag, so setting it true makes
                // every item eligible for display again.
                item.selected = true;
                // A saved tick becomes 3 and a fresh tick becomes 0, each costing one decrement;
                // items already at 0 or 3 are untouched, so repeated calls are harmless.
                if (item.status == 2) {
                    item.status = 3;
                    selectedCount--;
                } else if (item.status == 1) {
                    item.status = 0;
                    selectedCount--;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("changeVisibility", e, "SalesAchievementReportFilter", true);
        }
    }

    public final String getSelectedFilterString() {
        String selectedFilters = "";
        try {
            AppLogger.info("getSelectedFilters " + filterGroups.size(), "SalesAchievementReportFilter");
            for (int i = 0; i < filterGroups.size(); i++) {
                CategoryGroup filterGroup = filterGroups.get(i);
                ArrayList<FilterItem> categories = filterGroup.categories;
                if (categories.size() > 0) {
                    for (int j = 0; j < categories.size(); j++) {
                        // Only groups with id 1 or 2 contribute, which covers both groups created
                        // in onCreate.
                        if (filterGroup.groupId == 1 || filterGroup.groupId == 2) {
                            AppLogger.info("getSelectedFilters " + categories.get(j).categoryNumber, "SalesAchievementReportFilter");
                            // A comma follows every number except the last one of the last group.
                            // For example, groups [A] and [C] give "A,C".
                            if (i == filterGroups.size() - 1 && (j == categories.size() - 1)) {
                                selectedFilters += categories.get(j).categoryNumber;
                            } else {
                                selectedFilters += categories.get(j).categoryNumber + ",";
                            }
                        }
                    }
                }
            }
            // Marks first-list items as saved (2) when their number is in group 0 and clears all
            // others to 0, so a later visit restores them. Second-list items are not re-marked
            // here.
            if (primaryFilterItems.size() > 0) {
                ArrayList<FilterItem> filters = primaryFilterItems;
                ArrayList<FilterItem> categories = filterGroups.get(0).categories;
                try {
                    for (FilterItem item : filters) {
                        if (CommonUtils.isItemInList(item.categoryNumber, categories)) {
                            item.status = 2;
                        } else {
                            item.status = 0;
                        }
                    }
                } catch (Exception e) {
                    AppLogger.logException("saveSelection", e, "SalesAchievementReportFilter", true);
                }
            }

            // When the last group is empty, the last number written still has a comma. For
            // example, [A,B] and [] give "A,B,", which is trimmed to "A,B".
            int len = selectedFilters.length();
            if (len > 0) {
                if (selectedFilters.substring(len - 1).contains(",")) {
                    selectedFilters = selectedFilters.substring(0, (selectedFilters.length() - 1));
                }
            }
        } catch (Exception e) {
            AppLogger.logException("getSelectedFilters", e, "SalesAchievementReportFilter", true);
        }
        return selectedFilters;
    }

    public final void loadCategoryItems(int levelId) {
        try {
            // A new list on each call, so the list already assigned to primaryFilterItems by an
            // earlier call is not overwritten.
            currentItems = new ArrayList<>();
            // getColumnIndexOrThrow throws if a column is missing. The catch below then logs it
            // and leaves the static lists as they were.
            Cursor cursor = DbCommon.queryProductCategoriesByType(levelId);
            if (AppPreferences.language != null && AppPreferences.language.length() != 0) {
                AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English));
            }
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        FilterItem item = new FilterItem();
                        item.categoryNumber = cursor.getString(cursor.getColumnIndexOrThrow("CategoryNumber"));
                        item.categoryDescription = cursor.getString(cursor.getColumnIndexOrThrow("CategoryDescription")).trim();
                        currentItems.add(item);
                    } while (cursor.moveToNext());
                }
                } finally {
                    // Closed in finally, so the cursor is released even when reading a row throws.
                    cursor.close();
                }
            }

            // A level equal to the primary level id fills the first list; any other level fills
            // the second.
            if (levelId == AppConfig.getPrimaryLevelId()) {
                primaryFilterItems = currentItems;
                populateChipGroup(filter1ChipGroup, primaryFilterItems, 1, false);
            } else {
                secondaryFilterItems = currentItems;
                populateChipGroup(filter2ChipGroup, secondaryFilterItems, 2, false);
            }
        } catch (Exception e) {
            AppLogger.logException("loadCategoryAdvanceSpinner", e, "SalesAchievementReportFilter", true);
        }
    }

    public final void loadAllCategoryItems() {
        try {

            // Hierarchy strings used below as prefixes to decide which rows are kept.
            ArrayList<String> brandCategories = DbCommon.getProductHierarchyAll();
            currentItems = new ArrayList<>();
            primaryFilterItems = new ArrayList<>();
            String categoryDesc = "Hierarchy_Name";
            String categoryDescAlt = "Hierarchy_NameA";
            Cursor cursor = DbCommon.getProductHierarchy(this);
            // For a non-English language, the name columns swap, so Hierarchy_NameA is read first
            // and Hierarchy_Name is the fallback.
            if (AppPreferences.language!=null&&AppPreferences.language.length()!=0&&!AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
                categoryDesc = "Hierarchy_NameA";
                categoryDescAlt = "Hierarchy_Name";
            }
            if (cursor != null) {
                try {
                if (cursor.moveToFirst()) {
                    do {
                        FilterItem item = new FilterItem();
                        item.categoryNumber = cursor.getString(cursor.getColumnIndexOrThrow("Parent_Hierarchy"));
                        String desc = cursor.getString(cursor.getColumnIndexOrThrow(categoryDesc));
                        item.categoryDescription = desc != null ? desc.trim() : null;
                        item.hierarchyLevel = cursor.getInt(cursor.getColumnIndexOrThrow("Hierarchy_Level"));
                        // Falls back to the other name column when the preferred one is null or
                        // blank.
                        if (item.categoryDescription == null || item.categoryDescription.length() == 0) {
                            item.categoryDescription = cursor.getString(cursor.getColumnIndexOrThrow(categoryDescAlt)).trim();
                        }
                        // A row is kept only when some hierarchy string starts with its
                        // Parent_Hierarchy value. For example, "10" is kept if the list holds
                        // "1005". The break keeps a single copy per row.
                        for (int i = 0; i < brandCategories.size(); i++) {
                            if (brandCategories.get(i).startsWith(item.categoryNumber)) {
                                // Primary-level rows go into both lists as the same object, so a
                                // status change from one chip shows up in the other list on its
                                // next rebuild.
                                if (item.hierarchyLevel == AppConfig.getPrimaryLevelId()) {
                                    primaryFilterItems.add(item);
                                }
                                currentItems.add(item);
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
                } finally {
                    cursor.close();
                }

                // The second list gets every kept row, including the primary-level ones, and is
                // the same object as currentItems.
                secondaryFilterItems = currentItems;
                populateChipGroup(filter1ChipGroup, primaryFilterItems, 1, false);
                // Chips are built only when the cursor is non-null; otherwise only the list fields
                // change.
                populateChipGroup(filter2ChipGroup, currentItems, 2, false);
            }

        } catch (Exception e) {
            AppLogger.logException("loadCategoryAllAdvanceSpinner", e, "SalesAchievementReportFilter", true);
        }
    }

    public final void populateChipGroup(ChipGroup chipGroup, ArrayList<FilterItem> items, int filterType, boolean isSeeMore) {
        try {
            AppLogger.info("loadChipGroup", "SalesAchievementReportFilter");
            if (chipGroup != null) {
                // Old chips are removed so a rebuild (clear, see more or see less) does not append
                // to the previous set.
                chipGroup.removeAllViewsInLayout();
            }
            for (int i = 0; i < items.size(); i++) {
                final int itemIndex = i;
                // Inflated without a parent; the chip joins the group only through addView below.
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.filter_item_chip, null, false);


                chip.setText(items.get(i).categoryDescription);
                chip.setChipBackgroundColor(iconTintList);

                AppLogger.info("loadChipGroup  -  " + items.get(i).categoryDescription, "SalesAchievementReportFilter");

                // The listener captures items, filterType and the final itemIndex, so it updates
                // the same FilterItem this chip was built for.
                chip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        try {
                            boolean addItem = false;
                            if (isChecked) {
                                AppLogger.info("onChecked- " + items.get(itemIndex).categoryDescription, "SalesAchievementReportFilter");
                                buttonView.setTextColor(Color.WHITE);

                                // Only items moving from 0 or 3 are added and counted. A check
                                // event for an item already at 1 or 2, such as the setChecked call
                                // below, adds nothing.
                                if (items.get(itemIndex).status != 2 && items.get(itemIndex).status != 1) {
                                    addItem = true;
                                }

                                // 3 goes to 2 and 0 goes to 1, so an item keeps its saved-or-fresh
                                // origin across toggles.
                                if (items.get(itemIndex).status == 3) {
                                    items.get(itemIndex).status = 2;
                                } else if (items.get(itemIndex).status == 0) {
                                    items.get(itemIndex).status = 1;
                                }

                                if (addItem) {
                                    filterGroups.get(filterType - 1).categories.add(items.get(itemIndex));
                                    selectedCount++;
                                }
                                items.get(itemIndex).selected = true;
                            } else {

                                boolean removeItem = false;
                                // Only items at 1 or 2 are removed and counted down, mirroring the
                                // add rule.
                                if (items.get(itemIndex).status != 3 && items.get(itemIndex).status != 0) {
                                    removeItem = true;
                                }
                                AppLogger.info("onUnChecked- " + items.get(itemIndex).categoryDescription, "SalesAchievementReportFilter");
                                if (items.get(itemIndex).status == 2) {
                                    items.get(itemIndex).status = 3;
                                } else if (items.get(itemIndex).status == 1) {
                                    items.get(itemIndex).status = 0;
                                }

                                buttonView.setTextColor(getResources().getColor(R.color.default_txt));

                                if (removeItem) {
                                    filterGroups.get(filterType - 1).categories.remove(items.get(itemIndex));
                                    selectedCount--;
                                }

                            }
                            secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");
                        } catch (Exception e) {
                            AppLogger.logException("loadChipGroup", e, "SalesAchievementReportFilter", true);
                        }
                    }
                });

                // An already-ticked item is put into its group if it is absent, then checked.
                // Because the listener is attached first, the text turns white, but the count is
                // not raised again.
                if (items.get(i).status == 2 || items.get(i).status == 1) {
                    if (!filterGroups.get(filterType - 1).categories.contains(items.get(i)))
                        filterGroups.get(filterType - 1).categories.add(items.get(i));
                    chip.setChecked(true);
                }
                // A hidden item gets no chip, but its tick was still registered in the group
                // above.
                if (!items.get(i).selected) {
                    continue;
                }

                // When collapsed, the loop stops once five chips are shown. Items after that point
                // are not visited, so their group entries are not refreshed here. For example,
                // eight visible items collapsed give five chips.
                if (isSeeMore || chipGroup == null || chipGroup.getChildCount() != 5) {
                    chipGroup.addView(chip);
                } else {
                    // collapsed view shows only the first five chips
                    break;
                }
            }
            // Counts all visible items regardless of the cut-off. In the eight-item example, 8 > 5
            // shows the see-more link.
            int visibleCount = 0;
            for (FilterItem filterItem : items) {
                if (filterItem.selected) {
                    visibleCount++;
                }
            }
            secondaryTitle.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");
            // Only types 1 and 2 have a see-more link; other types leave the links unchanged.
            switch (filterType) {
                case 1:
                    seeMoreFilter1View.setVisibility(visibleCount > 5 ? View.VISIBLE : View.GONE);
                    seeMoreFilter1View.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;
                case 2:
                    seeMoreFilter2View.setVisibility(visibleCount > 5 ? View.VISIBLE : View.GONE);
                    seeMoreFilter2View.setText(isSeeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            AppLogger.logException("loadChipGroup", e, "SalesAchievementReportFilter", true);
        }
    }

    public final void restoreSelections(int filterType, ArrayList<FilterItem> items) {

        try {
            for (FilterItem item : items) {
                // Each item at 1 or 2 adds one group entry and one count; onCreate calls this only
                // on freshly created groups.
                if (item.status == 1 || item.status == 2) {
                    filterGroups.get(filterType - 1).categories.add(item);
                    selectedCount++;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadSelectedFilters", e, "SalesAchievementReportFilter", true);
        }

    }

    /**
     * Toggles a section. If the link text equals the LBTxtSeeMore string, all visible chips are
     * shown; any other text rebuilds the collapsed five-chip view.
     */
    public static void handleSeeMoreClick(SalesAchievementReportFilterActivity activity, TextView seeMoreView, ChipGroup chipGroup, ArrayList<FilterItem> items, int groupId) {
        try {
            if (seeMoreView.getText().toString().equalsIgnoreCase(activity.getString(R.string.LBTxtSeeMore))) {
                activity.populateChipGroup(chipGroup, items, groupId, true);
            } else {
                activity.populateChipGroup(chipGroup, items, groupId, false);
            }
        } catch (Exception e) {
            AppLogger.logException("seeMoreClick", e, "SalesAchievementReportFilter", true);
        }
    }

    /**
     * Titles the two used sections and hides the titles of sections three to five.
     */
    public final void setFilterHeaders() {
        try {
            TextView headerText1 = findViewById(R.id.tvCustomerFilter1Title);
            headerText1.setText(R.string.LblText_p1_all_Filter_type);

            TextView headerText2 = findViewById(R.id.tvCustomerFilter2Title);
            headerText2.setText(R.string.LblText_p2_all_Filter_type);
            headerText2.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tCustomerFilter3)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvCustomerFilter4Title)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.tvCustomerFilter5Title)).setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logException("setFilterHeader", e, "SalesAchievementReportFilter", true);
        }
    }
}
