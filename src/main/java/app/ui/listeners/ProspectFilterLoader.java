/*
 * Background task that prepares the prospect-type filter and builds its chip group on the main
 * thread. It reads the static ProspectFilterActivity.allFilters: an empty list is loaded through
 * loadProspectTypeFilter, and a non-empty one goes to loadSelectedFilters. The UI step, posted
 * through the activity's handler, sets the header and either shows the chips or hides the section.
 * It also hides three other filter sections and dismisses the loading dialog.
 */
package app.ui.listeners;

import android.view.View;

import app.model2.FilterItem;
import com.evdenor.xnappsalesng.activities.ProspectFilterActivity;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;

import java.util.ArrayList;

/**
 * Loads the prospect filters on a background thread and then posts the UI
 * updates back to the main thread via {@code handler.post}.
 */
public final class ProspectFilterLoader implements Runnable {
    /**
     * The activity supplies the loaders, the handler, the chip group and the loading dialog.
     */
    private final ProspectFilterActivity activity;

    public ProspectFilterLoader(ProspectFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<FilterItem> filters;
        int filterCount;
        try {
            filters = ProspectFilterActivity.allFilters;
            // A null list makes the size call throw. The task then logs and returns without
            // posting, leaving the loading dialog showing.
            filterCount = filters.size();
        } catch (Exception e) {
            AppLogger.logException(
                    "loadViewInThread - run",
                    e,
                    "ProspectFilterActivity",
                    true);
            return;
        }

        ProspectFilterActivity outer = activity;

        try {
            if (filterCount == 0) {
                try {
                    // A load failure is logged, but the UI step is still posted.
                    outer.loadProspectTypeFilter();
                } catch (Exception e) {
                    AppLogger.logException(
                            "loadAllFilters",
                            e,
                            "ProspectFilterActivity",
                            true);
                }
            } else {
                ProspectFilterActivity.loadSelectedFilters(outer, filters);
            }

            // ---- UI part, on the main thread ----
            outer.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ProspectFilterActivity.setFilterHeader(outer);

                        // The list is read again on the main thread so the chip group shows what
                        // the load step stored.
                        ArrayList<FilterItem> currentFilters = ProspectFilterActivity.allFilters;
                        if (currentFilters.size() > 0) {
                            outer.loadChipGroup(
                                    outer.chipGroup1, currentFilters, 0x1, false);
                        } else {
                            // With no filters, the whole first section is hidden rather than left
                            // empty.
                            outer.findViewById(R.id.llCustomerFilter1)
                                    .setVisibility(View.GONE);
                        }

                        outer.findViewById(R.id.llLagFilter)
                                .setVisibility(View.GONE);
                        outer.findViewById(R.id.llCustomerFilter6)
                                .setVisibility(View.GONE);
                        outer.findViewById(R.id.llCustomerFilter7)
                                .setVisibility(View.GONE);

                        // Dismiss loading dialog
                        if (outer.loadingDialog != null
                                && outer.loadingDialog.isShowing()) {
                            // Dismissal comes last, so an exception earlier in this block leaves
                            // the dialog open.
                            outer.loadingDialog.dismiss();
                        }

                    } catch (Exception e) {
                        AppLogger.logException(
                                "loadViewInThread - run",
                                e,
                                "ProspectFilterActivity",
                                true);
                    }
                }
            });

        } catch (Exception e) {
            // Catches anything thrown while choosing the load path or posting the UI work.
            AppLogger.logException(
                    "loadViewInThread - run",
                    e,
                    "ProspectFilterActivity",
                    true);
        }
    }
}
