package listeners;

/**
 * The host of DownloadFailedFragment: told that the user asked to retry a failed sync.
 */
public interface RetryListener {

    /** Retry was pressed; syncStatus and downloadModule are those the dialog was shown with. */
    void onRetry(int syncStatus, int downloadModule);
}
