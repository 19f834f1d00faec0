package app.callbacks;

/**
 * Marks the listener that a return summary's rows report to; its users reach the screen through
 * the implementing class.
 */
public interface OnReturnItemListener {
}
