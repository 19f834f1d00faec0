/*
 * Animator listener that copies each animated float into the time bar's P field and then redraws
 * the area k of the time bar.
 */
package app.ui;

import android.animation.ValueAnimator;

public final class TimeBarAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final androidx.media3.ui.b_2 timeBar;

    public TimeBarAnimationListener(androidx.media3.ui.b_2 timeBar) {
        this.timeBar = timeBar;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast expects a float-valued animator; any other value type throws
        // ClassCastException.
        timeBar.P = (float) animation.getAnimatedValue();
        // Update only the time bar's dirty region.
        timeBar.invalidate(timeBar.k);
    }
}
