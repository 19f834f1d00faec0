/*
 * Calls ReturnDamageItemAdapter.populateDays with the stored adapter and the three stored spinners
 * each time a selection is made in the spinner it is attached to. What changes as a result, and
 * which role each spinner plays, is decided by populateDays.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ReturnDamageItemAdapter adapter;
    public final Spinner firstSpinner, secondSpinner, thirdSpinner;

    public SpinnerSelectionListener(ReturnDamageItemAdapter adapter, Spinner firstSpinner, Spinner secondSpinner, Spinner thirdSpinner) {
        this.adapter = adapter;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.thirdSpinner = thirdSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The selected index and id are ignored; only the stored adapter and spinners are passed
        // on.
        ReturnDamageItemAdapter.populateDays(adapter, firstSpinner, secondSpinner, thirdSpinner);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
