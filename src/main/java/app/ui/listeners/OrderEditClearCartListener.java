/*
 * Neutral-button handler for the clear-cart alert. Clicking only closes that dialog, because
 * handleClick does nothing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

public final class OrderEditClearCartListener extends DebouncedDialogClickListener {
    @Override
    public final void handleClick(final DialogInterface dialog, int which) {
        // No-op when clicked
    }
}
