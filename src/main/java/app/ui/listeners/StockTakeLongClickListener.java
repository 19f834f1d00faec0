package app.ui.listeners;

import android.view.View;

import app.util.CommonUtils;
import app.callbacks.Callback;
import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;

/**
 * Long-click handler on the stock take screen that shows the clear-quantity
 * dialog and, once confirmed, applies an empty quantity.
 */
public final class StockTakeLongClickListener implements View.OnLongClickListener {
    private final StockTakeScreenActivity activity;

    public StockTakeLongClickListener(StockTakeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        // The 2 is passed through to CommonUtils as it stands. The quantity is cleared only
        // through the confirm callback; if the dialog is dismissed, the field is left unchanged.
        CommonUtils.showClearQtyDialog(
                activity,
                activity.selectedItem.itemNumber,
                2,
                new Callback() {
                    @Override
                    public void onConfirm() {
                        activity.onValueChanged("");
                    }
                });
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}
