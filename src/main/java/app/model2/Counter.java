/*
 * Wraps one mutable int, starting at zero, so that callers can share a count.
 */
package app.model2;

public final class Counter {
    public int value;
}
