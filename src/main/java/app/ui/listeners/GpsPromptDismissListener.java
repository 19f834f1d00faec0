/*
 * Dismisses the dialog on any button click, whatever the button id, with clicks filtered through
 * the debounced base class.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.util.DebouncedDialogClickListener;

public final class GpsPromptDismissListener extends DebouncedDialogClickListener {
	@Override
	public final void handleClick(final DialogInterface dialog, final int id) {
		dialog.dismiss();
	}
}
