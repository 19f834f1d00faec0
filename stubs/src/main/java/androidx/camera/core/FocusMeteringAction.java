package androidx.camera.core;

import java.util.concurrent.TimeUnit;

/**
 * Stand-in for CameraX's focus and metering request (camera-core is not served here): the point
 * and how long the focus holds.
 */
public final class FocusMeteringAction {
    public final MeteringPoint point;
    public final long autoCancelDurationMillis;

    FocusMeteringAction(MeteringPoint point, long autoCancelDurationMillis) {
        this.point = point;
        this.autoCancelDurationMillis = autoCancelDurationMillis;
    }

    public static final class Builder {
        private final MeteringPoint point;
        private long durationMillis = 5000L;

        public Builder(MeteringPoint point) {
            this.point = point;
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
            durationMillis = unit.toMillis(duration);
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction(point, durationMillis);
        }
    }
}
