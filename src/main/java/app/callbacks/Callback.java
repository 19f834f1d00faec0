package app.callbacks;

/**
 * Told that the user confirmed a clear-quantity alert (CommonUtils), so that the entries go.
 */
public interface Callback {

    /** The alert was confirmed. */
    void onConfirm();
}
