/*
 * Prepares the promotion type filter, then updates the filter screen through the activity's
 * handler. The static promotionTypes list decides the path: an empty list is loaded through
 * loadPromotionTypeFilter, and a filled one has its earlier selections restored. The posted part
 * sets the header, builds the first chip group or hides its section, hides three other sections
 * and closes the loading dialog.
 */
package app.ui.listeners;

import android.view.View;

import app.model2.FilterItem;
import com.evdenor.xnappsalesng.activities.PromotionFilterActivity;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;

import java.util.ArrayList;

/**
 * Loads promotion filters in the background and then updates the filter views.
 */
public final class PromotionFilterLoader implements Runnable {
    public final PromotionFilterActivity activity;

    public PromotionFilterLoader(PromotionFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            ArrayList<FilterItem> promotionTypes = PromotionFilterActivity.promotionTypes;
            PromotionFilterActivity host = activity;
            if (promotionTypes.size() == 0) {
                // A failure while loading is logged here, so the post below still runs and the
                // loading dialog is still closed.
                try {
                    host.loadPromotionTypeFilter();
                } catch (Exception e) {
                    AppLogger.logException("loadAllFilters", e, "PromotionFilters", true);
                }
            } else {
                PromotionFilterActivity.restoreSelectedFilters(host, promotionTypes);
            }
            host.handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        PromotionFilterActivity context = activity;
                        PromotionFilterActivity.setFilterHeader(context);
                        // Read again inside the post to see the list as it stands after loading.
                        ArrayList<FilterItem> promotionTypes = PromotionFilterActivity.promotionTypes;
                        if (promotionTypes.size() > 0) {
                            context.loadChipGroup(context.filter1ChipGroup, promotionTypes, 1, false);
                        } else {
                            context.findViewById(R.id.llCustomerFilter1).setVisibility(View.GONE);
                        }
                        // These three sections are hidden every time, whatever the list holds.
                        context.findViewById(R.id.llLagFilter).setVisibility(View.GONE);
                        context.findViewById(R.id.llCustomerFilter6).setVisibility(View.GONE);
                        context.findViewById(R.id.llCustomerFilter7).setVisibility(View.GONE);
                        if (context.loadingDialog != null && context.loadingDialog.isShowing()) {
                            context.loadingDialog.dismiss();
                        }
                    } catch (Exception e) {
                        AppLogger.logException("loadViewInThread - run", e, "TPRInfoFilters", true);
                    }
                }
            });
        } catch (Exception e) {
            // Reached if something before the post throws, e.g. a null promotionTypes; then
            // nothing is posted and the loading dialog stays open.
            AppLogger.logException("loadViewInThread - run", e, "TPRInfoFilters", true);
        }
    }
}
