package androidx.camera.core;

/**
 * Stand-in for CameraX's zoom state (camera-core is not served here).
 */
public interface ZoomState {
    float getZoomRatio();
}
