package app.model2;

/**
 * Timestamps (milliseconds) of one sync request, from the request to the end of processing, and the
 * device details that go with the sync log.
 */
public final class SyncTimer {
    public long startTime;
    public long requestTime;
    public long downloadStartTime;
    public long processingStartTime;
    public long endTime;
    public String deviceBrand;
    public String osVersion;
    public String appVersion;
    /** How the sync was started (8: by a push message). */
    public int syncMode;

    /** Clears the times after a sync has been logged. */
    public void reset() {
        startTime = 0;
        requestTime = 0;
        downloadStartTime = 0;
        processingStartTime = 0;
        endTime = 0;
    }
}
