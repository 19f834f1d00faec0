package app.ui2;

import android.widget.CompoundButton;

/**
 * Copies the checkbox state into the item at the position captured at bind. The list is indexed
 * directly, so that position must still exist.
 */
public final class CheckboxCheckedListener implements CompoundButton.OnCheckedChangeListener {

    public final CustomerSelectionAdapter adapter;

    public final int position;

    public CheckboxCheckedListener(CustomerSelectionAdapter customerSelectionAdapter, int i) {
        this.adapter = customerSelectionAdapter;
        this.position = i;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            this.adapter.items.get(this.position).selected = true;
        } else {
            this.adapter.items.get(this.position).selected = false;
        }
    }
}
