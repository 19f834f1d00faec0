/*
 * Closes the dialog whose button was pressed, with no other effect.
 */
package app.ui.listeners;

import android.content.DialogInterface;

public final class AssetCaptureDialogDismissListener implements DialogInterface.OnClickListener{

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
