package app.model2;

/**
 * Id and label with read-only getters. The public fields can still be changed directly.
 */
public final class NormImage {
    public String label;
    public int id;

    public final int getId() {
        return this.id;
    }

    public final String getLabel() {
        return this.label;
    }
}
