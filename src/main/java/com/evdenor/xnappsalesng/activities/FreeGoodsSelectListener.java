/*
 * Click listener made for one row with that row's position; a click stores it in the single
 * selectedPosition field of the activity behind the adapter, so one row is selected at a time,
 * then rebinds every row.
 */
package com.evdenor.xnappsalesng.activities;

import android.view.View;

public final class FreeGoodsSelectListener implements View.OnClickListener {

    public final FreeGoodsAdjustmentActivity.FreeGoodAdjustmentAdapter adapter;
    public final int position;

    public FreeGoodsSelectListener(FreeGoodsAdjustmentActivity.FreeGoodAdjustmentAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Records this row as selected before refreshing the adapter.
        adapter.activity.selectedPosition = position;
        adapter.notifyDataSetChanged();
    }
}
