package app.ui.listeners;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

/**
 * Dismisses the dialog when clicked, without performing any other action.
 */
public final class DialogDismissListener2 extends DebouncedDialogClickListener {

    /**
     * Debouncing comes from the base class. This handler only dismisses.
     */
    @Override
    public void handleClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
