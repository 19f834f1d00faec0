package app.parts;

/**
 * The optional marker of a collection.ReportKey: a plain number, equal by value.
 */
public final class KeyMarker {
    public final int value;

    public KeyMarker(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof KeyMarker && this.value == ((KeyMarker) other).value;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }
}
