package app.callbacks;

/**
 * Marks the listener of a media list; the list's rows act on the fragment themselves.
 */
public interface MediaListener {
}
