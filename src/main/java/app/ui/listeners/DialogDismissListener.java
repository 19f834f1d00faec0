package app.ui.listeners;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * Dialog button listener that just dismisses the dialog.
 */
public final class DialogDismissListener extends DebouncedDialogClickListener {
    /**
     * The base class decides when this runs, which is how the debounce applies.
     */
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
