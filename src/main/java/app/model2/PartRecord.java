/*
 * Holds four strings and a rank as plain public fields.
 */
package app.model2;

public final class PartRecord {
    public String second;
    public String first;
    public String fourth;
    public int rank;
    public String third;
}
