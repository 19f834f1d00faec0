/*
 * Closes the upload task's progress dialog if it is still showing; it is posted to the activity's
 * handler so it runs on the UI thread.
 */
package com.evdenor.xnappsalesng.activities;

public final class DismissDialogTask implements Runnable {
    public final UploadPdfTask uploadTask;

    public DismissDialogTask(UploadPdfTask uploadTask) {
        this.uploadTask = uploadTask;
    }

    @Override
    public final void run() {
        if (uploadTask.dialog != null && uploadTask.dialog.isShowing()) {
            uploadTask.dialog.dismiss();
        }
    }
}
