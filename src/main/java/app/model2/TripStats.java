package app.model2;

import java.io.Serializable;

/**
 * Serializable; fuel and rating are float while the other measures are double.
 */
public final class TripStats implements Serializable {
    public String tripId;
    public double distance;
    public double duration;
    public double avgSpeed;
    public double maxSpeed;
    public int stopCount;
    public double idleTime;
    public float fuel;
    public String driverName;
    public String vehicle;
    public float rating;
}
