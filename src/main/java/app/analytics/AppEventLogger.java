package app.analytics;

import android.os.Bundle;

/**
 * Hands an app event ("_ae") with its parameters on to the analytics connector.
 */
public interface AppEventLogger {
    void logAppEvent(Bundle params);
}
