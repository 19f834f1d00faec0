package androidx.camera.core;

import androidx.lifecycle.LiveData;

/**
 * Stand-in for CameraX's camera information (camera-core is not served here): the zoom state.
 */
public interface CameraInfo {
    LiveData<ZoomState> getZoomState();
}
