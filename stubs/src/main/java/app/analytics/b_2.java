package app.analytics;

import android.os.Bundle;

/**
 * Stand-in for the crash-reporting library's internal receiver of analytics events that the
 * shrinker named app.analytics.b_2: b(name, params) is called for each event logged.
 */
public interface b_2 {
    void b(String name, Bundle params);
}
