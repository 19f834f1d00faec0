/*
 * Downloads media and image files that the local database marks as not yet downloaded, on a
 * background thread, and then broadcasts the outcome. doInBackground reads a media type from its
 * first string argument and passes it to downloadMediaFiles. That method picks a query, fetches
 * each row's URL through CommonUtils.downloadMediaFile, and publishes a percentage that
 * onProgressUpdate shows on the primary dialog. switchProgressDialog moves between the two
 * caller-supplied dialogs, and onPostExecute hides both and sends a broadcast with the configured
 * action and the status code.
 */
package app.async;

import app.logging.AppLogger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;

import app.util.CommonUtils;
import app.util.SyncState;

import com.evdenor.xnappsalesng.activities.BaseNavigationActivity;

import java.io.File;

public final class MediaDownloadTask extends AsyncTask {

    public final Context context;
    public String intentAction = "";
    public final ProgressDialog primaryDialog;
    public final ProgressDialog secondaryDialog;
    /**
     * Holds -1 when at least one download failed and 1 when none did, which includes the case
     * where nothing needed downloading. It keeps its starting value 5 when the argument cannot be
     * parsed or the call throws.
     */
    public int syncStatus = 5;

    /**
     * The activity is kept as a plain Context, and switchProgressDialog casts it back to Activity
     * to check isFinishing, so it must stay an Activity.
     */
    public MediaDownloadTask(final BaseNavigationActivity activity, ProgressDialog primaryDialog, ProgressDialog secondaryDialog, String action) {
        this.context = activity;
        SyncState.getInstance();
        this.primaryDialog = primaryDialog;
        this.secondaryDialog = secondaryDialog;
        intentAction = action;
    }  
   

    @Override
    public final Object doInBackground(Object[] params) {
        // The params must be a String array whose first element is the media type written as
        // decimal text.
        String[] args = (String[]) params;
        AppLogger.info("Download Sync started", "MediaDownLoadAsync");
        try {
            // downloadMediaFiles returns true on failure, so true maps to -1 and false maps to 1.
            if (downloadMediaFiles(Integer.valueOf(args[0])))
                syncStatus = -1;
            else
                syncStatus = 1;
        } catch (Exception e) {
            AppLogger.logException("doInBackground", e, "MediaDownLoadAsync", true);
        }
        return syncStatus;
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
        // Status 2 hides the secondary dialog and shows the primary one before any download
        // starts.
        switchProgressDialog(2);
    }

    
    @Override
    public final void onProgressUpdate(Object[] values) {
        // values[0] chooses the dialog: 1 switches to the secondary dialog, and any other value
        // shows the primary dialog with progress values[1]. downloadMediaFiles always publishes
        // {2, percent}.
        Integer[] progressValues = (Integer[]) values;
        super.onProgressUpdate(progressValues);
        if (progressValues[0] == 1) {
            switchProgressDialog(1);
        } else {
            switchProgressDialog(2);
            int progress = progressValues[1];
            primaryDialog.setProgress(progress);
        }
    }

    
    @Override
    public final void onPostExecute(Object res) {
        Integer result = (Integer) res;
        super.onPostExecute(result);
        try {
            // Status 0 hides both dialogs without checking isFinishing.
            switchProgressDialog(0);
            Intent m_intent = new Intent(intentAction);
            // The extra carries syncStatus, so it is -1, 1 or 5.
            m_intent.putExtra("com.evdenor.xnappsalesng.intentdata.result", result);
            context.sendBroadcast(m_intent, null);
        } catch (Exception e) {
            AppLogger.logException("onPostExecute", e, "DownloadSyncTask", true);
        }
    }

    
    /**
     * Status 1 shows the secondary dialog, status 2 shows the primary one, and any other value
     * hides both. The first two do nothing while the activity is finishing. Any exception is
     * logged and swallowed, so dialog trouble never stops the task.
     */
    public final void switchProgressDialog(int status) {
        try {
            if (status == 1) {
                if (!((Activity) context).isFinishing()) {
                    primaryDialog.hide();
                    if (secondaryDialog != null)
                        secondaryDialog.show();
                }
            } else if (status == 2) {
                if (!((Activity) context).isFinishing()) {
                    secondaryDialog.hide();
                    if (primaryDialog != null)
                        primaryDialog.show();
                }
            } else {
                primaryDialog.hide();
                secondaryDialog.hide();
            }
        } catch (Exception e) {
            AppLogger.logException("setProgressDlg", e, "MediaDownLoadAsync", true);
        }
    }
    
    // Returns true when at least one download failed.
    public final boolean downloadMediaFiles(int mediaType) {
        Cursor cur = null;
        boolean anyFailed = false;
        try {
            try {
                String queryString;
                // Type 2 selects RTMediaMaster rows, 3 selects task and subtask images with http
                // URLs, and 5 selects norm icons with one row per BinaryPosition. Any other value
                // unions the 2 and 3 queries. Every query yields the FileName, Code and
                // DownloadPath columns that the loop reads.
                if (mediaType == 2)
                    queryString = "SELECT MediaName ||'_'|| VersionNo AS FileName,MediaID AS Code, DownloadPath FROM RTMediaMaster WHERE isMediaDownloaded = 0";
                else if (mediaType == 3)
                    queryString = "SELECT 'Task' AS FileName,TaskID AS Code, ImageURL AS DownloadPath FROM XnTaskDefinition WHERE ImageURL LIKE 'http%' AND isMediaDownloaded = 0 UNION SELECT 'Task' AS FileName, TaskID AS Code,ImageURL AS DownloadPath FROM XnSubtaskDefinition WHERE ImageURL LIKE 'http%' AND isMediaDownloaded = 0";
                else if (mediaType == 5)
                    queryString = "SELECT 'NORM' AS FileName, Code, NormIconURL AS DownloadPath FROM xdNormDefinition WHERE NormIconURL IS NOT NULL OR NormIconURL != '' GROUP BY BinaryPosition";
                else
                    queryString = "SELECT MediaName ||'_'|| VersionNo AS FileName,MediaID AS Code, DownloadPath FROM RTMediaMaster WHERE isMediaDownloaded = 0 UNION SELECT 'Task' AS FileName,TaskID AS Code, ImageURL AS DownloadPath FROM XnTaskDefinition WHERE ImageURL LIKE 'http%' AND isMediaDownloaded = 0 UNION SELECT 'Task' AS FileName, TaskID AS Code,ImageURL AS DownloadPath FROM XnSubtaskDefinition WHERE ImageURL LIKE 'http%' AND isMediaDownloaded = 0";
                var sync = SyncState.getInstance();
                cur = sync.getXsdDbAdapter().getRecordsByQuery(queryString);
            } catch (Exception e) {
                AppLogger.logException("getMediaFilesPath", e, "DbCommon", true);
            }
            // A failed query or an empty result returns false, and doInBackground reports that as
            // status 1.
            if (cur == null)
                return false;
            if (!cur.moveToFirst())
                return false;
            int totalCnt = 0;
            do {
                String downURL = cur.getString(cur.getColumnIndex("DownloadPath"));
                if (downURL != null && downURL.length() != 0) {
                    String ext = downURL.contains(".") ? downURL.substring(downURL.lastIndexOf(".")) : "";
                    String type = cur.getString(cur.getColumnIndex("FileName"));
                    // Task rows are matched ignoring case. The file name is "Task" plus the last
                    // URL segment, so ".../x/p1.png" becomes "Taskp1.png", and the download is
                    // skipped when that file already exists under Images/Merchandising_Inbound.
                    if (type.equalsIgnoreCase("Task")) {
                        String imageName = type + downURL.substring(downURL.lastIndexOf("/") + 1);
                        File img = new File(context.getExternalFilesDir("") + "/Images/Merchandising_Inbound/" + imageName);
                        if (!img.exists()) {
                            long result = CommonUtils.downloadMediaFile(context, downURL, imageName, true, cur.getString(cur.getColumnIndex("Code")));
                            // Only the return values -1 and -2 count as failures; any other value
                            // is treated as success.
                            if (result == -1 || result == -2)
                                anyFailed = true;
                        }
                    } else if (type.equalsIgnoreCase("Norm")) {
                        // Norm rows also put the code in the name: code 7 with ".../n/i.png" gives
                        // "NORM7i.png". The download is skipped if that file already exists under
                        // Images/Norm Images.
                        String imageName = type + cur.getString(cur.getColumnIndex("Code")) + downURL.substring(downURL.lastIndexOf("/") + 1);
                        File img = new File(context.getExternalFilesDir("") + "/Images/Norm Images/" + imageName);
                        if (!img.exists()) {
                            long result = CommonUtils.downloadMediaFile(context, downURL, imageName, true, cur.getString(cur.getColumnIndex("Code")));
                            if (result == -1 || result == -2)
                                anyFailed = true;
                        }
                    } else {
                        // Remaining rows are downloaded with no existence check, named
                        // MediaName_VersionNo plus the extension, such as "Brochure_3.pdf".
                        long result = CommonUtils.downloadMediaFile(context, downURL, type + ext, false, cur.getString(cur.getColumnIndex("Code")));
                        if (result == -1 || result == -2)
                            anyFailed = true;
                    }
                    // Only rows with a non-empty URL are counted, but the divisor is every row.
                    // With 3 such rows out of 4, the last value published is 75.
                    totalCnt++;
                    // For example, row 1 of 3 gives 33.33, which is truncated to 33.
                    float percentage = ((float) totalCnt / cur.getCount()) * 100;
                    int progress = (int) percentage;
                    publishProgress(new Integer[]{2, progress});
                }
            } while (cur.moveToNext());
            return anyFailed;
        } catch (Exception e) {
            // An exception partway through skips the remaining rows, so it counts as a failure.
            AppLogger.logException("Exception in downloadMediaFile ", e, "MediaDownLoadAsync", true);
            return true;
        } finally {
            // The cursor is closed on every exit, including the early false returns.
            if (cur != null)
                cur.close();
        }
    }
}
