package ui;

import android.view.View;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

/**
 * Hides a screen's bottom menu while its content is scrolled down and shows it again on the way
 * up, once the scroll moved more than the given number of pixels.
 */
public final class ScrollChangeListener implements View.OnScrollChangeListener {

    public final int threshold;
    public final BaseNavigationActivity activity;

    public ScrollChangeListener(int threshold, BaseNavigationActivity activity) {
        this.threshold = threshold;
        this.activity = activity;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (activity.menuLayout == null) {
            return;
        }
        if (scrollY - oldScrollY > threshold) {
            activity.menuLayout.setVisibility(View.GONE);
        } else if (oldScrollY - scrollY > threshold) {
            activity.menuLayout.setVisibility(View.VISIBLE);
        }
    }
}
