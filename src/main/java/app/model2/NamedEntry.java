/*
 * Holds a name, a description and an int kind, each with a setter; only name has a getter.
 */
package app.model2;

public final class NamedEntry {
    public String name;
    /**
     * Starts at 0 until setKind is called.
     */
    public int kind;
    public String description;

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setKind(int kind) {
        this.kind = kind;
    }
}
