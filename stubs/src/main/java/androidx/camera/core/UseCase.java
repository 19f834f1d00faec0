package androidx.camera.core;

/**
 * Stand-in for CameraX's use case (camera-core is not served here): what a camera is bound for.
 */
public abstract class UseCase {
}
