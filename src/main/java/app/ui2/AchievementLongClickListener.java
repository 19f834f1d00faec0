package app.ui2;

import android.view.View;

// Consumes the long click without any further handling
public final class AchievementLongClickListener implements View.OnLongClickListener {
    @Override
    public final boolean onLongClick(View view) {
        // Returning true marks the long press as handled, so no click or context menu follows it.
        return true;
    }
}
