/*
 * Base class for view click listeners that drops taps coming less than 1500 ms after the previous
 * tap, accepted or dropped. Subclasses implement handleClick, and its exceptions are logged here.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;

import app.logging.AppLogger;

public abstract class DebouncedViewClickListener implements View.OnClickListener {
    public long lastClickTime = 0L;

    public abstract void handleClick(View view);

    @Override
    public final void onClick(View v) {
        try {
            // Ignore clicks within 1.5 seconds of the previous one
            if(SystemClock.elapsedRealtime() - this.lastClickTime < 1500L) {
                AppLogger.info("Double Click Event. ListviewClickEvent - not clickable", "OnCustomViewClickListener");
                // Example: after a handled tap at 0 ms, taps at 1000 and 2000 are dropped, each
                // restarting the timer; a tap at 3600 is handled.
                this.lastClickTime = SystemClock.elapsedRealtime();
            } else {
                this.lastClickTime = SystemClock.elapsedRealtime();
                this.handleClick(v);
            }
        } catch (Exception e) {
            AppLogger.logException("OnCustomViewClickListener", e, this.getClass().getSimpleName(), true);
        }

    }
}
