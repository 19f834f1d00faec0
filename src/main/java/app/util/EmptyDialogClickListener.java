/*
 * Dialog click listener whose onClick ignores every click and does nothing.
 */
package app.util;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
