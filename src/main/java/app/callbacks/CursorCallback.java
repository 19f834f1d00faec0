package app.callbacks;

/**
 * Marks the listener that a category carousel's items report to; its users reach the fragment
 * through the implementing class.
 */
public interface CursorCallback {
}
