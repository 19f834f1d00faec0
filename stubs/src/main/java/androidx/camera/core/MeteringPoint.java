package androidx.camera.core;

/**
 * Stand-in for CameraX's metering point (camera-core is not served here): a point of the preview,
 * in 0..1 of its width and height.
 */
public final class MeteringPoint {
    public final float x;
    public final float y;

    public MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
