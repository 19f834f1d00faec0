/*
 * On a long press, opens a confirmation dialog through CommonUtils.showClearQtyDialog for the
 * adapter's selected position. Once confirmed, every unit row of this holder that has an input
 * field is emptied and given the hint 0.
 */
package app.ui2;

import android.view.View;

import app.model2.ItemUnit;
import app.util.CommonUtils;
import app.callbacks.Callback;

public final class ClearEntriesLongClickListener implements View.OnLongClickListener {
    public final ReturnDamageItemAdapter owner;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;
    public ClearEntriesLongClickListener(ReturnDamageItemAdapter adapter, ReturnDamageItemAdapter.ReturnDamageViewHolder holder) {
        this.owner = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        CommonUtils.showClearQtyDialog(owner.context, owner.selectedPosition, 1, new Callback() {
            @Override
            public void onConfirm() {
                for (ItemUnit row : holder.unitRows) {
                    if (row.inputField != null) {
                        row.inputField.getText().clear();
                        row.inputField.setHint("0");
                    }
                }
            }
        });
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
