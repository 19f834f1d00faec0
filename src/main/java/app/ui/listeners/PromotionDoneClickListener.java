package app.ui.listeners;

import android.view.View;

import app.model2.PromotionRecord;
import app.promotion.PromotionCalculation;
import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.activities.PromotionSelectionActivity;

import java.util.Iterator;

/**
 * Click handler for PromotionSelectionActivity that keeps only the checked
 * promotions and closes the screen with result {@code -1} (RESULT_OK).
 */
public final class PromotionDoneClickListener extends DebouncedViewClickListener {
    private final PromotionSelectionActivity activity;

    public PromotionDoneClickListener(PromotionSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleClick(View view) {
        // Drop every promotion that wasn't checked so only the items the
        // user selected remain.
        Iterator<PromotionRecord> iterator = PromotionCalculation.cartList.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().isSelected) {
                iterator.remove();
            }
        }
        // This value equals RESULT_OK.
        activity.setResult(-1);
        activity.finish();
    }
}
