/*
 * Steps the keypad target of a return/damage item row through quantity, MRP, month and year. Each
 * click reads the button's current label, sets the adapter's keypadMode, relabels the button with
 * the field now being edited, bolds the matching title and points the activity's valueInput at the
 * edit field the keypad writes to. The cycle runs Qty to MRP (mode 1), MRP to Month (2), Month to
 * Year (3) and Year back to Qty (4). The last step happens only when the row's year has four
 * characters.
 */
package app.ui2;

import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.logging.AppLogger;
import ui.KeypadActivity;

import com.evdenor.xnappsalesng.khz.R;

public final class PeriodToggleListener implements View.OnClickListener {

    public final ReturnDamageItemAdapter adapter;
    public final Button button;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;

    public PeriodToggleListener(ReturnDamageItemAdapter adapter, Button button, ReturnDamageItemAdapter.ReturnDamageViewHolder holder) {
        this.adapter = adapter;
        this.button = button;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        TextView btn = this.button;
        try {
            // Keeps the keypad layout drawn above the row views before the target changes.
            adapter.activity.keypadLayout.bringToFront();
            // Branches compare the label with localized string resources, so a label matching none
            // of them changes no field and only refreshes the type text.
            boolean isQty = btn.getText().equals(adapter.context.getResources().getString(R.string.AdvList_Qty));
            KeypadActivity activity = adapter.activity;
            ReturnDamageItemAdapter.ReturnDamageViewHolder h = this.holder;
            if (isQty) {
                adapter.keypadMode = 1;
                btn.setText(adapter.context.getResources().getString(R.string.Lbl_MRP));
                h.mrpTitle.setTypeface(Typeface.DEFAULT_BOLD);
                h.monthTitle.setTypeface(Typeface.DEFAULT);
                h.yearTitle.setTypeface(Typeface.DEFAULT);
                activity.valueInput = h.mrpEdit;
                h.mrpEdit.setSelection(h.mrpEdit.getText().length());
                // Attaches a watcher for the mode set just above, so typed input is applied as the
                // MRP value.
                ReturnDamageItemAdapter.addTextWatcher(h.mrpEdit, h, adapter, adapter.keypadMode);
                // A lone "0" is cleared so the first keypad digit replaces it instead of being
                // appended.
                if (h.mrpEdit.getText().toString().equals("0")) {
                    h.mrpEdit.setText("");
                }
                // Takes focus off the selected unit row so only the MRP field receives keypad
                // input. A selectedPosition outside unitRows throws and is logged by the catch.
                h.unitRows.get(adapter.selectedPosition).inputField.clearFocus();
            } else if (btn.getText().equals(adapter.context.getResources().getString(R.string.LblText_Month))) {
                adapter.keypadMode = 3;
                h.yearTitle.setTypeface(Typeface.DEFAULT_BOLD);
                h.monthTitle.setTypeface(Typeface.DEFAULT);
                h.mrpTitle.setTypeface(Typeface.DEFAULT);
                btn.setText(adapter.context.getResources().getString(R.string.LblText_Year));
                activity.valueInput = h.yearEdit;
                h.yearEdit.setSelection(h.yearEdit.getText().length());
                ReturnDamageItemAdapter.addTextWatcher(h.yearEdit, h, adapter, adapter.keypadMode);
            } else if (btn.getText().equals(adapter.context.getResources().getString(R.string.LblText_Year))) {
                // The year must be exactly four characters long; a three-character year shows the
                // toast, and the label stays on Year.
                if (h.year.length() >= 0 && h.year.length() == 4) {
                    adapter.keypadMode = 4;
                    btn.setText(adapter.context.getResources().getString(R.string.AdvList_Qty));
                    h.yearTitle.setTypeface(Typeface.DEFAULT);
                    h.monthTitle.setTypeface(Typeface.DEFAULT);
                    h.mrpTitle.setTypeface(Typeface.DEFAULT);
                    // Going back to quantity focuses the selected unit row's input and moves its
                    // cursor to the end of the existing text.
                    h.unitRows.get(adapter.selectedPosition).inputField.requestFocus();
                    activity.valueInput = h.unitRows.get(adapter.selectedPosition).inputField;
                    activity.valueInput.setSelection(activity.valueInput.getText().length());
                } else {
                    Toast.makeText(adapter.context, adapter.context.getResources().getString(R.string.msg_validYear), Toast.LENGTH_LONG).show();
                }
                // Runs whether or not the year was accepted, so the selected unit row takes focus
                // even when the toast appears.
                h.unitRows.get(adapter.selectedPosition).inputField.requestFocus();
            } else if (btn.getText().equals(adapter.context.getResources().getString(R.string.Lbl_MRP))) {
                // Takes focus off the first unit row before the keypad moves to the month field.
                h.unitRows.get(0).inputField.clearFocus();
                adapter.keypadMode = 2;
                btn.setText(adapter.context.getResources().getString(R.string.LblText_Month));
                h.monthTitle.setTypeface(Typeface.DEFAULT_BOLD);
                h.yearTitle.setTypeface(Typeface.DEFAULT);
                h.mrpTitle.setTypeface(Typeface.DEFAULT);
                activity.valueInput = h.monthEdit;
                h.monthEdit.setSelection(h.monthEdit.getText().length());
                ReturnDamageItemAdapter.addTextWatcher(h.monthEdit, h, adapter, adapter.keypadMode);
            }
            // Every path, including a label that matched no branch, ends by showing the adapter's
            // keypadTitle.
            h.typeText.setText(adapter.keypadTitle);
        } catch (Exception e) {
            AppLogger.logException("onClick - actionOnKeyPadAvailable", e, "ReturnDamageAdapter", true);
        }
    }
}
