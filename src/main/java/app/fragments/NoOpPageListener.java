/*
 * Implements every ViewPager.OnPageChangeListener callback as an empty body, for callers that must
 * pass a listener but need no reaction to scroll, state or selection events.
 */
package app.fragments;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change listener that ignores all events.
 */
public final class NoOpPageListener implements ViewPager.OnPageChangeListener {
    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int position) {
    }
}
