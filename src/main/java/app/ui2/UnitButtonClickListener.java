/*
 * Cycles a return or damage row to its next unit each time the unit button is clicked, moving
 * input focus along with it. It acts only when the adapter's keypadMode is 4. It finds the unit
 * row whose name matches the button text, ignoring case, then selects the next row, wrapping from
 * the last back to the first. The chosen row's input becomes the activity's valueInput, the price
 * text shows that row's qtyValues entry and the button shows the new unit name. Any exception is
 * logged.
 */
package app.ui2;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.logging.AppLogger;
import app.util.CommonUtils;

public final class UnitButtonClickListener implements View.OnClickListener {

    public final Button unitButton;
    public final ReturnDamageItemAdapter adapter;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;

    public UnitButtonClickListener(ReturnDamageItemAdapter adapter, Button unitButton, ReturnDamageItemAdapter.ReturnDamageViewHolder holder) {
        this.adapter = adapter;
        this.unitButton = unitButton;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        TextView unit = this.unitButton;
        ReturnDamageItemAdapter adapter = this.adapter;
        ReturnDamageItemAdapter.ReturnDamageViewHolder productViewHolder = this.holder;

        try {
            AppLogger.trace("onClick UnitButton ", "ReturnDamageAdapter", 2, "TRACE", false);
            int nextIndex;

            if (adapter.keypadMode == 4) {
                // The selection is reset before the search, so if no row matches the button text
                // it stays at 0 and nothing else changes.
                adapter.selectedPosition = 0;
                String Unit_Name = unit.getText().toString();

                // With one unit or none there is nothing to cycle to.
                if (productViewHolder.unitRows.size() <= 1) {
                    return;
                }

                // The loop keeps going after a match but compares against Unit_Name, which was
                // read before setText, so only another row with the same name would act again.
                for (int index = 0; index < productViewHolder.unitRows.size(); ++index) {
                    if (Unit_Name.equalsIgnoreCase(productViewHolder.unitRows.get(index).name)) {
                        String nextUnitName;
                        // With units Box, Pack and Piece, a button showing "Pack" moves to index
                        // 2, "Piece". A button showing "Piece" is on the last row and wraps to
                        // index 0, "Box".
                        if (index == productViewHolder.unitRows.size() - 1) {
                            nextUnitName = productViewHolder.unitRows.get(0).name;
                            adapter.selectedPosition = 0;
                            productViewHolder.unitRows.get(adapter.selectedPosition).inputField.requestFocus();
                            adapter.activity.valueInput = productViewHolder.unitRows.get(adapter.selectedPosition).inputField;
                            // The caret is placed at the end so further input is inserted after
                            // the existing text.
                            adapter.activity.valueInput.setSelection(adapter.activity.valueInput.getText().length());
                            // The qtyValues entry at the new index is rounded to two places before
                            // it is shown.
                            productViewHolder.priceText.setText(String.valueOf(CommonUtils.roundDecimal(
                                productViewHolder.qtyValues.get(adapter.selectedPosition).doubleValue(), 2)));
                            unit.setText(nextUnitName);
                        } else {
                            nextIndex = index + 1;
                            nextUnitName = productViewHolder.unitRows.get(nextIndex).name;
                            adapter.selectedPosition = nextIndex;
                            productViewHolder.unitRows.get(adapter.selectedPosition).inputField.requestFocus();
                            adapter.activity.valueInput = productViewHolder.unitRows.get(adapter.selectedPosition).inputField;
                            adapter.activity.valueInput.setSelection(adapter.activity.valueInput.getText().length());
                            productViewHolder.priceText.setText(String.valueOf(CommonUtils.roundDecimal(
                                productViewHolder.qtyValues.get(adapter.selectedPosition).doubleValue(), 2)));
                            unit.setText(nextUnitName);
                        }
                    }

                }
            }
        } catch (Exception ex) {
            AppLogger.logException("Button Unit click", ex, "ReturnDamageAdapter", true);
        }
    }
}
