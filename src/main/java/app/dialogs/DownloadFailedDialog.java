/*
 * Dialog built by DownloadFailedFragment whose back press dismisses it and finishes that
 * fragment's activity, even though the fragment is non-cancelable.
 */
package app.dialogs;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

public final class DownloadFailedDialog extends Dialog {
    public final DownloadFailedFragment downloadFailedFragment;

    public DownloadFailedDialog(DownloadFailedFragment downloadFailedFragment, FragmentActivity context, int theme) {
        super(context, theme);
        this.downloadFailedFragment = downloadFailedFragment;
    }

    /**
     * Overriding replaces the default back handling, which would only cancel a cancelable dialog.
     */
    @Override
    public void onBackPressed() {
        this.dismiss();
        downloadFailedFragment.getActivity().finish();
    }
}
