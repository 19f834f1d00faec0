/*
 * Activity showing one task photo that can be retaken. onCreate reads the image path, the TaskId
 * string and the is_re_capture flag (default true) from the launching intent, and hides the
 * recapture button when the flag is false. It also registers a receiver that onDestroy
 * unregisters. Each onResume shows a blocking progress dialog and starts a TaskImageLoader thread
 * on this activity. onImageCapture starts the system camera or CameraXActivity with request 6,
 * aimed at the route_visit_customer_task file name TaskBase uses. Back always finishes with
 * RESULT_OK.
 */
package com.evdenor.xnappsalesng.activities;

import app.logging.AppLogger;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import app.sales.AppConfig;
import app.sales.CustomerRepository;
import app.sales.CustomerVisitDb;

import app.util.CommonUtils;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;

import app.ui.listeners.TaskImageLoader;

import app.promotion.RouteRepository;

public class TaskImagePopUp extends BaseNavigationActivity {
    /**
     * String form of the task id from the intent; used as the last part of the photo file name.
     */
    public String taskId;
    public ImageView taskImageView;
    public String imagePath;
    public boolean isReCapture;
    /**
     * Created with the activity on the main thread, so it is bound to that thread's looper.
     */
    public final Handler handler = new Handler();
    /**
     * Replaced with a new dialog on every onResume.
     */
    public ProgressDialog loadingDialog;

    public final File getOutputFile() {
        File file = null;
        try {
            AppLogger.trace("getOutputDirectory", this.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
            File imageDirectory = getExternalFilesDir("/Images/Merchandising_OutBound");
            if (!imageDirectory.exists()) {
                imageDirectory.mkdirs();
            }
            // Same route_visit_customer_task name as TaskBase, so a retake overwrites the photo
            // TaskBase found.
            String filename = RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskId + ".jpg";
            file = new File(imageDirectory.getPath(), filename);
        } catch (Exception e) {
            AppLogger.logException("getOutputDirectory", e, this.getClass().getSimpleName(), true);
        }
        return file;
    }

    @Override
    public final int getContentLayoutId(){
        return R.layout.activity_task_image_pop_up;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        imagePath = bundle.getString("imagepath");
        // Defaults to true when the extra is missing, as it is when TaskBase.openImagePopup
        // launches this screen.
        isReCapture = bundle.getBoolean("is_re_capture", true);
        taskId = getIntent().getStringExtra("TaskId");
        taskImageView = (ImageView) findViewById(R.id.imageViewTask);
        ImageView next = (ImageView) findViewById(R.id.btnNext);
        // Without recapture, the next button is removed and the image view gets match-parent
        // layout params to fill its parent.
        if(!isReCapture){
            next.setVisibility(View.GONE);
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            taskImageView.setLayoutParams(relativeParams);
        } else {
            next.setVisibility(View.VISIBLE);
        }
        // The receiver registered here is the baseReceiver that onDestroy unregisters.
        registerInstanceReceiver("TaskImagePopup");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            // A failed unregister is logged rather than thrown, so destruction always completes.
            unregisterReceiver(baseReceiver);
        }catch (Exception ex) {
            AppLogger.logException("onDestroy", ex, "TaskImagePopup", true);
        }
    }

    /**
     * On Click of Captured Image
     * Start Camera Intent
     */
    public void onImageCapture(View v){
        // If permission is missing, nothing starts now; onRequestPermissionsResult with code 2
        // calls this method again with a null view, which the method never reads.
        if(CommonUtils.arePermissionsGranted(this, new String[]{Manifest.permission.CAMERA}, 2)){
            try {
                AppLogger.trace("startPhotoCaptureTask", this.getClass().getSimpleName(), Log.VERBOSE, "TRACE", false);
                Intent i;
                // Same rule as TaskBase: cameraMode 0 uses the system camera through a
                // FileProvider Uri, and any other value uses CameraXActivity with a file path.
                if(AppConfig.cameraMode == 0) {
                    i = new Intent("android.media.action.IMAGE_CAPTURE");
                    File imageDirectory = getExternalFilesDir("/Images/Merchandising_OutBound");
                    if (!imageDirectory.exists()) {
                        imageDirectory.mkdirs();
                    }
                    Uri capturedImageUri;
                    File imageFile = new File(imageDirectory.getPath(), RouteRepository.routeKey + "_" + CustomerVisitDb.visitKey + "_" + CustomerRepository.customerId + "_" + taskId + ".jpg");
                    capturedImageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", imageFile);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    i = new Intent(this, CameraXActivity.class);
                    i.putExtra("imageFilePath", getOutputFile().getPath());
                }
                startActivityForResult(i, 6);
            } catch (Exception e) {
                AppLogger.logException("startPhotoCaptureTask", e, "TaskImagePopup", true);
            }
        }
    }

    /**
     * Listen the Back Pressed
     */
    @Override
    public final boolean onKeyDown(int keycode, KeyEvent event) {
        // Back finishes with RESULT_OK, so the launcher's request 20 gets RESULT_OK whether or not
        // a photo was retaken.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_OK);
            finish();
        }
        return false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // Empty results do nothing; only code 2 with the first result granted retries the
            // capture.
            if (grantResults.length > 0) {
                switch (requestCode) {
                    case 2: {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            {
                                onImageCapture(null);
                            }
                        }
                        break;
                    }
                }
            }
        } catch (Exception exception) {
            AppLogger.logException("onRequestPermissionsResult", exception, "TaskImagePopup", true);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        try {
            // Indeterminate and not cancellable; onResume also runs after returning from the
            // camera, so the image is reloaded each time.
            loadingDialog = ProgressDialog.show(this, "", "Loading Image", true, false);
            // Loading runs off the UI thread, with this activity passed to TaskImageLoader.
            Thread thread = new Thread(new TaskImageLoader(this));
            thread.start();
        } catch (Exception ex) {
            AppLogger.logException("loadViewInThread", ex, "TaskImagePopup", true);
        }
    }
}
