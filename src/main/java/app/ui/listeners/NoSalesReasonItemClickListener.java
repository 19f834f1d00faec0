/*
 * On a no-sales reason tap, shows a loading dialog and hands this listener, the cursor and the
 * tapped position to NoSalesReasonClickRunnable on a new thread.
 */
package app.ui.listeners;

import android.app.ProgressDialog;
import android.database.Cursor;

import com.evdenor.xnappsalesng.activities.NoSalesReasonSelection;
import com.evdenor.xnappsalesng.khz.R;
import app.listeners.CursorItemClickListener;

/**
 * On reason tap, shows a loading dialog and handles the selection on a background thread.
 */
public final class NoSalesReasonItemClickListener implements CursorItemClickListener {
    public final NoSalesReasonSelection activity;

    public NoSalesReasonItemClickListener(NoSalesReasonSelection activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int iPosition, Cursor cursor) {
        // Kept on the activity so the dialog can be closed from outside this method; the final
        // false stops the back key from cancelling it.
        activity.progressDialog = android.app.ProgressDialog.show(
                activity, "", activity.getString(R.string.Msg_Loading), false, false);
        new Thread(new NoSalesReasonClickRunnable(this, cursor, iPosition)).start();
    }
}
