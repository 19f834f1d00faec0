package app.ui.listeners;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * Dialog button handler that only dismisses the dialog.
 */
public final class DismissDialogListener extends DebouncedDialogClickListener {

    /**
     * Closes the dialog without further action, whichever button was pressed.
     */
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
