/*
 * Holds an id, a name and a quantity as plain public fields.
 */
package app.model2;

public final class Ticket {
    public int id;
    public int quantity;
    public String name;
}
