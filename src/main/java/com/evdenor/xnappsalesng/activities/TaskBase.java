/*
 * Base activity for one task screen, built on static state shared between instances: taskId,
 * hasPrevData, taskList and subTaskList. loadTaskDetails replaces taskList with the task's
 * instruction rows and subTaskList with its sub tasks, then lays saved responses over them when
 * hasPrevData is 1. The camera path (toolbar item 18, or permission result 2) either reopens an
 * existing photo in TaskImagePopUp with request 20 or starts a capture with request 6. Each photo
 * file is named from route key, visit key, customer id and taskId. saveThumbnail, the status
 * dialog and saveTask write into taskList.get(0), so loadTaskDetails must have produced at least
 * one instruction row first. saveTask then hands both lists to TaskQueryHelper.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.AppConstants;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;

import app.util.AppPreferences;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.model2.LabeledRecord;
import app.model2.SubTaskInfo;

import app.ui.listeners.ImageTaskFragment;

import app.promotion.RouteRepository;

import app.db.TaskQueryHelper;

public class TaskBase extends BaseNavigationActivity {

    /**
     * Static, so every TaskBase instance shares it; it is part of every image file name built here
     * and the filter of every task query.
     */
    public static int taskId;
    /**
     * Set by saveThumbnail to the thumbnail it last wrote, even if that write then fails.
     */
    public File thumbnailFile;
    public File outputFile;
    /**
     * Only the value 1 makes loadTaskDetails overlay previously saved responses; any other value
     * leaves the fresh lists as loaded.
     */
    public static int hasPrevData;
    /**
     * Holds the rotated 125x125 bitmap last produced by saveThumbnail.
     */
    public Bitmap thumbnailBitmap;

    /**
     * Instruction rows in SequenceNo order; element 0 also carries the task-level remarks, photo
     * path and thumbnail path that saveTask stores. It is replaced wholesale by loadTaskDetails
     * and written to by StatusSelectListener.
     */
    public static ArrayList<LabeledRecord> taskList = new ArrayList<>();
    /**
     * Sub tasks of the current task with their status, remarks and photo paths, passed with
     * taskList to saveTaskResponses.
     */
    public static ArrayList<SubTaskInfo> subTaskList = new ArrayList<>();

    /**
     * To Save Thumbnails Image
     */
    public final void saveThumbnail(String directoryPath, String fileName) {
        Bitmap bitmap;
        try {
            // extractThumbnail scales and centre-crops to exactly 125x125, whatever the source
            // aspect ratio.
            int THUMBNAIL_SIZE = 125;
            // The two strings are joined directly, so fileName must begin with a separator;
            // startPhotoCapture passes a name starting with "/".
            bitmap = BitmapFactory.decodeFile(directoryPath + fileName);
            thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            // The parameter is reused for the thumbnail name: the same route_visit_customer_task
            // key with "thumbnail.jpg" appended right after taskId, e.g. taskId 7 ends in
            // "_7thumbnail.jpg".
            fileName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId
                    + "_" + taskId + "thumbnail.jpg";
            thumbnailFile = new File(directoryPath, fileName);
            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
            try (FileOutputStream outStream = new FileOutputStream(thumbnailFile)) {
                thumbnailBitmap = CommonUtils.rotateBitmap90(thumbnailBitmap);
                // Written as JPEG at quality 90 after the 90-degree rotation.
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream);
                outStream.flush();
            } catch (Exception writeException) {
                // A failed write removes the partial file and rethrows to the outer catch, so the
                // task row is not pointed at a broken thumbnail.
                thumbnailFile.delete();
                throw writeException;
            }
            // Reached only after a successful write; if taskList is empty this throws and is
            // logged below.
            taskList.get(0).thumbnailUrl = thumbnailFile.toString();
        } catch (Exception exception) {
            // Every failure is logged and swallowed; thumbnailUrl keeps its earlier value.
            AppLogger.logException("SaveImage", exception, getClass().getSimpleName(), true);
        }
    }

    @Override
    public int getContentLayoutId() {
        return 0;
    }

    /**
     * To get Image Uri
     *
     * @return Uri
     */
    public final Uri createCaptureImageUri() {
        Uri imageUri = null;
        try {
            // No leading "/" here, but File(parent, child) resolves either form to the same path,
            // so the camera writes the file startPhotoCapture later looks for.
            String fileName = RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId
                    + "_" + taskId + ".jpg";
            AppLogger.trace("captureImage filename" + fileName, this.getClass().getSimpleName(), Log.DEBUG, "TRACE", false);
            // getExternalFilesDir can return null when storage is unavailable; exists() then
            // throws and the method returns null through the catch.
            File imageDirectory = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs();
            }
            File imageFile = new File(imageDirectory.getPath(), fileName);
            // The authority is the package name plus ".provider" and must match a FileProvider the
            // app declares; the content Uri lets the external camera app write the file.
            imageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", imageFile);
            AppLogger.trace("captureImage File Uri" + imageUri, this.getClass().getSimpleName(), Log.DEBUG, "TRACE", false);
        } catch (Exception e) {
            AppLogger.logException("getCaptureImageOutputUri", e, this.getClass().getSimpleName(), true);
        }
        // Null on any failure, and that null is what goes into EXTRA_OUTPUT.
        return imageUri;
    }

    /**
     * returns Scaled Bitmap
     *
     * @return Scaled Bitmap
     */
    public final Bitmap getScaledBitmap(String filePath) {
        Bitmap decodedBitmap;
        // The decode target is the full default display size, so the image is sampled down for the
        // screen, not for a particular view.
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        decodedBitmap = CommonUtils.decodeSampledBitmap(filePath, width, height);
        return decodedBitmap;
    }

    /**
     * Get the Image Name From Local Database
     */
    public final String getImageName() {
        String ImageUrl = "";
        Cursor rs = null;

        try {
            TaskQueryHelper obqueryhelper = new TaskQueryHelper(this);
            // Only the first row's ImageURL is used; no row, a null cursor or an error all return
            // the empty string.
            rs = obqueryhelper.getTaskImageUrl(taskId);

            if (rs != null) {
                if (rs.moveToFirst()) {
                    ImageUrl = rs.getString(rs.getColumnIndexOrThrow("ImageURL"));
                }
                rs.close();
            }
        } catch (Exception e) {
            AppLogger.logException("getImageName", e, "TaskMain", true);
        }
        return ImageUrl;
    }
    /**
     * To get the outputDirectory Of Capturing Images
     *
     * @return file
     */
    public final File getOutputFile() {
        File file = null;
        try {
            AppLogger.trace("getOutputDirectory", this.getClass().getSimpleName(), Log.DEBUG, "TRACE", false);
            // Same name as startPhotoCapture checks; passed as imageFilePath to CameraXActivity.
            String fileName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_"
                    + CustomerRepository.customerId + "_" + taskId + ".jpg";
            File imageDirectory = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs();
            }
            file = new File(imageDirectory.getPath(), fileName);
        } catch (Exception e) {
            // Returns null on failure; startPhotoCapture calls getPath() on the result, so a null
            // ends in that method's catch.
            AppLogger.logException("getOutputDirectory", e, this.getClass().getSimpleName(), true);
        }
        return file;
    }

    /**
     * gets Instruction List and Sub Task List from the Master tables,
     * then fills in previously saved responses
     *
     */
    public final void loadTaskDetails() {
        TaskQueryHelper obQueryhelper = new TaskQueryHelper(this);

        // Instruction list; the localized column is shown first when the language is not English
        ArrayList<LabeledRecord> labeledRecords = new ArrayList<>();
        LinkedHashMap instructionParams = new LinkedHashMap<>();
        String primaryColumn;
        String secondaryColumn;
        String language = AppPreferences.language;
        // A null or empty language counts as English; any other value that differs, ignoring case,
        // from the English label makes DescriptionA the primary text.
        if (language != null && language.length() != 0
                && !AppPreferences.language.equalsIgnoreCase(getString(R.string.LblText_English))) {
            primaryColumn = "DescriptionA";
            secondaryColumn = "Description";
        } else {
            primaryColumn = "Description";
            secondaryColumn = "DescriptionA";
        }
        try {
            // The map key matches the ?TaskID placeholder in the SQL below, with the question mark
            // escaped.
            instructionParams.put("\\?TaskID", String.valueOf(taskId));
            // Ordered by SequenceNo, so taskList keeps the display order of the instructions.
            Cursor instructionCursor = TaskQueryHelper.dbManager.getDb()
                    .getRecordsWithParams("SELECT Description,DescriptionA, TaskID FROM xnTaskInstruction where TaskID = ?TaskID ORDER BY SequenceNo ",
                    instructionParams);
            if (instructionCursor != null) {
                if (instructionCursor.moveToFirst()) {
                    do {
                        LabeledRecord labeledRecord = new LabeledRecord();
                        labeledRecord.description = instructionCursor.getString(instructionCursor.getColumnIndex(primaryColumn));
                        labeledRecord.altDescription = instructionCursor.getString(instructionCursor.getColumnIndex(secondaryColumn));
                        // Remarks and taskUrl start empty and are filled only by the saved-data
                        // overlay, the status dialog or the camera path.
                        labeledRecord.remarks = "";
                        labeledRecord.taskId = instructionCursor.getInt(instructionCursor.getColumnIndex("TaskID"));
                        labeledRecord.taskUrl = "";
                        String description = labeledRecord.description;
                        // Empty or null preferred text falls back to the other language, e.g. a
                        // non-English user whose row has an empty DescriptionA sees Description.
                        if (description == null || description.length() == 0) {
                            labeledRecord.description = labeledRecord.altDescription;
                        }
                        labeledRecords.add(labeledRecord);
                    } while (instructionCursor.moveToNext());
                }
                instructionCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("getTaskInstructionDetails", e, TaskQueryHelper.class.getSimpleName(), true);
        }
        // Assigned even when the query failed or returned no rows, leaving taskList empty; later
        // taskList.get(0) calls then throw.
        taskList = labeledRecords;

        // Sub task list
        ArrayList<SubTaskInfo> subTaskInfoArrayList = new ArrayList<>();
        LinkedHashMap subTaskParams = new LinkedHashMap<>();
        String subTaskPrimaryColumn = "Description";
        String subTaskSecondaryColumn = "DescriptionA";
        String subTaskLanguage = AppPreferences.language;
        // Same language rule as the instructions, but the English label is read through
        // obQueryhelper.target cast to Context.
        if (subTaskLanguage != null && subTaskLanguage.length() != 0 && !AppPreferences.language.equalsIgnoreCase(((Context) obQueryhelper.target)
                .getString(R.string.LblText_English))) {
            subTaskSecondaryColumn = "Description";
            subTaskPrimaryColumn = "DescriptionA";
        }
        try {
            subTaskParams.put("\\?TaskID", String.valueOf(taskId));
            Cursor subTaskCursor = TaskQueryHelper.dbManager.getDb()
                    .getRecordsWithParams("SELECT Description, DescriptionA, TaskID,ImageURL, SubTaskID, Important FROM xnSubTaskDefinition WHERE TaskID = ?TaskID ORDER BY SequenceNo",
                    subTaskParams);
            if (subTaskCursor != null) {
                if (subTaskCursor.moveToFirst()) {
                    do {
                        SubTaskInfo subTaskInfo = new SubTaskInfo();
                        subTaskInfo.description = subTaskCursor.getString(subTaskCursor.getColumnIndex(subTaskPrimaryColumn));
                        subTaskInfo.altDescription = subTaskCursor.getString(subTaskCursor.getColumnIndex(subTaskSecondaryColumn));
                        subTaskInfo.subTaskId = subTaskCursor.getInt(subTaskCursor.getColumnIndex("SubTaskID"));
                        subTaskInfo.status = "";
                        subTaskInfo.taskId = subTaskCursor.getInt(subTaskCursor.getColumnIndex("TaskID"));
                        subTaskInfo.imageUrl = subTaskCursor.getString(subTaskCursor.getColumnIndex("ImageURL"));
                        // The Important column is kept as an int mandatory flag.
                        subTaskInfo.mandatory = subTaskCursor.getInt(subTaskCursor.getColumnIndex("Important"));
                        String description = subTaskInfo.description;
                        if (description == null || description.length() == 0) {
                            subTaskInfo.description = subTaskInfo.altDescription;
                        }
                        // One further query per sub task row loads that sub task's detail entries.
                        subTaskInfo.subTaskDetails = TaskQueryHelper.getSubTaskDetails(subTaskInfo.taskId, subTaskInfo.subTaskId);
                        subTaskInfoArrayList.add(subTaskInfo);
                    } while (subTaskCursor.moveToNext());
                }
                subTaskCursor.close();
            }
        } catch (Exception e) {
            AppLogger.logException("getSubTaskDescriptionDetails", e, TaskQueryHelper.class.getSimpleName(), true);
        }
        // Like taskList, replaced even when the query failed, so a failure leaves it empty.
        subTaskList = subTaskInfoArrayList;

        // Saved responses are laid over the freshly built lists only when hasPrevData is 1.
        if (hasPrevData == 1) {
            try {
                Cursor cursor = null;
                TaskQueryHelper objquery = new TaskQueryHelper(this);
                // Completed-task rows for the current customer and task; each row is either
                // task-level or tied to one sub task.
                cursor = TaskQueryHelper.getCompletedTask(CustomerRepository.customerId, taskId);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            int prevSubTaskId = cursor.getInt(cursor.getColumnIndex("SubTaskID"));
                            // SubTaskID 0 marks the task-level row, whose values go into
                            // taskList.get(0); any other id updates each sub task that has that
                            // id.
                            if (prevSubTaskId != 0) {
                                // Linear search; a saved row whose SubTaskID no longer appears in
                                // subTaskList is ignored.
                                for (int position = 0; position < subTaskList.size(); position++) {
                                    if (subTaskList.get(position).subTaskId == prevSubTaskId) {
                                        subTaskList.get(position).status = cursor.getString(cursor.getColumnIndex("Status"));
                                        subTaskList.get(position).remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
                                        subTaskList.get(position).imageUrl = cursor.getString(cursor.getColumnIndex("TaskURL"));
                                        subTaskList.get(position).thumbnailUrl = cursor.getString(cursor.getColumnIndex("Thumbnail_TaskURL"));
                                    }
                                }
                            } else {
                                // If several rows have SubTaskID 0, the last one read wins; an
                                // empty taskList throws here and the remaining rows are skipped.
                                taskList.get(0).remarks = cursor.getString(cursor.getColumnIndex("Remarks"));
                                taskList.get(0).taskUrl = cursor.getString(cursor.getColumnIndex("TaskURL"));
                                taskList.get(0).thumbnailUrl = cursor.getString(cursor.getColumnIndex("Thumbnail_TaskURL"));
                            }

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    cursor = null;
                }
            } catch (Exception e) {
                AppLogger.logException("getPrevDatas", e, this.getClass().getSimpleName(), true);
            }
        }

    }

    /**
     * Saves the Task Details to DB
     */
    public final void saveTask() {
        try {
            TaskQueryHelper obQuery = new TaskQueryHelper(this);
            long timeSpend = 0;
            try {
                // A taskStartTime of 0 means no start was recorded, so timeSpend stays 0.
                if (AppConstants.taskStartTime != 0) {
                    long currentTime = System.currentTimeMillis();
                    // Elapsed minutes, raised to at least 1 and then truncated: 150000 ms gives
                    // 2.5 and is stored as 2, while 20000 ms gives 0.33 and becomes 1.
                    float timeSpendValue = (currentTime - AppConstants.taskStartTime) / (1000 * 60.0F);
                    if (timeSpendValue < 1)
                        timeSpendValue = 1;
                    timeSpend = (long) timeSpendValue;
                    // Cleared so a later save does not count the same start time again.
                    AppConstants.taskStartTime = 0;
                }
            } catch (Exception e) {
                AppLogger.logException("taskTimeSpend", e, this.getClass().getSimpleName(), true);
            }

            File file = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!file.exists()) {
                file.mkdirs();
            }
            // Same name as the capture file; if no photo exists on disk, the task row's photo and
            // thumbnail paths are cleared so stale paths are not saved.
            String fileName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskId + ".jpg";
            if (!(new File(file.getPath(), fileName).exists())) {
                taskList.get(0).taskUrl = "";
                taskList.get(0).thumbnailUrl = "";
            }

            // Both lists, the minute count and the image directory path are handed over together.
            Boolean saveTask = obQuery.saveTaskResponses(taskList, subTaskList, timeSpend, file.getPath());
            if (saveTask) {
                Toast.makeText(this, getString(R.string.Msg_TaskCompleted), Toast.LENGTH_LONG).show();
                // On success the activity closes; on a false result it stays open behind a dialog
                // that cannot be cancelled.
                finish();
            } else {
                AlertDialog.Builder taskSaveAlert = new AlertDialog.Builder(this)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(getString(R.string.Msg_Prompt)).setMessage(getString(R.string.Msg_TaskIncomplete))
                        .setCancelable(false).setPositiveButton(getString(R.string.Msg_Ok), new DismissListener());
                taskSaveAlert.show();
            }
        } catch (Exception e) {
            AppLogger.logException("saveTask ", e, this.getClass().getSimpleName(), true);
        }
    }

    /**
     * Shows the existing task image, or starts capturing one with the camera
     */
    public final void startPhotoCapture() {
        try {
            AppLogger.trace("startPhotoCapture", this.getClass().getSimpleName(), Log.INFO, "NAV", false);
            // The leading "/" is needed because saveThumbnail joins the directory path and this
            // name without a separator.
            String fileName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId
                    + "_" + taskId + ".jpg";
            File file = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!file.exists()) {
                file.mkdirs();
            }

            // An existing photo is not recaptured here: its thumbnail is regenerated, its path is
            // stored on the task row, and it is shown in TaskImagePopUp.
            if ((new File(file.getPath(), fileName).exists())) {
               saveThumbnail(file.getPath(), fileName);
                taskList.get(0).taskUrl = (new File(file.getPath(), fileName)).toString();
                openImagePopup(taskList.get(0).taskUrl);
            } else {
                // cameraMode 0 uses the system camera through a content Uri; any other value uses
                // CameraXActivity with a plain file path. Both use request code 6 and the same
                // file name.
                if( AppConfig.cameraMode == 0) {
                    Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                    i.putExtra(MediaStore.EXTRA_OUTPUT, createCaptureImageUri());
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(i, 6);
                } else{
                    Intent intent = new Intent(this, CameraXActivity.class);
                    intent.putExtra("imageFilePath", getOutputFile().getPath());
                    startActivityForResult(intent, 6);
                }
            }
        } catch (Exception e) {
            AppLogger.logException("startPhotoCapture ", e, this.getClass().getSimpleName(), true);
        }
    }

    public final void openImagePopup(String path) {
        // The path goes in a bundle under "imagepath" and the task id as a string under "TaskId",
        // the keys TaskImagePopUp.onCreate reads. No "is_re_capture" extra is set, so the popup
        // defaults to showing its recapture button.
        Intent objIntent = new Intent(this, TaskImagePopUp.class);
        Bundle bundle = new Bundle();
        bundle.putString("imagepath", path);
        objIntent.putExtra("TaskId", String.valueOf(taskId));
        objIntent.putExtras(bundle);
        startActivityForResult(objIntent, 20);
    }
    /**
     * Listen the Menu Item Click
     *
     * @param itemId Unique Id
     */
    @Override
    public void onToolbarMenuItemSelected(int itemId) {
        Cursor cursor = null;
        try {
            switch (itemId) {
                // Camera item: if arePermissionsGranted returns false, a later permission result
                // with request code 2 restarts startPhotoCapture once the permission is granted.
                case 18:
                    // On Camera click
                    if (CommonUtils.arePermissionsGranted(this, new String[]{Manifest.permission.CAMERA}, 2)) {
                        startPhotoCapture();
                    }
                    break;
                case 17:
                    // Task status selection
                    ArrayList<StatusOption> taskStatusArray = new ArrayList<>();

                    new TaskQueryHelper(this);
                    try {
                        cursor = null;
                        // Rows of list type 59 supply the status choices.
                        cursor = TaskQueryHelper.dbManager.getDb().getRecordsByQuery("SELECT ListIDCode,Description FROM " + "RtListSelection" + " WHERE " + "ListTypeCode" + "= 59");
                    } catch (Exception e) {
                        AppLogger.logException("getCustomerCategoryDescription", e, TaskQueryHelper.class.getSimpleName(), true);
                    }

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                StatusOption statusOption = new StatusOption();
                                cursor.getInt(cursor.getColumnIndex("ListIDCode"));
                                statusOption.description = cursor.getString(cursor.getColumnIndex("Description"));
                                taskStatusArray.add(statusOption);
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                        cursor = null;
                    }
                    // -1 leaves nothing preselected. Saved remarks are compared with each option
                    // after the same replaceInvalidChars cleaning StatusSelectListener applies, so
                    // the earlier choice shows as checked; with duplicate options, the last match
                    // wins.
                    int taskListPos = -1;
                    String[] options = new String[taskStatusArray.size()];
                    for (int nCount = 0; nCount < taskStatusArray.size(); nCount++) {
                        options[nCount] = taskStatusArray.get(nCount).description;
                        if (CommonUtils.replaceInvalidChars(taskStatusArray.get(nCount).description).equals(taskList.get(0).remarks)) {
                            taskListPos = nCount;
                        }
                    }

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle(getString(R.string.LblText_select_task_status));
                    // The listener receives the same array, so the clicked index maps to the
                    // option shown.
                    alertDialogBuilder.setSingleChoiceItems(options, taskListPos, new StatusSelectListener(options));
                    alertDialogBuilder.create().show();
                    break;
                case 63:
                    // Reference image of the task
                    int currentTaskId = taskId;
                    ImageTaskFragment imageTaskFragment = new ImageTaskFragment();
                    try {
                        imageTaskFragment.setArguments(new Bundle());
                        ImageTaskFragment.imageId = currentTaskId;
                    } catch (Exception e) {
                        AppLogger.logException("ImageTaskFrag - newInstance", e, "ImageTaskFrag", true);
                    }
                    imageTaskFragment.show(this.getSupportFragmentManager(), null);

                    break;
                default:
                    // All other menu ids are handled by the base activity.
                    super.onToolbarMenuItemSelected(itemId);
                    break;
            }
        } catch (Exception exception) {
            AppLogger.logException("onToolBarMenuItemSelected", exception, this.getClass().getSimpleName(), true);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Empty results do nothing; only request code 2 with the first result granted restarts
            // the capture.
            if (grantResults.length > 0) {
                switch (requestCode) {
                    case 2: {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            {
                                startPhotoCapture();
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            AppLogger.logException("onRequestPermissionsResult", exception, getClass().getName(), true);
        }
    }
    /**
     * Status option having the Status Name
     */
    public final class StatusOption {
        /**
         * Text of one status choice, shown in the dialog and compared with the saved remarks.
         */
        public String description = "";
    }


}
