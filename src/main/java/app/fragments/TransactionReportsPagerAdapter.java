/*
 * Maps the tabs of the transaction reports screen to their titles and fragments. Each position is
 * compared with the tab index fields of TransactionReportsActivity, and a position that matches
 * none gets the order-taken title and a TransactionReportsOrderFragment. The tab count and the
 * transaction type are fixed at construction; the type goes to the CustomerHomeFragment tabs,
 * while the collection tab always gets type 3.
 */
package app.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.settings.UnitMeasureUtils;
import com.evdenor.xnappsalesng.activities.TransactionReportsActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the tabs in transaction report section.
 */
public final class TransactionReportsPagerAdapter extends FragmentPagerAdapter {

    public final int transactionType;
    public final Context context;
    public final int count;

    public TransactionReportsPagerAdapter(FragmentManager fm, Context context, int count, int transactionType) {
        // With BEHAVIOR_SET_USER_VISIBLE_HINT every created fragment is resumed, including tabs
        // that are not on screen, and which tab is visible is reported through setUserVisibleHint.
        super(fm, FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.context = context;
        this.count = count;
        this.transactionType = transactionType;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The indexes are checked in the order first, third, fourth, second, fifth, the same order
        // getItem uses. If two index fields share a value, the first match wins in both methods,
        // so the title and the fragment still agree.
        if (position == TransactionReportsActivity.firstTabIndex)
            return context.getResources().getString(R.string.LblText_OrderTaken);
        else if (position == TransactionReportsActivity.thirdTabIndex) {
            return context.getResources().getString(R.string.LblText_Collection);
        } else if (position == TransactionReportsActivity.fourthTabIndex) {
            return context.getResources().getString(R.string.LblText_Return);
        } else if (position == TransactionReportsActivity.secondTabIndex) {
            return context.getResources().getString(R.string.LblText_Invoice);
        } else if (position == TransactionReportsActivity.fifthTabIndex) {
            return context.getResources().getString(R.string.LblText_B2BOrder);
        } else {
            return context.getResources().getString(R.string.LblText_OrderTaken);
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (position == TransactionReportsActivity.firstTabIndex) {
            // The first and fourth tabs both use CustomerHomeFragment with the screen's
            // transaction type; only the second argument differs, UnitMeasureUtils.sequence here
            // and -1 for the fourth tab.
            fragment = CustomerHomeFragment.newTransactionInstance(transactionType, UnitMeasureUtils.sequence);
        } else if (position == TransactionReportsActivity.thirdTabIndex) {
            fragment = new TransactionReportsCollectionFragment();
            fragment = new TransactionReportsCollectionFragment();
            Bundle args = new Bundle();
            // The collection tab lists collections (transaction type 3) whatever the screen's mode.
            args.putInt("arg_transaction_type", 3);
            fragment.setArguments(args);
        } else if (position == TransactionReportsActivity.fourthTabIndex) {
            fragment = CustomerHomeFragment.newTransactionInstance(transactionType, -1);
        } else if (position == TransactionReportsActivity.secondTabIndex) {
            fragment = new InvoiceReportFragment();
        } else if (position == TransactionReportsActivity.fifthTabIndex) {
            fragment = new B2BOrderReportFragment();
        } else {
            // The fallback matches the default title in getPageTitle, so an unmatched position
            // shows the order list under the order-taken label.
            fragment = new TransactionReportsOrderFragment();
        }
        return fragment;
    }
}
