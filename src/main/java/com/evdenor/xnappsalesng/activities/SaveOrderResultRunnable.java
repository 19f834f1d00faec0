package com.evdenor.xnappsalesng.activities;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import app.util.AppPreferences;

import com.evdenor.xnappsalesng.khz.R;

/**
 * A runnable class to handle the result of a save order operation.
 * This class is used to display a toast message and finish the activity based on the result.
 */
public final class SaveOrderResultRunnable implements Runnable {
    /**
     * The task associated with this runnable.
     */
    public final SaveOrderTask task;

    /**
     * A boolean indicating whether the order was saved successfully.
     */
    public final boolean saved;

    /**
     * Constructor for the SaveOrderResultRunnable class.
     *
     * @param task The task associated with this runnable.
     * @param saved A boolean indicating whether the order was saved successfully.
     */
    public SaveOrderResultRunnable(SaveOrderTask task, boolean saved) {
        this.task = task;
        this.saved = saved;
    }

    /**
     * Run method for the SaveOrderResultRunnable class.
     * This method is called when the runnable is executed.
     * It dismisses the progress dialog and, if the order was saved, displays a toast message and finishes the activity.
     */
    @Override
    public final void run() {
        // Runs on the UI thread, so the dialog may be touched here; the isShowing check avoids a
        // second dismiss.
        if (task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.evdenor.xnappsalesng.intentdata.orderSaved", saved);
        resultIntent.putExtra("OrderSummaryTotalBalDueAmt", task.activity.totalBalanceDue);
        // On failure the result intent is built but never set, and the activity stays open.
        if (saved) {
            AppPreferences.writeIntPreference("isSampleOrder", 0);
            OrderSummaryActivity activity = task.activity;
            activity.syncState.lastSyncMillis = 0L;
            Toast.makeText(activity, activity.getString(R.string.Msg_OrderTakenSuccess), Toast.LENGTH_LONG).show();
            // The caller receives the saved flag and the balance due.
            task.activity.setResult(Activity.RESULT_OK, resultIntent);
            task.activity.finish();
        }
    }
}
