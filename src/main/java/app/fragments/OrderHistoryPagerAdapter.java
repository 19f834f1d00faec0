/*
 * A pager adapter that supplies count OrderHistoryListFragment pages. Positions equal to
 * OrderHistoryListActivity.returnHistoryTab get the return-history tab and the Return title. Every
 * other position, orderHistoryTab included, gets the order-history tab and the order-taken title.
 */
package app.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evdenor.xnappsalesng.activities.OrderHistoryListActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class OrderHistoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    public final Context context;
    public final int count;

    public OrderHistoryPagerAdapter(FragmentManager fragmentManager, Context context, int tabCount) {
        // Behaviour 0 is FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, so off-screen pages
        // are also resumed and receive visibility hints.
        super(fragmentManager, 0);
        this.context = context;
        this.count = tabCount;
    }

    @Override
    public final int getCount() {
        return this.count;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        if (position == OrderHistoryListActivity.orderHistoryTab) {
            return this.context.getResources().getString(R.string.LblText_OrderTaken);
        }
        return position == OrderHistoryListActivity.returnHistoryTab ? this.context.getResources().getString(R.string.LblText_Return) : this.context.getResources().getString(R.string.LblText_OrderTaken);
    }

    @Override
    public final Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment for a position yet, so a
        // new instance per call is expected.
        return position == OrderHistoryListActivity.orderHistoryTab ? OrderHistoryListFragment.newInstance(OrderHistoryListActivity.orderHistoryTab) : position == OrderHistoryListActivity.returnHistoryTab ? OrderHistoryListFragment.newInstance(OrderHistoryListActivity.returnHistoryTab) : OrderHistoryListFragment.newInstance(OrderHistoryListActivity.orderHistoryTab);
    }
}
