package app.ui2;

import android.view.MotionEvent;
import android.view.View;

import app.model2.ItemUnit;

/**
 * Every touch event, not only the first, calls customKeyBoardOnTouch with this row's item and
 * position. Returning true consumes it, so no click follows.
 */
public final class QuantityTouchListener implements View.OnTouchListener {

    public final int position;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;
    public final ItemUnit item;
    public final ReturnDamageItemAdapter owner;

    public QuantityTouchListener(ReturnDamageItemAdapter outertype, ReturnDamageItemAdapter.ReturnDamageViewHolder holder, ItemUnit item, int position) {
        owner =outertype;
        this.holder =holder;
        this.item =item;
        this.position= position;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        ItemUnit item = this.item;
        ReturnDamageItemAdapter.customKeyBoardOnTouch(owner, holder, item.inputField, item, position);
        return true;
    }
}
