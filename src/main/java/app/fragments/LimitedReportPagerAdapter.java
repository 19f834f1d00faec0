/*
 * Supplies report tabs for a ViewPager and passes an item limit to each page. getItem compares the
 * position with three tab indices held statically by RouteHomeFragment. The first position and any
 * unmatched one give DailyReportFragment.newInstance, the second gives a MonthlyReportFragment and
 * the third a DailyReportFragment2, both of these with the limit stored under "arg_item_limit".
 * getPageTitle follows the same mapping and labels the third tab as the yearly report. The page
 * count is the size passed in, not the number of tab indices.
 */
package app.fragments;

import app.logging.AppLogger;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.evdenor.xnappsalesng.khz.R;

public final class LimitedReportPagerAdapter extends FragmentStatePagerAdapter {

	public final Context context;
	public final int count;
	public final int itemLimit;

	public LimitedReportPagerAdapter(FragmentManager fm, Context ctx, int size, int limit ) {
		// Behavior 0 is BEHAVIOR_SET_USER_VISIBLE_HINT.
		super(fm, 0);
		context = ctx;
		count = size;
		itemLimit = limit;
		AppLogger.trace("itemLimit"+limit, "DailyReportActivity", 2, "TRACE", false);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Fragment getItem(int position) {

		int fragmentLimit = itemLimit;

		if(position == RouteHomeFragment.firstTabIndex)
			return DailyReportFragment.newInstance(fragmentLimit);
		else if (position == RouteHomeFragment.secondTabIndex) {

			Fragment mFragment = new MonthlyReportFragment();
			try {
				AppLogger.trace("DailyReportFragment::Instance "+itemLimit, "DailyReportActivity", 2, "TRACE", false);
				Bundle mBundle = new Bundle();
				// MonthlyReportFragment.onCreate reads this key, and a value above zero makes it
				// load the limited sales report.
				mBundle.putInt("arg_item_limit", itemLimit);

				mFragment.setArguments(mBundle);
			}catch (Exception e){
				AppLogger.logException("Instance",e,"DailyReportActivity",true);
			}


			return mFragment;
		}
		else if (position == RouteHomeFragment.thirdTabIndex) {

			Fragment mFragment = new DailyReportFragment2();
			try {

				AppLogger.trace("YearlyReportFragment::Instance "+itemLimit, "DailyReportActivity", 2, "TRACE", false);
				Bundle mBundle = new Bundle();
				mBundle.putInt("arg_item_limit", itemLimit);

				mFragment.setArguments(mBundle);

			}catch (Exception e){
				AppLogger.logException("Instance",e,"DailyReportActivity",true);
			}

			return mFragment;
		}
		else
			return DailyReportFragment.newInstance(fragmentLimit);
	}

	@Override
	public CharSequence getPageTitle(int position) {

		if (position == RouteHomeFragment.firstTabIndex)
			return context.getResources().getString(R.string.LblText_Daily_Report);
		else if (position == RouteHomeFragment.secondTabIndex)
			return context.getResources().getString(R.string.LblText_Monthly_Report);
		else if (position == RouteHomeFragment.thirdTabIndex)
			return context.getResources().getString(R.string.LblText_Yearly_Report);
		else
			return context.getResources().getString(R.string.LblText_Daily_Report);
	}

	@Override
	public int getCount() {
		return count;
	}
}
