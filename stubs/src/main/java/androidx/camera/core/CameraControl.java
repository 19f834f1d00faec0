package androidx.camera.core;

/**
 * Stand-in for CameraX's camera control (camera-core is not served here): zoom and tap-to-focus.
 */
public interface CameraControl {
    void setZoomRatio(float ratio);

    void startFocusAndMetering(FocusMeteringAction action);
}
