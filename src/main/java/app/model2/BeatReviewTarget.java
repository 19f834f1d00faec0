/*
 * Plain Serializable holder with no methods, where trip figures and a beat review target row share
 * one object; every field starts at the Java default of null, 0 or false until a caller sets it.
 */
package app.model2;

import java.io.Serializable;

public final class BeatReviewTarget implements Serializable {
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
    /** A target row of the beat review (BeatReviewActivity fills it, RouteBeatReviewAdapter shows it). */
    public String targetName;
    public String targetNameAlt;
    public String targetGroup;
    /**
     * Target, achieved, threshold and balance are doubles, but the two achievement percentages
     * below are floats.
     */
    public double target;
    public double targetAchieved;
    public double threshold;
    public double balance;
    public float percentageAchieved;
    public float percentageAchievedMonth;
    public int displayIndicator;
    public int color;
}
