package app.ui.listeners;

import android.content.DialogInterface;

/**
 * Dialog button listener that does nothing.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    /**
     * Attach this where a button must close the dialog without any other effect.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
