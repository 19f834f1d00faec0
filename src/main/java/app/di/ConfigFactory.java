/*
 * Factory that builds a new dc.c_2 on each get from the dc.q_2 provider, the ServiceHolder's
 * firebaseApp and metadata, the Application and an h0_2 value.
 */
package app.di;

import android.app.Application;

import app.messaging.h0_2;

import java.util.Objects;

public final class ConfigFactory implements tf.b_2 {
    public final kh.a_2<h0_2> contextProvider;
    public final kh.a_2<Application> application;
    public final ServiceHolder holder;
    public final kh.a_2<dc.q_2> provider;

    /**
     * The parameter order differs from the field order, so a caller must pass the holder, the
     * dc.q_2 provider, then the Application and h0_2 providers.
     */
    public ConfigFactory(ServiceHolder serviceHolder, kh.a_2 provider, ec.e application, ec.l_2 contextProvider) {
        this.holder = serviceHolder;
        this.provider = provider;
        this.application = application;
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Object obj = tf.a_2.m;
        kh.a_2<dc.q_2> provider = this.provider;
        // Reuse the provider when it is already lazy, otherwise wrap it
        sf.a_2 lazy = provider instanceof sf.a_2 ? (sf.a_2) provider : new tf.a_2<>(Objects.requireNonNull(provider));
        // The dc.q_2 provider is handed over wrapped rather than read, so get never calls it
        // directly, while the Application and h0_2 providers are read once per call.
        return new dc.c_2(lazy, holder.firebaseApp, application.get(), holder.metadata, contextProvider.get());
    }
}
