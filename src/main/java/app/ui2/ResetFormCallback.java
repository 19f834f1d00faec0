/*
 * On confirmation, empties the input field of every unit row in the given ReturnDamageViewHolder
 * and resets its hint to 0.
 */
package app.ui2;

import app.model2.ItemUnit;
import app.callbacks.Callback;

// Callback that clears the input fields of the form's unit rows
public final class ResetFormCallback implements Callback {
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder form;

    public ResetFormCallback(ReturnDamageItemAdapter.ReturnDamageViewHolder form) {
        this.form = form;
    }

    @Override
    public final void onConfirm() {
        for (ItemUnit row : this.form.unitRows) {
            // Rows without an input field are skipped.
            if (row.inputField != null) {
                row.inputField.getText().clear();
                row.inputField.setHint("0");
            }
        }
    }
}
