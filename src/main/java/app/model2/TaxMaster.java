/*
 * Holds two int tile indexes and two double minimum coordinates.
 */
package app.model2;

public final class TaxMaster {
    public int tileX;
    public int tileY;
    public double minLat;
    public double minLng;
}
