package androidx.camera.core;

/**
 * Stand-in for CameraX's bound camera (camera-core is not served here).
 */
public interface Camera {
    CameraControl getCameraControl();

    CameraInfo getCameraInfo();
}
