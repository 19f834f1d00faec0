/*
 * On a click delivered through DebouncedViewClickListener's handleClick hook, sets the checkBox
 * image of the coupon row holder given at construction to the tick_grey drawable.
 */
package app.ui2;

import android.view.View;

import app.util.DebouncedViewClickListener;
import com.evdenor.xnappsalesng.khz.R;
import listeners.CouponCallback;

import java.util.ArrayList;

public final class TickClickListener extends DebouncedViewClickListener {

	public final CouponListAdapter.CouponListViewHolder holder;

	public final CouponCallback callback;
	public final ArrayList items;
	public final int position;

	public TickClickListener(CouponListAdapter.CouponListViewHolder holder, CouponCallback listener, ArrayList items, int position) {
		this.holder = holder;
		this.callback = listener;
		this.items = items;
		this.position = position;
	}

	@Override
	public final void handleClick(View view) {
		// Acts on the stored holder, whichever row that holder is showing when the click arrives.
		holder.checkBox.setImageResource(R.drawable.tick_grey);
	}
}
