/*
 * A click listener that only closes the given sort dialog, leaving any stored sort order
 * unchanged.
 */
package app.dialogs;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
	public final SortDialogFragment dialog;

	public DismissClickListener(SortDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
