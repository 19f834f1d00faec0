/*
 * Exercises SlidingTabLayout and ClickableViewPager from this package under Robolectric, each
 * attached to a plain Activity and fed by titledPages(). The tab test checks one tab per page
 * title and that a tab click both moves the pager and reaches the listener given to the tabs. The
 * banner test sends raw touch events and checks that only a still tap reports the current
 * position.
 */
package com.evdenor.xnappsalesng.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagerWidgetsTest {

    /**
     * Each page is a bare View added to the container and returned as its own key, so
     * isViewFromObject compares by identity and destroyItem removes that same view.
     */
    private static PagerAdapter titledPages(String... titles) {
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        };
    }

    /** A report screen's tabs name the pager's pages, and a tapped tab shows its page. */
    @Test
    public void tabsShowPageTitlesAndTapSelectsPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(titledPages("Orders", "Returns", "Collections"));
        SlidingTabLayout tabs = new SlidingTabLayout(activity);
        List<Integer> selected = new ArrayList<>();
        // Given to the tabs, not the pager, before setViewPager; the tab click below reaches it as
        // onPageSelected(2).
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });

        tabs.setViewPager(pager);
        // The tabs hold a strip as their first child, with one TextView per page in adapter order.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("Returns", ((TextView) strip.getChildAt(1)).getText().toString());

        strip.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(List.of(2), selected);
    }

    /** A tap on a banner opens the banner shown; a swipe across the banners opens nothing. */
    @Test
    public void bannerPagerReportsTapsButNotSwipes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClickableViewPager pager = new ClickableViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(titledPages("a", "b"));
        // Measure and layout give the pager a 400 by 200 size; without them it has no width to
        // page across or touch.
        pager.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 400, 200);
        // Without smooth scrolling the pager is on page 1 at once, the position a tap must report.
        pager.setCurrentItem(1, false);
        List<Integer> tapped = new ArrayList<>();
        pager.setOnItemClickListener(tapped::add);

        // Down and up at the same point 50 ms apart form a tap, reported as current item 1.
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(List.of(1), tapped);

        // The finger goes from x 300 to 100 over 40 ms, a 200-pixel drag, so the up is not taken
        // as a tap and the list keeps its single entry.
        pager.dispatchTouchEvent(MotionEvent.obtain(100, 100, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(100, 120, MotionEvent.ACTION_MOVE, 200, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(100, 140, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals(List.of(1), tapped);
    }
}
