/*
 * A click listener that closes the dialog whose button was pressed.
 */
package app.chat;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
  }
}
