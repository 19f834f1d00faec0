package com.evdenor.xnappsalesng.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageButton;

import androidx.camera.view.PreviewView;

import app.util.DebouncedViewClickListener;

import com.evdenor.xnappsalesng.khz.R;

import java.io.File;
import java.util.LinkedHashSet;

import app.logging.AppLogger;

import app.ui.listeners.CameraTouchFocusListener;
import app.ui.listeners.CameraZoomListener;

import v.c0_2;
import v.h0_2;
import v.i0_2;
import v.j_2;
import v.k_2;
import v.o_2;
import v.p_2;
import v.q_2;
import v.r0_2;

import y.b1_2;
import y.d1_2;
import y.n0_2;
import y.q0_2;
import y.t0_2;

public class CameraXActivity extends BaseNavigationActivity {
    public PreviewView previewView;
    public ImageButton captureButton;
    public String imagePath;
    public q_2 cameraSelector;
    // Lens facing of the camera in use; the switch button toggles it between 1 and 0
    public int lensFacing = 1;
    public p_2 camera;
    public k_2 cameraControl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AppLogger.trace("onCreate ", "CameraXActivity", 2, "TRACE", false);

            previewView = findViewById(R.id.preview_view);
            captureButton = findViewById(R.id.camera_capture_button);
            Bundle extras = getIntent().getExtras();
            // Missing extras throw here, and the camera is never started. A null imagePath throws
            // only when capture is tapped.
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

            // The provider arrives asynchronously, so binding happens in the listener rather than
            // here.
            b0.b_2 cameraProviderFuture = androidx.camera.lifecycle.d_2.b(this);
            cameraProviderFuture.f(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLogger.trace("cameraProviderFuture:addListener", "CameraXActivity", 2, "TRACE", false);
                        androidx.camera.lifecycle.d_2 cameraProvider = (androidx.camera.lifecycle.d_2) ((ta.e) cameraProviderFuture).get();
                        cameraProvider.d();
                        bindPreview(cameraProvider);
                    } catch (Exception e) {
                        AppLogger.logException("cameraProviderFuture:addListener", e, getClass().getSimpleName(), true);
                    }
                }
            }, b1.a_2.c(this));
        } catch (Exception e) {
            AppLogger.logException("startCamera", e, "CameraXActivity", true);
        }
    }

    public final void bindPreview(androidx.camera.lifecycle.d_2 cameraProvider) {
        try {
            AppLogger.trace("bindPreview", "CameraXActivity", 2, "TRACE", false);

            // Setup CameraX Preview
            r0_2.a_2 previewBuilder = new r0_2.a_2();
            d1_2 previewConfig = new d1_2(b1_2.O(previewBuilder.a));
            q0_2.w(previewConfig);
            r0_2 preview = new r0_2(previewConfig);

            // Select the camera with the current lens facing
            LinkedHashSet<o_2> cameraFilters = new LinkedHashSet<>();
            int facing = lensFacing;
            k8.a_2.s("The specified lens facing is invalid.", facing != -1);
            cameraFilters.add(new t0_2(facing));
            cameraSelector = new q_2(cameraFilters);

            // Setup CameraX Image Analysis
            c0_2.b_2 imageAnalysisBuilder = new c0_2.b_2();
            n0_2 imageAnalysisConfig = new n0_2(b1_2.O(imageAnalysisBuilder.a));
            q0_2.w(imageAnalysisConfig);
            c0_2 imageAnalysis = new c0_2(imageAnalysisConfig);

            // Setup image capture with the display rotation
            h0_2.b_2 imageCaptureBuilder = new h0_2.b_2();
            // Rotation is read at bind time. Each lens switch rebinds and reads it again.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            imageCaptureBuilder.a.R(q0_2.l, rotation);

            h0_2 imageCapture = imageCaptureBuilder.c();

            preview.G(previewView.getSurfaceProvider());
            j_2 camera = cameraProvider.a(this, cameraSelector, preview, imageAnalysis, imageCapture);
            this.camera = camera.b();
            this.cameraControl = camera.a();

            CameraZoomListener cameraZoomListener = new CameraZoomListener(this);
            ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, cameraZoomListener);
            // Pinch gestures go through the scale detector, which the touch listener receives
            // together with the activity.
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
            captureButton.setOnClickListener(new DebouncedViewClickListener() {
                @Override
                public void handleClick(View view) {
                    try {
                        AppLogger.trace("imageFilePath:" + imagePath, "CameraXActivity", 2, "TRACE", false);
                        // The photo is written to the path supplied by the caller, which is also
                        // the path returned in onActivityResult.
                        File photoFile = new File(imagePath);

                        h0_2.g_2 outputOptions = new h0_2.g_2(photoFile);
                        imageCapture.J(outputOptions, b1.a_2.c(CameraXActivity.this),
                                new h0_2.f_2() {
                            @Override
                            public void a() {
                                // Inside this anonymous callback, this refers to the callback
                                // object, not the activity.
                                new Handler().post(new CameraPopupLauncher(this));
                            }

                            @Override
                            public void b(i0_2 exception
                            ) {
                                // A save error is only logged. No result is set and the page stays
                                // open.
                                AppLogger.logException("onImageSaved:onError", exception, getClass().getSimpleName(), true);
                            }
                        });
                    } catch (Exception e) {
                        AppLogger.logException("onClick", e, "CameraXActivity", true);
                    }
                }
            });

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
            // Only request code 1 with RESULT_OK returns the path under "captureImage" and closes.
            // Any other result leaves the camera page open.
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


}
