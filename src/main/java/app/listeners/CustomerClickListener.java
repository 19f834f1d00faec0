package app.listeners;

/**
 * Marks the listener that a customer list's rows report to; its users reach the screen through the
 * implementing class.
 */
public interface CustomerClickListener {
}
