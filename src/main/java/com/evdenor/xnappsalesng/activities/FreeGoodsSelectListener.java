package com.evdenor.xnappsalesng.activities;

import android.view.View;

/**
 * Each listener holds the row position it was built with. A row that now shows another position
 * needs a new listener.
 */
public final class FreeGoodsSelectListener implements View.OnClickListener {

    public final FreeGoodsAdjustmentActivity.FreeGoodAdjustmentAdapter rowHolder;
    public final int position;

    public FreeGoodsSelectListener(FreeGoodsAdjustmentActivity.FreeGoodAdjustmentAdapter rowHolder, int position) {
        this.rowHolder = rowHolder;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Records this row as selected before calling rowHolder.f().
        rowHolder.activity.selectedPosition = position;
        rowHolder.notifyDataSetChanged();
    }
}
