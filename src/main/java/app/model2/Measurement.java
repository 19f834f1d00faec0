package app.model2;

/**
 * unit is a free string; nothing here converts or checks the dimensions against it.
 */
public final class Measurement {
    public double depth;
    public double width;
    public String unit;
    public double height;
    public String label;
}
