/*
 * Closes the given AlertDialog when the view it is attached to is clicked.
 */
package app.ui.listeners;

import android.app.AlertDialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {

    public final AlertDialog dialog;

    /**
     * Constructor
     *
     * Initialize the event Handler
     */
    public DialogDismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
