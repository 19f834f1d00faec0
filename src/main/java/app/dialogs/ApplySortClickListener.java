/*
 * Handles the sort dialog's apply button: it saves the position of the checked radio button in
 * shared SyncState, tells the hosting activity to re-sort, then closes the dialog.
 */
package app.dialogs;

import android.view.View;
import android.widget.RadioGroup;

import app.util.SyncState;

import app.callbacks.SortDialogListener;

public final class ApplySortClickListener implements View.OnClickListener {
	public final SortDialogFragment dialog;

	public ApplySortClickListener(SortDialogFragment dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		RadioGroup radioGroup = dialog.sortGroup;
		View radioButton = dialog.rootView.findViewById(radioGroup.getCheckedRadioButtonId());
		// Position among the group's children. If nothing is checked, the id is -1, the lookup
		// gives null and idx becomes -1.
		int idx = radioGroup.indexOfChild(radioButton);
		if (dialog.fromOrderHistory) {
			SyncState.getInstance().transactionSortOrder = idx;
		} else {
			SyncState.getInstance().maxRetries = idx;
		}
		((SortDialogListener) (dialog.getContext())).onSortList();
		dialog.dismiss();
	}
}
