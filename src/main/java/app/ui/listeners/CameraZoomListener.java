/*
 * Pinch gesture handler that sets a new camera zoom ratio on each scale step by multiplying the
 * current ratio by the gesture's scale factor.
 */
package app.ui.listeners;

import android.view.ScaleGestureDetector;

import com.evdenor.xnappsalesng.activities.CameraXActivity;
import androidx.camera.core.CameraControl;

/**
 * Pinch-to-zoom gesture handler for {@link CameraXActivity}.
 */
public final class CameraZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final CameraXActivity activity;

    public CameraZoomListener(CameraXActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        CameraXActivity activity = this.activity;
        // New zoom ratio: current zoom ratio scaled by the gesture's factor.
        CameraControl cameraControl = activity.cameraControl;
        // The ratio is read from the camera's zoom state on every call. Example: a current ratio
        // of 2.0 and a scale factor of 1.1 request a ratio of 2.2.
        float currentZoomRatio = activity.camera.getCameraInfo().getZoomState().getValue().getZoomRatio();
        cameraControl.setZoomRatio(currentZoomRatio * detector.getScaleFactor());
        return true;
    }
}
