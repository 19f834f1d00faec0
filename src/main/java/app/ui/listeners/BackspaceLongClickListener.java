/*
 * Handles a long press on the product screen's keypad backspace. It logs a trace entry, then asks
 * CommonUtils to show a clear-quantity dialog for the activity's current item. The callback it
 * passes empties the input field of every unit in the activity's unit list once the dialog is
 * confirmed.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import app.callbacks.Callback;
import app.logging.AppLogger;
import app.model2.ItemUnit;
import app.util.CommonUtils;
import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;

public final class BackspaceLongClickListener implements View.OnLongClickListener {
    public final ProductDetailsActivity productActivity;

    public BackspaceLongClickListener(ProductDetailsActivity activity) {
        super();
        productActivity = activity;
    }

    @Override
    public final boolean onLongClick(final View v) {
        final String logMessage = "btnKeyPadBackSpace ";
        final String tag = ProductDetailsActivity.class.getSimpleName();
        AppLogger.trace(logMessage, tag, 2, "TRACE", false);
        // Passed to the dialog as the deduct quantity; this listener always passes zero.
        int manualDeductQty = 0;
        // Clears every unit quantity once the dialog is confirmed
        Callback clearCallback = new Callback() {

            @Override
            public void onConfirm() {
                Iterator<ItemUnit> iterator = productActivity.unitList.iterator();
                while (iterator.hasNext()) {
                    ItemUnit unit = iterator.next();
                    final TextView field = unit.inputField;
                    // A unit without an input field is skipped rather than failing the whole
                    // clear.
                    if (field != null)
                        field.setText("");
                }
            }
        };
        CommonUtils.showClearQtyDialog(productActivity, productActivity.itemId, manualDeductQty, clearCallback);
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
