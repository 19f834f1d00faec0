/*
 * Works the same way as SpinnerSelectionListener: every selection in the spinner it is attached to
 * calls ReturnDamageItemAdapter.populateDays with the stored adapter and the three stored
 * spinners.
 */
package app.ui2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public final class YearSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ReturnDamageItemAdapter adapter;
    public final Spinner firstSpinner, secondSpinner, thirdSpinner;

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public YearSelectionListener(ReturnDamageItemAdapter adapter, Spinner firstSpinner, Spinner secondSpinner, Spinner thirdSpinner) {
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
}
