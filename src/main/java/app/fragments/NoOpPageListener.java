package app.fragments;

import androidx.viewpager.widget.ViewPager;

/**
 * Page change listener that ignores all events.
 */
public final class NoOpPageListener implements ViewPager.i_2 {
    /**
     * Every callback is empty, and loadTabBlock installs this on its sliding tab strip.
     */
    @Override
    public final void a(float offset, int position, int offsetPixels) {
    }

    @Override
    public final void b(int state) {
    }

    @Override
    public final void c(int position) {
    }
}
