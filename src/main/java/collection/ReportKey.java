/*
 * Acts as a value key made of two KeyPart values and a KeyMarker, any of which may be null. equals
 * and hashCode compare all three fields with null-tolerant Objects helpers, so keys built from
 * equal parts can be matched in hash-based collections.
 */
package collection;

import app.parts.KeyMarker;
import app.parts.KeyPart;

import java.util.Objects;

public final class ReportKey {
    public final KeyPart left;
    public final KeyPart right;
    public final KeyMarker extra;

    public ReportKey(KeyPart left, KeyPart right, KeyMarker extra) {
        this.left = left;
        this.right = right;
        this.extra = extra;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof ReportKey)) {
            return false;
        } else {
            KeyPart otherLeft = ((ReportKey)other).left;
            return Objects.equals(this.left, otherLeft) && Objects.equals(this.right, ((ReportKey)other).right) && Objects.equals(this.extra, ((ReportKey)other).extra);
        }
    }

    @Override
    public final int hashCode() {
        // XOR gives the same hash when left and right are swapped, but equals still keeps such
        // keys apart because it compares each field with its own counterpart.
        return Objects.hashCode(this.left) ^ Objects.hashCode(this.right) ^ Objects.hashCode(this.extra);
    }

    @Override
    public final String toString() {
        StringBuilder builder = (new StringBuilder("[ ")).append(this.left).append(" , ").append(this.right).append(" : ");
        KeyMarker marker = this.extra;
        // Shows the marker's numeric value rather than the marker object, or "null" when there is
        // none.
        return builder.append(marker == null ? "null" : (Object) Integer.valueOf(marker.value)).append(" ]").toString();
    }
}
