/*
 * Prepares the TPR info filter screen in two steps. First, it loads the spinner data when both
 * static filter lists are empty, or reloads the saved category (type 1) and brand (type 2)
 * selections. Then it posts a step to uiHandler that sets the header, builds a chip group for each
 * non-empty list, hides the unused sections and dismisses the loading dialog. The lists are static
 * on TPRInfoFilterActivity, so their contents outlive a single activity instance.
 */
package app.ui.listeners;

import android.view.View;

import app.logging.AppLogger;
import com.evdenor.xnappsalesng.activities.TPRInfoFilterActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class TprInfoFilterLoader implements Runnable {
    public final TPRInfoFilterActivity activity;

    public TprInfoFilterLoader(TPRInfoFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            // A failure in loadAdvanceSpinner is caught separately, so the posted UI step still
            // runs and the dialog is still dismissed.
            if (TPRInfoFilterActivity.categoryFilters.size() == 0 && TPRInfoFilterActivity.brandFilters.size() == 0) {
                try {
                    activity.loadAdvanceSpinner();
                } catch (Exception e) {
                    AppLogger.logException("loadAllFilters", e, "TPRInfoFilters", true);
                }
            } else {
                TPRInfoFilterActivity.loadSelectedFilters(activity, TPRInfoFilterActivity.categoryFilters, 1);
                TPRInfoFilterActivity.loadSelectedFilters(activity, TPRInfoFilterActivity.brandFilters, 2);
            }

            activity.uiHandler.post(new Runnable() {

                public void run() {
                    try {
                        TPRInfoFilterActivity.setFilterHeader(activity);
                        // Sizes are read again inside the posted step, so a section is hidden only
                        // if its list is still empty when that step runs.
                        if (TPRInfoFilterActivity.categoryFilters.size() > 0) {
                            activity.loadChipGroup(activity.categoryChipGroup, TPRInfoFilterActivity.categoryFilters, 1, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilter1).setVisibility(View.GONE);
                        }

                        if (TPRInfoFilterActivity.brandFilters.size() > 0) {
                            activity.loadChipGroup(activity.brandChipGroup, TPRInfoFilterActivity.brandFilters, 2, false);
                        } else {
                            activity.findViewById(R.id.llCustomerFilter2).setVisibility(View.GONE);
                        }
                        // These two filter sections are hidden whatever the lists contain.
                        activity.findViewById(R.id.llCustomerFilter6).setVisibility(View.GONE);
                        activity.findViewById(R.id.llCustomerFilter7).setVisibility(View.GONE);

                        // A null dialog or one that is no longer showing is skipped.
                        if (activity.dialog != null && activity.dialog.isShowing()) {
                            activity.dialog.dismiss();
                        }
                    } catch (Exception e) {
                        AppLogger.logException("loadViewInThread - run", e,
                                "TPRInfoFilters", true);
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException("loadViewInThread - run", e, "TPRInfoFilters", true);
        }
    }
}
