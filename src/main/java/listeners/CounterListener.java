package listeners;

/**
 * Marks the customer home screen for its blocks; nothing calls through this type.
 */
public interface CounterListener {
}
