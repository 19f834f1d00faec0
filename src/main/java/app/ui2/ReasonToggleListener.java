/*
 * Toggles a return/damage row between returns and damages and rebuilds its reason spinner for the
 * chosen type. Each click clears the adapter's shared filtered reasons and labels, flips the
 * button label and keypadTitle, and sets the holder's transactionType. It then copies the matching
 * entries of allReasons, by listTypeCode, into both lists and wraps the labels in a new
 * ArrayAdapter for the spinner.
 */
package app.ui2;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Toast;

import app.model2.ReasonEntry;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class ReasonToggleListener implements View.OnClickListener {

    public final ReturnDamageItemAdapter host;
    public final Button button;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;

    public ReasonToggleListener(ReturnDamageItemAdapter host, Button button, ReturnDamageItemAdapter.ReturnDamageViewHolder holder) {
        this.host = host;
        this.button = button;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ReturnDamageItemAdapter adapter = this.host;
        adapter.filteredReasons.clear();
        adapter.reasonLabels.clear();
        // The prompt takes label index 0, so label i+1 matches filteredReasons entry i.
        adapter.reasonLabels.add("Select a Reason");
        // A label reading Returns switches the row to damages (transactionType 3, code 51). Any
        // other label switches it to returns (transactionType 2, code 8).
        if (this.button.getText().equals(adapter.context.getString(R.string.Keypad_Returns))) {
            this.button.setText(adapter.context.getString(R.string.Keypad_Damages));
            adapter.keypadTitle = adapter.context.getString(R.string.Keypad_Damages);
            this.holder.transactionType = 3;
            for (ReasonEntry leg : adapter.allReasons) {
                if (leg.listTypeCode == 51) {
                    adapter.filteredReasons.add(leg);
                    adapter.reasonLabels.add(leg.description);
                }
            }
        } else {
            this.button.setText(adapter.context.getString(R.string.Keypad_Returns));
            adapter.keypadTitle = adapter.context.getString(R.string.Keypad_Returns);
            this.holder.transactionType = 2;
            for (ReasonEntry leg : adapter.allReasons) {
                if (leg.listTypeCode == 8) {
                    adapter.filteredReasons.add(leg);
                    adapter.reasonLabels.add(leg.description);
                }
            }
        }
        this.holder.typeText.setText(adapter.keypadTitle);
        // The spinner adapter and holder.reasons each get a copy, so a later click on another row
        // that clears the shared adapter lists leaves this row's spinner data unchanged.
        adapter.reasonAdapter = new ArrayAdapter<>(adapter.context, R.layout.spinner_layout, new ArrayList<>(adapter.reasonLabels));
        this.holder.reasons = new ArrayList<>(adapter.filteredReasons);
        adapter.reasonAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.holder.reasonSpinner.setAdapter(adapter.reasonAdapter);
        // A count of 1 means only the prompt was added and no reason matched, so the spinner is
        // disabled and a toast reports it.
        if (adapter.reasonAdapter.getCount() > 1) {
            this.holder.reasonSpinner.setEnabled(true);
        } else {
            this.holder.reasonSpinner.setEnabled(false);
            Toast.makeText(adapter.context, adapter.context.getString(R.string.Msg_Noreasonavailable), Toast.LENGTH_LONG).show();
        }
    }
}
