/*
 * Uploads one PDF on a worker thread and records where it went. The file is found by name in the
 * activity's Document folder, and the URL returned by the upload is stored on the activity and in
 * one field of its request: outlet proof if isOutletProof is set, else owner proof if isOwnerProof
 * is set, else the digital signature. Success and failure both post a DismissDialogTask to the
 * activity's handler so the progress dialog closes on the UI thread.
 */
package com.evdenor.xnappsalesng.activities;

import logging.ErrorLogger;

import android.app.ProgressDialog;
import android.os.Looper;

import app.features.CloudGateway;

import java.io.File;

public final class UploadPdfTask implements Runnable {
    public final AssetPlacementRequestActivity activity;
    public final String pdfFilePath;
    public final ProgressDialog dialog;

    public UploadPdfTask(AssetPlacementRequestActivity activity, String pdfFilePath, ProgressDialog dialog) {
        this.activity = activity;
        this.pdfFilePath = pdfFilePath;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        try {
            // Gives this new thread a Looper; each upload runs on its own thread, so this is
            // called once per thread.
            Looper.prepare();
            File file = new File(pdfFilePath);
            // Only the file name of the given path is used, so the file must be in the Document
            // folder.
            String path = activity.getExternalFilesDir("Document") + "/" + file.getName();
            activity.uploadedUrl = new CloudGateway(8).uploadFile(path, file.getName());
            if (activity.isOutletProof) activity.request.outletProofUrl = activity.uploadedUrl;
            else if (activity.isOwnerProof) activity.request.ownerProofUrl = activity.uploadedUrl;
            else activity.request.digitalSignUrl = activity.uploadedUrl;
            try {
                activity.handler.post(new DismissDialogTask(this));
            } catch (Exception ex) {
                ErrorLogger.logException("uploadPdfToS3", ex, "HotelClaimsActivity", true);
            }

        } catch (Exception e) {
            ErrorLogger.logException("uploadPdfToS3:", e, "HotelClaimsActivity", true);
            activity.handler.post(new DismissDialogTask(this));
        }
    }
}
