/*
 * Cycles the quantity entry to the next unit. It finds the unit whose name matches the button
 * text, ignoring case, then focuses that next unit's input field, stores it as the active
 * valueInput, puts the cursor at the end and relabels the button with that unit's name.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.Button;

import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;

public final class ProductNextMatchClickListener implements View.OnClickListener {
    public final ProductDetailsActivity activity;
    public final Button button;

    public ProductNextMatchClickListener(ProductDetailsActivity activity, Button button) {
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        final Button currentQtyBtn = this.button;
        String currentQty = currentQtyBtn.getText().toString();
        final ProductDetailsActivity activity = this.activity;

        // With zero or one unit there is nothing to cycle to, so the click does nothing.
        if (activity.unitList.size() <= 1) {
            return;
        }

        // Moves focus to the unit after the one shown on the button, wrapping to the first.
        for (int i = 0; i < activity.unitList.size(); i++) {
            // currentQty keeps the old button text for the whole loop, so if two units share a
            // name, each match moves focus again.
            if (currentQty.equalsIgnoreCase(activity.unitList.get(i).name)) {
                final String nextQuantity;
                final int nextIndex;
                // With three units and the button showing the third, i is 2, so nextIndex becomes
                // 0 and the first unit's name goes on the button.
                if (i == activity.unitList.size() - 1) {
                    nextIndex = 0;
                    nextQuantity = activity.unitList.get(nextIndex).name;
                } else {
                    nextIndex = i + 1;
                    nextQuantity = activity.unitList.get(nextIndex).name;
                }
                activity.unitList.get(nextIndex).inputField.requestFocus();
                activity.valueInput = activity.unitList.get(nextIndex).inputField;
                // Puts the cursor after the existing text so typing appends to it instead of
                // inserting at the start.
                activity.valueInput.setSelection(activity.valueInput.getText().length());
                currentQtyBtn.setText(nextQuantity);
            }
        }
    }
}
