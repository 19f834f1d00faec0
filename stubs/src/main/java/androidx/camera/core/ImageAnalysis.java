package androidx.camera.core;

/**
 * Stand-in for CameraX's image analysis use case (camera-core is not served here).
 */
public final class ImageAnalysis extends UseCase {

    public static final class Builder {
        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
