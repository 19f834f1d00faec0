package app.media.decoder;

/**
 * A buffer for one media sample handed to a decoder.
 */
public class SampleBuffer {
    /** How the data buffer is replaced when a sample does not fit: 0 disabled, 1 normal, 2 direct. */
    public final int bufferReplacementMode;

    public SampleBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }
}
