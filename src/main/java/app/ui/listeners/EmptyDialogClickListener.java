/*
 * Dialog button handler whose handleClick ignores the click, so only the debounced base class
 * acts.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

public final class EmptyDialogClickListener extends DebouncedDialogClickListener {
    @Override
    public final void handleClick(DialogInterface dialog, int which) {
        // No-op when clicked
    }
}
