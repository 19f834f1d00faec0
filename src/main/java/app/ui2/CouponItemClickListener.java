/*
 * Handles a debounced tap on a coupon row: it logs the tapped position, opens a coupon details
 * dialog for level-0 summaries through the parent fragment manager of the callback's fragment, and
 * then sets the row's checkbox image to a grey tick. The callback passed in must be a
 * CouponItemListener, because the click casts it to reach that fragment.
 */
package app.ui2;

import androidx.fragment.app.FragmentManager;
import android.view.View;

import listeners.CouponCallback;
import app.dialogs.CouponDetailsFragment;
import app.fragments.CouponItemListener;
import app.logging.AppLogger;
import app.model2.Summary;
import app.util.DebouncedViewClickListener;

import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

public final class CouponItemClickListener extends DebouncedViewClickListener {

    public final CouponListAdapter.CouponListViewHolder holder;
    public final CouponCallback callback;
    public final ArrayList items;
    public final int position;

    public CouponItemClickListener(CouponListAdapter.CouponListViewHolder holder, CouponCallback callback, ArrayList items, int position) {
        this.holder = holder;
        this.callback = callback;
        this.items = items;
        this.position = position;
    }

    @Override
    public final void handleClick(View v) {
        ArrayList couponList = this.items;
        int pos = this.position;
        // The cast sits outside the try, so a callback of another type throws here instead of
        // being logged.
        CouponItemListener listener = (CouponItemListener) this.callback;
        try {
            AppLogger.info("selected item at:" + pos, "CouponFragment");
            // Only summaries with level 0 open the dialog; other levels skip straight to the tick.
            // An out-of-range pos throws inside the try and is logged.
            if (((Summary) couponList.get(pos)).level == 0) {
                FragmentManager fm = listener.fragment.getParentFragmentManager();
                CouponDetailsFragment dlg = CouponDetailsFragment.newInstance(((Summary) couponList.get(pos)).id, ((Summary) couponList.get(pos)).label);
                dlg.show(fm, "fragment_coupon_details");
            }
        } catch (Exception e) {
            AppLogger.logException("couponSelect", e, "CouponFragment", true);
        }
        if (pos >= 0 && pos < couponList.size()) {
            ((Summary) couponList.get(pos)).getClass();
        }
        // Runs on every click, whether the dialog opened, was skipped or its exception was logged.
        this.holder.checkBox.setImageResource(R.drawable.tick_grey);
    }
}
