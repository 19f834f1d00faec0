/*
 * Shows one subtask of a merchandising task, lets the user mark it Yes or No, pick a reason from a
 * database list or attach a photo, and returns the edited SubTaskInfo to the caller. onCreate
 * reads the SubTaskInfo parcel from the launching intent, initViews wires up the reason spinner
 * and the toggle, and loadDescriptionImage shows a reference image. Photo capture goes through a
 * camera or a preview screen under request code 6, and onActivityResult then builds a thumbnail
 * and records taskUrl. The next-screen menu action applies the mandatory rule and finishes with
 * RESULT_OK and the updated taskDetails under "SubTaskDetails". Every photo path is built from the
 * route, visit and customer keys plus the task and subtask ids, so all methods agree on the same
 * file.
 */
package com.evdenor.xnappsalesng.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.db.TaskQueryHelper;
import app.logging.AppLogger;
import app.model2.SubTaskInfo;
import app.promotion.RouteRepository;
import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;
import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class SubTask extends BaseNavigationActivity {

    /**
     * Subtask being edited. It is read from the launching intent in onCreate, changed by the
     * toggle, spinner and photo handlers, and sent back as the activity result.
     */
    public SubTaskInfo taskDetails;
    public TextView taskDescriptionText;
    public Bitmap thumbnail;
    /**
     * Set by saveThumbnail and read by onActivityResult to show the new thumbnail.
     */
    public File thumbnailFile;
    /**
     * Position of the reason whose cleaned text equals taskDetails.remarks, or -1 when none
     * matches. setupReasonSpinner sets it and initViews applies it to the spinner.
     */
    public int selectedReasonIndex = -1;
    public Switch toggleSwitch;
    public TextView toggleText;
    public Spinner reasonSpinner;
    public LinearLayout toggleLayout;
    public ImageView descriptionImage;
    public ImageView taskImage;

    @Override
    public final int getContentLayoutId() {
        return R.layout.sub_task_layout_v2;
    }

    /**
     * Builds a 125x125 JPEG thumbnail of the captured photo in the same directory, rotated by 90
     * degrees, and records its path in taskDetails.thumbnailUrl. Any failure is only logged, and
     * thumbnailPath is then left unchanged.
     */
    public final void saveThumbnail(String cacheDirectory, String imageName) {
        try {
            String thumbnailName;
            Bitmap bitmap = BitmapFactory.decodeFile(cacheDirectory + imageName);
            // extractThumbnail scales and centre-crops the photo to exactly 125x125.
            thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 125, 125);
            // Same name as the photo with "thumbnail.jpg" in place of ".jpg". For example, route
            // R, visit V, customer C, task 4 and subtask 2 give "/R_V_C_4_2thumbnail.jpg" next to
            // "/R_V_C_4_2.jpg". initViews looks for this exact name.
            thumbnailName = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskDetails.taskId + "_" + taskDetails.subTaskId + "thumbnail.jpg";
            thumbnailFile = new File(cacheDirectory, thumbnailName);
            // Removes an earlier thumbnail so the new one replaces it.
            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
            try (FileOutputStream fos = new FileOutputStream(thumbnailFile)) {
                thumbnail = CommonUtils.rotateBitmap90(thumbnail);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
                fos.close();
            } catch (Exception writeException) {
                // A half-written thumbnail is deleted and the error is rethrown, so the outer
                // catch logs it and thumbnailUrl is not updated.
                thumbnailFile.delete();
                throw writeException;
            }
            // Reached only after the thumbnail was written without error.
            taskDetails.thumbnailUrl = thumbnailFile.toString();
        } catch (Exception ex) {
            AppLogger.logException("SaveImage", ex, "SubTask", true);
        }
    }

    /**
     * Loads reason descriptions from RtListSelection rows of list type 59 into reasonSpinner and
     * finds the one matching the stored remarks. Picking an item writes its cleaned label into
     * taskDetails.remarks.
     */
    public final void setupReasonSpinner() {
        Cursor cursor = null;
        ArrayList<ReasonItem> reasonItems;
        int index = 0;
        try {
            AppLogger.trace("btnReasonSpinnerClick:", "SubTask", 2, "NAV", false);
            reasonItems = new ArrayList<>();
            // The instance is discarded; the query below goes through the static
            // TaskQueryHelper.dbManager.
            new TaskQueryHelper(SubTask.this);
            try {
                cursor = TaskQueryHelper.dbManager.getDatabase().getRecordsByQuery("SELECT ListIDCode,Description FROM RtListSelection WHERE ListTypeCode= 59");
            } catch (Exception ex) {
                AppLogger.logException("getCustomerCategoryDescription", ex, TaskQueryHelper.class.getSimpleName(), true);
                // A failed query leaves cursor null, so the spinner gets an empty list and the
                // method does not abort.
                cursor = null;
            }
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        ReasonItem reasonItem = new ReasonItem();
                        cursor.getInt(cursor.getColumnIndexOrThrow("ListIDCode"));
                        reasonItem.description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
                        reasonItems.add(reasonItem);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            final CharSequence[] labels = new String[reasonItems.size()];
            // Reset before matching so an index from an earlier call is not reused.
            selectedReasonIndex = -1;
            for (index = 0; index < reasonItems.size(); index++) {
                labels[index] = reasonItems.get(index).description;
                // Remarks are stored after removeInvalidChars, so each label is cleaned the same
                // way before comparing. If two descriptions match, the last one wins.
                if (CommonUtils.removeInvalidChars(reasonItems.get(index).description).equals(taskDetails.remarks)) {
                    selectedReasonIndex = index;
                }
            }
            ArrayAdapter<CharSequence> spinnerAdapter = new ArrayAdapter<>(SubTask.this, R.layout.spinner_layout, labels);
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            reasonSpinner.setAdapter(spinnerAdapter);
            reasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only the label text is stored, not its ListIDCode.
                    taskDetails.remarks = CommonUtils.removeInvalidChars(labels[(position)].toString());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception ex) {
            AppLogger.logException("btnReasonSpinnerClick", ex, "SubTask", true);
        }
    }

    /**
     * Binds the views, builds the spinner and toggle, then shows the description and any thumbnail
     * already saved for this subtask.
     */
    public final void initViews() {
        try {
            AppLogger.trace("initialize", "SubTask", 2, "NAV", false);
            descriptionImage = (ImageView) findViewById(R.id.ivSubTaskDescription);
            taskImage = (ImageView) findViewById(R.id.imgTask);
            toggleLayout = (LinearLayout) findViewById(R.id.lstToggle);
            toggleText = (TextView) findViewById(R.id.txtToggle);
            taskDescriptionText = (TextView) findViewById(R.id.tvTaskDescription);
            reasonSpinner = (Spinner) findViewById(R.id.spinnerReason);
            // setupReasonSpinner must run before the setSelection below because it computes
            // selectedReasonIndex. setupToggle runs next and empties remarks for a Yes subtask.
            setupReasonSpinner();
            setupToggle();

            taskDescriptionText.setText(taskDetails.description);
            // A saved reason is restored only when remarks is non-empty, which setupToggle has
            // already ruled out for a Yes subtask.
            if (taskDetails.remarks.length() > 0)
                reasonSpinner.setSelection(selectedReasonIndex);
            // Same name that saveThumbnail writes, so a photo taken earlier for this subtask is
            // shown again.
            String imagepath = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskDetails.taskId + "_" + taskDetails.subTaskId + "thumbnail.jpg";
            File outputdir = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!outputdir.exists()) {
                outputdir.mkdirs();
            }
            File offCodePath = new File(outputdir.getPath(), imagepath);
            if (offCodePath.exists()) {
                taskImage.setVisibility(View.VISIBLE);
                taskImage.setImageBitmap(decodeScaledBitmap(offCodePath.getPath()));
            }
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, "SubTask", true);
        }
    }

    /**
     * Puts the switch at No first and moves it to Yes only when status was "1".
     */
    public final void setupToggle() {
        try {
            toggleSwitch = (Switch) findViewById(R.id.swToggle);
            LinearLayout captureImageLayout = (LinearLayout) findViewById(R.id.llCaptureImage);
            toggleSwitch.setChecked(false);
            toggleText.setText(getResources().getString(R.string.Msg_No));
            // Normalises status to exactly "1" or "0". Any value other than "1", including
            // null, counts as No. A Yes subtask carries no reason.
            if (taskDetails.status != null &&
                    taskDetails.status.equalsIgnoreCase("1")) {
                toggleText.setText(getResources().getString(R.string.Msg_Yes));
                toggleSwitch.setChecked(true);
                taskDetails.status = "1";
                taskDetails.remarks = "";
            } else
                taskDetails.status = "0";
            // Any user flip marks the subtask completed, whichever way it goes. Remarks is not
            // touched here.
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                    taskDetails.completed = true;
                    if (isChecked) {
                        taskDetails.status = "1";
                        toggleText.setText(getResources().getString(R.string.Msg_Yes));

                    } else {
                        taskDetails.status = "0";
                        toggleText.setText(getResources().getString(R.string.Msg_No));
                    }
                }
            });
            toggleLayout.setClickable(false);

        } catch (Exception ex) {
            AppLogger.logException("setUIv2", ex, "SubTask", true);
        }

    }

    /**
     * Decodes an image sampled down to about screen size. The first decode with inJustDecodeBounds
     * only fills options with the image dimensions. calculateInSampleSize then sets inSampleSize
     * from those dimensions and the screen width and height, and the second decode reads the
     * pixels.
     */
    public final Bitmap decodeScaledBitmap(String pathName) {
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = CommonUtils.calculateInSampleSize(options, width, height);
        // Must be reset, otherwise the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(pathName, options);
        return bmp;
    }

    /**
     * If the photo for this subtask already exists, refreshes its thumbnail and opens it in the
     * preview screen. Otherwise it launches a camera that writes to that path. Both branches use
     * request code 6, which onActivityResult handles.
     */
    public final void startPhotoCapture() {
        try {
            AppLogger.trace("startPhotoCapture", getClass().getSimpleName(), 4, "NAV", false);
            File outputdir = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!outputdir.exists()) {
                outputdir.mkdirs();
            }
            String imagepath = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskDetails.taskId + "_" + taskDetails.subTaskId + ".jpg";
            File outputpath = new File(outputdir.getPath(), imagepath);

            if (outputpath.exists()) {
                saveThumbnail(outputdir.getPath(), imagepath);
                taskDetails.taskUrl = outputpath.toString();
                openImagePreview(taskDetails.taskUrl);
            } else {
                Intent intentCamera;
                // 0 selects the system camera app, otherwise the in-app CameraX screen is used
                if (AppConfig.cameraMode == 0) {
                    intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // FileProvider hands the camera app a content URI for the file instead of a
                    // raw path. The authority is the package name plus ".provider".
                    Uri imageFileURI = FileProvider.getUriForFile(SubTask.this, SubTask.this.getPackageName() + ".provider", outputpath);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageFileURI);
                    intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intentCamera = new Intent(this, CameraXActivity.class);
                    // getOutputFile builds the same path as outputpath above.
                    intentCamera.putExtra("imageFilePath", getOutputFile().getPath());
                }
                startActivityForResult(intentCamera, 6);
            }

        } catch (Exception ex) {
            AppLogger.logException("startPhotoCapture ", ex, "SubTask", true);
        }
    }

    /**
     * Returns the photo path for this subtask and creates its directory if needed. Returns null if
     * building the path throws.
     */
    public final File getOutputFile() {
        File fil = null;
        try {
            AppLogger.trace("getOutputDirectory", getClass().getSimpleName(), 2, "TRACE", false);
            File mediaStorageDir = getExternalFilesDir("/Images/Merchandising_OutBound");

            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
            String fileName = null;
            fileName = "/" +
                    RouteRepository.routeKey +
                    "_" +
                    CustomerVisitDb.visitKey +
                    "_" +
                    CustomerRepository.customerId +
                    "_" +
                    taskDetails.taskId +
                    "_" +
                    taskDetails.subTaskId +
                    ".jpg";
            fil = new File(mediaStorageDir.getPath(), fileName);

        } catch (Exception ex) {
            AppLogger.logException("getOutputDirectory", ex, getClass().getSimpleName(), true);
        }
        return fil;
    }

    /**
     * Menu id 18 starts a photo capture once the camera permission is held, id 25 tries to finish
     * the subtask, and other ids go to the base class.
     */
    @Override
    public final void onToolbarMenuItemSelected(int menuItemId) {
        boolean action = false;
        try {
            switch (menuItemId) {
                case 18:
                    AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_CAMERA", "SubTask", 2, "NAV", false);
                    // onRequestPermissionsResult handles request code 2 and starts the capture
                    // once the permission is granted.
                    if (CommonUtils.arePermissionsGranted(this, new String[]{Manifest.permission.CAMERA}, 2)) {
                        startPhotoCapture();
                    }
                    break;
                case 25:
                    AppLogger.trace("onToolBarMenuItemSelected-MENU_ITEM_NEXT_SCREEN", "SubTask", 2, "NAV", false);
                    // A mandatory subtask left at "No" can only be completed with a photo or a
                    // reason. With neither, the toast is shown and the screen stays open.
                    // equals("0") relies on setupToggle having set status to "1" or "0".
                    if (taskDetails.mandatory == 1 && taskDetails.status.equals("0")) {
                        // Without a photo, a selected reason is enough to complete the subtask
                        // while status stays "0".
                        if (taskDetails.taskUrl == null || taskDetails.taskUrl.isEmpty()) {
                            if (taskDetails.remarks.length() > 0) {
                                taskDetails.completed = true;
                                action = true;
                            } else {
                                Toast.makeText(this, getResources().getString(R.string.msg_mandatory_subtask), Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            // A photo turns the subtask into a Yes: remarks is cleared and the
                            // switch is checked.
                            taskDetails.completed = true;
                            taskDetails.remarks = "";
                            toggleText.setText(getResources().getString(R.string.Msg_Yes));
                            // setChecked fires the listener only when the state changes, and that
                            // listener sets status to "1". This must happen before
                            // taskDetails is put into the result.
                            toggleSwitch.setChecked(true);
                            action = true;
                        }
                    } else {
                        // A subtask that is not mandatory, or is already Yes, is completed as Yes
                        // and any reason is discarded.
                        taskDetails.completed = true;
                        taskDetails.remarks = "";
                        toggleText.setText(getResources().getString(R.string.Msg_Yes));
                        toggleSwitch.setChecked(true);
                        action = true;
                    }
                    if (action) {
                        Intent intent = new Intent();
                        // SubTaskList matches the returned object to its list entry by subTaskId.
                        intent.putExtra("SubTaskDetails", taskDetails);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    super.onToolbarMenuItemSelected(menuItemId);
            }
        } catch (Exception ex) {
            AppLogger.logException("onToolBarMenuItemSelected", ex, "SubTask", true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Ids 18 and 25 passed here are the ones onToolbarMenuItemSelected handles.
            setActionBar(Arrays.asList(18), getResources().getString(R.string.LblText_SubTaskDesc), 0, 25);
            // Must come before initViews and loadDescriptionImage, which both read taskDetails.
            taskDetails = (SubTaskInfo) getIntent().getParcelableExtra("SubTaskDetails");
            initViews();
            loadDescriptionImage();
            AppLogger.trace("onCreate", "SubTask", 2, "NAV", false);
            registerInstanceReceiver("SubTask");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, "SubTask", true);
        }
    }

    /**
     * Shows a reference image in descriptionImage. It uses the image name stored for this task and
     * subtask if there is one, else the subtask's own photo from taskUrl, else it shows the txtMsg
     * view instead.
     */
    public final void loadDescriptionImage() {
        String imagename = null;
        try {
            new TaskQueryHelper(this);
            imagename = TaskQueryHelper.getSubTaskImageName(taskDetails.taskId, taskDetails.subTaskId);
            if (imagename != null) {
                try {
                    com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();

                    com.bumptech.glide.Glide.with(SubTask.this).load(imagename)
                            .apply(options)
                            .into(descriptionImage);
                } catch (Exception ex) {
                    AppLogger.logException("getSDCardPath glide ", ex, getClass().getSimpleName(), true);
                }
            } else if (!taskDetails.taskUrl.isEmpty()) {
                descriptionImage.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getApplicationContext()).load(taskDetails.taskUrl)
                        .apply(new com.bumptech.glide.request.RequestOptions())
                        .into(descriptionImage);
            } else {
                findViewById(R.id.txtMsg).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            AppLogger.logException("getSDCardPath", ex, "SubTask", true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Only request code 2, the camera permission asked for in the menu handler, is acted on. An
     * empty grantResults, which Android delivers when the request is interrupted, is ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (grantResults.length > 0) {
                switch (requestCode) {
                    case 2:
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            startPhotoCapture();
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            AppLogger.logException("onRequestPermissionsResult", ex, "SubTask", true);
        }
    }

    /**
     * Opens TaskImagePopUp with the photo path and a "taskId_subTaskId" key such as "4_2". It
     * shares request code 6 with the camera, so returning from it with RESULT_OK also rebuilds the
     * thumbnail.
     */
    public final void openImagePreview(String imgPath) {
        Intent imgPreviewIntent = new Intent(SubTask.this, TaskImagePopUp.class);
        Bundle bundle = new Bundle();
        bundle.putString("imagepath", imgPath);
        imgPreviewIntent.putExtra("TaskId", taskDetails.taskId + "_" + taskDetails.subTaskId);
        imgPreviewIntent.putExtras(bundle);
        startActivityForResult(imgPreviewIntent, 6);
    }

    /**
     * On RESULT_OK from the camera or the preview, it checks whether the photo file exists, then
     * makes its thumbnail, records taskUrl and shows the thumbnail. completed is set even when no
     * file was found.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6 && resultCode == RESULT_OK) {
            File outputdir = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!outputdir.exists()) {
                outputdir.mkdirs();
            }
            String imagepath = "/" + RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskDetails.taskId + "_" + taskDetails.subTaskId + ".jpg";
            File outputpath = new File(outputdir.getPath(), imagepath);

            if (outputpath.exists()) {
                saveThumbnail(outputdir.getPath(), imagepath);
                taskDetails.taskUrl = outputpath.toString();
                taskImage.setVisibility(View.VISIBLE);
                // thumbnailFile was set by the saveThumbnail call just above and names this
                // subtask's thumbnail.
                taskImage.setImageBitmap(decodeScaledBitmap(thumbnailFile.getPath()));
            }
            taskDetails.completed = true;
        }
    }

    /**
     * Holds one reason row's description; the row's ListIDCode is not kept.
     */
    public final class ReasonItem {
        public String description = "";
    }
}
