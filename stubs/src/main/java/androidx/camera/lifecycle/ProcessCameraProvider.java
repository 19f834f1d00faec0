package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for CameraX's process-wide camera provider (camera-lifecycle is not served here). It
 * binds use cases to a camera that keeps its zoom ratio and last focus request; there is no
 * camera device behind it.
 */
public final class ProcessCameraProvider {

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    public final List<UseCase> boundUseCases = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public void unbindAll() {
        boundUseCases.clear();
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        boundUseCases.addAll(Arrays.asList(useCases));
        return new BoundCamera();
    }

    /** The camera the use cases are bound to: its zoom ratio (1 to 10) and last focus request. */
    public static final class BoundCamera implements Camera, CameraControl, CameraInfo {
        public final MutableLiveData<ZoomState> zoomState = new MutableLiveData<>(zoom(1f));
        public FocusMeteringAction lastFocus;

        private static ZoomState zoom(final float ratio) {
            return new ZoomState() {
                @Override
                public float getZoomRatio() {
                    return ratio;
                }
            };
        }

        @Override
        public CameraControl getCameraControl() {
            return this;
        }

        @Override
        public CameraInfo getCameraInfo() {
            return this;
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            return zoomState;
        }

        @Override
        public void setZoomRatio(float ratio) {
            zoomState.setValue(zoom(Math.max(1f, Math.min(10f, ratio))));
        }

        @Override
        public void startFocusAndMetering(FocusMeteringAction action) {
            lastFocus = action;
        }
    }
}
