/*
 * Validates one editable field of a ReturnDamageItemAdapter row, stores it in the row's holder
 * according to refData, and then asks the adapter to save the holder.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.evdenor.xnappsalesng.khz.R;
import app.logging.AppLogger;

public final class ItemTextWatcher implements TextWatcher {

    public final ReturnDamageItemAdapter adapter;
    public final int refData;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;
    public final EditText monthOrAmount;

    public ItemTextWatcher(
            EditText editText,
            ReturnDamageItemAdapter.ReturnDamageViewHolder holder,
            ReturnDamageItemAdapter adapter,
            int refData
    ) {
        this.adapter = adapter;
        this.refData = refData;
        this.holder = holder;
        this.monthOrAmount = editText;
    }

    @Override public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override public final void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public final void afterTextChanged(Editable s) {

        int type = refData;
        ReturnDamageItemAdapter.ReturnDamageViewHolder vh = holder;

        try {
            // refData 2 is a month that must parse to a value from 0 to 12. An out-of-range value
            // such as 13 puts the previous vh.month back into the field and shows a toast, without
            // saving.
            if (type == 2) {

                if (Integer.parseInt(s.toString()) < 0 ||
                        Integer.parseInt(s.toString()) > 12) {

                    monthOrAmount.setText(vh.month);

                    Toast.makeText(
                            adapter.context,
                            adapter.context.getResources()
                                    .getString(R.string.msg_validMonth),
                            Toast.LENGTH_LONG
                    ).show();

                    return;
                } else {
                    vh.month = s.toString();
                }

            } else if (type == 3) {

                // The year is stored on every change but saved only once it has exactly four
                // characters, so a three-character entry updates vh.year and stops here.
                vh.year = s.toString();

                if (s.length() <= 0 || s.length() != 4) {
                    return;
                }

            } else if (type == 1) {

                vh.amount = Double.valueOf(s.toString());
            }

            // Reached for an accepted month, a four-character year, a parsed amount, or any other
            // refData value, which stores nothing but still saves.
            adapter.addDataToDb(vh);

        } catch (Exception e) {
            // Empty or non-numeric text makes parseInt or valueOf throw; the error is logged and
            // the save is skipped.
            AppLogger.logException(
                    "onClickDataItems:afterTextChanged",
                    e,
                    "ReturnDamageAdapter",
                    true
            );
        }
    }
}
