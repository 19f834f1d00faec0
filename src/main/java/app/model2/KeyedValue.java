/*
 * Pairs an int id with a label and a score. equals and hashCode use only id, so two values with
 * the same id but different labels count as one in a HashSet.
 */
package app.model2;

public final class KeyedValue {
    public String label;
    public final int id;
    public double score;

    public KeyedValue(int id) {
        this.id = id;
    }

    public KeyedValue(int key, String value, double score) {
        this.label = value;
        this.id = key;
        this.score = score;
    }

    public final double getScore() {
        return this.score;
    }

    public final boolean equals(Object o) {
        KeyedValue other = (KeyedValue) o;
        return this.id == other.id;
    }

    /**
     * Returns the id itself, so id 42 hashes to 42.
     */
    public final int hashCode() {
        return this.id;
    }
}
