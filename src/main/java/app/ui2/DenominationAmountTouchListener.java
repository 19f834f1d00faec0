/*
 * Handles touches on a denomination amount field. It shows the activity's own keypad and hides the
 * floating button, then records in the activity the touched field, its row index and the matching
 * amount view id.
 */
package app.ui2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public final class DenominationAmountTouchListener implements View.OnTouchListener {

    public final DenominationAdapter owner;
    public final DenominationAdapter.DenominationViewHolder holder;
    public final int position;

    public DenominationAmountTouchListener(DenominationAdapter owner, DenominationAdapter.DenominationViewHolder holder,
                                  int position) {
        this.owner = owner;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        owner.activity.valueInput = (EditText) view;
        owner.activity.keypadLayout.setVisibility(View.VISIBLE);
        owner.activity.floatingButton.setVisibility(View.GONE);
        holder.etAmount.requestFocus();
        holder.etAmount.setSelection(holder.etAmount.getText().length());
        owner.activity.focusedViewId = holder.etAmount.getId();
        owner.activity.selectedDenomIndex = position;
        owner.activity.denominationAmountViewId = holder.tvAmount.getId();
        // Returning true consumes the event, so the EditText's own touch handling never runs. This
        // handler runs for every touch event of a gesture, not once per tap.
        return true;
    }
}
