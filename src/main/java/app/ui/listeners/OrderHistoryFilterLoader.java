/*
 * Background task that prepares the order-source and transaction-date filters and then builds
 * their chip groups on the main thread. It reads the static
 * OrderHistoryFilterActivity.sourceFilters and dateFilters lists. When both are empty it loads
 * them through loadOrderSource and loadOrderDate; otherwise it calls loadSelectedFilters on each,
 * with type 1 for source and 2 for date. The posted UI step shows a chip group for each non-empty
 * list, hides the other sections and dismisses the loading dialog.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import app.model2.FilterItem;
import com.evdenor.xnappsalesng.activities.OrderHistoryFilterActivity;
import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;

import java.util.ArrayList;

/**
 * Loads the order history filters on a background thread and then builds the
 * filter chips on the main thread through {@code handler.post}.
 */
public final class OrderHistoryFilterLoader implements Runnable {
    /**
     * The activity supplies the filter loaders, the handler, the views and the loading dialog.
     */
    private final OrderHistoryFilterActivity activity;

    public OrderHistoryFilterLoader(OrderHistoryFilterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ArrayList<FilterItem> sourceFilters;
        int filterCount;
        try {
            // If the static list is null, the size call throws. The task then logs and returns
            // before posting any UI work, so the loading dialog stays open.
            sourceFilters = OrderHistoryFilterActivity.sourceFilters;
            filterCount = sourceFilters.size();
        } catch (Exception e) {
            AppLogger.logException(
                    "loadViewInThread - run",
                    e,
                    "OrderHistoryFiltersActivity",
                    true
            );
            return;
        }

        OrderHistoryFilterActivity outer = activity;

        try {
            // Fresh loading happens only when both lists are empty. If either list holds items,
            // both go through loadSelectedFilters instead.
            if (filterCount == 0 && OrderHistoryFilterActivity.dateFilters.size() == 0) {
                try {
                    // A failure here is logged, but the UI step below is still posted, so the
                    // screen is built from whatever was loaded.
                    outer.loadOrderSource();
                    outer.loadOrderDate();
                } catch (Exception e) {
                    AppLogger.logException(
                            "loadAllFilters",
                            e,
                            "OrderHistoryFiltersActivity",
                            true
                    );
                }
            } else {
                OrderHistoryFilterActivity.loadSelectedFilters(outer, sourceFilters, 0x1);
                OrderHistoryFilterActivity.loadSelectedFilters(outer, OrderHistoryFilterActivity.dateFilters, 0x2);
            }

            // ---- UI part, on the main thread ----
            outer.handler.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        ((TextView) outer.findViewById(R.id.tvCustomerFilter1Title))
                                .setText(outer.getResources().getString(R.string.LblText_OrderSource));

                        ((TextView) outer.findViewById(R.id.tvCustomerFilter2Title))
                                .setText(outer.getResources().getString(R.string.LblText_TransDate));

                        // The lists are read again on the main thread so the chips reflect what
                        // the loading step stored in the static fields.
                        ArrayList<FilterItem> currentSourceFilters = OrderHistoryFilterActivity.sourceFilters;
                        if (currentSourceFilters.size() > 0) {
                            outer.loadChipGroup(outer.sourceChipGroup, currentSourceFilters, 0x1);
                        } else {
                            // An empty list hides its whole section instead of showing an empty
                            // chip group.
                            outer.findViewById(R.id.llCustomerFilter1).setVisibility(View.GONE);
                        }

                        ArrayList<FilterItem> currentDateFilters = OrderHistoryFilterActivity.dateFilters;
                        if (currentDateFilters.size() > 0) {
                            outer.loadChipGroup(outer.dateChipGroup, currentDateFilters, 0x2);
                        } else {
                            outer.findViewById(R.id.llCustomerFilter2).setVisibility(View.GONE);
                        }

                        // These sections are hidden unconditionally; only the source and date
                        // sections can appear on this screen.
                        outer.findViewById(R.id.llCustomerFilter4).setVisibility(View.GONE);
                        outer.findViewById(R.id.llCustomerFilter5).setVisibility(View.GONE);
                        outer.findViewById(R.id.llCustomerFilter6).setVisibility(View.GONE);
                        outer.findViewById(R.id.llCustomerFilter7).setVisibility(View.GONE);
                        outer.findViewById(R.id.llCustomerFilterBusinessType).setVisibility(View.GONE);
                        outer.findViewById(R.id.llLagFilter).setVisibility(View.GONE);
                        outer.findViewById(R.id.llMRPFilter).setVisibility(View.GONE);

                        // ---- Dismiss loading spinner ----
                        if (outer.loadingDialog != null && outer.loadingDialog.isShowing()) {
                            // Dismissal comes last, so an exception earlier in this block leaves
                            // the dialog showing.
                            outer.loadingDialog.dismiss();
                        }

                    } catch (Exception e) {
                        AppLogger.logException(
                                "loadViewInThread - run",
                                e,
                                "OrderHistoryFiltersActivity",
                                true
                        );
                    }
                }
            });
        } catch (Exception e) {
            AppLogger.logException(
                    "loadViewInThread - run",
                    e,
                    "OrderHistoryFiltersActivity",
                    true
            );
        }
    }
}
