/*
 * A dialog whose back press dismisses it directly, so back still closes it when cancelling is
 * turned off.
 */
package app.dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

public final class BackDismissDialog extends Dialog {
	public BackDismissDialog(FragmentActivity context, int themeResId) {
		super(context, themeResId);
	}
	@Override
	public void onBackPressed() {
		dismiss();
	}
}
