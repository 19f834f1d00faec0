package app.listeners;

/**
 * Marks the listener that opens a product's details; its users reach it through the implementing
 * class.
 */
public interface ProductClickListener {
}
