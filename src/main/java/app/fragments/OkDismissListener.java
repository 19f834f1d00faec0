/*
 * Closes the AlertDialog given to its constructor when the attached view is clicked; the
 * restriction dialog's OK button uses it.
 */
package app.fragments;

import android.app.AlertDialog;
import android.view.View;

public final class OkDismissListener implements View.OnClickListener{
    public final AlertDialog dialog;

    public OkDismissListener(AlertDialog dialog)
    {
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View v)
    {
        dialog.dismiss();
    }
}
