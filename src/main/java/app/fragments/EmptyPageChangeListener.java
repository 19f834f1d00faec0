package app.fragments;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change listener with empty callbacks, so attaching it changes nothing.
 */
public final class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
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
