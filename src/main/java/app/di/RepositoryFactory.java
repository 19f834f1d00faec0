/*
 * Factory that, on each get, reads all six providers, calls a on the i7.g_2 service and returns a
 * new c0_2 built from the connector and metadata.
 */
package app.di;

import com.google.firebase.iid.FirebaseInstanceId;

import app.messaging.c0_2;

public final class RepositoryFactory implements tf.b_2 {
    public final kh.a_2<wa.d_2> firebaseApp;
    public final kh.a_2<i7.g_2> analytics;
    public final kh.a_2<ab.a_2> analyticsConnector;
    public final kh.a_2<gc.a_2> metadata;
    public final kh.a_2<FirebaseInstanceId> instanceId;
    public final kh.a_2<dc.k_2> settings;

    /**
     * Parameter order puts instanceId before metadata, unlike the field declarations, so callers
     * must follow the constructor order.
     */
    public RepositoryFactory(kh.a_2 firebaseApp, tf.c_2 analytics, ec.a_2 analyticsConnector, kh.a_2 instanceId, kh.a_2 metadata, ec.h_2 settings) {
        this.firebaseApp = firebaseApp;
        this.analytics = analytics;
        this.analyticsConnector = analyticsConnector;
        this.instanceId = instanceId;
        this.metadata = metadata;
        this.settings = settings;
    }

    @Override
    public final Object get() {
        // Each provider is queried on every get, in this fixed order, before anything is
        // constructed.
        wa.d_2 app = firebaseApp.get();
        i7.g_2 analyticsService = analytics.get();
        ab.a_2 connector = analyticsConnector.get();
        FirebaseInstanceId id = instanceId.get();
        gc.a_2 metadataValue = metadata.get();
        dc.k_2 settingsValue = settings.get();
        // a is called on the analytics service before c0_2 is built, so that call happens first on
        // every get.
        analyticsService.a();
        return new c0_2(connector, metadataValue);
    }
}
