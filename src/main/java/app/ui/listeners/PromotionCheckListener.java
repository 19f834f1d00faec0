package app.ui.listeners;

import app.model2.PromotionRecord;
import com.evdenor.xnappsalesng.activities.PromotionSelectionActivity;
import listeners.ItemCheckListener;

import java.util.ArrayList;

/** Toggle selection state when a promotion row is checked. */
public final class PromotionCheckListener implements ItemCheckListener {
    public final PromotionSelectionActivity activity;

    public PromotionCheckListener(PromotionSelectionActivity activity) {
        this.activity = activity;
    }

    /**
     * Flips `isSelected` on the tapped row in place. The list must hold PromotionRecord, or the cast
     * throws.
     */
    @Override
    public void onItemChecked(int iPosition, ArrayList tprList) {
        ((PromotionRecord) tprList.get(iPosition)).isSelected = !((PromotionRecord) tprList.get(iPosition)).isSelected;
        activity.promoAdapter.notifyDataSetChanged();
    }
}
