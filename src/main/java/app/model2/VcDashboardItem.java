/*
 * Holds a code and a label with float x and y offsets and a scale.
 */
package app.model2;

public final class VcDashboardItem {
    public String label;
    public float offsetX;
    public float offsetY;
    public String code;
    public float scale;
}
