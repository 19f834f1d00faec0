package androidx.camera.core;

/**
 * Stand-in for CameraX's preview use case (camera-core is not served here): it keeps the surface
 * provider the preview is shown on.
 */
public final class Preview extends UseCase {

    /** Stand-in for the provider of the surface the preview is drawn on. */
    public interface SurfaceProvider {
    }

    public SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
