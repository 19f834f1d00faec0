package app.model2;

/**
 * Sales target row. scale and weight are float while the other measures are double, so mixing them
 * in arithmetic widens to double.
 */
public final class SalesTarget {
    public int layer;
    public double width;
    public double x;
    public double z;
    public double height;
    public double angle;
    public String label;
    public String name;
    public double y;
    public float weight;
    public String tag;
    public double depth;
    public float scale;
    public double radius;
    public String color;
    public int kind;
    public double length;
    public double offset;
    /**
     * Of a sales target row (RouteHomeFragment and CustomerHomeFragment fill them, the sales
     * performance list shows them): month target, threshold month target, threshold balance.
     */
    public double monthTarget;
    public double thresholdMonthTarget;
    public double thresholdBalance;
}
