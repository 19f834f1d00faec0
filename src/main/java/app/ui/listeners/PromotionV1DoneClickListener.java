/*
 * Done-button handler that prunes the shared PromotionCalculation.cartList down to the selected
 * promotions, then returns RESULT_OK and closes the selection screen.
 */
package app.ui.listeners;

import android.app.Activity;
import android.view.View;

import app.model2.PromotionRecord;
import app.promotion.PromotionCalculation;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.PromotionSelectionActivityV1;
import app.logging.AppLogger;

import java.util.Iterator;

/**
 * Click handler for PromotionSelectionActivityV1 that keeps only the checked
 * promotions and closes the screen with {@link Activity#RESULT_OK}.
 */
public final class PromotionV1DoneClickListener extends DebouncedViewClickListener{
    private final PromotionSelectionActivityV1 activity;

    public PromotionV1DoneClickListener(PromotionSelectionActivityV1 activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(View view) {
        try {
            // Removing through the iterator edits the shared list in place while walking it.
            // Example: entries that are selected, unselected and selected leave two.
            Iterator<PromotionRecord> iterator = PromotionCalculation.cartList.iterator();
            while (iterator.hasNext()) {
                if (!iterator.next().isSelected) {
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            // A failure while pruning is only logged, and the screen still closes with RESULT_OK,
            // so some unselected entries may remain in the list.
            AppLogger.logException("setSelectedPromotions", e,
                    activity.getClass().getSimpleName(), true);
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
