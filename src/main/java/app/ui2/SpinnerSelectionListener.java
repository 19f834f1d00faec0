package app.ui2;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Whenever the spinner it listens to changes selection, this recomputes the day choices from all
 * three spinners.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ReturnDamageAdapter2 adapter;
    public final Spinner firstSpinner, secondSpinner, thirdSpinner;

    public SpinnerSelectionListener(ReturnDamageAdapter2 adapter, Spinner firstSpinner, Spinner secondSpinner, Spinner thirdSpinner) {
        this.adapter = adapter;
        this.firstSpinner = firstSpinner;
        this.secondSpinner = secondSpinner;
        this.thirdSpinner = thirdSpinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        ReturnDamageAdapter2.populateDays(adapter, firstSpinner, secondSpinner, thirdSpinner);
    }

    /**
     * Clearing the selection changes nothing, so the days keep their last values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
