package app.listeners;

/**
 * The customer home screen: told that an upload was cancelled.
 */
public interface DataRefreshListener {

    /** The upload was cancelled. */
    void onUploadCancelled();
}
