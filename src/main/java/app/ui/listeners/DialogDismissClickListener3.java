/*
 * Closes whichever dialog delivers the click, through the handleClick hook of its base listener.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

public final class DialogDismissClickListener3 extends DebouncedDialogClickListener {

    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
