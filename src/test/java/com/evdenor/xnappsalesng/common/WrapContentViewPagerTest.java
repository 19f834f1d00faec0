/*
 * Checks that WrapContentViewPager, when measured with a bounded height, takes the height of its
 * tallest page. Its adapter makes two plain views with minimum heights of 50 and 120, and the
 * pager is measured at an exact width of 300 and a height of at most 1000.
 */
package com.evdenor.xnappsalesng.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class WrapContentViewPagerTest {

    /** A dashboard pager of wrap_content height is as tall as its tallest page, not as the screen. */
    @Test
    public void wrapContentHeightIsTheTallestPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WrapContentViewPager pager = new WrapContentViewPager(activity);
        activity.setContentView(pager);
        // Each page is a bare View that is added to the container and returned as its own key,
        // which is why isViewFromObject compares by identity.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                page.setMinimumHeight(position == 0 ? 50 : 120);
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
        });

        pager.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));

        // 120 is the taller page, not the 1000 that the height spec would allow.
        assertEquals(120, pager.getMeasuredHeight());
    }
}
