/*
 * Pairs an analytics connector with a yb.d_2 event source for injection.
 */
package app.di;

import app.messaging.p0_2;

public final class ConfigHolder {
    public final ab.a_2 analyticsConnector;
    public final yb.d_2 eventSource;

    public ConfigHolder(ab.a_2 analyticsConnector, yb.d_2 eventSource) {
        // A null connector is replaced by p0_2.a before being stored.
        analyticsConnector = analyticsConnector == null ? p0_2.a : analyticsConnector;

        this.analyticsConnector = analyticsConnector;
        this.eventSource = eventSource;
    }
}
