package callbacks;

/**
 * Marks the customer home screen for its blocks; nothing calls through this type.
 */
public interface HomeScreenCallback {
}
