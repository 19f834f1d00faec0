package androidx.camera.core;

/**
 * Stand-in for CameraX's metering point factory (camera-core is not served here): it turns a
 * point of the view into a metering point of the preview.
 */
public abstract class MeteringPointFactory {
    public abstract MeteringPoint createPoint(float x, float y);
}
