/*
 * Keeps a CustomerSelectionAdapter row's selected flag in step with its checkbox by writing each
 * checked-state change into the items entry at the position captured when the listener was built.
 */
package app.ui2;

import android.widget.CompoundButton;

public final class CheckboxCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final CustomerSelectionAdapter adapter;

    public final int position;

    public CheckboxCheckedListener(CustomerSelectionAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Both branches amount to selected = isChecked, and position must still index items or get
        // throws.
        if (isChecked) {
            this.adapter.items.get(this.position).selected = true;
        } else {
            this.adapter.items.get(this.position).selected = false;
        }
    }
}
