// Stand-in for the crash reporter's analytics event receiver (Firebase Crashlytics, not served
// here): app.features.CloudGateway receives analytics events through it.
package app.analytics;

import android.os.Bundle;

public interface AnalyticsListener {
    void logEvent(String name, Bundle bundle);
}
