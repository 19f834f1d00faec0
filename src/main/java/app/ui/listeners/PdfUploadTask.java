/*
 * Background task that uploads a PDF from the app-specific "Document" directory and stores the
 * upload's return value in the activity's uploadedPdf. Only the file name of filePath is used; the
 * external files directory replaces the directory part. The progress dialog is dismissed on the
 * main thread through the activity's handler, either after the upload returns or after an
 * exception.
 */
package app.ui.listeners;

import android.app.ProgressDialog;
import android.os.Looper;

import app.features.CloudGateway;
import com.evdenor.xnappsalesng.activities.HotelClaimsActivity;
import app.logging.AppLogger;

import java.io.File;

/** Uploads a PDF for HotelClaimsActivity and then dismisses the progress
 *  dialog. Runs on a background thread. */
public final class PdfUploadTask implements Runnable {
    private final HotelClaimsActivity activity;
    private final String filePath;
    private final ProgressDialog progressDialog;

    public PdfUploadTask(HotelClaimsActivity activity,
                         String filePath,
                         ProgressDialog progressDialog) {
        this.activity = activity;
        this.filePath = filePath;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        HotelClaimsActivity outer = this.activity;
        try {
            // Looper.prepare gives this worker thread a looper. It throws if the thread already
            // has one, which sends the task to the outer catch.
            Looper.prepare();
            File file = new File(filePath);

            // App-specific "Document" storage directory
            File storageDir = outer.getExternalFilesDir("Document");
            // Path to the PDF
            String pdfPath = storageDir + "/" + file.getName();

            CloudGateway uploader = new CloudGateway(8);
            // uploadedPdf is assigned whatever uploadFile returns, before the dismissal is posted.
            outer.uploadedPdf = uploader.uploadFile(pdfPath, file.getName());

            try {
                // The dialog is dismissed after the upload call returns; an exception above
                // dismisses it from the outer catch.
                outer.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
            } catch (Exception e) {
                AppLogger.logException("uploadPdfToS3", e, "HotelClaimsActivity", true);
            }
        } catch (Exception e) {
            AppLogger.logException("uploadPdfToS3:", e, "HotelClaimsActivity", true);
            outer.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }
}
