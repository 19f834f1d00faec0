package app.ui.listeners;

import android.content.DialogInterface;

/** No-op click listener for dialog buttons that do nothing. */
public final class NoopDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Dialog buttons dismiss their dialog after the click, so no code is needed here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
