/*
 * Handles the OK button of CustomConfirmDialogFragment: it closes the dialog and passes its
 * confirmationType to onConfirmOk on the dialog's callback.
 */
package app.dialogs;

import android.view.View;
import android.widget.Toast;

import app.util.CommonUtils;
import com.evdenor.xnappsalesng.khz.R;

public final class ConfirmClickListener implements View.OnClickListener {

    public final CustomConfirmDialogFragment dialog;

    public ConfirmClickListener(CustomConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // With networkCheck on and no network, a long toast shows and the dialog closes with no
        // callback at all, neither OK nor cancel.
        if (dialog.networkCheck && !CommonUtils.isNetworkAvailable()) {
            Toast.makeText(dialog.getActivity(), dialog.getActivity().getResources().getString(R.string.Text_Msg_NetWorkAvailability), Toast.LENGTH_LONG).show();
            dialog.dismiss();
        } else {
            dialog.dismiss();
            dialog.callback.onConfirmOk(dialog.confirmationType);
        }
    }
}
