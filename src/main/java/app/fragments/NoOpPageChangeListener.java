package app.fragments;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change listener whose callbacks all do nothing, so page events are ignored.
 */
public final class NoOpPageChangeListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }
}
