/*
 * Closes the given alert dialog whenever the view this listener is attached to is clicked.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.view.View;

public final class DialogDismissClickListener2 implements View.OnClickListener {
	public final AlertDialog dialog;
	
	public DialogDismissClickListener2( final AlertDialog dialog ) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(final View view) {
		this.dialog.dismiss();
	}
}
