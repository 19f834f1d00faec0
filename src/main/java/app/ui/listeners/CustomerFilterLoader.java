/*
 * Loads the customer filter screen in two phases. run prepares the filter data on whatever thread
 * runs it, then posts the view work to the activity's uiHandler. The filter lists are static on
 * CustomerFilterActivity and outlive one screen, so the first open queries them and later opens
 * only restore the selections. The posted block fills one chip group per non-empty list, hides the
 * row of each empty one, applies the mode overrides, and closes the loading dialog.
 */
package app.ui.listeners;

import android.content.Intent;
import android.view.View;

import com.evdenor.xnappsalesng.activities.CustomerFilterActivity;
import com.evdenor.xnappsalesng.khz.R;

import app.logging.AppLogger;

public final class CustomerFilterLoader implements Runnable {

    public final CustomerFilterActivity activity;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public CustomerFilterLoader(CustomerFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A local copy lets the anonymous Runnable below capture the activity.
        CustomerFilterActivity activity = this.activity;
        try {
            //initialize variables
            int filterMode;

            //get value from arguments
            Intent intent = activity.getIntent();
            // If the extra is missing the mode is 0. The variable is assigned only once, so the
            // posted Runnable can capture it.
            filterMode = intent.getIntExtra("com.evdenor.xnappresales.intentdata.filterMode", 0);

            //Query the filter items and load it.
            if (CustomerFilterActivity.brandFilterItems.size() == 0 && CustomerFilterActivity.categoryFilterItems.size() == 0
            ) {
                // Only the brand and category lists decide whether data is loaded. If either
                // already has items, every list is treated as cached and only its selections are
                // restored.
                CustomerFilterActivity.loadFilterData(activity);
            } else {
                // The numbers 1 to 9 tag each list. The same number is passed to loadChipGroup for
                // that list further down.
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.brandFilterItems, 1);
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.categoryFilterItems, 2);
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.promoFilterItems, 3);
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.segmentFilterItems, 4);
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.statusFilterItems, 5);
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.sectorFilterItems, 6);
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.competitorFilterItems, 7);
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.businessTypeFilterItems, 8);
                CustomerFilterActivity.restoreSelectedItems(activity, CustomerFilterActivity.surveyFilterItems, 9);
            }

            // Views may only be changed on the thread that owns them, so all view work goes
            // through uiHandler. It runs after run returns, which is why it has its own try/catch.
            activity.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    try {

                        //set the filter header titles
                        CustomerFilterActivity.setFilterHeaders(activity);

                        //fill Brand filter items and set the behavior
                        if (CustomerFilterActivity.brandFilterItems.size() > 0) {
                            // The last argument is false for all nine groups.
                            activity.loadChipGroup(activity.brandChipGroup, CustomerFilterActivity.brandFilterItems, 1, false);
                        } else {
                            // An empty list hides its whole row, not just the chip group.
                            activity.findViewById(R.id.llCustomerFilter1).setVisibility(View.GONE);
                        }

                        //fill Category filter items and set the behavior
                        if (CustomerFilterActivity.categoryFilterItems.size() > 0) {
                            activity.loadChipGroup(activity.categoryChipGroup, CustomerFilterActivity.categoryFilterItems, 2, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilter2).setVisibility(View.GONE);
                        }

                        //fill Promotion filter items and set the behavior
                        if (CustomerFilterActivity.promoFilterItems.size() > 0) {
                            // Promotion is checked before the mode override below, so an empty
                            // promotion list is hidden here and may be shown again when mode is 0.
                            activity.loadChipGroup(activity.promoChipGroup, CustomerFilterActivity.promoFilterItems, 3, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilter3).setVisibility(View.GONE);
                        }

                        //fill Segment filter items and set the behavior
                        if (CustomerFilterActivity.segmentFilterItems.size() > 0) {
                            activity.loadChipGroup(activity.segmentChipGroup, CustomerFilterActivity.segmentFilterItems, 4, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilter4).setVisibility(View.GONE);
                        }

                        //fill Status filter items and set the behavior
                        if (CustomerFilterActivity.statusFilterItems.size() > 0) {
                            activity.loadChipGroup(activity.statusChipGroup, CustomerFilterActivity.statusFilterItems, 5, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilter5).setVisibility(View.GONE);
                        }

                        //fill Sector filter items and set the behavior
                        if (CustomerFilterActivity.sectorFilterItems.size() > 0) {
                            activity.loadChipGroup(activity.sectorChipGroup, CustomerFilterActivity.sectorFilterItems, 6, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilter6).setVisibility(View.GONE);
                        }

                        //fill Competitor filter items and set the behavior
                        if (CustomerFilterActivity.competitorFilterItems.size() > 0) {
                            activity.loadChipGroup(activity.competitorChipGroup, CustomerFilterActivity.competitorFilterItems, 7, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilter7).setVisibility(View.GONE);
                        }

                        //fill Business Type filter items and set the behavior
                        if (CustomerFilterActivity.businessTypeFilterItems.size() > 0) {
                            activity.loadChipGroup(activity.businessTypeChipGroup, CustomerFilterActivity.businessTypeFilterItems, 8, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilterBusinessType).setVisibility(View.GONE);
                        }

                        //fill Survey filter items and set the behavior
                        if (CustomerFilterActivity.surveyFilterItems.size() > 0) {
                            activity.loadChipGroup(activity.surveyChipGroup, CustomerFilterActivity.surveyFilterItems, 9, false);
                        } else {
                            // Survey has the same order as promotion: hidden here when empty and
                            // possibly shown again by mode 0.
                            activity.findViewById(R.id.llSurveyStatusFilter).setVisibility(View.GONE);
                        }

                        //mode 0: show promotion and survey filters and hide the lag day filter.
                        if (filterMode == 0) {
                            // The loading dialog may be null or already closed, so it is dismissed
                            // only when it is still showing.
                            AppLogger.info("initialise- adding promotion Filter", "Filters");
                            activity.findViewById(R.id.llCustomerFilter3).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.llLagFilter).setVisibility(View.GONE);
                            activity.findViewById(R.id.llSurveyStatusFilter).setVisibility(View.VISIBLE);
                        }

                        //dismiss the progress dialog
                        if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
                            activity.loadingDialog.dismiss();
                    } catch (Exception ex) {
                        // This catch covers only the posted UI block. The outer catch covers only
                        // the intent read and data loading.
                        AppLogger.logException("loadViewInThread - run", ex, "Filters", true);
                    }
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadViewInThread - run", ex, "Filters", true);
        }
    }
}
