/*
 * Reacts to edits of a return or damage quantity field, and does so only while the row's editing
 * flag is set. It first saves the row through adapter.addDataToDb. It then switches the clear
 * button and hint views, turns a typed "0" into an empty field with hint 0, and shows the tick
 * only when the row quantity is positive. When RouteSettings.trackReturnRow is nonzero, it also
 * records the edited holder in the hosting ReturnDamageActivity.
 */
package app.ui2;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import app.model2.ItemUnit;
import app.sales.RouteSettings;
import com.evdenor.xnappsalesng.activities.ReturnDamageActivity;

public final class ReturnQtyWatcher implements TextWatcher {

    public final ReturnDamageItemAdapter adapter;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder row;
    public final TextView clearButton;
    public final ItemUnit inputHolder;
    public final TextView hintView;

    public ReturnQtyWatcher(ReturnDamageItemAdapter adapter, ReturnDamageItemAdapter.ReturnDamageViewHolder returnDamageViewHolder, TextView btnCross, ItemUnit mViewHolder, TextView tvHint) {
        this.adapter = adapter;
        this.row = returnDamageViewHolder;
        this.clearButton = btnCross;
        this.inputHolder = mViewHolder;
        this.hintView = tvHint;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        int clearBtnVis;
        boolean tickVisible = false;
        // When editing is false, every change is ignored, including the save.
        if (this.row.editing) {
            this.adapter.addDataToDb(this.row);
            if (!this.inputHolder.inputField.getText().toString().isEmpty() && !this.inputHolder.inputField.getText().toString().equalsIgnoreCase("0")) {
                // The numbers are Android visibility codes: 8 is GONE, 0 is VISIBLE and 4 is
                // INVISIBLE. Text "5" hides the clear button and shows the hint; empty or "0"
                // shows the clear button and makes the hint invisible.
                clearBtnVis = 8;
            } else {
                clearBtnVis = 0;
            }
            this.clearButton.setVisibility(clearBtnVis);
            if (this.clearButton.getVisibility() == 0) {
                clearBtnVis = 4;
            } else {
                clearBtnVis = 0;
            }
            this.hintView.setVisibility(clearBtnVis);
            // A zero entry is cleared so that it appears only as the hint.
            if (this.inputHolder.inputField.getText().toString().equalsIgnoreCase("0")) {
                this.inputHolder.inputField.getText().clear();
                this.inputHolder.inputField.setHint("0");
            }
            View imageView = this.row.tickImage;
            if (this.row.quantity > 0.0d) {
                tickVisible = true;
            }
            // The tick is GONE unless row.quantity, read after the save, is above zero.
            imageView.setVisibility(tickVisible ? 0 : 8);
            if (RouteSettings.trackReturnRow != 0) {
                // Remember the row currently being edited in the hosting activity
                ReturnDamageActivity activity = (ReturnDamageActivity) adapter.listener;
                int position = this.row.getAdapterPosition();
                activity.selectedHolder = (ReturnDamageItemAdapter.ReturnDamageViewHolder) activity.recyclerView.findViewHolderForLayoutPosition(position);
            }
        }
    }
}
