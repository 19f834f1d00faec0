package quirks;

import android.util.Range;

import y.e1_2;

/**
 * Stand-in for the camera library's quirk that carries a frame-rate range to use instead of the
 * device's own (range).
 */
public class RangeMarker implements e1_2 {
    public final Range<Integer> range;

    public RangeMarker(Range<Integer> range) {
        this.range = range;
    }
}
