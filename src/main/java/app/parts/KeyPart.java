package app.parts;

import java.util.Objects;

/**
 * One named part of a collection.ReportKey; parts with the same name are equal.
 */
public final class KeyPart {
    public final String name;

    public KeyPart(String name) {
        this.name = name;
    }

    @Override
    public final boolean equals(Object other) {
        return other instanceof KeyPart && Objects.equals(this.name, ((KeyPart) other).name);
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.name);
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
