/*
 * Holds an incentive program's id, title, subtitle, icon name, color, link and four float edges.
 */
package app.model2;

public final class IncentiveProgram {
    public String title;
    public String subtitle;
    public float top;
    public String iconName;
    public String colorHex;
    public String url;
    public float bottom;
    public int id;
    public float right;
    public float left;
}
