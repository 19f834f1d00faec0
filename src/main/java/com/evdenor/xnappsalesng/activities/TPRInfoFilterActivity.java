/*
 * Hosts a product filter screen with two chip groups, one for each of two levels of a product
 * hierarchy, filled from the static FilterItem lists categoryFilters and brandFilters. onCreate
 * finds the views, creates the two filterGroups entries and starts a TprInfoFilterLoader on a
 * background thread behind a progress dialog. loadChipGroup renders chips whose CheckedListener
 * keeps filterGroups, status values and selectedCount in step, and in mode 1 each change narrows
 * the other level by hierarchy prefix through refreshOtherFilters. Done turns filterGroups into a
 * string of LIKE conditions, saves statuses and returns it with RESULT_OK, while back restores the
 * saved statuses and returns RESULT_CANCELED. Statuses 1 and 2 mark checked items and 0 and 3
 * unchecked ones, and saveSelection writes only 2 or 0.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.db2.DbCommon;
import app.model2.CategoryGroup;
import app.model2.FilterItem;
import app.sales.AppConfig;
import app.ui.listeners.TprInfoFilterLoader;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * *************************************************************************************
 * File Name		:	TPRInfoFilterActivity
 * Description		: 	TPR Info Product Filter
 * Inherited From	:	BaseNavigationActivity Class
 ***************************************************************************************
 */
public class TPRInfoFilterActivity extends BaseNavigationActivity
{
    /**
     * Static, so items and their status values outlive this activity instance; loadAdvanceSpinner
     * assigns new list objects, while loadCategoryAllAdvanceSpinner clears and refills the
     * existing ones.
     */
    public static ArrayList<FilterItem> categoryFilters = new ArrayList<>();
    public static ArrayList<FilterItem> brandFilters = new ArrayList<>();
    /**
     * Count of checked items shown in the title; each path that checks, unchecks, hides or
     * restores an item moves it by one per item, and clearing resets it to 0.
     */
    public int selectedCount = 0;
    public TextView brandSeeMore;
    public TextView categorySeeMore;
    public TextView seeMoreFilter3;
    public TextView seeMoreFilter4;
    public TextView seeMoreFilter5;
    public ChipGroup brandChipGroup;
    public ChipGroup categoryChipGroup;
    public ProgressDialog dialog;
    public String filterSelection = "";
    public LinearLayout filter3Layout;
    public LinearLayout filter4Layout;
    public LinearLayout filter5Layout;
    public LinearLayout businessTypeLayout;
    /**
     * Every item loaded at either level; both load methods clear and rebuild it.
     */
    public final ArrayList<FilterItem> allFilters = new ArrayList<>();
    /**
     * Index 0 holds the checked items of filter type 1 and index 1 those of type 2; initialise
     * creates both, and callers index with filterType - 1 or with 0 and 1 directly.
     */
    public final ArrayList<CategoryGroup> filterGroups = new ArrayList<>();
    /**
     * The no-argument constructor binds it to the looper of the thread that builds the activity.
     */
    public final Handler uiHandler = new Handler();

    @Override
    public final int getContentLayoutId()
    {
        return R.layout.activity_tprinfo_filter;
    }

    /*=======================================================================================
     * Method Name  : refreshOtherFilters
     * Purpose      : to refresh both filter groups after a selection change
     * Arguments    : ACTIVITY,FILTER TYPE
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public static void refreshOtherFilters(TPRInfoFilterActivity activity, int filterType)
    {
        ArrayList<CategoryGroup> groupList = activity.filterGroups;
        try
        {
            // An empty group after the change resets both levels: changeVisibility shows and
            // unchecks every item and both groups are emptied, undoing any narrowing. Example:
            // unchecking the last checked category also clears the brand checks.
            if (groupList.get(filterType - 1).categories.size() == 0)
            {
                activity.changeVisibility(categoryFilters);
                activity.changeVisibility(brandFilters);
                groupList.get(0).categories.clear();
                groupList.get(1).categories.clear();
            }
            else if (AppConfig.mode == 1)
            {
                // Narrowing happens only in mode 1: a category change limits brands to those under
                // checked categories, and a brand change limits categories to the parents of
                // checked brands.
                if (filterType == 1)
                {
                    activity.loadAdvanceSpinnerForHierarchy();
                }
                else if (filterType == 2)
                {
                    activity.loadParentSpinnerForHierarchy();
                }
            }
            // Both groups are always redrawn collapsed, so an expanded group folds back to five
            // chips after any change.
            activity.loadChipGroup(activity.categoryChipGroup, categoryFilters, 1, false);
            activity.loadChipGroup(activity.brandChipGroup, brandFilters, 2, false);
        }catch (Exception e)
        {
            AppLogger.logException("setOtherFilters", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : seeMoreClick
     * Purpose      : to expand or collapse a chip group
     * Arguments    : ACTIVITY,SEE MORE VIEW,CHIP GROUP,FILTER LIST,FILTER TYPE
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public static void seeMoreClick(TPRInfoFilterActivity activity, TextView seeMoreView,
                                    ChipGroup chipGroup, ArrayList<FilterItem> list, int filterType)
    {
        try
        {
            // The link's current text chooses the direction: if it equals LBTxtSeeMore every shown
            // chip is drawn, and any other text collapses the group to five.
            if (seeMoreView.getText().toString()
                    .equalsIgnoreCase(activity.getString(R.string.LBTxtSeeMore)))
            {
                activity.loadChipGroup(chipGroup, list, filterType, true);
            }
            else
            {
                activity.loadChipGroup(chipGroup, list, filterType, false);
            }
        }catch (Exception e)
        {
            AppLogger.logException("seeMoreClick", e, "ProductFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : loadSelectedFilters
     * Purpose      : to add already selected filters to their group
     * Arguments    : ACTIVITY,FILTER LIST,FILTER TYPE
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public static void loadSelectedFilters(TPRInfoFilterActivity activity, ArrayList<FilterItem> list,
                                           int filterType)
    {
        try
        {
            for (FilterItem filterItem : list)
            {
                // Only statuses 1 and 2 count as checked; items are appended without a duplicate
                // check, so a second call on the same list adds them again and counts them twice.
                if (filterItem.status != 1 && filterItem.status != 2)
                {
                    continue;
                }
                activity.filterGroups.get(filterType - 1).categories.add(filterItem);
                activity.selectedCount++;
            }
        }catch (Exception e)
        {
            AppLogger.logException("loadSelectedFilters", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : onBackPressed
     * Purpose      : to reset filters and close the screen
     * Arguments    : none
     * Return       : void
     * Inherited    : Yes
     =======================================================================================*/
    @Override
    public final void onBackPressed()
    {
        try
        {
            AppLogger.info("onBackPressed", "TPRInfoFilters");
            // resetFilter restores the statuses saved by the last Done, so checks made since then
            // are dropped before the screen closes.
            resetFilter(categoryFilters);
            resetFilter(brandFilters);
            setResult(RESULT_CANCELED);
            finish();
        }catch (Exception e)
        {
            AppLogger.logException("onBackPressed", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : onCreate
     * Purpose      : to set up the screen and start loading filters
     * Arguments    : SAVED INSTANCE STATE
     * Return       : void
     * Inherited    : Yes
     =======================================================================================*/
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            AppLogger.trace("onCreate", "TPRInfoFilters", 1, "NAV",false);
            // Menu id 16 given here is the one onToolbarMenuItemSelected treats as clear-all.
            setActionBar(Arrays.asList(16),
                    getResources().getString(R.string.LBTxtFilters), 0, 0);
            // initialise must run first: it finds the views the chip code uses and creates the two
            // filterGroups entries that the selection code indexes into.
            initialise();
            try
            {
                // Indeterminate and not cancelable by the user; kept in the public dialog field so
                // other code can dismiss it.
                dialog = ProgressDialog.show(TPRInfoFilterActivity.this, "", getString(R.string.Msg_Loading),true, false);
                // Loading runs on a plain background thread; any view change it leads to has to
                // reach the main thread, since Android allows view updates only there.
                Thread thread = new Thread(new TprInfoFilterLoader(TPRInfoFilterActivity.this));
                thread.start();
            }catch(Exception e)
            {
                AppLogger.logException("loadViewInThread", e, "ProductFilters", true);
            }
            registerInstanceReceiver("TPRInfoFilters");
        }catch (Exception e)
        {
            AppLogger.logException("onCreate", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : onToolbarMenuItemSelected
     * Purpose      : to clear all filters on the clear menu item
     * Arguments    : MENU ID
     * Return       : void
     * Inherited    : Yes
     =======================================================================================*/
    @Override
    public final void onToolbarMenuItemSelected(int menuId)
    {
        // Only menu id 16 is handled here; every other id goes to the base class.
        if (menuId != 16)
        {
            super.onToolbarMenuItemSelected(menuId);
        }
        else
        {
            AppLogger.trace("CLEAR_FILTER", "ProductFilters", 1, "NAV",false);
            try
            {
                AppLogger.info("clearFilters", "ProductFilters");
                // changeVisibility shows and unchecks every item, moving saved checks from 2 to 3,
                // so a back press after clearing restores them through resetFilter, while Done
                // saves the cleared state.
                changeVisibility(categoryFilters);
                changeVisibility(brandFilters);
                for (CategoryGroup categoryGroup:filterGroups)
                {
                    categoryGroup.categories.clear();
                }
                loadChipGroup(categoryChipGroup, categoryFilters, 1, false);
                loadChipGroup(brandChipGroup, brandFilters, 2, false);
                // Set to 0 outright after changeVisibility already lowered it per item, so the
                // title reads 0 whatever the count was before.
                selectedCount = 0;
                secondaryTitle.setText(getString(R.string.LBTxtFilters)+"("+selectedCount+")");
            }catch (Exception e)
            {
                AppLogger.logException("clearFilters", e, "TPRInfoFilters", true);
            }
        }
    }

    /*=======================================================================================
     * Method Name  : initialise
     * Purpose      : to initialise all views
     * Arguments    : none
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void initialise()
    {
        AppLogger.info("initialise", "TPRInfoFilters");
        // The brand group uses the slot-2 views of the layout and the category group the slot-1
        // views.
        brandChipGroup = findViewById(R.id.cgCustomerFilter2);
        categoryChipGroup = findViewById(R.id.cgCustomerFilter1);
        brandSeeMore = findViewById(R.id.tvCustomerFilter2SeeMore);
        categorySeeMore = findViewById(R.id.tvCustomerFilter1SeeMore);
        seeMoreFilter3 = findViewById(R.id.tvCustomerFilter3SeeMore);
        seeMoreFilter4 = findViewById(R.id.tvCustomerFilter4SeeMore);
        seeMoreFilter5 = findViewById(R.id.tvCustomerFilter5SeeMore);
        filter3Layout = findViewById(R.id.llCustomerFilter3);
        filter4Layout = findViewById(R.id.llCustomerFilter4);
        filter5Layout = findViewById(R.id.llCustomerFilter5);
        businessTypeLayout = findViewById(R.id.llCustomerFilterBusinessType);
        findViewById(R.id.btnDone).setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));
        // Cleared first so a repeated call still leaves exactly two groups, with groupIds 1 and 2
        // matching the filter types.
        filterGroups.clear();
        filterGroups.add(new CategoryGroup(1, new ArrayList<FilterItem>()));
        filterGroups.add(new CategoryGroup(2, new ArrayList<FilterItem>()));
        // This screen uses only the first two filter slots of the layout; slots 3 to 5 and the
        // business-type row are hidden.
        seeMoreFilter3.setVisibility(View.GONE);
        seeMoreFilter4.setVisibility(View.GONE);
        seeMoreFilter5.setVisibility(View.GONE);
        filter3Layout.setVisibility(View.GONE);
        filter4Layout.setVisibility(View.GONE);
        filter5Layout.setVisibility(View.GONE);
        businessTypeLayout.setVisibility(View.GONE);

        categorySeeMore.setOnClickListener(new DebouncedViewClickListener()
        {
            @Override
            public void handleClick(View v)
            {
                try
                {
                    AppLogger.info("seeMoreClick-Category  Filter", "TPRInfoFilters");
                    // Each link passes its own view, group, list and type, so seeMoreClick redraws
                    // only that group.
                    seeMoreClick(TPRInfoFilterActivity.this, categorySeeMore, categoryChipGroup,
                            categoryFilters, 1);
                }catch (Exception e)
                {
                    AppLogger.logException("onClick: tvBrandSeeMore1", e,
                            "TPRInfoFilters", true);
                }
            }
        });

        brandSeeMore.setOnClickListener(new DebouncedViewClickListener()
        {
            @Override
            public void handleClick(View v)
            {
                try
                {
                    AppLogger.info("seeMoreClick- Brand Filter", "TPRInfoFilters");
                    seeMoreClick(TPRInfoFilterActivity.this, brandSeeMore, brandChipGroup,
                            brandFilters, 2);
                }catch (Exception e)
                {
                    AppLogger.logException("onClick: tvCategorySeeMore2", e,
                            "TPRInfoFilters", true);
                }
            }
        });
        findViewById(R.id.btnDone).setOnClickListener(new DebouncedViewClickListener()
        {
            @Override
            public void handleClick(View v)
            {
                doneBtnClick();
            }
        });
    }

    /*=======================================================================================
     * Method Name  : doneBtnClick
     * Purpose      : to return the selected filters to the caller
     * Arguments    : none
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    private void doneBtnClick()
    {
        try
        {
            AppLogger.info("doneBtnClick", "TPRInfoFilters");
            // getSelectedFilters also saves statuses, so the checks made now become what a later
            // back press restores.
            filterSelection = getSelectedFilters();
            Intent intent = new Intent();
            // The clause is returned under this key; it is an empty string when no group has
            // checked items.
            intent.putExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED", filterSelection);
            setResult(RESULT_OK, intent);
            finish();
        }catch (Exception e)
        {
            AppLogger.logException("doneBtnClick", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : loadAdvanceSpinner
     * Purpose      : to manage all list filling
     * Arguments    : none
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void loadAdvanceSpinner()
    {
        try
        {
            // Any mode other than 0 loads from the product hierarchy instead and returns.
            if(AppConfig.mode != 0)
            {
                loadCategoryAllAdvanceSpinner();
                return;
            }
            HashMap<Integer,ArrayList<String>> hierarchyCodes = null;
            // In mode 0 the extra is read as a Serializable map from levels 1 and 2 to code lists,
            // while loadCategoryAllAdvanceSpinner reads the same key as a string list.
            if (getIntent().hasExtra("com.evdenor.xnappsalesng.intentdata.hierarchyCode"))
            {
                hierarchyCodes =
                        (HashMap<Integer, ArrayList<String>>) getIntent().getExtras().getSerializable("com.evdenor.xnappsalesng.intentdata.hierarchyCode");
            }
            allFilters.clear();
            // Each level is loaded with its own code list, or with null for both when the extra is
            // absent; the static fields get new list objects, which chips built earlier no longer
            // share.
            categoryFilters = FilterItem.loadCategories(AppConfig.getPrimaryCategoryCode(),
                    this, hierarchyCodes == null ? null
                            : hierarchyCodes.get(1));
            brandFilters = FilterItem.loadCategories(AppConfig.secondaryCategoryCode, this,
                    hierarchyCodes == null ? null :
                            hierarchyCodes.get(2));
            allFilters.addAll(categoryFilters);
            allFilters.addAll(brandFilters);
        }catch (Exception e)
        {
            AppLogger.logException("loadAdvanceSpinner", e, getClass().getSimpleName(), true);
        }
    }

    /*=======================================================================================
     * Method Name  : loadAdvanceSpinnerForHierarchy
     * Purpose      : to mark brand filters under the selected categories
     * Arguments    : none
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void loadAdvanceSpinnerForHierarchy()
    {
        try
        {
            // Used in mode 1 after a category change. Brand items at the secondary level stay
            // shown if their code starts with the code of any checked category; the rest are
            // hidden and, if checked, dropped from the brand group. Items at other levels are left
            // alone. Example: with category 01 checked, brand 0103 stays shown and brand 0201 is
            // hidden.
            for (int i = 0;i<brandFilters.size();i++)
            {
                FilterItem filterItem = brandFilters.get(i);
                if (filterItem.level == AppConfig.secondaryCategoryCode)
                {
                    ArrayList<CategoryGroup> groupList = filterGroups;
                    boolean matched = false;
                    for (FilterItem item : groupList.get(0).categories)
                    {
                        if (filterItem.categoryNumber.startsWith(item.categoryNumber))
                        {
                            filterItem.selected = true;
                            matched = true;
                            break;
                        }
                    }
                    if (!matched)
                    {
                        removeFilter(filterItem, groupList.get(1).categories);
                    }
                }
            }
        }catch (Exception e)
        {
            AppLogger.logException("loadAdvanceSpinnerForHierarchy", e,
                    getClass().getSimpleName(), true);
        }
    }

    /*=======================================================================================
     * Method Name  : removeFilter
     * Purpose      : to remove filter
     * Arguments    : FILTER ITEM,SELECTED FILTERS
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void removeFilter(FilterItem check, ArrayList<FilterItem> filterList)
    {
        try
        {
            // The item is always hidden. selectedCount drops and the item leaves filterList only
            // when it was checked: 2 becomes 3, so a back press can restore it, and 1 becomes 0.
            check.selected = false;
            if (check.status == 2)
            {
                check.status = 3;
                filterList.remove(check);
                selectedCount--;
            }
            else if (check.status == 1)
            {
                check.status = 0;
                filterList.remove(check);
                selectedCount--;
            }
        }catch (Exception e)
        {
            AppLogger.logException("removeFilter", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : setFilterHeader
     * Purpose      : to set filter labels
     * Arguments    : ACTIVITY
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public static void setFilterHeader(TPRInfoFilterActivity allFilterActivity)
    {
        try
        {
            String label1;
            String label2;
            if (AppConfig.mode == 1)
            {
                label1 = DbCommon
                        .buildHeaderLabel("'PRODUCT'",
                                AppConfig.getPrimaryCategoryCode());
                label2 = DbCommon
                        .buildHeaderLabel("'PRODUCT'",
                                AppConfig.secondaryCategoryCode);
            }
            else
            {
                label1 = AppConfig
                        .getDenominationLabel(AppConfig.getPrimaryCategoryCode());
                label2 = AppConfig
                        .getDenominationLabel(AppConfig.secondaryCategoryCode);
            }
            TextView filter1Title = allFilterActivity
                    .findViewById(R.id.tvCustomerFilter1Title);
            filter1Title.setText(label1);
            TextView filter2Title = allFilterActivity
                    .findViewById(R.id.tvCustomerFilter2Title);
            filter2Title.setText(label2);
            // Titles 3 to 5 are hidden to match the slots that initialise hides.
            TextView filter3Title = allFilterActivity
                    .findViewById(R.id.tCustomerFilter3);
            filter3Title.setVisibility(View.GONE);
            TextView filter4Title = allFilterActivity
                    .findViewById(R.id.tvCustomerFilter4Title);
            filter4Title.setVisibility(View.GONE);
            TextView filter5Title = allFilterActivity
                    .findViewById(R.id.tvCustomerFilter5Title);
            filter5Title.setVisibility(View.GONE);
        } catch (Exception e)
        {
            AppLogger.logException("setFilterHeader", e,
                    allFilterActivity.getClass().getSimpleName(), true);
        }
    }

    /*=======================================================================================
     * Method Name  : loadCategoryAllAdvanceSpinner
     * Purpose      : to load categories
     * Arguments    : none
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void loadCategoryAllAdvanceSpinner()
    {
        Cursor cursor = null;
        try
        {
            ArrayList<String> hierarchyList = null;
            // The intent extra limits which hierarchy codes are offered; when it is absent or
            // empty, DbCommon.getProductHierarchyCodes supplies the list.
            if (getIntent().hasExtra("com.evdenor.xnappsalesng.intentdata.hierarchyCode"))
            {
                hierarchyList =
                        getIntent().getExtras().getStringArrayList("com.evdenor.xnappsalesng.intentdata.hierarchyCode");
            }
            if(hierarchyList == null || hierarchyList.size() == 0)
            {
                hierarchyList = DbCommon.getProductHierarchyCodes();
            }
            allFilters.clear();
            // The static lists are cleared in place, so chips built on them earlier see the same
            // objects, now refilled.
            categoryFilters.clear();
            brandFilters.clear();
            // Each row becomes one FilterItem with its code, display name and level, and is kept
            // only if it passes the code check below.
            cursor = DbCommon.getProductHierarchy(this);
            String languageName = "Hierarchy_Name";
            String englishName = "Hierarchy_NameA";
            // When a non-English language is set, the two name columns swap roles: Hierarchy_NameA
            // is read first, and Hierarchy_Name becomes the fallback used when the first name is
            // null or empty.
            if (AppPreferences.language != null && AppPreferences.language.length() != 0 &&
                    !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English)))
            {
                languageName = "Hierarchy_NameA";
                englishName = "Hierarchy_Name";
            }
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    do {
                        FilterItem filterItem = new FilterItem();
                        String hierarchyCode = cursor
                                .getString(cursor.getColumnIndex("Parent_Hierarchy"));
                        filterItem.categoryNumber = hierarchyCode;
                        filterItem.categoryDescription = cursor
                                .getString(cursor.getColumnIndex(languageName));

                        int level = cursor
                                .getInt(cursor.getColumnIndex("Hierarchy_Level"));

                        filterItem.level = level;

                        if (filterItem.categoryDescription == null ||
                                filterItem.categoryDescription.length() == 0)
                        {
                            filterItem.categoryDescription = cursor
                                    .getString(cursor.getColumnIndex(englishName));
                        }
                        // An item is kept when any allowed code starts with the item's code, so
                        // the item is that code or a prefix of it. Example: allowed code 010203
                        // keeps items 01, 0102 and 010203 but not 02. Kept items outside the
                        // primary and secondary levels go only into allFilters.
                        for (int i = 0; i < hierarchyList.size(); i++)
                        {
                            String hierarchy = hierarchyList.get(i);
                            if (hierarchy.trim().startsWith(hierarchyCode.trim()))
                            {
                                if (level == AppConfig.getPrimaryCategoryCode())
                                {
                                    categoryFilters.add(filterItem);
                                }
                                else if (level == AppConfig.secondaryCategoryCode)
                                {
                                    brandFilters.add(filterItem);
                                }
                                allFilters.add(filterItem);
                                break;
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        }catch (Exception exception)
        {
            AppLogger.logException("loadCategoryAllAdvanceSpinner", exception,
                    getClass().getSimpleName(), true);
        }
        finally
        {
            // Closed in finally, so a failure while reading still releases the cursor.
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
    }

    /*=======================================================================================
     * Method Name  : loadParentSpinnerForHierarchy
     * Purpose      : to load parent spinner in case of hierarchy mode
     * Arguments    : none
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void loadParentSpinnerForHierarchy()
    {
        try
        {
            // All PRODUCT hierarchy codes, used by getLevel1ParentHierarchy to map each checked
            // brand to its code at the primary level.
            ArrayList<String> hierarchies = DbCommon.getProductHierarchyAll("PRODUCT");
            ArrayList<CategoryGroup> list = filterGroups;
            // Runs only while a brand is checked; refreshOtherFilters resets everything when the
            // brand group empties.
            if(list.get(1).categories != null && list.get(1).categories.size() > 0)
            {
                // A category stays shown if it is the primary-level parent of any checked brand;
                // otherwise removeFilter hides it and drops it from the category group. Example:
                // checked brands with parents 01 and 02 keep categories 01 and 02 and hide 03. The
                // parent is recomputed for each pair of category and brand.
                for(int i = 0;i < categoryFilters.size(); i++)
                {
                    boolean matched = false;
                    for (FilterItem child : list.get(1).categories)
                    {
                        String parent =
                                CommonUtils.getLevel1ParentHierarchy(AppConfig.getPrimaryCategoryCode(),
                                        child.categoryNumber, hierarchies);
                        FilterItem check = categoryFilters.get(i);
                        if (check.categoryNumber.equalsIgnoreCase(parent))
                        {
                            check.selected = true;
                            matched = true;
                            break;
                        }
                    }
                    if (!matched)
                    {
                        removeFilter(categoryFilters.get(i), list.get(0).categories);
                    }
                }
            }
        }catch (Exception e)
        {
            AppLogger.logException("loadParentSpinnerForHierarchy", e,
                    getClass().getSimpleName(), true);
        }
    }

    /*=======================================================================================
     * Method Name  : loadChipGroup
     * Purpose      : load chip group
     * Arguments    : CHIP GROUP,FILTER LIST,FILTER TYPE,SEE MORE
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void loadChipGroup(ChipGroup chipGroup, ArrayList<FilterItem> list, int filterType,
                                 boolean seeMore)
    {
        try
        {
            AppLogger.info("loadChipGroup", "ProductFilters");
            // Every call rebuilds the group from the full list, so the chips and their listeners
            // are new each time.
            chipGroup.removeAllViewsInLayout();
            int totalFilters = list.size();
            for (int i = 0; i < totalFilters; i++)
            {
                final Chip chip = (Chip) getLayoutInflater().inflate(R.layout.filter_item_chip,
                        null, false);
                chip.setText(list.get(i).categoryDescription);
                chip.setChipBackgroundColor(iconTintList);
                // Listeners capture position i in list, so list must keep its order until the
                // group is next rebuilt.
                chip.setOnCheckedChangeListener(new CheckedListener(i, filterType, this, list));

                chip.setOnLongClickListener(new SpecialFilterLongClickListener(filterType, i, this, list));
                // Checked items are put back into their group if missing, even when they are
                // hidden below. If the chip starts unchecked, setChecked(true) fires
                // CheckedListener, which finds status 1 or 2 already set, adds nothing and leaves
                // selectedCount alone.
                if (list.get(i).status == 2 || list.get(i).status == 1)
                {
                    if (!filterGroups.get(filterType - 1).categories.contains(list.get(i)))
                    {
                        filterGroups.get(filterType - 1).categories.add(list.get(i));
                    }
                    chip.setChecked(true);
                }
                // Items with selected false get no chip, but they stay in filterGroups if checked.
                if (!list.get(i).selected)
                {
                    continue;
                }
                // Only five chips are shown until the group is expanded
                if (!seeMore)
                {
                    // The limit counts chips already added, and break ends the loop, so items
                    // after the fifth shown chip are not visited at all, including the group check
                    // above.
                    if (chipGroup.getChildCount() == 5)
                    {
                        break;
                    }
                }
                chipGroup.addView(chip);
            }
            // check counts shown items, not checked ones. Example: seven shown items make the link
            // visible, with two chips held back while collapsed; five or fewer hide it.
            int check = 0;
            for (FilterItem checkItem:list)
            {
                if (checkItem.selected)
                {
                    check++;
                }
            }
            // The title is refreshed from selectedCount on every redraw.
            secondaryTitle.setText(getString(R.string.LBTxtFilters) +
                    "(" + selectedCount + ")");
            switch (filterType)
            {
                case 1:
                    categorySeeMore.setVisibility(
                            (check > 5) ? View.VISIBLE : View.GONE);
                    // The link text names the opposite action: See less while the group is
                    // expanded, See more while it is collapsed.
                    categorySeeMore.setText(seeMore ? getString(R.string.LblText_SeeLess)
                            : getString(R.string.LblText_SeeMore));
                    break;
                case 2:
                    brandSeeMore.setVisibility(
                            (check > 5) ? View.VISIBLE : View.GONE);
                    brandSeeMore.setText(seeMore ? getString(R.string.LblText_SeeLess)
                            : getString(R.string.LblText_SeeMore));
                    break;
            }
        } catch (Exception e)
        {
            AppLogger.logException("loadChipGroup", e,
                    "ProductFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : changeVisibility
     * Purpose      : resetting filters to default state
     * Arguments    : FILTER LIST
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void changeVisibility(ArrayList<FilterItem> filterItems)
    {
        try
        {
            // Every item becomes shown and unchecked: 2 becomes 3 and 1 becomes 0, each lowering
            // selectedCount. filterGroups is not touched, so callers clear it themselves.
            for (FilterItem i:filterItems)
            {
                i.selected = true;
                if (i.status == 2)
                {
                    i.status = 3;
                    selectedCount--;
                }
                else if (i.status == 1)
                {
                    i.status = 0;
                    selectedCount--;
                }
            }
        }catch (Exception e)
        {
            AppLogger.logException("changeVisibility", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : getSelectedFilters
     * Purpose      : to build the selection clause from the selected filters
     * Arguments    : none
     * Return       : String
     * Inherited    : No
     =======================================================================================*/
    public final String getSelectedFilters()
    {
        // The result is meant to follow an existing condition: it holds one ' AND (...) ' block
        // per group with checked items, or is an empty string when none are checked or an
        // exception occurs.
        String selection = "";
        try
        {
            AppLogger.info("getSelectedFilters", "TPRInfoFilters");
            ArrayList<CategoryGroup> list = filterGroups;
            for (CategoryGroup categoryGroup:list)
            {
                String column = "";
                if (categoryGroup.categories.size() <= 0)
                {
                    continue;
                }
                switch (categoryGroup.groupId)
                {
                    case 1:
                        column = " HierarchyCode ";
                        // In mode 1 both groups match the same HierarchyCode column; otherwise
                        // each group uses P.CategoryCode followed by its level code.
                        if (AppConfig.mode != 1)
                        {
                            column = " P.CategoryCode" + AppConfig.getPrimaryCategoryCode();
                        }
                        selection += " AND (";
                        for (FilterItem category:categoryGroup.categories)
                        {
                            // Each code becomes a prefix match, so checking a code also matches
                            // every code that starts with it.
                            selection += column + " LIKE '" + category.categoryNumber + "%' OR ";
                        }
                        // Cutting at the last OR drops the trailing OR and its space. Example: one
                        // checked item 01 in mode 1 yields ' AND ( HierarchyCode  LIKE '01%' ) '.
                        selection = selection.substring(0, selection.lastIndexOf("OR"));
                        selection += ") ";
                        break;
                    case 2:
                        column = " HierarchyCode ";
                        if(AppConfig.mode != 1)
                        {
                            column = "P.CategoryCode" + AppConfig.secondaryCategoryCode;
                        }
                        selection += " AND (";
                        for (FilterItem category:categoryGroup.categories)
                        {
                            selection += column + " LIKE '" + category.categoryNumber + "%' OR ";
                        }
                        selection = selection.substring(0, selection.lastIndexOf("OR"));
                        selection += ") ";
                        break;
                }
            }

            // Saving here means every call commits the checked state: checked items become 2 and
            // all others 0.
            saveSelection(categoryFilters, list.get(0).categories);
            saveSelection(brandFilters, list.get(1).categories);
        }catch (Exception e)
        {
            AppLogger.logException("getSelectedFilters", e, "TPRInfoFilters", true);
        }
        return selection;
    }

    /*=======================================================================================
     * Method Name  : resetFilter
     * Purpose      : to restore the saved selection state of filters
     * Arguments    : FILTER LIST
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void resetFilter(ArrayList<FilterItem> filterList)
    {
        try
        {
            for (FilterItem filter:filterList)
            {
                // Undoes changes since the last save: 3, a saved check that was later removed,
                // returns to 2 and raises selectedCount, while 1, a check made since the save,
                // returns to 0 and lowers it. Every item is shown again.
                if (filter.status == 3)
                {
                    filter.status = 2;
                    selectedCount++;
                }
                else if (filter.status == 1)
                {
                    filter.status = 0;
                    selectedCount--;
                }
                filter.selected = true;
            }
        }catch (Exception e)
        {
            AppLogger.logException("resetFilter", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : saveSelection
     * Purpose      : to save the selection state of filters
     * Arguments    : MASTER LIST OF FILTER,SELECTED FILTERS
     * Return       : void
     * Inherited    : No
     =======================================================================================*/
    public final void saveSelection(ArrayList<FilterItem> filterList, ArrayList<FilterItem> selectedList)
    {
        try
        {
            for (FilterItem filter:filterList)
            {
                // Items whose categoryNumber CommonUtils.isItemInList finds in selectedList become
                // 2 and all others 0, so statuses 1 and 3 do not survive a save.
                if (CommonUtils.isItemInList(filter.categoryNumber, selectedList))
                {
                    filter.status = 2;
                    continue;
                }
                filter.status = 0;
            }
        }catch(Exception e)
        {
            AppLogger.logException("saveSelection", e, "TPRInfoFilters", true);
        }
    }

    /*=======================================================================================
     * Method Name  : onKeyDown
     * Purpose      : manage back button
     * Arguments    : KEYCODE,KEYEVENT
     * Return       : boolean
     * Inherited    : Yes
     =======================================================================================*/
    @Override
    public final boolean onKeyDown(int keyOrdinal, KeyEvent event)
    {
        try
        {
            // Back goes to onBackPressed, which resets statuses and finishes; the key event is
            // then still passed to the base class.
            if (keyOrdinal != KeyEvent.KEYCODE_BACK)
            {
                return super.onKeyDown(keyOrdinal, event);
            }
            onBackPressed();
        }
        catch (Exception e)
        {
            AppLogger.logException("onKeyDown", e, "ProductFilters", true);
        }
        return super.onKeyDown(keyOrdinal, event);
    }

    /*=======================================================================================
     * Method Name  : onDestroy
     * Purpose      : manage activity destruction
     * Arguments    : none
     * Return       : void
     * Inherited    : Yes
     =======================================================================================*/
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        try
        {
            // A failed unregister is logged rather than thrown, so destruction completes.
            unregisterReceiver(baseReceiver);
        }catch (Exception e)
        {
            AppLogger.logException("onDestroy", e, "TPRInfoFilters", true);
        }
    }
}
