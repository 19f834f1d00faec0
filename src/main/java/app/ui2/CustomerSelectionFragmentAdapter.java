/*
 * Supplies the customer selection pager with count pages. Each page's title and fragment are
 * picked by comparing its position with 0 and with the activity's static servicedTabIndex and
 * adhocTabIndex. Position 0 and any unmatched position give the unserviced list. The adhoc page
 * also receives the week, day and working-day numbers given to the constructor. It is stored in
 * the static AdhocCustomerFragment.instance, replacing any earlier one.
 */
package app.ui2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import app.fragments.AdhocCustomerFragment;
import app.fragments.ServicedCustomerFragment;
import app.fragments.UnservicedCustomerFragment;
import app.logging.AppLogger;
import app.model2.CustomerRecord;
import com.evdenor.xnappsalesng.activities.CustomerSelectionActivity;
import com.evdenor.xnappsalesng.khz.R;

import java.util.ArrayList;

/// Fragments for the tab layout
public final class CustomerSelectionFragmentAdapter extends FragmentStatePagerAdapter {

    /**
     * Page count; it stays at the constructor's value unless this public field is changed.
     */
    public int count = 0;
    public Context context;
    public int weekNumber;
    public int dayNumber;
    public int workingDay;

    public CustomerSelectionFragmentAdapter(FragmentManager fm, Context context,
                                            int count, int iWeekNumber, int iDayNumber, int iWorkingDay) {
        // With this behaviour the pager reports page visibility through setUserVisibleHint calls
        // instead of limiting off-screen fragments to the STARTED lifecycle state.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        try {
            this.context = context;
            this.count = count;
            weekNumber = iWeekNumber;
            dayNumber = iDayNumber;
            workingDay = iWorkingDay;
        } catch (Exception e) {
            AppLogger.logException("CustomerSelectionFragmentAdapter",
                    e, "CustomerSelectionFragmentAdapter", true);
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged treat every page as removed, so the pager destroys
     * and rebuilds each one through getItem instead of keeping old fragments.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ArrayList<CustomerRecord> customerList = CustomerSelectionActivity.customerList;
        Resources resources;
        int msg;

        // Branches are tried in order, so an index equal to 0 loses to the first branch, and
        // serviced wins when both indexes are equal. Example: servicedTabIndex 1 and adhocTabIndex
        // 2 give Unserviced, Serviced, Unplanned.
        if (position == 0) {
            resources = context.getResources();
            msg = R.string.Msg_Unserviced;
        } else if (position == CustomerSelectionActivity.servicedTabIndex) {
            resources = context.getResources();
            msg = R.string.Msg_Serviced;
        } else if (position == CustomerSelectionActivity.adhocTabIndex) {
            resources = context.getResources();
            msg = R.string.Msg_Unplanned;
        } else {
            // Default title
            resources = context.getResources();
            msg = R.string.Msg_Unserviced;
        }

        return resources.getString(msg);
    }

    @Override
    public Fragment getItem(int pos) {
        ArrayList<CustomerRecord> customerList = CustomerSelectionActivity.customerList;
        Fragment fragment;

        // Same branch order as getPageTitle, so each page's fragment matches its title.
        if (pos == 0) {
            // Unserviced Customer List
            fragment = new UnservicedCustomerFragment();
        } else if (pos == CustomerSelectionActivity.servicedTabIndex) {
            // Serviced Customer List
            fragment = new ServicedCustomerFragment();
        } else if (pos == CustomerSelectionActivity.adhocTabIndex) {
            // Adhoc Customer List
            AdhocCustomerFragment.instance = new AdhocCustomerFragment();

            // Pass the week number, day number and working day number to Adhoc List
            Bundle bundle = new Bundle();
            // Every adhoc page built by this adapter gets the same three values from the
            // constructor; these keys must match the ones read from the fragment's arguments.
            bundle.putInt("WeekNumber", weekNumber);
            bundle.putInt("DayNumber", dayNumber);
            bundle.putInt("WorkingDay", workingDay);
            // Arguments are attached before the fragment is returned to the pager, before it is
            // added.
            AdhocCustomerFragment.instance.setArguments(bundle);

            fragment = AdhocCustomerFragment.instance;
        } else {
            // Unserviced Customer List
            fragment = new UnservicedCustomerFragment();
        }

        return fragment;
    }
}
