package app.analytics;

import android.os.Bundle;

/**
 * Receives an analytics event's parameters for the crash log's breadcrumbs.
 */
public interface AnalyticsLogger {
    void logEvent(Bundle params);
}
