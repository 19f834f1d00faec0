/*
 * Copies a compound button's checked state into the dirty flag of the Preference given at
 * construction; unchecking sets the flag back to false.
 */
package app.ui2;

import android.widget.CompoundButton;

import app.model2.Preference;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

//        FIELDS

    public final Preference item;

//        CONSTRUCTOR

    public CheckChangeListener(final Preference model) {
        this.item = model;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        item.dirty = isChecked;
    }
}
