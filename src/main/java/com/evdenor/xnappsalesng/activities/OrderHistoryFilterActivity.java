/*
 * Drives the filter screen for order and return history, with a source group (id 1) and a date
 * group (id 2). Filter items live in the static sourceFilters and dateFilters lists, so their
 * status values outlast one activity instance. filterGroups holds each group's currently selected
 * items at index groupId - 1, and selectedCount tracks their total. onCreate sets up the views,
 * reads the earliest document date, creates both groups and starts OrderHistoryFilterLoader on a
 * background thread; ChipCheckedListener then updates statuses, groups and the count as chips
 * change. Done turns the groups into an SQL condition returned with RESULT_OK, while back undoes
 * this session's changes and returns RESULT_CANCELED.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import app.model2.CategoryGroup;
import app.model2.FilterItem;
import app.sales.CustomerRepository;
import app.sales.SalesDbAdapter;
import app.sales.SalesQueries;
import app.ui.listeners.OrderHistoryFilterLoader;
import app.util.CommonUtils;
import app.util.DebouncedViewClickListener;
import app.util.SyncState;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class OrderHistoryFilterActivity extends BaseNavigationActivity {
    /**
     * Tab the screen was opened from, read in initialiseViews and compared with
     * OrderHistoryListActivity's tab constants to choose XOH or XRH columns; it is -1 until read.
     */
    public int itemPosition = -1;

    public int selectedCount = 0;
    /**
     * Written by ChipCheckedListener and DatePickerCancelListener on each change; true only when
     * the selection actually flipped.
     */
    public boolean countChanged;

    public ProgressDialog loadingDialog;

    public final Handler handler = new Handler();

    /**
     * SQL fragment built by getSelectedFilters; each call appends to it rather than resetting it.
     */
    public String filterClause = "";

    /**
     * Static, so statuses persist when the screen is reopened; loadOrderSource and loadOrderDate
     * clear and refill these lists.
     */
    public static final ArrayList<FilterItem> sourceFilters = new ArrayList<>();
    public static final ArrayList<FilterItem> dateFilters = new ArrayList<>();

    public ChipGroup sourceChipGroup, dateChipGroup;

    /**
     * Index 0 holds group id 1 (source) and index 1 holds group id 2 (date), as initialiseViews
     * creates them.
     */
    public final ArrayList<CategoryGroup> filterGroups = new ArrayList<>();

    /**
     * Load all filter items that are selected
     *
     * @param activity activity holding the filter groups
     * @param itemList {@link ArrayList} of filter items
     * @param groupId     ID of the group to which the items belongs to
     */
    @SuppressWarnings("SameParameterValue")
    public static void loadSelectedFilters(OrderHistoryFilterActivity activity, ArrayList<FilterItem> itemList, int groupId) {
        try {
            for (FilterItem filter : itemList) {
                // Status 1 or 2 counts as selected; each such item is appended without a duplicate
                // check, so the group should be empty before this runs.
                if (filter.status == 2 || filter.status == 1 ) {
                    activity.filterGroups.get(groupId - 1).categories.add(filter);
                    activity.selectedCount++;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("loadSelectedFilters", e, "OrderHistoryFiltersActivity", true);
        }
    }

    /**
     * Clear all filter selections when the given group has none left, then reload the source chips
     */
    @SuppressLint("InflateParams")
    public static void setOtherFilters(OrderHistoryFilterActivity activity, int groupPosition) {
        try {
            // When the changed group has become empty, every selection in both lists is reverted
            // and both groups are emptied; otherwise the selections stay.
            if (activity.filterGroups.get(groupPosition-1).categories.size() == 0){
                activity.changeVisibility(sourceFilters);
                activity.changeVisibility(dateFilters);
                activity.filterGroups.get(0).categories.clear();
                activity.filterGroups.get(1).categories.clear();
            }

            // Source chips are rebuilt in either case so their checked state matches the statuses.
            activity.loadChipGroup(activity.sourceChipGroup, sourceFilters, 1);
        } catch (Exception e) {
            AppLogger.logException("setOtherFilters", e, "OrderHistoryFiltersActivity", true);
        }
    }
    /**
     * Reverts each selected item to its unselected counterpart (2 to 3, 1 to 0) and lowers
     * selectedCount once per item, so one item at 2 and one at 1 lower it by 2. It also sets every
     * item's selected flag, so loadChipGroup shows every chip.
     */
    public final void changeVisibility(ArrayList<FilterItem> filterItems){
        try {
            for (FilterItem filterItem : filterItems) {
                filterItem.selected = true;
                if (filterItem.status == 2) {
                    filterItem.status = 3;
                    selectedCount--;
                } else if (filterItem.status == 1) {
                    filterItem.status = 0;
                    selectedCount--;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("changeVisibility", e, "OrderHistoryFiltersActivity", true);
        }
    }

    public final String buildDateFilter(FilterItem filterItem){
        String selectedDateFilter = null;
        try{
            AppLogger.info("filterSelDate", "OrderHistoryFiltersActivity");
            String[] descriptions = filterItem.categoryDescription.split(" -");
            String tableColumn = "XOH.DocumentDate";
            // The return tab filters on the return header's date; every other tab uses the order
            // header's date.
            if(itemPosition == OrderHistoryListActivity.returnHistoryTab) {
                tableColumn = "XRH.DocumentDate";
            }
            // The label before " -" picks the bound: a start-date label gives >=, anything else
            // <=. A start item on the order tab yields strftime('%Y-%m-%d', XOH.DocumentDate) >=
            // strftime('%Y-%m-%d', 'its yyyy-MM-dd value') plus a trailing space. The method
            // returns null if an exception was logged.
            if (descriptions[0].equals(getResources().getString(R.string.LblText_StartDate))) {
                selectedDateFilter = "strftime('%Y-%m-%d', "+tableColumn+") >= strftime('%Y-%m-%d', '"
                        + filterItem.categoryNumber +"') ";
            } else {
                selectedDateFilter = "strftime('%Y-%m-%d', "+tableColumn+") <= strftime('%Y-%m-%d', '"
                        + filterItem.categoryNumber +"') ";
            }
        }catch (Exception e){
            AppLogger.logException("filterSelDate", e, "OrderHistoryFiltersActivity", true);
        }
        return selectedDateFilter;
    }

    /**
     * To get user selected filters
     *
     * @return {@link String} : filter string
     */
    public final String getSelectedFilters() {
        try {
            AppLogger.info("getSelectedFilters", "OrderHistoryFiltersActivity");
            for (CategoryGroup filterGroup : filterGroups) {
                if (filterGroup.categories.size() > 0) {
                    switch (filterGroup.groupId) {
                        case 1:
                            // Each categoryId becomes a prefix match, and cutting at the last "OR"
                            // drops the trailing separator before ") " is added. With ids 0 and 2
                            // on the order tab the result is "AND ( XOH.SourceOfData LIKE '0%' OR
                            // XOH.SourceOfData LIKE '2%' ) ".
                            filterClause += "AND (";
                            for (FilterItem filterItem : filterGroup.categories) {
                                // Only the order tab uses SourceOfData; any other tab uses the
                                // return header's DocumentSource.
                                if(itemPosition == OrderHistoryListActivity.orderHistoryTab) {
                                    filterClause += " XOH.SourceOfData LIKE '" + filterItem.categoryId + "%' OR ";
                                } else{
                                    filterClause += " XRH.DocumentSource LIKE '" + filterItem.categoryId + "%' OR ";;
                                }
                            }
                            filterClause = filterClause.substring(0, filterClause.lastIndexOf("OR")) + ") ";
                            break;

                        case 2:
                            // Each date bound is followed by "AND ", and cutting at the last "AND"
                            // drops the trailing one, leaving "AND start-bound AND end-bound "
                            // when both dates are set.
                            filterClause += "AND ";
                            for (FilterItem filterItem : filterGroup.categories) {

                                filterClause += buildDateFilter(filterItem) +"AND ";

                            }
                            filterClause = filterClause.substring(0, filterClause.lastIndexOf("AND"));
                            break;

                        default:
                            break;
                    }
                }
                // Runs on each loop pass and rewrites both lists' statuses to 2 or 0 from the
                // current groups, so the applied selection becomes the saved one for the next
                // visit.
                saveSelection(sourceFilters, filterGroups.get(0).categories);
                saveSelection(dateFilters, filterGroups.get(1).categories);
            }
        } catch (Exception e) {
            AppLogger.logException("getSelectedFilters", e, "OrderHistoryFiltersActivity", true);
        }
        return filterClause;
    }

    /**
     * Called to reset the filter states. Used when user changed filter selection, and directly clicked on back button.
     *
     * @param filterItems {@link ArrayList} of {@link FilterItem} objects
     */
    public final void resetFilter(ArrayList<FilterItem> filterItems) {
        // Undoes this session's changes: items unchecked since the last save (3) return to 2 and
        // raise the count, newly checked items (1) return to 0 and lower it, and items at 0 or 2
        // are left alone.
        try {
            for (FilterItem filterItem : filterItems) {
                if(filterItem.status == 3) {
                    filterItem.status = 2;
                    selectedCount++;
                } else if(filterItem.status == 1){
                    filterItem.status = 0;
                    selectedCount--;
                }
                filterItem.selected = true;
            }
        } catch (Exception e) {
            AppLogger.logException("resetFilter", e, "OrderHistoryFiltersActivity", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_orderhistory_filter;
    }

    /**
     * Load filter items into the corresponding chip group
     *
     * @param chipGroup {@link ChipGroup} object
     * @param filters   {@link ArrayList} of {@link FilterItem}
     * @param groupId   group to which category chips belong to
     */
    @SuppressLint("InflateParams")
    public final void loadChipGroup(ChipGroup chipGroup, ArrayList<FilterItem> filters, int groupId) {
        try {
            AppLogger.info("loadChipGroup", "OrderHistoryFiltersActivity");
            // Old chips are dropped so repeated loads do not stack.
            chipGroup.removeAllViewsInLayout();

            for (int i = 0, n = filters.size(); i < n; i++) {
                Chip chip = (Chip) getLayoutInflater().inflate(R.layout.filter_item_chip, null, false);
                chip.setText(filters.get(i).categoryDescription);
                chip.setChipBackgroundColor(iconTintList);
                // The listener is attached before setChecked, so restoring a checked item fires
                // it; the item is already at 1 or 2, so the listener sees no change and neither
                // re-adds nor recounts it.
                chip.setOnCheckedChangeListener(new ChipCheckedListener(this, filters, i, groupId, chip));
                if (filters.get(i).status == 2 || filters.get(i).status == 1) {

                    // The contains check prevents a second copy when the group was filled earlier.
                    if (!filterGroups.get(groupId - 1).categories.contains(filters.get(i))) {
                        filterGroups.get(groupId - 1).categories.add(filters.get(i));
                    }
                    chip.setChecked(true);
                }

                // Chips whose item lacks the selected flag are built but not added to the group.
                if (filters.get(i).selected) {
                    chipGroup.addView(chip);
                }
            }//..for

            headerTextView.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");
        } catch (Exception e) {
            AppLogger.logException("loadChipGroup", e, "OrderHistoryFiltersActivity", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppLogger.trace("onCreate", "OrderHistoryFiltersActivity", 1, "NAV", false);
            // Toolbar item 16 is handled in onToolbarMenuItemSelected as the clear action.
            setActionBar(Arrays.asList(16), //Reset Filter
                    getResources().getString(R.string.LBTxtFilters), 0, 0);
            initialiseViews();
            try {
                // Non-cancelable, indeterminate progress dialog shown while the loader thread
                // runs.
                loadingDialog = ProgressDialog.show(this, "",
                        getString(R.string.Msg_Loading), true, false);

                Thread loadThread = new Thread(new OrderHistoryFilterLoader(this));
                loadThread.start();
            } catch (Exception e) {
                AppLogger.logException("loadViewInThread", e, "OrderHistoryFiltersActivity", true);
            }

        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "OrderHistoryFiltersActivity", true);
        }
    }

    /**
     * Initialise the activity UI components
     */
    public final void initialiseViews() {
        Button doneButton;
        try {
            AppLogger.info("initialise", "OrderHistoryFiltersActivity");

            if(getIntent() != null){
                // The tab defaults to 0 when the extra is absent.
                itemPosition = getIntent().getExtras()
                        .getInt("com.evdenor.xnappsalesng.intentdata.itemposition",
                                0);
            }
            sourceChipGroup = findViewById(R.id.cgCustomerFilter1);
            dateChipGroup = findViewById(R.id.cgCustomerFilter2);
            findViewById(R.id.tvCustomerFilter1SeeMore).setVisibility(View.GONE);
            findViewById(R.id.tvCustomerFilter2SeeMore).setVisibility(View.GONE);

            doneButton = findViewById(R.id.btnDone);
            doneButton.setBackgroundColor(themedResources.getColor(R.color.btn_bg_footer, null));
            // Runs after itemPosition is read, because the tab chooses the query.
            getStartEndDate();
        } catch (Exception e) {
            AppLogger.logException("initialise", e, "OrderHistoryFiltersActivity", true);
            // A failure here leaves the groups uncreated and the Done button without a listener.
            return;
        }

        try {
            // Clearing first keeps exactly two groups if this runs again.
            filterGroups.clear();
            filterGroups.add(new CategoryGroup(1, new ArrayList<>()));
            filterGroups.add(new CategoryGroup(2, new ArrayList<>()));

            doneButton.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public final void handleClick(View v) {
                    try {
                        AppLogger.info("doneBtnClick", "OrderHistoryFiltersActivity");
                        // getSelectedFilters appends to filterClause and returns it, so the result
                        // is assigned back to the same field.
                        filterClause = getSelectedFilters();
                        Intent intent = new Intent();
                        intent.putExtra("com.evdenor.xnappsalesng.intentdata.filterSELECTED", filterClause);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        AppLogger.logException("doneBtnClick", e, "OrderHistoryFiltersActivity", true);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("initialise", e, "OrderHistoryFiltersActivity", true);
        }
    }
    @Override
    public final void onToolbarMenuItemSelected(int itemId) {
        // Clear: revert all statuses, empty the groups, strip picked dates from the date labels,
        // rebuild both chip groups, then force the count to 0.
        if (itemId == 16) { //Erase selection
            AppLogger.trace("CLEAR_FILTER", "OrderHistoryFiltersActivity", 1, "NAV", false);
            try {
                AppLogger.info("clearFilters", "OrderHistoryFiltersActivity");

                //Change the status of source filter items
                changeVisibility(sourceFilters);
                //Change the status of date filter items
                changeVisibility(dateFilters);
                for (CategoryGroup filterGroup : filterGroups) {
                    filterGroup.categories.clear();
                }
                loadChipGroup(sourceChipGroup, sourceFilters, 1);
                //Date filter
                for (int i = 0; i< dateFilters.size(); i++){
                    String[] descriptions = dateFilters.get(i).categoryDescription.split(" -");
                    startDateValue = "";
                    dateFilters.get(i).categoryNumber= "";
                    dateFilters.get(i).categoryDescription = descriptions[0];
                }
                loadChipGroup(dateChipGroup, dateFilters, 2);
                // Set after both reloads so the header ends at 0 whatever the decrements left.
                selectedCount = 0;
                headerTextView.setText(getString(R.string.LBTxtFilters) + "(" + selectedCount + ")");
            } catch (Exception e) {
                AppLogger.logException("clearFilters", e, "OrderHistoryFiltersActivity", true);
            }
        } else {
            super.onToolbarMenuItemSelected(itemId);
        }
    }

    /**
     * Load order source filter items
     */
    public final void loadOrderSource(){
        try{
            // Cleared before refilling so repeated loads do not duplicate entries in the static
            // list.
            sourceFilters.clear();
            FilterItem orderSourceOne = new FilterItem();
            // categoryId is the prefix matched by LIKE in getSelectedFilters; categoryNumber holds
            // the label, and is the key saveSelection passes to CommonUtils.isItemInList.
            orderSourceOne.categoryId = 0; // Order Source Salesman
            orderSourceOne.categoryNumber = getResources().getString(R.string.LblText_Salesman);
            orderSourceOne.categoryDescription = getResources().getString(R.string.LblText_Salesman);
            sourceFilters.add(orderSourceOne);
            FilterItem orderSourceTwo = new FilterItem();
            orderSourceTwo.categoryId = 1; //Order Source Retailer
            orderSourceTwo.categoryNumber = getResources().getString(R.string.LblText_Retailer);
            orderSourceTwo.categoryDescription = getResources().getString(R.string.LblText_Retailer);
            sourceFilters.add(orderSourceTwo);
            FilterItem orderSourceThree = new FilterItem();
            orderSourceThree.categoryId = 2; //TeleCaller
            orderSourceThree.categoryNumber = getResources().getString(R.string.LblText_TeleCaller);
            orderSourceThree.categoryDescription = getResources().getString(R.string.LblText_TeleCaller);
            sourceFilters.add(orderSourceThree);
        } catch (Exception e){
            AppLogger.logException("loadOrderSource", e, getClass().getSimpleName(), true);
        }
    }
    /**
     * Picked start date in yyyy-MM-dd form, or "" when none; endDateValue is copied from the end
     * item by ChipCheckedListener, and earliestDate is filled by getStartEndDate.
     */
    public String startDateValue ="";
    public String endDateValue= "";
    public String earliestDate = "";
    /**
     * Load Order Start and End date filter items
     */
    public final void loadOrderDate(){
        try{
            // Index 0 must be the start item and index 1 the end item, because ChipCheckedListener
            // and DatePickedListener read them at those indices.
            dateFilters.clear();
            FilterItem startDate = new FilterItem();
            startDate.categoryDescription =  getResources().getString(R.string.LblText_StartDate);
            // An empty categoryNumber means no date has been picked yet.
            startDate.categoryNumber = "";
            startDate.categoryId = 0; // Order Start Date
            dateFilters.add(startDate);
            FilterItem endDate = new FilterItem();
            endDate.categoryDescription =  getResources().getString(R.string.LblText_EndDate);
            endDate.categoryNumber = "";
            endDate.categoryId = 1; //Order End Date
            dateFilters.add(endDate);
        } catch (Exception e){
            AppLogger.logException("loadOrderDate", e, getClass().getSimpleName(), true);
        }
    }

    /**
     * Get the earliest order date
     */
    public final void getStartEndDate(){
        try {
            AppLogger.info("getStartEndDate", "OrderHistoryFiltersActivity");

            SyncState syncState = SyncState.getInstance();
            int customerId = CustomerRepository.customerId;
            int tabPosition = itemPosition;
            LinkedHashMap params = new LinkedHashMap<>();
            Cursor resultCursor;
            try {
                params.put("\\?CustomerID", String.valueOf(customerId));
                SalesDbAdapter dbAdapter;
                String query;
                // The order tab uses the shared query; any other tab queries the return header for
                // the same customer.
                if (tabPosition == OrderHistoryListActivity.orderHistoryTab) {
                    dbAdapter = syncState.getXsdDbAdapter();
                    query = SalesQueries.orderHistoryStartEndDate;
                } else {
                    dbAdapter = syncState.getXsdDbAdapter();
                    query = "SELECT MAX(XRH.DocumentDate) AS EndDate, MIN(XRH.DocumentDate) AS StartDate FROM xdSRHeader AS XRH LEFT OUTER JOIN RtReturnHistory AS RH ON RH.ReturnOrderNo =  REPLACE (XRH.DocumentNumber,'-', '') AND RH.CustomerID = XRH.CustomerID LEFT OUTER JOIN xdSalesHeader AS SH ON SH.DocumentNumber = RH.SIReferenceNo AND SH.CustomerID = XRH.CustomerID WHERE XRH.CustomerID = ?CustomerID";
                }
                resultCursor = dbAdapter.getRecordsWithParams(query, params);
            } catch (Exception e) {
                AppLogger.logException("getOrderHLStartEndDate", e, CustomerRepository.class.getSimpleName(), true);
                resultCursor = null;
            }
            //Evaluate the cursor result
            if (resultCursor != null && resultCursor.moveToFirst()) {
                earliestDate = resultCursor.getString(resultCursor.getColumnIndexOrThrow("StartDate"));
            }
            if (resultCursor != null) {
                resultCursor.close();
            }
        } catch (Exception e){
            AppLogger.logException("getStartEndDate", e, "OrderHistoryFiltersActivity", true);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if baseReceiver is not registered; that case is logged
            // here.
            unregisterReceiver(baseReceiver);
        } catch (Exception e) {
            AppLogger.logException("onDestroy", e, "OrderHistoryFiltersActivity", true);
        }
    }

    /**
     * Mark each filter item as selected or not, based on the selected items of its chip group
     *
     * @param filterList {@link ArrayList} of filter data
     * @param selectedFilters list of selected filter items for a chip group
     */
    public final void saveSelection(ArrayList<FilterItem> filterList,
                               ArrayList<FilterItem> selectedFilters) {
        try {
            //Get the selection state
            for (FilterItem filterItem : filterList) {
                // Items that CommonUtils.isItemInList finds in the selection get status 2 and all
                // others get 0, which erases the in-session values 1 and 3.
                if (CommonUtils.isItemInList(filterItem.categoryNumber, selectedFilters)) {
                    filterItem.status = 2;
                } else {
                    filterItem.status = 0;
                }
            }
        } catch (Exception e) {
            AppLogger.logException("saveSelection", e, "OrderHistoryFiltersActivity", true);
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back is routed to onBackPressed, and the method still returns the superclass
                    // result after the switch.
                    onBackPressed(); //handled in a common way
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } catch (Exception ex) {
            AppLogger.logException("onKeyDown", ex, "OrderHistoryFiltersActivity", true);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onBackPressed() {
        try {
            AppLogger.info("onBackPressed", "OrderHistoryFiltersActivity");
                // Unsaved changes are undone before leaving, so the static lists keep their last
                // applied state.
                resetFilter(sourceFilters);
                resetFilter(dateFilters);

            setResult(RESULT_CANCELED);
            finish();
        } catch (Exception e) {
            AppLogger.logException("onBackPressed", e, "OrderHistoryFiltersActivity", true);
        }
    }
}
