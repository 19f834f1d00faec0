/*
 * Watches every layout pass of the stock take screen and clears focus from the search box once the
 * soft keyboard no longer takes screen space.
 */
package app.ui.listeners;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evdenor.xnappsalesng.activities.StockTakeScreenActivity;
import com.evdenor.xnappsalesng.khz.R;

/**
 * Detects soft-keyboard hide to clear search focus.
 */
public final class StockTakeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final StockTakeScreenActivity activity;

    public StockTakeLayoutListener(StockTakeScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        int resourceId;
        int navigationBarHeight = 0;
        resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // A missing system dimension gives identifier 0 and leaves its height at 0 instead of
        // failing.
        if (resourceId > 0) {
            navigationBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        int statusBarHeight = 0;
        resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        }

        Rect r = new Rect();
        View contentView = activity.getWindow().getDecorView();
        contentView.getWindowVisibleDisplayFrame(r);

        int screenHeight = activity.findViewById(R.id.root).getRootView().getHeight();

        // Height not explained by the bars or the visible frame is taken as keyboard, e.g. 2000 -
        // (60 + 120 + 1820) = 0 clears focus, while a 1100 frame gives 720 and keeps it.
        int keypadHeight = screenHeight - (statusBarHeight + navigationBarHeight + r.height());

        if (keypadHeight <= 0) {
            activity.searchEditText.clearFocus();
        }
    }
}
