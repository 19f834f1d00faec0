package androidx.camera.core;

/**
 * Stand-in for CameraX's capture failure (camera-core is not served here).
 */
public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
