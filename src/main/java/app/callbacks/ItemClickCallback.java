package app.callbacks;

/**
 * Marks the listener that a stock take list's rows report to; its users reach the screen through
 * the implementing class.
 */
public interface ItemClickCallback {
}
