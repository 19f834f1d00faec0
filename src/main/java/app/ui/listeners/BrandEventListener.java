package app.ui.listeners;

import app.ui2.BrandCursorAdapter;
import com.evdenor.xnappsalesng.activities.BrandActivity;

/**
 * Brand adapter callback bound to the brand activity.
 */
public final class BrandEventListener implements BrandCursorAdapter.BrandActionListener {
    /**
     * Declares no callbacks of its own; it only holds the activity.
     */
    public final BrandActivity activity;

    public BrandEventListener(BrandActivity activity) {
        this.activity = activity;
    }
}
