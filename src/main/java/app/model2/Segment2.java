package app.model2;

/**
 * length is stored, not computed from the endpoints; nothing here keeps it in step.
 */
public final class Segment2 {
    public int index;
    public double startLat;
    public double startLng;
    public double endLat;
    public double endLng;
    public double length;
    public String startLabel;
    public String endLabel;
}
