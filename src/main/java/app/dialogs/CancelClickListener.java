/*
 * Closes its CustomConfirmDialogFragment, then reports that dialog's confirmationType to the
 * dialog's callback through onConfirmCancel.
 */
package app.dialogs;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {

    public final CustomConfirmDialogFragment dialog;

    public CancelClickListener(CustomConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        dialog.callback.onConfirmCancel(dialog.confirmationType);
    }
}
