// Stand-in for Firebase Analytics' connector interface (firebase-analytics, not served here):
// what Crashlytics hands its breadcrumb events to.
package com.google.firebase.analytics.connector;

import android.os.Bundle;

public interface AnalyticsConnector {
    void logEvent(String origin, String name, Bundle params);
}
