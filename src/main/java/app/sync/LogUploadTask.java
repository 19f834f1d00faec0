package app.sync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

import app.logging.AppLogger;
import app.util.LogUploader;
import com.evdenor.xnappsalesng.activities.AppState;

/**
 * Zips the app's database and logs (the log files of the chosen number of days) and uploads the
 * zip to the server, or, for sharing, keeps the zip and hands it to a share chooser.
 * AppState.isTaskRunning is set while it runs, so the screen starts no second one.
 */
public final class LogUploadTask extends AsyncTask<Void, Void, String> {

    public final Activity activity;
    public final boolean upload;
    /** Per file type (0 database, 1 logs, 2 images): whether it was chosen. */
    public final boolean[] supportFiles;
    /** Per file type: the number of days to take, -1 for all. */
    public final int[] selectedRange;

    public LogUploadTask(Activity activity, boolean upload, boolean[] supportFiles, int[] selectedRange) {
        this.activity = activity;
        this.upload = upload;
        this.supportFiles = supportFiles;
        this.selectedRange = selectedRange;
    }

    @Override
    protected void onPreExecute() {
        AppState.isTaskRunning = true;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            int daysBack = selectedRange != null && selectedRange.length > 1 ? selectedRange[1] : -1;
            LogUploader uploader = new LogUploader();
            uploader.supportFiles = supportFiles;
            // Log type 4 only builds the zip and returns its path; any other type uploads it.
            return uploader.uploadLogs(upload ? 1 : 4, daysBack, 0);
        } catch (Exception e) {
            AppLogger.logException("LogUploadTask", e, "UploadLogsActivity", true);
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        AppState.isTaskRunning = false;
        try {
            if (upload) {
                Toast.makeText(activity, result == null || result.isEmpty() ? "Upload failed" : "Upload: " + result,
                        Toast.LENGTH_LONG).show();
            } else if (result != null && !result.isEmpty()) {
                File folder = new File(result);
                File[] zips = folder.isDirectory() ? folder.listFiles() : new File[]{folder};
                if (zips != null && zips.length > 0) {
                    Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", zips[0]);
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("application/zip");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(share, "Share log"));
                }
            }
        } catch (Exception e) {
            AppLogger.logException("LogUploadTask.onPostExecute", e, "UploadLogsActivity", true);
        }
    }
}
