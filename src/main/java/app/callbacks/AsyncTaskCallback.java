package app.callbacks;

/**
 * Told each time a background task finishes a unit of its work.
 */
public interface AsyncTaskCallback {
    void incrementCounter();
}
