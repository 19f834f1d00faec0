/*
 * On click, optionally validates the holder's return quantities, then hides the activity's menu
 * layout if shown and always shows the floating button.
 */
package app.ui2;

import android.view.View;

import app.sales.RouteSettings;

public final class ExpandRowClickListener implements View.OnClickListener {
    public final ReturnDamageItemAdapter owner;
    public final ReturnDamageItemAdapter.ReturnDamageViewHolder holder;
    public ExpandRowClickListener(ReturnDamageItemAdapter adapter, ReturnDamageItemAdapter.ReturnDamageViewHolder holder) {
        this.owner = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Validation runs only when RouteSettings.param359 is non-zero; the visibility changes
        // happen either way.
        if (RouteSettings.param359 != 0) owner.validateReturnQty(holder);
        if (owner.activity.menuLayout.getVisibility() == View.VISIBLE)
            owner.activity.menuLayout.setVisibility(View.GONE);
        owner.activity.floatingButton.setVisibility(View.VISIBLE);
    }
}
