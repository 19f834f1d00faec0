/*
 * Sends every touch on the watched view to ReturnDamageItemAdapter.customKeyBoardOnTouch, along
 * with the adapter, row holder, item model and row position fixed at construction.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.model2.ItemUnit;

public final class EditTextTouchListener implements View.OnTouchListener {

    public final ReturnDamageItemAdapter owner;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;
    public final ItemUnit model;
    public final int position;

//    CONSTRUCTOR

    public EditTextTouchListener(final ReturnDamageItemAdapter owner, final ReturnDamageItemAdapter.ReturnDamageViewHolder holder,
                                 final ItemUnit model, final int position) {
        this.owner = owner;
        this.holder = holder;
        this.model = model;
        this.position = position;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        // The input field passed on is read from the model when the touch happens, not taken from
        // the touched view v.
        final EditText inputField = model.inputField;
        ReturnDamageItemAdapter.customKeyBoardOnTouch(owner, holder, inputField, model, position);
        // Returning true consumes every touch event, so the view's own touch handling does not run
        // after this listener.
        return true;
    }
}
