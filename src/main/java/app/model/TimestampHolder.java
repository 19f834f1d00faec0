/*
 * A SampleBuffer built with argument 1 that adds a public long timestamp field.
 */
package app.model;

import app.media.decoder.SampleBuffer;

public final class TimestampHolder extends SampleBuffer {
    public long timestampUs;

    public TimestampHolder() {
        super(1);
    }
}
