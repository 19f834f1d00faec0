package chatui;

import android.app.Dialog;
import android.view.View;

/**
 * The Cancel button of the attachment preview: closes it without sending.
 */
public final class CancelClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public CancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
