/*
 * Supplies report tabs for a ViewPager without any item limit. Positions are mapped by the tab
 * indices held statically by DailyReportActivity: the first and any unmatched position give a
 * daily report, the second a MonthlyReportFragment and the third a DailyReportFragment2. Titles
 * follow the same mapping, with the third labelled as the yearly report. Pages get no arguments,
 * so MonthlyReportFragment keeps its limit at 0 and loads the full field layout.
 */
package app.fragments;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;

import com.evdenor.xnappsalesng.activities.DailyReportActivity;
import com.evdenor.xnappsalesng.khz.R;

public final class ReportPagerAdapter extends FragmentStatePagerAdapter  {

	public final Context context;
	public final int count;

	public ReportPagerAdapter(FragmentManager fm, Context ctx, int size) {
		super(fm, 0);
		context = ctx;
		count = size;
	}

	@Override
	public Fragment getItem(int position) {

		if(position == DailyReportActivity.firstTabIndex)
			return new DailyReportFragment();
		else if (position == DailyReportActivity.secondTabIndex)
			return new MonthlyReportFragment();
		else if (position == DailyReportActivity.thirdTabIndex)
			return new DailyReportFragment2();
		else
			return new DailyReportFragment();
	}

	@Override
	public CharSequence getPageTitle(int position) {

		if (position == DailyReportActivity.firstTabIndex)
			return context.getResources().getString(R.string.LblText_Daily_Report);
		else if (position == DailyReportActivity.secondTabIndex)
			return context.getResources().getString(R.string.LblText_Monthly_Report);
		else if (position == DailyReportActivity.thirdTabIndex)
			return context.getResources().getString(R.string.LblText_Yearly_Report);
		else
			return context.getResources().getString(R.string.LblText_Daily_Report);
	}

	@Override
	public int getCount() {
		
		return count;
		
	}
}
