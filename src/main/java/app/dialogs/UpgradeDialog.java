/*
 * Gives AppUpgradeDialogFragment a dialog whose back key dismisses only when the fragment's shared
 * message is not the continue-update string; otherwise back does nothing.
 */
package app.dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.evdenor.xnappsalesng.khz.R;

public final class UpgradeDialog extends Dialog {
    public final AppUpgradeDialogFragment fragment;

    public UpgradeDialog(AppUpgradeDialogFragment ref, FragmentActivity context, int themeResId) {
        super(context, themeResId);
        this.fragment = ref;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so this replaces the default cancel on back.
        if (!AppUpgradeDialogFragment.message.equals(fragment.getResources().getString(R.string.MsgText_New_Version_Available_Continue)))
            dismiss();
    }
}
