/*
 * Holds min and max ints with getters, plus binaryPosition and coverageIndicator, which only
 * callers set.
 */
package app.model2;

public final class NormDefinition {
    public int min;
    public int max;

    public final int getMin() {
        return this.min;
    }

    public final int getMax() {
        return this.max;
    }

    public int binaryPosition;
    public int coverageIndicator;
}
