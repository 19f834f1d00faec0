/*
 * Runs the product filter screen. It builds seven filter groups (three product hierarchy levels,
 * norms, status, lag days and price), shows each as a row of chips, and on Done returns a string
 * of SQL conditions built from the chosen items. The items sit in static lists; visitList holds
 * seven CategoryGroups whose categories are the chosen items per group, at index groupId minus
 * one. An item's status marks its selection (2 applied, 3 applied but cleared since, 1 chosen but
 * not yet applied, 0 none), its selected flag decides whether it gets a chip, and
 * activeFilterCount follows both for the header. onCreate runs initViews first, then either
 * applies the mandatory stock filter at once or starts ProductFilterLoadRunnable on a new thread;
 * applyFilters saves the selection, and onBackPressed restores it.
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
import android.widget.TextView;

import app.db2.DbCommon;
import app.model2.CategoryGroup;
import app.model2.FilterItem;
import app.sales.AppConfig;
import app.sales.RouteSettings;
import app.sales.SyncRepository;
import app.ui.listeners.ProductFilterLoadRunnable;
import app.util.AppPreferences;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This class filter the products on the basis of filters selected.
 */

public class ProductFilterActivity extends
        BaseNavigationActivity {

    /**
     * Stays 0 unless a sales or no-sales status item is applied. buildStatusClause sets it to 1 or
     * 2, and applyFilters sends it back in the result intent.
     */
    public int coverageIndicator = 0;
    /**
     * Number of chosen items, shown in the header as Filters(n). countSelected and resetFilter
     * raise it; removeFilter, deselectItems and resetFilter lower it. Clearing sets it to 0, and
     * it is copied to cartIconIndex when the screen closes.
     */
    public int activeFilterCount = 0;
    /**
     * Name of the opening screen, read from the intent in initViews. The values StockTakeActivity
     * and ReturnDamageActivity change which norm and status items exist and which SQL they
     * produce. It is empty until initViews has run.
     */
    public String callingClass = "";
    /**
     * Reset at the start of getSelectedFilters and set by buildItemClause when the OtherItem norm
     * is chosen. applyFilters reads it after that call, so this order must hold.
     */
    public boolean otherItemSelected = false;
    /**
     * Last condition string built by applyFilters. It is static, so it outlives this activity
     * instance.
     */
    public static String selectedFilters = "";

    /**
     * Static, so the lists and each item's status stay in place between openings of the screen in
     * the same process. That is what lets an applied choice show up checked again and be restored
     * by onBackPressed.
     */
    public static ArrayList<FilterItem> thirdLevelItems = new ArrayList<>();
    public static ArrayList<FilterItem> normItems = new ArrayList<>();
    /**
     * These three are final and are refilled in place with clear(). normItems and thirdLevelItems,
     * by contrast, can be replaced by a different list object.
     */
    public static final ArrayList<FilterItem> statusItems = new ArrayList<>();
    public static final ArrayList<FilterItem> lagItems = new ArrayList<>();
    public static final ArrayList<FilterItem> priceItems = new ArrayList<>();

    /**
     * Union of the hierarchy-level items from the last load, cleared at the start of each load.
     */
    public final ArrayList<FilterItem> allFilterItems = new ArrayList<>();
    public final Handler handler = new Handler();

    /**
     * Bound in initViews. Groups 1 to 7 map in order to category, brand, third, norm, subNorm
     * (status), lag and mrp (price). The first five have the see-more links declared below.
     */
    public ChipGroup brandChipGroup, subNormChipGroup, categoryChipGroup, normChipGroup, lagChipGroup, mrpChipGroup, thirdChipGroup;
    public TextView categorySeeMore;
    public TextView brandSeeMore, subNormSeeMore, normSeeMore, thirdSeeMore;
    /**
     * When it is 1 and the caller is stock take, the screen is never shown: the
     * mandatory-not-taken status is applied and the screen closes in onCreate.
     */
    public int mandatoryStock = 0;
    /**
     * Shown in onCreate before the background load starts. It is not cancelable by the user.
     */
    public ProgressDialog loadingDialog;

    /**
     * set the titles of the filter groups
     *
     * @param activity filter screen
     */
    public static void setFilterHeader(ProductFilterActivity activity) {
        // In hierarchyMode 1 the level names come from the database for the PRODUCT hierarchy,
        // passed as a quoted SQL literal. In any other mode they come from AppConfig.
        try {
            String thirdTitle = "";
            String firstTitle;
            String secondTitle;
            if (AppConfig.hierarchyMode == 1) {
                firstTitle = DbCommon.getHierarchyLevelName("'PRODUCT'", AppConfig.getHierarchyLevel1());
                secondTitle = DbCommon.getHierarchyLevelName("'PRODUCT'", AppConfig.hierarchyLevel2);
                // With no third level (hierarchyLevel3 of 0), the third title stays empty.
                if (AppConfig.hierarchyLevel3 != 0)
                    thirdTitle = DbCommon.getHierarchyLevelName("'PRODUCT'", AppConfig.hierarchyLevel3);
            } else {
                firstTitle = AppConfig.getHierarchyLevelName(AppConfig.getHierarchyLevel1());
                secondTitle = AppConfig.getHierarchyLevelName(AppConfig.hierarchyLevel2);
                if (AppConfig.hierarchyLevel3 != 0)
                    thirdTitle = AppConfig.getHierarchyLevelName(AppConfig.hierarchyLevel3);
            }
            ((TextView) activity.findViewById(R.id.tvCustomerFilter1Title)).setText(firstTitle);
            ((TextView) activity.findViewById(R.id.tvCustomerFilter2Title)).setText(secondTitle);
            ((TextView) activity.findViewById(R.id.tCustomerFilter3)).setText(thirdTitle);
            ((TextView) activity.findViewById(R.id.tvCustomerFilter4Title))
                    .setText(activity.getString(R.string.LblText_NormFilter));
            ((TextView) activity.findViewById(R.id.tvCustomerFilter5Title))
                    .setText(activity.getString(R.string.LblText_Status));
        } catch (Exception e) {
            // A failed lookup or a missing view is logged, and the titles after it stay unset.
            AppLogger.logException("setFilterHeader", e, activity.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        // Layout holding the seven chip groups, the see-more links and the Done button that
        // initViews binds.
        return R.layout.activity_product_filter;
    }


    /**
     * method to apply the selected filters and close the product filter activity.
     */
    public final void applyFilters() {
        try {

            AppLogger.info("doneBtnClick", "ProductFilters");


            // Besides building the string, this call rewrites every item's status to 2 or 0 from
            // visitList, and can set otherItemSelected and coverageIndicator.
            selectedFilters = getSelectedFilters();

            Intent intent = new Intent();
            // A stock-take caller is limited to item type 1 unless the OtherItem norm was chosen.
            // buildItemClause signals that choice during the call above.
            if (this.callingClass.equalsIgnoreCase("StockTakeActivity")) {
                if (!otherItemSelected)
                    selectedFilters += " AND P.ItemTypeCode = 1 ";
            }
			intent.putExtra(
                    "com.evdenor.xnappsalesng.intentdata.CoverageIndicator",
                    coverageIndicator);
            intent.putExtra(
                    "com.evdenor.xnappsalesng.intentdata.filterSELECTED",
                    selectedFilters);

            // The count is handed to the inherited cartIconIndex before finishing, so it reflects
            // the saved selection.
            cartIconIndex = activeFilterCount;

            // RESULT_OK carries both extras. onBackPressed returns RESULT_CANCELED with no data
            // instead.
            setResult(RESULT_OK, intent);
            finish();

        } catch (Exception e) {
            AppLogger.logException("doneBtnClick", e, "ProductFilters", true);

        }

    }

    /**
     * initialise all the view elements
     */
    public final void initViews() {
        try {
            AppLogger.info("initialise", "ProductFilters");

            // The view ids follow the group numbers: cgCustomerFilter1 is group 1, the first
            // hierarchy level, and cgCustomerFilter5 is group 5, status.
            brandChipGroup = findViewById(R.id.cgCustomerFilter2);
            categoryChipGroup = findViewById(R.id.cgCustomerFilter1);
            thirdChipGroup = findViewById(R.id.cgCustomerFilter3);

            normChipGroup = findViewById(R.id.cgCustomerFilter4);
            subNormChipGroup = findViewById(R.id.cgCustomerFilter5);
            lagChipGroup = findViewById(R.id.cgLagFilter);
            mrpChipGroup = findViewById(R.id.cgMRPFilter);

            brandSeeMore = findViewById(R.id.tvCustomerFilter2SeeMore);
            categorySeeMore = findViewById(R.id.tvCustomerFilter1SeeMore);
            thirdSeeMore = findViewById(R.id.tvCustomerFilter3SeeMore);
            normSeeMore = findViewById(R.id.tvCustomerFilter4SeeMore);
            subNormSeeMore = findViewById(R.id.tvCustomerFilter5SeeMore);



            findViewById(R.id.btnDone).setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));
            // visitList is emptied and then refilled with seven empty groups, ids 1 to 7, so
            // visitList.get(groupId - 1) is valid for every group. Because of the clear, the size
            // check always passes. Chosen items are added back from their statuses when
            // loadChipGroup runs.
            visitList.clear();
            if (visitList != null) {
                if (visitList.size() == 0) {
                    visitList.add(new CategoryGroup(1, new ArrayList<FilterItem>()));
                    visitList.add(new CategoryGroup(2, new ArrayList<FilterItem>()));
                    visitList.add(new CategoryGroup(3, new ArrayList<FilterItem>()));
                    visitList.add(new CategoryGroup(4, new ArrayList<FilterItem>()));
                    visitList.add(new CategoryGroup(5, new ArrayList<FilterItem>()));
                    visitList.add(new CategoryGroup(6, new ArrayList<FilterItem>()));
                    visitList.add(new CategoryGroup(7, new ArrayList<FilterItem>()));
                }
            }
            // Each see-more link redraws only its own group, passing the list and group number
            // that group uses everywhere else. A failure is logged instead of ending the screen.
            categorySeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick-Category  Filter", "ProductFilters");

                        toggleSeeMore(ProductFilterActivity.this, categorySeeMore, categoryChipGroup, filterItems, 1);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvBrandSeeMore1", ex, "ProductFilters", true);
                    }

                }
            });
            brandSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Brand Filter", "ProductFilters");

                        toggleSeeMore(ProductFilterActivity.this, brandSeeMore, brandChipGroup, cartItemList, 2);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvCategorySeeMore2", ex, "ProductFilters", true);
                    }

                }
            });
            thirdSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Category3 Filter", "ProductFilters");

                        toggleSeeMore(ProductFilterActivity.this, thirdSeeMore, thirdChipGroup, thirdLevelItems, 3);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvPromoSeeMore3", ex, "ProductFilters", true);
                    }

                }
            });
            normSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- Norm Filter", "ProductFilters");

                        toggleSeeMore(ProductFilterActivity.this, normSeeMore, normChipGroup, normItems, 4);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvPromoSeeMore4", ex, "ProductFilters", true);
                    }

                }
            });
            subNormSeeMore.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    try {
                        AppLogger.info("seeMoreClick- SubNorm Filter", "ProductFilters");

                        toggleSeeMore(ProductFilterActivity.this, subNormSeeMore, subNormChipGroup, statusItems, 5);
                    } catch (Exception ex) {
                        AppLogger.logException("onClick: tvPromoSeeMore5", ex, "ProductFilters", true);
                    }

                }
            });
            // Done builds the condition string, returns it to the caller and closes the screen,
            // all through applyFilters.
            findViewById(R.id.btnDone).setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View v) {
                    applyFilters();
                }
            });

            // callingClass and mandatoryStock are set here and are read by the branch in onCreate
            // and by every loader, so initViews must run first. If the intent has no extras, the
            // null bundle throws, the error is logged, and callingClass stays empty.
            Bundle bundle = getIntent().getExtras();
            callingClass = bundle.getString("com.evdenor.xnappsalesng.intentdata.callingclass", "");

            // Defaults to 0, so a caller that does not send the extra always gets the normal
            // screen.
            mandatoryStock = getIntent().getExtras().getInt(
                    "com.evdenor.xnappsalesng.intentdata.MandatoryStock", 0);

        } catch (Exception e) {
            AppLogger.logException("mInitializeTheForm", e, "ProductFilters", true);
        }
    }

    /**
     * show all items of a filter group or only the first ones.
     *
     * @param activity    filter screen
     * @param seeMoreText view that have to change text see more or see less
     * @param chipGroup   ChipGroup to show list according to see more and see less
     * @param items       ChipItems for Filter chipgroup
     * @param groupId     groupId for filter properties
     */


    public static void toggleSeeMore(ProductFilterActivity activity, TextView seeMoreText, ChipGroup chipGroup, ArrayList<FilterItem> items, int groupId) {
        try {
            // The link's current text decides the direction. If it reads see more, the group is
            // redrawn with every visible item; otherwise it is collapsed to five. loadChipGroup
            // then sets the link text to match.
            if (seeMoreText.getText().toString().equalsIgnoreCase(activity.getString(R.string.LBTxtSeeMore)))
                activity.loadChipGroup(chipGroup, items, groupId, true);
            else
                activity.loadChipGroup(chipGroup, items, groupId, false);

        } catch (Exception e) {
            AppLogger.logException("seeMoreClick", e, "ProductFilters", true);

        }
    }

    /*
     * This method is used to reload other filters
     * */
    public static void setOtherFilters(ProductFilterActivity activity, int groupID) {
        // groupID is the hierarchy group whose choices just changed, 1 to 3. If that group now has
        // no choices, all hierarchy groups are reset. Otherwise, only in hierarchyMode 1, the
        // other levels are narrowed to match; in mode 0 nothing else changes.
        try {
            ArrayList<CategoryGroup> categoryLists = visitList;
            // Empty group: every first- and second-level item becomes visible and unchosen, the
            // chosen lists of groups 1 and 2 are cleared, and both rows are redrawn collapsed. For
            // example, removing the last brand choice also clears the category choices.
            if (categoryLists.get(groupID - 1).categories.size() == 0) {
                activity.deselectItems(filterItems);
                activity.deselectItems(cartItemList);
                categoryLists.get(0).categories.clear();
                categoryLists.get(1).categories.clear();
                activity.loadChipGroup(activity.categoryChipGroup, filterItems, 1, false);
                activity.loadChipGroup(activity.brandChipGroup, cartItemList, 2, false);
                // Without a third level, group 3 is neither reset nor redrawn.
                if (AppConfig.hierarchyLevel3 == 0)
                    return;
                activity.deselectItems(thirdLevelItems);
                categoryLists.get(2).categories.clear();
                activity.loadChipGroup(activity.thirdChipGroup, thirdLevelItems, 3, false);
            } else if (AppConfig.hierarchyMode == 1) {
                // case 1 narrows levels 2 and 3 to children of the chosen first-level codes. case
                // 2 narrows levels 1 and 3 to parents of the chosen second-level codes. case 3
                // narrows levels 1 and 2 from the chosen third-level codes. In each case the group
                // that changed is not redrawn here.
                switch (groupID) {
                    case 1:
                        activity.loadHierarchySelections();
                        activity.loadChipGroup(activity.brandChipGroup, cartItemList, 2, false);
                        if (AppConfig.hierarchyLevel3 == 0)
                            return;
                        activity.loadChipGroup(activity.thirdChipGroup, thirdLevelItems, 3, false);
                        break;
                    case 2:
                        activity.loadParentHierarchySelections();
                        activity.loadChipGroup(activity.categoryChipGroup, filterItems, 1, false);
                        if (AppConfig.hierarchyLevel3 == 0)
                            return;
                        activity.loadChipGroup(activity.thirdChipGroup, thirdLevelItems, 3, false);

                        break;
                    case 3:
                        if (AppConfig.hierarchyLevel3 == 0)
                            return;
                        activity.loadThirdLevelParents();
                        activity.loadChipGroup(activity.categoryChipGroup, filterItems, 1, false);
                        activity.loadChipGroup(activity.brandChipGroup, cartItemList, 2, false);
                        break;
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("setOtherFilters", ex, "ProductFilters", true);
        }
    }

    /**
     * set up the screen and load the filter items.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "ProductFilters", 1, "NAV", false);

            // 16 is the clear filters menu item
            List<Integer> menu = Arrays.asList(16);
            setActionBar(menu,
                    getResources().getString(R.string.LBTxtFilters), 0, 0);
            // Must come before the branch below, which reads callingClass and mandatoryStock as
            // set by initViews.
            initViews();

            // A stock-take caller that asks for mandatory stock never sees the screen.
            // autoSelectMandatoryStock applies the filter and finishes.
            if (callingClass.equalsIgnoreCase("StockTakeActivity") && mandatoryStock == 1) {
                // set mandatory stock filter by default

                autoSelectMandatoryStock();
            } else {
                try {
                    // The last two arguments make the dialog indeterminate and not cancelable, so
                    // it stays until it is dismissed in code.
                    loadingDialog = ProgressDialog.show(this, "", getString(R.string.Msg_Loading),
                            true, false);
                    // The runnable gets this activity and runs on a new thread, which leaves the
                    // UI thread free to show the dialog.
                    Thread loadViewThread = new Thread(new ProductFilterLoadRunnable(this));
                    loadViewThread.start();
                } catch (Exception e) {
                    AppLogger.logException("loadViewInThread", e, "ProductFilters", true);
                }
            }

            // onDestroy unregisters baseReceiver when the screen goes away.
            registerInstanceReceiver("ProductFilters");
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "ProductFilters", true);
        }
    }

    /**
     * get maximum category id from category list
     *
     * @param catItemsClone items to iterate
     * @return maximum id
     */
    public final int getMaxId(ArrayList<FilterItem> catItemsClone) {
        // Starts at 0, so an empty list, or one with only ids of 0 or less, gives 0. Callers add
        // an offset to get a new id: ids 3 and 7 give 7, and 1 + 7 gives 8.
        int maxId = 0;

        try {
            // A null list throws on iteration; the error is logged and 0 is returned.
            for (FilterItem item : catItemsClone) {
                if (maxId < item.categoryId) {
                    maxId = item.categoryId;
                }
            }

        } catch (Exception e) {
            AppLogger.logException("getmaxId", e, getClass().getSimpleName(), true);

        }

        return maxId;
    }

    /**
     * load all filter data
     */
    public final void loadAllFilters() {
        try {

            // Loads the hierarchy levels first, then norms, then status. None of these loads
            // touches activeFilterCount.
            loadFilterItems();

            loadNormItems();

            loadStatusItems();


            // Lag and price items are only reloaded when their AppConfig range is non-empty.
            // Otherwise those static lists keep their earlier contents.
            if (!AppConfig.lagDaysRange.isEmpty())
                loadLagFilter();

            if (!AppConfig.priceRange.isEmpty())
                loadPriceFilter();

        } catch (Exception e) {
            AppLogger.logException("loadAllFilters", e, "ProductFilters", true);

        }
    }

    /**
     * method to load lag filter values
     */

    public final void loadLagFilter() {
        try {
            lagItems.clear();
            // The range is a comma list of day bounds, used in the order given. Each item's
            // categoryNumber stores "low,high" for lagDaysClause, with a low of -1 meaning
            // open-ended above.
            String[] lagDaysRangeValues = AppConfig.lagDaysRange.split(",");

            // One bound, for example 10, gives two items: "<10" stored as 0,10 and ">10" stored as
            // -1,10.
            if (lagDaysRangeValues.length == 1) {
                FilterItem filterItem = new FilterItem();
                filterItem.categoryNumber = "0," + lagDaysRangeValues[0];
                filterItem.categoryId = 1;
                filterItem.categoryDescription = "<" + lagDaysRangeValues[0];
                lagItems.add(filterItem);

                filterItem = new FilterItem();
                filterItem.categoryNumber = "-1," + lagDaysRangeValues[0];
                filterItem.categoryId = 2;
                filterItem.categoryDescription = ">" + lagDaysRangeValues[0];
                lagItems.add(filterItem);

            } else {
                // Several bounds give one item below the first, one per adjacent pair and one
                // above the last. Trace for 7,14,30: i=0 adds "<7" (0,7) and "7-14" (7,14), i=1
                // adds "14-30" (14,30), and i=2 adds ">30" (-1,30), four items in all.
                for (int i = 0; i < lagDaysRangeValues.length; i++) {
                    FilterItem filterItem;
                    if (i == 0) {
                        filterItem = new FilterItem();
                        filterItem.categoryNumber = "0," + lagDaysRangeValues[i];
                        filterItem.categoryId = i;
                        filterItem.categoryDescription = "<" + lagDaysRangeValues[i];
                        lagItems.add(filterItem);

                        filterItem = new FilterItem();
                        filterItem.categoryNumber = lagDaysRangeValues[i] + "," + lagDaysRangeValues[i + 1];
                        filterItem.categoryId = i;
                        filterItem.categoryDescription = lagDaysRangeValues[i] + "-" + lagDaysRangeValues[i + 1];

                    } else if (i == lagDaysRangeValues.length - 1) {
                        filterItem = new FilterItem();
                        filterItem.categoryNumber = "-1," + lagDaysRangeValues[i];
                        filterItem.categoryId = i;
                        filterItem.categoryDescription = ">" + lagDaysRangeValues[i];
                        lagItems.add(filterItem);
                        // Skips the shared add after the branch, because this item was added just
                        // above.
                        continue;
                    } else {
                        filterItem = new FilterItem();
                        filterItem.categoryNumber = lagDaysRangeValues[i] + "," + lagDaysRangeValues[i + 1];
                        filterItem.categoryId = i;
                        filterItem.categoryDescription = lagDaysRangeValues[i] + "-" + lagDaysRangeValues[i + 1];
                    }
                    lagItems.add(filterItem);
                }
            }

        } catch (Exception e) {
            AppLogger.logException("loadLagFilter", e, getClass().getSimpleName(), true);

        }
    }

    /**
     * method to load price filter values
     */
    public final void loadPriceFilter() {
        try {
            priceItems.clear();
            // Same "low,high" encoding as the lag items, with the values read as price bounds.
            String[] priceRangeValues = AppConfig.priceRange.split(",");
            // One bound, for example 100, gives the single range "0-100".
            if (priceRangeValues.length == 1) {
                FilterItem filterItem = new FilterItem();
                filterItem.categoryNumber = "0," + priceRangeValues[0];
                filterItem.categoryId = 1;
                filterItem.categoryDescription = "0-" + priceRangeValues[0];
                priceItems.add(filterItem);
            } else {
                // The loop stops one before the last bound and only makes pairs, so there is no
                // open-ended top item. Trace for 100,500,1000: i=0 adds "0-100" and "100-500", and
                // i=1 adds "500-1000", three items in all.
                for (int i = 0; i < priceRangeValues.length - 1; i++) {
                    FilterItem filterItem;
                    if (i == 0) {
                        filterItem = new FilterItem();
                        filterItem.categoryNumber = "0," + priceRangeValues[i];
                        filterItem.categoryId = i;
                        filterItem.categoryDescription = "0-" + priceRangeValues[i];
                        priceItems.add(filterItem);

                        filterItem = new FilterItem();
                        filterItem.categoryNumber = priceRangeValues[i] + "," + priceRangeValues[i + 1];
                        filterItem.categoryId = i;
                        filterItem.categoryDescription = priceRangeValues[i] + "-" + priceRangeValues[i + 1];

                    } else {
                        filterItem = new FilterItem();
                        filterItem.categoryNumber = priceRangeValues[i] + "," + priceRangeValues[i + 1];
                        filterItem.categoryId = i;
                        filterItem.categoryDescription = priceRangeValues[i] + "-" + priceRangeValues[i + 1];
                    }
                    priceItems.add(filterItem);
                }
            }

        } catch (Exception ex) {
            AppLogger.logException("loadPriceFilter", ex, getClass().getSimpleName(), true);
        }
    }

    /**
     * count the selected items of a filter group
     *
     * @param currentGroup filter group
     * @param group        items of the filter group
     */
    public final void countSelected(int currentGroup, ArrayList<FilterItem> group) {
        try {

            // Adds one per item in status 1 or 2 and never resets the counter first, so repeated
            // calls on the same list add up.
            for (FilterItem categoryItem : group) {
                if (categoryItem.status == 1 || categoryItem.status == 2) {

                    activeFilterCount++;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadSelectedFilters", e, "ProductFilters", true);
        }

    }

    /**
     * Method to get all item based on hierarchy
     */
    public final void loadFilterItems() {
        try {
            // hierarchyMode 0: each level comes from FilterItem.loadCategories for its configured
            // level. The codes passed are the intent's hierarchyCode map under keys 1, 2 and 3, or
            // null when there is no such extra.
            if (AppConfig.hierarchyMode == 0) {
                HashMap<Integer, ArrayList<String>> filterMap = null;

                if (getIntent().hasExtra("com.evdenor.xnappsalesng.intentdata.hierarchyCode")) {
                    // In this mode the extra is a serialized HashMap from level number to code
                    // list. loadCategoryItems reads the same key as a plain string list.
                    filterMap = (HashMap<Integer, ArrayList<String>>) getIntent().getExtras().getSerializable("com.evdenor.xnappsalesng.intentdata.hierarchyCode");
                }
                allFilterItems.clear();

                // Assigning here points filterItems and cartItemList at new lists. Any listener
                // holding the old list keeps seeing the old items.
                filterItems = FilterItem.loadCategories(AppConfig.getHierarchyLevel1(), this, filterMap == null ? null : filterMap.get(1));

                cartItemList = FilterItem.loadCategories(AppConfig.hierarchyLevel2, this, filterMap == null ? null : filterMap.get(2));

                allFilterItems.addAll(filterItems);
                allFilterItems.addAll(cartItemList);
                // The third list is rebuilt only when a third level is configured; otherwise it
                // keeps its earlier contents.
                if (AppConfig.hierarchyLevel3 != 0) {
                    thirdLevelItems = FilterItem.loadCategories(AppConfig.hierarchyLevel3, this, filterMap == null ? null : filterMap.get(3));

                    allFilterItems.addAll(thirdLevelItems);
                }
            } else {
                loadCategoryItems();
            }

        } catch (Exception e) {
            AppLogger.logException("loadAdvanceSpinner", e, this.getClass().getSimpleName(), true);
        }


    }


    /**
     * Get all category from db based on user selection
     */
    public final void loadCategoryItems() {

        ArrayList<String> filterHierarchies = null;
        Cursor cursor = null;
        try {
            // hierarchyMode 1: the extra is a list of code strings that limits which hierarchy
            // rows are kept.
            if (getIntent().hasExtra("com.evdenor.xnappsalesng.intentdata.hierarchyCode")) {
                filterHierarchies = getIntent().getExtras().getStringArrayList("com.evdenor.xnappsalesng.intentdata.hierarchyCode");
            }
            // If no codes came in the intent, or the list is empty, every product hierarchy code
            // from the database is allowed.
            if (filterHierarchies == null || filterHierarchies.size() == 0)
                filterHierarchies = DbCommon.getProductHierarchyCodes();
            // get class level categories of root parent class selected

            allFilterItems.clear();
            // Only filterItems and allFilterItems are cleared here; rows are appended to the other
            // level lists.
            filterItems.clear();
            // One cursor over the product hierarchy. It is closed in finally, even when a row
            // fails part way.
            cursor = DbCommon.getProductHierarchy(this);
            String labelName = "Hierarchy_NameA";
            // get column as per language
            String alternateLabel = "Hierarchy_Name";
            // A null or empty language, or the English label, reads Hierarchy_Name first; any
            // other language reads Hierarchy_NameA first. Either way, the other column is used
            // when the first one is empty.
            if (AppPreferences.language == null
                    || AppPreferences.language.length() == 0
                    || AppPreferences.language
                    .equalsIgnoreCase(getString(R.string.LblText_English))) {
                labelName = "Hierarchy_Name";
                alternateLabel = "Hierarchy_NameA";
            }

            // An empty cursor adds nothing, leaving the cleared lists empty.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    FilterItem item = new FilterItem();
                    item.categoryNumber = cursor.getString(cursor
                            .getColumnIndex("Parent_Hierarchy"));
                    item.categoryDescription = cursor.getString(cursor
                            .getColumnIndex(labelName));
                    int level = cursor.getInt(cursor
                            .getColumnIndex("Hierarchy_Level"));
                    item.level = level;
                    if (item.categoryDescription == null
                            || item.categoryDescription.length() == 0) {

                        // if value as per language not found get value in other
                        // language
                        item.categoryDescription = cursor.getString(cursor
                                .getColumnIndex(alternateLabel));
                    }
                    // A row is kept when any allowed code starts with the row's Parent_Hierarchy,
                    // both trimmed. For example, the allowed code 010203 keeps rows 01, 0102 and
                    // 010203, but not 0104. The break adds each row at most once.
                    for (int i = 0; i < filterHierarchies.size(); i++) {
                        String hCode = filterHierarchies.get(i);
                        if (!hCode.trim().startsWith(item.categoryNumber.trim())) {
                            continue;
                        }

                        // Each row goes to the list for its level. A row at none of the configured
                        // levels still lands in allFilterItems.
                        if (level == AppConfig.getHierarchyLevel1()) {
                            filterItems.add(item);

                        } else if (level == AppConfig.hierarchyLevel2) {
                            cartItemList.add(item);

                        } else {
                            if (AppConfig.hierarchyLevel3 != 0 && level == AppConfig.hierarchyLevel3) {
                                thirdLevelItems.add(item);
                            }
                        }

                        allFilterItems.add(item);
                        break;
                    }

                } while (cursor.moveToNext());


            }
        } catch (Exception e) {
            AppLogger.logException("loadCategoryAllAdvanceSpinner", e,
                    this.getClass().getSimpleName(), true);

        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }


    }

    /*
    * This is used for auto select mandatory stock filter
    * */
    public final void autoSelectMandatoryStock() {
        try {
            AppLogger.info("Auto Select Mandatory stock not taken for stock taken screen", "ProductFilters");

            // filter lists are not loaded yet
            if (filterItems.size() == 0
                    && cartItemList.size() == 0
                    && thirdLevelItems.size() == 0
                    && normItems.size() == 0
                    && statusItems.size() == 0) {
                // Loads everything without counting, so activeFilterCount keeps its current value.
                loadAllFilters();
            } else {
                // Status items depend on the caller, so they are rebuilt before counting.
                loadStatusItems();
                // With lists already loaded, the header count is rebuilt from the statuses they
                // still carry.
                countSelected(1, filterItems);
                countSelected(2, cartItemList);
                countSelected(3, thirdLevelItems);

                countSelected(4, normItems);
                countSelected(5, statusItems);
                if (lagItems.size() > 0) {
                    countSelected(6, lagItems);
                }
                if (priceItems.size() > 0) {
                    countSelected(7, priceItems);
                }
            }


            // For a stock-take caller, loadStatusItems puts StkTake at index 0 and
            // MandatoryStkNotTake at index 1, so index 1 is the mandatory-not-taken item.
            if (statusItems.size() > 0) {
                // Marking it as applied (2) and adding it to group 5's chosen list makes
                // applyFilters produce " AND ( disInvCheckFlag = 2 AND COALESCE(HS.Available, -1)
                // = -1 AND disAvailable <> 3 ) ", followed by the item-type-1 condition.
                statusItems.get(1).status = 2;
                visitList.get(4).categories.add(statusItems.get(1));
                applyFilters();

            } else {
                // With no status items, the screen closes without calling setResult, so the caller
                // gets Android's default RESULT_CANCELED.
                finish();
            }

        } catch (Exception ex) {
            AppLogger.logException("loadMandatoryStockByAutoSelectingFilter", ex, getClass().getSimpleName(), true);

        }
    }

    /**
     * Method to get all different norms from db.
     */
    public final void loadNormItems() {
        // SyncRepository is the source of the database norms and of the stock-take and assortment
        // checks below.
        FilterItem filterItem = new FilterItem();
        try {
            // create repository object to access methods
            SyncRepository dbSync = new SyncRepository(this, 1);

            // The old list is emptied before the field is pointed at the repository's new list, so
            // anything still holding the old list sees it empty.
            if (normItems != null)
                normItems.clear();
            // From here on, normItems is the list the repository returned. The entries below are
            // appended to it.
            normItems = dbSync.getNormCategories();

            // add stock taken item to norm filter


            if (normItems != null && normItems.size() != 0) {

                // With norms from the database, each added entry's id is an offset plus the
                // current maximum id, which places it above every norm. Trace with max id 12, a
                // non-stock-take caller, stock take on and the other options off: StkTakeOrder
                // gets 13, then order taken gets 5 + 13 = 18.
                if (!callingClass.equalsIgnoreCase("StockTakeActivity")
                        && (RouteSettings.param319 == 1 || AppConfig.stockTakeEnabled == 1)) {
                    filterItem = new FilterItem();
                    filterItem.categoryId = 1 + getMaxId(normItems);
                    filterItem.categoryNumber = "StkTakeOrder";
                    filterItem.categoryDescription = getString(R.string.LblText_StockTakenShort);
                    normItems.add(filterItem);
                }
                if (AppConfig.mandatoryStockEnabled == 1) {
                    if (dbSync.hasStockTakeItems()) {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 2 + getMaxId(normItems);
                        filterItem.categoryNumber = getString(R.string.LblText_MSTCK);
                        filterItem.categoryDescription = getString(R.string.LblText_MSTCK);
                        normItems.add(filterItem);
                    }
                }

                // && binds before ||, so this reads as param337 == 1, or a stock-take caller with
                // stock take enabled.
                if (RouteSettings.param337 == 1
                        || callingClass.equalsIgnoreCase("StockTakeActivity") && AppConfig.stockTakeEnabled == 1) {
                    // add stock taken history
                    filterItem = new FilterItem();
                    filterItem.categoryId = 3 + getMaxId(normItems);
                    filterItem.categoryNumber = getString(R.string.Msg_StockHistory);
                    filterItem.categoryDescription = getString(R.string.Msg_StockHistory);
                    normItems.add(filterItem);
                    // add mandatory stock items
                    filterItem = new FilterItem();
                    filterItem.categoryId = 4 + getMaxId(normItems);
                    filterItem.categoryNumber = getString(R.string.Lbl_StockMandatory);
                    filterItem.categoryDescription = getString(R.string.Lbl_StockMandatory);
                    normItems.add(filterItem);
                }

                // add stock taken filter
                if (!callingClass.equalsIgnoreCase("StockTakeActivity")) {
                    // add Cap Quota for allow sell filter
                    if (RouteSettings.param347 != 0) {
                        // Cap quota and assortment entries are offered only outside stock take.
                        // Their categoryNumber values CapQuota and ASSORTMENT are what
                        // buildItemClause looks for.
                        filterItem = new FilterItem();
                        filterItem.categoryId = 7 + getMaxId(normItems);
                        filterItem.categoryNumber = "CapQuota";
                        filterItem.categoryDescription = getString(R.string.TitleText_CapQuota);
                        normItems.add(filterItem);
                    }

                    if (dbSync.getAssortmentNormList().size() > 0) {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 8 + getMaxId(normItems);
                        filterItem.categoryNumber = "ASSORTMENT";
                        filterItem.categoryDescription = getString(R.string.Text_Assortment);
                        normItems.add(filterItem);
                    }
                }
                // Outside stock take the last entry is order taken, or return/damage taken for a
                // ReturnDamageActivity caller. Inside stock take it is stock taken, plus the
                // OtherItem entry that lifts the item-type-1 limit in applyFilters.
                if (!callingClass.equalsIgnoreCase("StockTakeActivity")) {
                    if (!callingClass.equalsIgnoreCase("ReturnDamageActivity")) {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 5 + getMaxId(normItems);
                        filterItem.categoryNumber = getString(R.string.LblText_OrderTaken);
                        filterItem.categoryDescription = getString(R.string.LblText_OrderTaken);
                        normItems.add(filterItem);
                    } else {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 5 + getMaxId(normItems);
                        filterItem.categoryNumber = "RetDamTaken";
                        filterItem.categoryDescription = getString(R.string.LblText_Ret_Dam);
                        normItems.add(filterItem);
                    }
                }else{
                    filterItem = new FilterItem();
                    filterItem.categoryId = 1 + getMaxId(normItems);
                    filterItem.categoryNumber = "StkTake";
                    filterItem.categoryDescription = getString(R.string.Msg_StockTaken);
                    normItems.add(filterItem);

                    filterItem = new FilterItem();
                    filterItem.categoryId = 5 + getMaxId(normItems);
                    filterItem.categoryNumber = "OtherItem";
                    filterItem.categoryDescription = getString(R.string.TitleText_PremiumItems);
                    normItems.add(filterItem);
                }

            } else {
                // With no database norms, the added entries get fixed ids from 1 to 11. Promo and
                // special items are offered as norms here, to non-stock-take callers only.
                if (!(this.callingClass.equalsIgnoreCase("StockTakeActivity"))) {
                    filterItem = new FilterItem();
                    filterItem.categoryId = 2;
                    filterItem.categoryNumber = "PromoProducts";
                    filterItem.categoryDescription = getString(R.string.LblText_PromoProducts);
                    normItems.add(filterItem);

                    filterItem = new FilterItem();
                    filterItem.categoryId = 3;
                    filterItem.categoryNumber = "SpecialItems";
                    filterItem.categoryDescription = getString(R.string.LblText_SpecialItems);
                    normItems.add(filterItem);

                    // add stock run filter
                    if (RouteSettings.param319 == 1 || AppConfig.stockTakeEnabled == 1) {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 4;
                        filterItem.categoryNumber = "StkTakeOrder";
                        filterItem.categoryDescription = getString(R.string.LblText_StockTakenShort);
                        normItems.add(filterItem);
                    }
                }
                if (AppConfig.mandatoryStockEnabled == 1) {
                    if (dbSync.hasStockTakeItems()) {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 5;
                        filterItem.categoryNumber = getString(R.string.LblText_MSTCK);
                        filterItem.categoryDescription = getString(R.string.LblText_MSTCK);
                        normItems.add(filterItem);
                    }
                }
                // In this branch the stock-take condition is only tried when param337 is off. The
                // two entries it adds are the same.
                if (RouteSettings.param337 == 1) {
                    // add stock taken history
                    filterItem = new FilterItem();
                    filterItem.categoryId = 6;
                    filterItem.categoryNumber = getString(R.string.Msg_StockHistory);
                    filterItem.categoryDescription = getString(R.string.Msg_StockHistory);
                    normItems.add(filterItem);
                    // add mandatory stock items
                    filterItem = new FilterItem();
                    filterItem.categoryId = 7;
                    filterItem.categoryNumber = getString(R.string.Lbl_StockMandatory);
                    filterItem.categoryDescription = getString(R.string.Lbl_StockMandatory);
                    normItems.add(filterItem);

                } else if (AppConfig.stockTakeEnabled == 1 && this.callingClass.equalsIgnoreCase("StockTakeActivity")) {
                    // add stock taken history
                    filterItem = new FilterItem();
                    filterItem.categoryId = 6;
                    filterItem.categoryNumber = getString(R.string.Msg_StockHistory);
                    filterItem.categoryDescription = getString(R.string.Msg_StockHistory);
                    normItems.add(filterItem);
                    // add mandatory stock items
                    filterItem = new FilterItem();
                    filterItem.categoryId = 7;
                    filterItem.categoryNumber = getString(R.string.Lbl_StockMandatory);
                    filterItem.categoryDescription = getString(R.string.Lbl_StockMandatory);
                    normItems.add(filterItem);
                }
                // add stock taken filter
                if (!callingClass.equalsIgnoreCase("StockTakeActivity")) {

                    // add Cap Quota for allow sell filter
                    if (RouteSettings.param347 != 0) {
                        filterItem = new FilterItem();
                        // Fixed ids are the same whichever options are on, so they only need to be
                        // distinct among the entries that can appear together.
                        filterItem.categoryId = 10;
                        filterItem.categoryNumber = "CapQuota";
                        filterItem.categoryDescription = getString(R.string.TitleText_CapQuota);
                        normItems.add(filterItem);
                    }

                    if (dbSync.getAssortmentNormList().size() > 0) {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 11;
                        filterItem.categoryNumber = "ASSORTMENT";
                        filterItem.categoryDescription = getString(R.string.Text_Assortment);
                        normItems.add(filterItem);
                    }
                }
                // Same closing entries as the branch with database norms, but with fixed ids.
                if (!callingClass.equalsIgnoreCase("StockTakeActivity")) {
                    if (!callingClass.equalsIgnoreCase("ReturnDamageActivity")) {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 8;
                        filterItem.categoryNumber = getString(R.string.LblText_OrderTaken);
                        filterItem.categoryDescription = getString(R.string.LblText_OrderTaken);
                        normItems.add(filterItem);
                    } else {
                        filterItem = new FilterItem();
                        filterItem.categoryId = 8;
                        filterItem.categoryNumber = "RetDamTaken";
                        filterItem.categoryDescription = getString(R.string.LblText_Ret_Dam);
                        normItems.add(filterItem);
                    }
                }else{
                    filterItem = new FilterItem();
                    filterItem.categoryId = 1;
                    filterItem.categoryNumber = "StkTake";
                    filterItem.categoryDescription = getString(R.string.Msg_StockTaken);
                    normItems.add(filterItem);

                    filterItem = new FilterItem();
                    filterItem.categoryId = 8;
                    filterItem.categoryNumber = "OtherItem";
                    filterItem.categoryDescription = getString(R.string.TitleText_PremiumItems);
                    normItems.add(filterItem);
                }

            }
        } catch (Exception e) {

            AppLogger.logException("loadNormsCategory", e, getClass().getSimpleName(), true);

        }
    }

    /**
     * show the second and third level items that belong to the selected first level items
     */
    public final void loadHierarchySelections() {
        // Reached only after a first-level selection exists. A second- or third-level item ends
        // visible when its code starts with any selected first-level code. removeFilter runs on it
        // when no selected code matches.
        try {
            // Both locals refer to the shared lists, not copies, so the changes below are made
            // directly on the stored items and chosen lists.
            ArrayList<FilterItem> level2Items1 = cartItemList;
            ArrayList<CategoryGroup> cloneItems = visitList;

            for (int i = 0; i < level2Items1.size(); i++) {
                FilterItem item = level2Items1.get(i);
                // Only items whose level equals the configured second level are tested. For
                // example, with first-level 01 chosen, 0105 stays visible, while 0201 is hidden
                // and dropped from group 2's choices if it was chosen.
                if (item.level == AppConfig.hierarchyLevel2) {
                    boolean matched = false;
                    for (FilterItem ParentItem : cloneItems.get(0).categories) {
                        if (item.categoryNumber.startsWith(ParentItem.categoryNumber)) {
                            item.selected = true;
                            matched = true;
                            break;
                        }
                    }
                    if (!matched)
                        removeFilter(item, cloneItems.get(1).categories);
                }
            }
            // The third level uses the same prefix test against the first-level choices and drops
            // misses from group 3.
            if (AppConfig.hierarchyLevel3 != 0) {

                for (int i = 0; i < thirdLevelItems.size(); i++) {
                    FilterItem item = thirdLevelItems.get(i);
                    if (item.level == AppConfig.hierarchyLevel3) {
                        boolean matched = false;
                        for (FilterItem ParentItem : cloneItems.get(0).categories) {
                            if (item.categoryNumber.startsWith(ParentItem.categoryNumber)) {
                                item.selected = true;
                                matched = true;
                                break;
                            }
                        }
                        if (!matched)
                            removeFilter(item, cloneItems.get(2).categories);
                    }
                }

            }

        } catch (Exception e) {
            AppLogger.logException("loadAdvanceSpinnerForHierarchy", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * create and add status filter items to list. this category is used to
     * filter products
     */
    public final void loadStatusItems() {
        FilterItem filterItem;
        try {
            // Cleared and rebuilt on every call, so label flips and statuses on the old items are
            // lost. autoSelectMandatoryStock relies on the fixed order this produces.
            statusItems.clear();
            // Non-stock-take order, with ids 0 upward: OrderTaken, StkTakeOrder, Warehouse Stock,
            // PromoProducts, then Coverage Indicator when enabled. For a ReturnDamageActivity
            // caller, only the OrderTaken entry, labelled return/damage, comes before
            // PromoProducts.
            if (!this.callingClass.equalsIgnoreCase("StockTakeActivity")) {
                filterItem = new FilterItem();
                filterItem.categoryId = 0;
                filterItem.categoryNumber = "OrderTaken";
                if (this.callingClass.equalsIgnoreCase("ReturnDamageActivity")) {
                    filterItem.categoryDescription = getString(R.string.LblText_Ret_Dam);
                } else {
                    filterItem.categoryDescription = getString(R.string.LblText_OrderTaken);
                    // Added here, so the shared add after this branch adds the warehouse item
                    // instead of this one.
                    statusItems.add(filterItem);
                    // Adding Stock taken in status filter
                    filterItem = new FilterItem();
                    filterItem.categoryId = 1 + getMaxId(statusItems);
                    filterItem.categoryNumber = "StkTakeOrder";
                    filterItem.categoryDescription = getString(R.string.LblText_StockTaken);
                    statusItems.add(filterItem);

                    // Adding Warehouse stock
                    filterItem = new FilterItem();
                    filterItem.categoryId = 1 + getMaxId(statusItems);
                    filterItem.categoryNumber = "Warehouse Stock";
                    filterItem.categoryDescription = getString(R.string.TitleText_WareHouseStock);
                    // The item is always offered; this only decides whether it starts as applied.
                    if (AppConfig.warehouseStockEnabled != 0 && (this.callingClass.equalsIgnoreCase("OrderHomeActivity") || this.callingClass.equalsIgnoreCase("ProductListViewPagerActivity"))) {
                        // Preset as applied (2), so loadChipGroup checks the chip and puts it in
                        // group 5's chosen list for order-entry callers when warehouse stock is
                        // enabled.
                        filterItem.status = 2;
                    }
                }
                statusItems.add(filterItem);

                // added promo items filter

                filterItem = new FilterItem();
                filterItem.categoryId = 1 + getMaxId(statusItems);
                filterItem.categoryNumber = "PromoProducts";
                filterItem.categoryDescription = getString(R.string.LblText_PromoProducts);
                statusItems.add(filterItem);
                if (AppConfig.coverageIndicatorEnabled != 0) {
                    filterItem = new FilterItem();
                    filterItem.categoryId = 1 + getMaxId(statusItems);
                    filterItem.categoryNumber = "Coverage Indicator";
                    filterItem.categoryDescription = getString(R.string.LblText_Sales);
                    statusItems.add(filterItem);
                }
            } else {
                // Stock take: StkTake at index 0 and MandatoryStkNotTake at index 1, the positions
                // autoSelectMandatoryStock reads.
                filterItem = new FilterItem();
                filterItem.categoryId = 0;
                filterItem.categoryNumber = "StkTake";
                filterItem.categoryDescription = getString(R.string.Msg_StockTaken);
                statusItems.add(filterItem);

                filterItem = new FilterItem();
                filterItem.categoryId = 1;
                filterItem.categoryNumber = "MandatoryStkNotTake";
                filterItem.categoryDescription = getString(R.string.Msg_StockMandatoryNotTaken);
                statusItems.add(filterItem);
            }

            // The double negative means the item is added only when achievedAssortmentEnabled
            // equals 1. Its id continues above the last entry through getMaxId.
            if (!(AppConfig.achievedAssortmentEnabled != 1)) {
                filterItem = new FilterItem();
                filterItem.categoryId = 1 + getMaxId(statusItems);
                filterItem.categoryNumber = "AchievedAssortment";
                filterItem.categoryDescription = getString(R.string.Msg_Assortment_Achieved);
                statusItems.add(filterItem);
            }
        } catch (Exception e) {
            AppLogger.logException("loadAdvanceSpinner5", e, getClass().getSimpleName(), true);

        }
    }

    /**
     * remove filter from category selection
     *
     * @param item       category item to remove if exists
     * @param catss2Copy list to find category item to remove
     */
    public final void removeFilter(FilterItem item, ArrayList<FilterItem> catss2Copy) {

        try {
            // Hides the item's chip. A chosen item also leaves the given chosen list and the count
            // drops by one. An applied item (2) becomes 3 so onBackPressed can restore it; a
            // pending one (1) goes back to 0. Items in status 0 or 3 are only hidden.
            item.selected = false;
            if (item.status == 2) {
                item.status = 3;
                catss2Copy.remove(item);
                activeFilterCount--;

            } else {
                if (item.status == 1) {
                    item.status = 0;
                    catss2Copy.remove(item);
                    activeFilterCount--;

                }
            }


        } catch (Exception e) {
            AppLogger.logException("removeFilter", e, "ProductFilters", true);
        }


    }

    /**
     * get List of filter items to clear selection
     *
     * @param catItemsClone category items
     */
    public final void deselectItems(ArrayList<FilterItem> catItemsClone) {
        try {

            // Every item is made visible. Each item in status 1 or 2 is unmarked and the count
            // drops by one, with 2 becoming 3 so a later back press can restore it. visitList is
            // not touched here; callers clear the chosen lists themselves.
            for (FilterItem item : catItemsClone) {

                item.selected = true;

                if (item.status == 2) {
                    item.status = 3;
                    activeFilterCount--;
                } else {
                    if (item.status == 1) {
                        item.status = 0;
                        activeFilterCount--;

                    }
                }
            }


        } catch (Exception e) {
            AppLogger.logException("changeVisibility", e, "ProductFilters", true);
        }
    }

    /**
     * restore the previous selection and close the screen.
     */
    @Override
    public final void onBackPressed() {
        try {
            AppLogger.info("onBackPressed", "ProductFilters");

            // Undoes this session's changes on every list. Cleared applied items (3) go back to 2,
            // pending ones (1) go back to 0, the count is adjusted for each, and every item
            // becomes visible. visitList itself is not changed here.
            resetFilter(filterItems);
            resetFilter(cartItemList);
            resetFilter(thirdLevelItems);
            resetFilter(normItems);

            resetFilter(statusItems);

            if (lagItems.size() > 0) {
                resetFilter(lagItems);
            }
            if (priceItems.size() > 0) {
                resetFilter(priceItems);
            }
            // The restored count goes to cartIconIndex, the same hand-off applyFilters makes.
            cartIconIndex = activeFilterCount;
            // No data is attached, so the caller keeps its previous condition string.
            setResult(RESULT_CANCELED);
            finish();

        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "ProductFilters", true);

        }
    }

    /**
     * get all selected filters
     */
    public final String getSelectedFilters() {
        // This local string hides the static field of the same name. applyFilters stores the
        // returned value in that field.
        String selectedFilters = "";
        try {
            // Cleared first so that only an OtherItem chosen in this build can set it.
            otherItemSelected = false;
            AppLogger.info("getSelectedFilters", "ProductFilters");

            // Walks the groups in order 1 to 7 and skips any group with no choices. For each
            // remaining group it appends " AND (" and its conditions joined by OR, then ") ", so
            // the groups are ANDed together.
            final ArrayList<CategoryGroup> cloneItems = visitList;
            for (CategoryGroup categoryGroup : cloneItems) {
                if (categoryGroup.categories.size() <= 0)
                    continue;
                // hierarchyMode 1 matches on HierarchyCode. Other modes switch to the
                // P.CategoryCode column of that level.
                String columnName = " HierarchyCode ";

                String category;

                switch (categoryGroup.groupId) {
                    case 1:
                        // first hierarchy level filter
                        category = " P.CategoryCode" + AppConfig.getHierarchyLevel1();


                        if (AppConfig.hierarchyMode != 1) {
                            columnName = category;
                        }
                        selectedFilters += " AND (";
                        for (FilterItem categoryItem : categoryGroup.categories) {
                            // Single quotes are doubled for SQL, and the trailing % makes a prefix
                            // match. Example in mode 0 with level 1 set to 1 and codes A1 and B'2:
                            // " AND ( P.CategoryCode1 LIKE 'A1%' OR  P.CategoryCode1 LIKE 'B''2%'
                            // ) ".
                            selectedFilters += columnName + " LIKE '" + String.valueOf(categoryItem.categoryNumber).replace("'", "''") + "%' OR ";

                        }

                        // Cuts at the last "OR", which is always the one just appended, removing
                        // the trailing joiner and keeping the space before it.
                        selectedFilters = selectedFilters.substring(0, selectedFilters.lastIndexOf("OR"));
                        selectedFilters += ") ";
                        break;
                    case 2:
                        // second hierarchy level filter
                        category = "P.CategoryCode" + AppConfig.hierarchyLevel2;


                        if (AppConfig.hierarchyMode != 1) {
                            columnName = category;
                        }
                        selectedFilters += " AND (";
                        for (FilterItem categoryItem : categoryGroup.categories) {
                            selectedFilters += columnName + " LIKE '" + String.valueOf(categoryItem.categoryNumber).replace("'", "''") + "%' OR ";

                        }

                        selectedFilters = selectedFilters.substring(0, selectedFilters.lastIndexOf("OR"));
                        selectedFilters += ") ";


                        break;
                    case 3:
                        // third hierarchy level filter
                        category = "P.CategoryCode" + AppConfig.hierarchyLevel3;


                        if (AppConfig.hierarchyMode != 1) {
                            columnName = category;
                        }

                        selectedFilters += " AND (";
                        for (FilterItem categoryItem : categoryGroup.categories) {
                            selectedFilters += columnName + " LIKE '" + String.valueOf(categoryItem.categoryNumber).replace("'", "''") + "%' OR ";

                        }

                        selectedFilters = selectedFilters.substring(0, selectedFilters.lastIndexOf("OR"));
                        selectedFilters += ") ";
                        break;
                    case 4:
                        // Norm Filter
                        selectedFilters += " AND (";
                        for (FilterItem categoryItem : categoryGroup.categories) {

                            // Norms are matched by their categoryNumber.
                            selectedFilters += buildItemClause(categoryItem) + " OR ";

                        }

                        selectedFilters = selectedFilters.substring(0, selectedFilters.lastIndexOf("OR"));
                        selectedFilters += ") ";
                        break;
                    case 5:
                        // status Filter
                        selectedFilters += " AND (";
                        for (FilterItem categoryItem : categoryGroup.categories) {

                            // Status items are matched by their current label, so a long-press
                            // flip changes the condition.
                            selectedFilters += buildStatusClause(categoryItem.categoryDescription) + " OR ";

                        }

                        selectedFilters = selectedFilters.substring(0, selectedFilters.lastIndexOf("OR"));
                        selectedFilters += ") ";
                        break;
                    case 6:
                        // Lag Filter
                        selectedFilters += " AND (";
                        for (FilterItem categoryItem : categoryGroup.categories) {

                            // "-1,30" gives " LagDays > 30" and "7,14" gives " LagDays BETWEEN 7
                            // AND 14".
                            selectedFilters += lagDaysClause(categoryItem.categoryNumber) + " OR ";

                        }

                        selectedFilters = selectedFilters.substring(0, selectedFilters.lastIndexOf("OR"));
                        selectedFilters += ") ";
                        break;
                    case 7:
                        // Price Filter
                        selectedFilters += " AND (";
                        for (FilterItem categoryItem : categoryGroup.categories) {

                            // The column depends on AppConfig.priceFilterType.
                            selectedFilters += priceClause(categoryItem.categoryNumber) + " OR ";

                        }

                        selectedFilters = selectedFilters.substring(0, selectedFilters.lastIndexOf("OR"));
                        selectedFilters += ") ";
                        break;
                }
            }
            // After the string is built, each list's statuses are rewritten from visitList: chosen
            // items become 2 and all others 0. This settles pending (1) and cleared (3) marks, so
            // a later back press restores exactly this selection.
            if (filterItems.size() > 0) {
                saveSelection(filterItems, cloneItems.get(0).categories);
            }
            if (cartItemList.size() > 0) {
                saveSelection(cartItemList, cloneItems.get(1).categories);
            }
            if (thirdLevelItems.size() > 0) {
                saveSelection(thirdLevelItems, cloneItems.get(2).categories);
            }
            if (normItems.size() > 0) {
                saveSelection(normItems, cloneItems.get(3).categories);
            }
            if (statusItems.size() > 0) {
                saveSelection(statusItems, cloneItems.get(4).categories);
            }
            if (lagItems.size() > 0) {
                saveSelection(lagItems, cloneItems.get(5).categories);
            }
            if (priceItems.size() > 0) {
                saveSelection(priceItems, cloneItems.get(6).categories);
            }

        } catch (Exception e) {
            AppLogger.logException("getSelectedFilters", e, "ProductFilters", true);
        }
        return selectedFilters;
    }

    /*
     * create lag filter clause
     * */
    public final String lagDaysClause(String filterValue) {
        try {
            // Expects "low,high". The high value goes through Integer.valueOf, so a non-numeric
            // value throws, is logged, and null is returned.
            String[] lagDaysRangeValues = filterValue.split(",");
            // A low of -1 marks the open-ended top range made by loadLagFilter.
            if (lagDaysRangeValues[0].equals("-1"))
                return " LagDays > " + Integer.valueOf(lagDaysRangeValues[1]);
            return " LagDays BETWEEN " + lagDaysRangeValues[0] + " AND " + Integer.valueOf(lagDaysRangeValues[1]);

        } catch (Exception ex) {
            AppLogger.logException("filterLagData", ex, getClass().getSimpleName(), true);
        }
        return null;
    }

    /*
     * create price filter clause
     * */
    public final String priceClause(String filterValue) {
        try {
            String[] priceRangeValues = filterValue.split(",");

            // priceFilterType 1 filters on P.ItemPrice and 2 on P.UnitCost; any other type returns
            // null. For example, "100,500" with type 1 gives "P.ItemPrice BETWEEN 100 AND 500".
            if (AppConfig.priceFilterType == 1) {
                if (priceRangeValues[0].equals("-1"))
                    return "P.ItemPrice > " + Integer.valueOf(priceRangeValues[1]);
                return "P.ItemPrice BETWEEN " + priceRangeValues[0] + " AND " + Integer.valueOf(priceRangeValues[1]);
            }
            if (AppConfig.priceFilterType == 2) {
                if (priceRangeValues[0].equals("-1"))
                    return "P.UnitCost > " + Integer.valueOf(priceRangeValues[1]);
                return "P.UnitCost BETWEEN " + priceRangeValues[0] + " AND " + Integer.valueOf(priceRangeValues[1]);
            }

        } catch (Exception ex) {
            AppLogger.logException("filterPriceData", ex, getClass().getSimpleName(), true);
        }
        return null;
    }

    /*
     * create item type filter clause
     * */
    public final String buildItemClause(FilterItem item) {
        try {
            // Tests run in this order and the first match returns. The localized entries are
            // compared with strings from the current resources, the same source loadNormItems used
            // to create them.
            if (item.categoryNumber.equals(getString(R.string.LblText_OrderTaken)))
                return " HO.ItemQuantity > 0 ";

            // Return/damage taken: the item has a positive quantity in HR rather than HO.
            if (item.categoryNumber.equals("RetDamTaken"))
                return " HR.ItemQuantity > 0 ";

            else if (item.categoryNumber.equals("PromoProducts"))
                return " (IsPromoEnabled = 1 OR ( PPD.PromotionPlanNumber IS NOT NULL AND (COALESCE(Q.PromotionQuota, -1) != 0 OR A.ConditionType != 'DT'))) ";
            else if (item.categoryNumber.equals("SpecialItems"))
                return "1=1";
            else if (item.categoryNumber.equals("StkTakeOrder")) {
                // When param319 is 1, stock taken means a shelf or location case quantity above
                // zero; otherwise it is an CI.Available value outside -1 and 3.
                if (RouteSettings.param319 == 1)
                    return " (ShelfStockCase > 0 OR QtyLoc1Case > 0 OR QtyLoc2Case > 0 OR QtyLoc3Case > 0) ";
                return " CI.Available NOT IN(-1,3)";
            } else if (item.categoryNumber.equals(getString(R.string.Msg_StockHistory)))
                return " CI.Available = 3";
            else if (item.categoryNumber.equals(getString(R.string.Lbl_StockMandatory)))
                return " PND.InvCheckFlag = 2";
            else if (item.categoryNumber.equals(getString(R.string.LblText_MSTCK)))
                return " P.StockTake = 1 ";
            // CapQuota and SpecialItems add no restriction: "1=1" is always true inside the OR
            // group.
            if (item.categoryNumber.equals("CapQuota"))
                return "1=1";
            else if (item.categoryNumber.equals("StkTake"))
                return " HS.Available NOT IN(-1,3,5)";
            else if (item.categoryNumber.equals("OtherItem")) {
                // This side effect is read by applyFilters after getSelectedFilters returns.
                otherItemSelected = true;
                return " P.ItemTypeCode = 4";
            } else if (item.categoryNumber.contains("ASSORTMENT")) {
                String clause = "";
                // Adds one "PND.Norm<n> = 1" per binary position the repository returns for this
                // assortment's categoryId, joined by OR. For example, positions 2 and 5 give "
                // PND.Norm2 = 1 OR  PND.Norm5 = 1 ".
                ArrayList assortmentSelectedValues = new SyncRepository(this, 1).
                        getAssortmentBinaryPositions(item.categoryId);

                for (int i = 0; i < assortmentSelectedValues.size(); i++) {
                    clause += " PND.Norm" + assortmentSelectedValues.get(i) + " = 1 OR ";
                }

                clause = clause.substring(0, clause.lastIndexOf("OR"));
                return clause;
            }

            // Any other entry is a database norm; for example, normId 3 gives " PND.Norm3 = 1".
            return " PND.Norm" + item.normId + " = 1";

        } catch (Exception e) {
            AppLogger.logException("filterStatusData", e, getClass().getSimpleName(), true);
        }
        return null;
    }

    /*
     * create status filter clause
     * */
    public final String buildStatusClause(String filterValue) {
        try {
            // Labels that the long-press listener can switch between map to opposite conditions
            // here. Stock-take callers get a separate set, based on HS.Available, with a missing
            // row counted as -1.
            if (!callingClass.equalsIgnoreCase("StockTakeActivity")) {
                if (filterValue.equalsIgnoreCase(getString(R.string.LblText_OrderTaken)))
                    return " HO.ItemQuantity > 0 ";
                else if (filterValue.equalsIgnoreCase(getString(R.string.LblText_Ret_Dam)))
                    return " HR.ItemQuantity > 0 ";
                else if (filterValue.equalsIgnoreCase(getString(R.string.LblText_OrderNotTaken)))
                    return " HO.ItemQuantity = 0 ";
                else if (filterValue.equalsIgnoreCase(getString(R.string.LblText_StockTaken)))
                    return " CI.Available NOT IN(-1,3)";
                else if (filterValue.equalsIgnoreCase(getString(R.string.Msg_StockNotTaken)))
                    return " CI.Available = -1";
                else if (filterValue.equalsIgnoreCase(getString(R.string.TitleText_WareHouseStock)))
                    return " Qty > 0 ";
                else if (filterValue.equalsIgnoreCase(getString(R.string.TitleText_NoWareHouseStock)))
                    return " Qty = 0 ";
                else if (filterValue.equalsIgnoreCase(getString(R.string.LblText_PromoProducts)))
                    return " (IsPromoEnabled = 1 OR ( PPD.PromotionPlanNumber IS NOT NULL AND (COALESCE(RQ.PromotionQuota, -1) != 0 OR A.ConditionType != 'DT'))) ";
                else if (filterValue.equalsIgnoreCase(getString(R.string.LblText_NonPromoProducts)))
                    return " (IsPromoEnabled = 0 OR ( PPD.PromotionPlanNumber IS NULL OR (COALESCE(RQ.PromotionQuota, -1) = 0 OR A.ConditionType = 'DT') ))";
                else if (filterValue.equalsIgnoreCase(getString(R.string.LblText_Sales))) {
                    // set visibility to product items
                    if (AppConfig.coverageFilter.equals("") ||
                            (AppConfig.coverageMode == 1 && !AppConfig.coverageFilter.equals(""))) {
                        // Sales and no sales add no SQL; they set coverageIndicator to 1 or 2 for
                        // the caller. This happens only when coverageFilter is empty or
                        // coverageMode is 1.
                        coverageIndicator = 1;
                        return " 1 = 1 ";
                    }
                } else if (filterValue.equalsIgnoreCase(getString(R.string.TitleText_NoSales))) {
                    if (AppConfig.coverageFilter.equals("") ||
                            (AppConfig.coverageMode == 1 && !AppConfig.coverageFilter.equals(""))) {
                        coverageIndicator = 2;
                        return " 1 = 1 ";
                    }

                }
            } else {
                // COALESCE makes a product with no HS row count as not taken (-1).
                if (filterValue.equalsIgnoreCase(getString(R.string.LblText_StockTaken)))
                    return "  COALESCE(HS.Available, -1) NOT IN(-1,3,5)";
                else if (filterValue.equalsIgnoreCase(getString(R.string.Msg_StockNotTaken)))
                    return "  COALESCE(HS.Available, -1) = -1";
                else if (filterValue.equalsIgnoreCase(getString(R.string.Msg_StockMandatoryTaken)))
                    return " disInvCheckFlag = 2 AND COALESCE(HS.Available, -1) NOT IN(-1,3,5)";
                else if (filterValue.equalsIgnoreCase(getString(R.string.Msg_StockMandatoryNotTaken)))
                    return " disInvCheckFlag = 2 AND COALESCE(HS.Available, -1) = -1 AND disAvailable <> 3";

            }
            // The assortment labels are checked for every caller, after the caller-specific sets.
            if (filterValue.equalsIgnoreCase(getString(R.string.Msg_Assortment_Achieved)))
                return " PND.MinOrderQty > 0 AND PND.MinOrderQty >= PND.TargetAchieved";
            else if (filterValue.equalsIgnoreCase(getString(R.string.Msg_No_Assortment_Achieved)))
                return " PND.MinOrderQty > 0 AND PND.MinOrderQty < PND.TargetAchieved";


        } catch (Exception ex) {
            AppLogger.logException("filterStatusData", ex, getClass().getSimpleName(), true);
        }
        return null;
    }

    /**
     * reset all the filters to original values
     *
     * @param cat1Items norm items
     */
    public final void resetFilter(ArrayList<FilterItem> cat1Items) {

        try {
            // Example: an applied item cleared in this session (3) returns to 2 and the count
            // rises by one; one chosen in this session (1) returns to 0 and the count drops by
            // one.
            for (FilterItem item : cat1Items) {


                // Status 0 and 2 are already settled and keep their value.
                if (item.status == 3) {
                    item.status = 2;
                    activeFilterCount++;

                } else {
                    if (item.status == 1) {
                        item.status = 0;
                        activeFilterCount--;
                    }
                }
                // Every item becomes visible again, undoing any narrowing by the hierarchy
                // methods.
                item.selected = true;
            }
        } catch (Exception e) {
            AppLogger.logException("resetFilter", e, "ProductFilters", true);
        }

    }

    /**
     * mark the items found in the selection list as saved selections
     *
     * @param filterItems  category items to check selection
     * @param categoryList list to compare with category items
     */
    public final void saveSelection(ArrayList<FilterItem> filterItems, ArrayList<FilterItem> categoryList) {
        try {
            for (FilterItem item : filterItems) {
                // Membership in the group's chosen list is tested by categoryNumber.
                if (CommonUtils.isItemInList(item.categoryNumber, categoryList)) {
                    item.status = 2;
                } else {
                    item.status = 0;
                }
            }

        } catch (Exception e) {
            AppLogger.logException("saveSelection", e, "ProductFilters", true);
        }


    }

    /**
     * Narrows the first and third levels to the parents of the chosen second-level items, and only
     * runs when group 2 has choices. A first-level item stays visible when its code equals,
     * ignoring case, the code CommonUtils.getLevel1ParentHierarchy returns for level 1 and some
     * chosen code. A third-level item stays when its code starts with the code returned for the
     * third level. Items that miss are hidden and dropped from their group's choices through
     * removeFilter.
     */
    public final void loadParentHierarchySelections() {

        try {
            // get class level categories of root parent class selected
            ArrayList<String> hierarchyList = DbCommon.getProductHierarchyAll("'PRODUCT'");

            ArrayList<CategoryGroup> cloneItems = visitList;
            // With no second-level choices, nothing is narrowed.
            if (cloneItems.get(1).categories != null
                    && cloneItems.get(1).categories.size() > 0) {

                String label;
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    boolean matched = false;
                    for (FilterItem selection : cloneItems.get(1).categories) {
                        label = CommonUtils.getLevel1ParentHierarchy(AppConfig.getHierarchyLevel1(),
                                selection.categoryNumber, hierarchyList);
                        if (item.categoryNumber.equalsIgnoreCase(label)) {

                            item.selected = true;
                            matched = true;
                            break;
                        }
                    }
                    if (!matched)
                        removeFilter(item, cloneItems.get(0).categories);
                }
                if (AppConfig.hierarchyLevel3 != 0) {
                    for (int i = 0; i < thirdLevelItems.size(); i++) {
                        FilterItem item = thirdLevelItems.get(i);
                        boolean matched = false;
                        for (FilterItem selection : cloneItems.get(1).categories) {
                            label = CommonUtils.getLevel1ParentHierarchy(AppConfig.hierarchyLevel3,
                                    selection.categoryNumber, hierarchyList);
                            // Third-level items use a prefix test, so every item under the
                            // returned code stays visible.
                            if (item.categoryNumber.startsWith(label)) {

                                item.selected = true;
                                matched = true;
                                break;
                            }
                        }
                        if (!matched)
                            removeFilter(item, cloneItems.get(2).categories);
                    }
                }


            }


        } catch (Exception e) {
            AppLogger.logException("loadParentSpinnerForHierarchy", e, getClass().getSimpleName(), true);
        }

    }

    /**
     * Applies the same narrowing, driven by group 3's choices. Level 1 is kept by an exact,
     * case-ignoring match with the code returned for level 1; level 2 is kept by a prefix match
     * with the code returned for level 2. Items that miss go through removeFilter.
     */
    public final void loadThirdLevelParents() {

        try {
            // get class level categories of root parent class selected
            ArrayList<String> hierarchyList = DbCommon.getProductHierarchyAll("'PRODUCT'");

            ArrayList<CategoryGroup> cloneItems = visitList;
            // With no third-level choices, nothing is narrowed.
            if (cloneItems.get(2).categories != null
                    && cloneItems.get(2).categories.size() > 0) {

                String label;
                for (int i = 0; i < filterItems.size(); i++) {
                    FilterItem item = filterItems.get(i);
                    boolean matched = false;
                    for (FilterItem selection : cloneItems.get(2).categories) {
                        label = CommonUtils.getLevel1ParentHierarchy(AppConfig.getHierarchyLevel1(),
                                selection.categoryNumber, hierarchyList);
                        if (item.categoryNumber.equalsIgnoreCase(label)) {

                            item.selected = true;
                            matched = true;
                            break;
                        }
                    }
                    if (!matched)
                        removeFilter(item, cloneItems.get(0).categories);
                }
                // Second-level items that miss are dropped from group 2's choices.
                for (int i = 0; i < cartItemList.size(); i++) {
                    FilterItem item = cartItemList.get(i);
                    boolean matched = false;
                    for (FilterItem selection : cloneItems.get(2).categories) {
                        label = CommonUtils.getLevel1ParentHierarchy(AppConfig.hierarchyLevel2,
                                selection.categoryNumber, hierarchyList);
                        if (item.categoryNumber.startsWith(label)) {

                            item.selected = true;
                            matched = true;
                            break;
                        }
                    }
                    if (!matched)
                        removeFilter(item, cloneItems.get(1).categories);
                }

            }


        } catch (Exception e) {
            AppLogger.logException("loadParentSpinnerForHierarchyWithThirdFilter", e, getClass().getSimpleName(), true);
        }

    }

    /**
     * create chips and add chip click listener
     *
     * @param chipGroup    group to fill with chips
     * @param items        filter items of the group
     * @param currentGroup filter group
     * @param seeMore      true to show all items, otherwise only the first five
     */
    public final void loadChipGroup(ChipGroup chipGroup, ArrayList<FilterItem> items, int currentGroup, boolean seeMore) {

        try {
            AppLogger.info("loadChipGroup", "ProductFilters");

            // Chips are rebuilt from scratch on every call, each with new listeners bound to the
            // item's position in items.
            chipGroup.removeAllViewsInLayout();


            for (int i = 0, size = items.size(); i < size; i++) {

                // The chip is inflated without a parent; it is only added to the group if it
                // passes the visibility checks below.
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.filter_item_chip, null, false);
                chip.setText(items.get(i).categoryDescription);
                chip.setChipBackgroundColor(iconTintList);
                // The checked listener gets the same index, group, activity and list as the
                // long-press listener.
                chip.setOnCheckedChangeListener(new ChipCheckedListener(i, currentGroup, this, items));
                chip.setOnLongClickListener(new ChipLongClickListener(currentGroup, i, this, items));
                // Chosen items (status 1 or 2) are added to the group's chosen list if missing,
                // and their chips start checked. This is how visitList is filled again after
                // initViews empties it. It happens whether or not the chip ends up shown.
                if (items.get(i).status == 2 || items.get(i).status == 1) {

                    if (!visitList.get(currentGroup - 1).categories.contains(items.get(i)))
                        visitList.get(currentGroup - 1).categories.add(items.get(i));

                    chip.setChecked(true);
                }

                // Hidden items (selected false) get no chip at all.
                if (items.get(i).selected) {
                    // Only visible items get a chip, and a collapsed group shows no more than five chips.
                    if (!seeMore && chipGroup.getChildCount() == 5) {
                        continue;
                    }
                    chipGroup.addView(chip);
                }

            }
            // Counts visible items, not chips, so the link appears when more than five items could
            // show. With 8 visible: collapsed shows five chips and "see more"; expanded shows
            // eight and "see less".
            int itemVisibleCount = 0;
            for (FilterItem item : items) {
                if (item.selected) {
                    itemVisibleCount++;
                }
            }


            // The header shows the current count after each redraw.
            headerTextView.setText(getString(R.string.LBTxtFilters) + "(" + activeFilterCount + ")");
            // Groups 6 and 7 have no see-more link to update.
            switch (currentGroup) {
                case 1:
                    categorySeeMore.setVisibility(itemVisibleCount > 5 ? View.VISIBLE : View.GONE);
                    categorySeeMore.setText(seeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;
                case 2:
                    brandSeeMore.setVisibility(itemVisibleCount > 5 ? View.VISIBLE : View.GONE);
                    brandSeeMore.setText(seeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;
                case 3:
                    thirdSeeMore.setVisibility(itemVisibleCount > 5 ? View.VISIBLE : View.GONE);
                    thirdSeeMore.setText(seeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;
                case 4:
                    normSeeMore.setVisibility(itemVisibleCount > 5 ? View.VISIBLE : View.GONE);
                    normSeeMore.setText(seeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;
                case 5:
                    subNormSeeMore.setVisibility(itemVisibleCount > 5 ? View.VISIBLE : View.GONE);
                    subNormSeeMore.setText(seeMore ? getString(R.string.LblText_SeeLess) : getString(R.string.LblText_SeeMore));
                    break;
            }

        } catch (Exception e) {
            AppLogger.logException("loadChipGroup", e, "ProductFilters", true);
        }

    }

    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // 16 is the clear filters menu item
        if (itemId == 16) {
            AppLogger.trace("CLEAR_FILTER", "ProductFilters", 1, "NAV", false);


            try {
                AppLogger.info("clearFilters", "ProductFilters");

                // Clear: every item becomes visible and unchosen, each group's chosen list is
                // emptied, every group is redrawn collapsed, and the count is then set to 0
                // whatever the decrements left.
                deselectItems(filterItems);
                deselectItems(cartItemList);
                deselectItems(thirdLevelItems);
                deselectItems(normItems);
                deselectItems(statusItems);
                if (lagItems.size() > 0) {
                    deselectItems(lagItems);
                }
                if (priceItems.size() > 0) {
                    deselectItems(priceItems);
                }

                // Emptied before the redraw, so loadChipGroup finds no chosen items to add back.
                for (CategoryGroup groups : visitList) {
                    groups.categories.clear();
                }

                loadChipGroup(categoryChipGroup, filterItems, 1, false);
                loadChipGroup(brandChipGroup, cartItemList, 2, false);
                loadChipGroup(thirdChipGroup, thirdLevelItems, 3, false);

                loadChipGroup(normChipGroup, normItems, 4, false);

                loadChipGroup(subNormChipGroup, statusItems, 5, false);
                if (lagItems.size() > 0) {
                    loadChipGroup(lagChipGroup, lagItems, 6, false);
                }
                if (priceItems.size() > 0) {
                    loadChipGroup(mrpChipGroup, priceItems, 7, false);
                }
                // Set after the redraws, so the header text written by the last loadChipGroup call
                // is replaced just below.
                activeFilterCount = 0;
                headerTextView.setText(getString(R.string.LBTxtFilters) + "(" + activeFilterCount + ")");

            } catch (Exception ex) {
                AppLogger.logException("clearFilters", ex, "ProductFilters", true);
            }
        } else {
            // Other menu items are handled by the base navigation activity.
            super.onToolbarMenuItemSelected(itemId);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered; that error is logged,
            // and destruction still completes.
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "ProductFilters", true);

        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // The back key goes through onBackPressed, so this session's changes are
                    // undone and RESULT_CANCELED is set before finishing.
                    onBackPressed();

                    break;
            }
        } catch (Exception e) {
            AppLogger.logException("onKeyDown", e, "ProductFilters", true);

        }
        // Every key, back included, is then passed to the base handler, and its result is
        // returned.
        return super.onKeyDown(keyCode, event);
    }
}
