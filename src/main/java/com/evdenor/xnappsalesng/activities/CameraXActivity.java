/*
 * Takes a photo with CameraX and saves it to the file path passed in "imageFilePath". startCamera
 * waits for the camera provider on the main thread, unbinds earlier use cases and calls
 * bindPreview. bindPreview binds preview, analysis and capture to this activity's lifecycle for
 * the current lensFacing, adds pinch-zoom and touch focus, and sets the switch and capture
 * buttons. The switch button flips lensFacing and runs startCamera again. CaptureHandler writes
 * the photo to imagePath and, on success, posts a CameraPopupLauncher.
 */
package com.evdenor.xnappsalesng.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.google.common.util.concurrent.ListenableFuture;

import app.util.DebouncedViewClickListener;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;

import app.logging.AppLogger;

import app.ui.listeners.CameraTouchFocusListener;
import app.ui.listeners.CameraZoomListener;



public class CameraXActivity extends BaseNavigationActivity {
    public PreviewView previewView;
    public ImageButton captureButton;
    public String imagePath;
    public CameraSelector cameraSelector;
    // Lens facing of the camera in use; the switch button toggles it between 1 and 0
    public int lensFacing = 1;
    /**
     * Both are replaced on every bind; the zoom and focus listeners get the activity, not these
     * values.
     */
    public Camera camera;
    public CameraControl cameraControl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "CameraXActivity", 2, "TRACE", false);

            previewView = findViewById(R.id.preview_view);
            captureButton = findViewById(R.id.camera_capture_button);
            Bundle extras = getIntent().getExtras();
            // Missing extras throw here; the exception is logged and the camera is not started.
            imagePath = extras.getString("imageFilePath");

            startCamera();
        } catch (Exception e) {
            AppLogger.logException("onCreate", e, "CameraXActivity", true);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.activity_camera_xactivity;
    }

    public final void startCamera() {
        try {
            AppLogger.trace("startCamera", "CameraXActivity", 2, "TRACE", false);

            final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
            // The listener runs on the main executor once the provider is ready, so binding
            // happens on the UI thread.
            cameraProviderFuture.addListener(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLogger.trace("cameraProviderFuture:addListener", "CameraXActivity", 2, "TRACE", false);
                        ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                        // Removes the use cases bound on an earlier call, so a lens switch binds a
                        // fresh set.
                        cameraProvider.unbindAll();
                        bindPreview(cameraProvider);
                    } catch (Exception e) {
                        AppLogger.logException("cameraProviderFuture:addListener", e, getClass().getSimpleName(), true);
                    }
                }
            }, ContextCompat.getMainExecutor(this));
        } catch (Exception e) {
            AppLogger.logException("startCamera", e, "CameraXActivity", true);
        }
    }

    public final void bindPreview(ProcessCameraProvider cameraProvider) {
        try {
            AppLogger.trace("bindPreview", "CameraXActivity", 2, "TRACE", false);

            // Setup CameraX Preview
            Preview preview = new Preview.Builder().build();

            // Select the camera with the current lens facing
            cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();

            // Setup CameraX Image Analysis
            ImageAnalysis imageAnalysis = new ImageAnalysis.Builder().build();

            // Setup image capture with the display rotation
            ImageCapture.Builder imageCaptureBuilder = new ImageCapture.Builder();
            // The rotation is read once at bind time, so captured photos follow the display
            // rotation at that moment.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            imageCaptureBuilder.setTargetRotation(rotation);

            ImageCapture imageCapture = imageCaptureBuilder.build();

            preview.setSurfaceProvider(previewView.getSurfaceProvider());
            // Binding to this activity's lifecycle lets CameraX start and stop the camera along
            // with the activity.
            this.camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageAnalysis, imageCapture);
            this.cameraControl = camera.getCameraControl();

            CameraZoomListener cameraZoomListener = new CameraZoomListener(this);
            ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, cameraZoomListener);
            // Touches go to CameraTouchFocusListener, which receives the scale detector, so a
            // single listener handles both pinch-zoom and tap focus.
            previewView.setOnTouchListener(new CameraTouchFocusListener(this, scaleGestureDetector));

            // Setup toggle button to switch camera
            findViewById(R.id.camera_front_capture_button).setOnClickListener(v -> {
                if (lensFacing == 1) {
                    lensFacing = 0;
                } else {
                    lensFacing = 1;
                }
                startCamera();
            });

            // Handle capture button click
            captureButton.setOnClickListener(new CaptureHandler(this, imageCapture));

        } catch (Exception e) {
            AppLogger.logException("bindPreview", e, "CameraXActivity", true);
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            AppLogger.trace("OnActivityResult-req:" + requestCode + ",res:" + resultCode,
                    getClass().getSimpleName(), 4, "NAV", false);
            // Only an OK result with request code 1 returns imagePath under "captureImage" and
            // closes the page; other results are ignored.
            if (resultCode == RESULT_OK && requestCode == 1) {
                // return the captured image path
                Intent intent = new Intent();
                intent.putExtra("captureImage", imagePath);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        } catch (Exception ex) {
            AppLogger.logException("onActivityResult", ex, getClass().getSimpleName(), true);
        }
    }



    /**
     * The capture button: the photo is written to the path supplied by the caller, which is also
     * the path returned in onActivityResult.
     */
    public static final class CaptureHandler extends DebouncedViewClickListener {
        public final CameraXActivity cameraActivity;
        public final ImageCapture imageCapture;

        public CaptureHandler(CameraXActivity cameraActivity, ImageCapture imageCapture) {
            this.cameraActivity = cameraActivity;
            this.imageCapture = imageCapture;
        }

        @Override
        public void handleClick(View view) {
            try {
                AppLogger.trace("imageFilePath:" + cameraActivity.imagePath, "CameraXActivity", 2, "TRACE", false);
                // A null imagePath makes the File constructor throw; the exception is logged and
                // no photo is taken.
                File photoFile = new File(cameraActivity.imagePath);

                ImageCapture.OutputFileOptions outputOptions = new ImageCapture.OutputFileOptions.Builder(photoFile).build();
                // The saved and error callbacks run on the main executor.
                imageCapture.takePicture(outputOptions, ContextCompat.getMainExecutor(cameraActivity),
                        new ImageSavedCallback(this));
            } catch (Exception e) {
                AppLogger.logException("onClick", e, "CameraXActivity", true);
            }
        }

        /** The saved photo opens in its preview pop-up; a save error is only logged. */
        public static final class ImageSavedCallback implements ImageCapture.OnImageSavedCallback {
            public final CaptureHandler enclosing;

            public ImageSavedCallback(CaptureHandler enclosing) {
                this.enclosing = enclosing;
            }

            @Override
            public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                // Because this callback runs on the main thread, the new Handler uses its looper
                // and runs the launcher after the callback returns.
                new Handler().post(new CameraPopupLauncher(this));
            }

            @Override
            public void onError(ImageCaptureException exception) {
                AppLogger.logException("onImageSaved:onError", exception, getClass().getSimpleName(), true);
            }
        }
    }
}
