/*
 * Opens the product details screen for a product tapped in OrderHomeFragment.
 */
package app.fragments;

import android.content.Intent;

import app.model2.TransactionItem;

import com.evdenor.xnappsalesng.activities.ProductDetailsActivity;

import app.listeners.ProductClickListener;

public final class ProductDetailsLauncher implements ProductClickListener {
    public final OrderHomeFragment owner;

    public ProductDetailsLauncher(OrderHomeFragment orderHomeFragment) {
        this.owner = orderHomeFragment;
    }

    public final void openProductDetails(TransactionItem value) {
        OrderHomeFragment orderHomeFragment = this.owner;
        Intent intent = new Intent(orderHomeFragment.getActivity(), ProductDetailsActivity.class);
        // The tapped item itself is changed before it is sent: category becomes 5 when the owner
        // has filters applied and 1 otherwise.
        value.category = orderHomeFragment.filtersApplied ? 5 : 1;
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.inputqty", value);
        intent.putExtra("com.evdenor.xnappsalesng.intentdata.callingclass", "OrderHomeActivity");
        // The activity, not the fragment, starts the screen, so request code 111 returns to the
        // activity's onActivityResult.
        orderHomeFragment.getActivity().startActivityForResult(intent, 111);
    }
}
