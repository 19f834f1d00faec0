package app.model2;

import java.io.Serializable;

/**
 * Serializable so that lists of it inside CustomerRecord can be serialized with that record.
 */
public final class LatLng2 implements Serializable {
    public double latitude;
    public double longitude;
}
