/*
 * Hosts a single-page tab pager whose page is a CustomerHomeFragment configured from the
 * activity's launch intent. onCreate reads the caller flag and transaction type, loads route
 * control, then builds the adapter and attaches the tab strip. The adapter creates the page
 * fragment with those values as arguments. The back key closes the screen.
 */
package com.evdenor.xnappsalesng.chat;

import app.logging.AppLogger;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.fragments.CustomerHomeFragment;
import app.promotion.RouteRepository;
import app.settings.UnitMeasureUtils;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;
import com.evdenor.xnappsalesng.adapter.SlidingTabLayout;
import com.evdenor.xnappsalesng.khz.R;

public class ChatReports extends BaseNavigationActivity {

    public ViewPager viewPager;
    public SlidingTabLayout tabLayout;
    public boolean fromChat = false;
    public int transactionType;
    /**
     * Set to 1 in onCreate before the adapter is built, and the adapter keeps its own copy.
     */
    public int pageCount = 0;

    @Override
    public final int getContentLayoutId() {
        return R.layout.reports_main_layout;
    }

    public final class ReportsPagerAdapter extends FragmentPagerAdapter {

        final public Context context;
        public int pageCount = 0;
        public boolean fromChat = false;

        public ReportsPagerAdapter(final FragmentManager fragmentManager,
                                   final Context context,
                                   int pageCount, boolean fromChat) {
            // Behavior 0 is FragmentPagerAdapter's legacy mode, in which off-screen pages are
            // resumed and told about visibility through setUserVisibleHint.
            super(fragmentManager, 0);
            this.context = context;
            this.pageCount = pageCount;
            this.fromChat = fromChat;
        }

        @Override
        final public int getCount() {
            return this.pageCount;
        }

        @Override
        final public CharSequence getPageTitle(final int position) {
            // Every position gets the same title.
            return this.context.getResources().getString(R.string.LblText_OrderTaken);
        }

        @Override
        final public Fragment getItem(final int position) {
            new CustomerHomeFragment();
            Fragment fragment = new CustomerHomeFragment();
            Bundle args = new Bundle();
            // The arguments carry the caller flag passed to this adapter and the transaction type
            // read from the enclosing activity when the page is built. onCreate therefore has to
            // set transactionType before the pager asks for items, which it does.
            args.putBoolean("param1", fromChat);
            args.putBoolean("arg_is_from_transaction", true);
            args.putInt("arg_transaction_type", transactionType);

            // Read from a static field each time a page is created, so the fragment gets whatever
            // value is in place at that moment.
            int arg_originalTransType = UnitMeasureUtils.sequence;
            args.putInt("arg_orginal_transaction_type", arg_originalTransType);
            fragment.setArguments(args);
            return fragment;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras fall back to defaults when absent: false here, and 0 for the transaction
        // type.
        fromChat = getIntent().getBooleanExtra("CALLING_FROM_CHAT", false);

        transactionType = getIntent().getIntExtra("com.evdenor.xnappsalesng.intent_transaction_type", 0);

        setActionBar(null, "Reports", 0, 0);
        RouteRepository routeRepository = new RouteRepository(this, 4);
        routeRepository.loadRouteControl();
        try {
            this.pageCount = 1;
        } catch (final Exception e) {
            AppLogger.logException("loadTabs", e, this.getClass().getSimpleName(), true);
        }
        this.viewPager = (ViewPager) this.findViewById(R.id.pager_reports_details);
        this.tabLayout = (SlidingTabLayout) this.findViewById(R.id.sliding_tabs_reports_details);
        this.viewPager.setAdapter(new ReportsPagerAdapter(this.getSupportFragmentManager(), this, this.pageCount, fromChat));
        this.tabLayout.setDividerColors(this.getResources().getColor(android.R.color.black));
        this.tabLayout.setSelectedIndicatorColors(this.getResources().getColor(R.color.ul_theme_background));
        this.tabLayout.customTabLayoutId = R.layout.custom_tab;
        this.tabLayout.customTabTextViewId = R.id.customText;
        this.tabLayout.setViewPager(this.viewPager);
        this.viewPager.setCurrentItem(0);

    }

    @Override
    final public void onResume() {
        super.onResume();
    }

    @Override
    final public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key finishes the activity. Repeats and all other
        // keys return false, so they are left unhandled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

}
