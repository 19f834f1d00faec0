/*
 * Factory covering two bindings by id: id 0 builds a channel for a target string, and any other id
 * builds the rate-limit g0_2 store. For id 0 it gets a builder from the static k0_2 provider and
 * picks a socket factory from the negotiation type. It then creates a transport factory and an
 * executor pool and copies the builder's interceptor list, adding up to two more at the front.
 * Finally it wraps everything in g1_2 and n1_2, and creates the socket factory once per builder.
 */
package app.di;

import android.app.Application;

import app.messaging.g0_2;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import jg.s_2;

import o.z_2;

import vf.k0_2;

import wf.g1_2;
import wf.h0_2;
import wf.k2_2;
import wf.m2_2;
import wf.n1_2;
import wf.q0_2;
import wf.s2_2;

public final class SwitchFactory3 implements tf.b_2 {
    public final int id;
    public final Object module;
    public final kh.a_2 provider;

    /**
     * The id comes last in the constructor although it is the first field.
     */
    public SwitchFactory3(Object module, kh.a_2 provider, int id) {
        this.id = id;
        this.module = module;
        this.provider = provider;
    }

    @Override
    public final Object get() {
        int id = this.id;
        kh.a_2 provider = this.provider;
        Object module = this.module;
        switch (id) {
            case 0: {
                v8.b_2 channelModule = (v8.b_2) module;
                // The provider must supply a String target, or the cast fails.
                String target = (String) provider.get();
                channelModule.getClass();
                k0_2 channelProvider = k0_2.a;
                // With no static channel provider set, get throws k0_2.c_2 before anything is
                // built.
                if (channelProvider == null) {
                    throw new k0_2.c_2();
                }
                wf.b_2 builder = (wf.b_2) channelProvider.a(target);
                builder.getClass();
                Object channelConstant = n1_2.b;
                Object builderConstant = g1_2.W;
                // The same builder is also used as xf.d_2 for its transport fields.
                xf.d_2 transportBuilder = (xf.d_2) builder;
                // limited is true whenever D is below Long.MAX_VALUE, for example 30000, and false
                // at Long.MAX_VALUE.
                boolean limited = transportBuilder.D != Long.MAX_VALUE;
                int negotiationType = transportBuilder.C;
                int negotiationIndex = z_2.b(negotiationType);
                SSLSocketFactory socketFactory;
                // Index 0 takes the TLS branch, index 1 gives a null socket factory, and any other
                // index throws with the type's name.
                if (negotiationIndex != 0) {
                    if (negotiationIndex != 1) {
                        throw new RuntimeException("Unknown negotiation type: ".concat(androidx.activity.h_2.v(negotiationType)));
                    }
                    socketFactory = null;
                } else {
                    try {
                        // The socket factory is created once and cached on the builder
                        if (transportBuilder.A == null) {
                            SSLContext sslContext;
                            // When q0_2.b is set, the TLS context uses the default trust managers,
                            // from init with a null KeyStore, and a SHA1PRNG random, both from the
                            // platform provider. Otherwise it uses that provider's "Default"
                            // context.
                            if (q0_2.b) {
                                yf.h_2 platform = yf.h_2.d;
                                sslContext = SSLContext.getInstance("TLS", platform.a);
                                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                                trustManagerFactory.init((KeyStore) null);
                                sslContext.init(null,
                                        trustManagerFactory.getTrustManagers(),
                                        SecureRandom.getInstance("SHA1PRNG", platform.a));
                            } else {
                                sslContext = SSLContext.getInstance("Default", yf.h_2.d.a);
                            }
                            // Storing the factory in A means later gets on the same builder reuse
                            // it and skip context setup.
                            transportBuilder.A = sslContext.getSocketFactory();
                        }
                        socketFactory = transportBuilder.A;
                    } catch (GeneralSecurityException generalSecurityException) {
                        // Security setup failures surface as an unchecked RuntimeException that
                        // keeps the cause.
                        throw new RuntimeException("TLS Provider failure", generalSecurityException);
                    }
                }
                yf.b_2 spec = transportBuilder.B;
                s2_2.a_2 transportOptions = transportBuilder.o;
                // The transport factory gets the socket factory, which is null for index 1, plus
                // the spec, the limited flag and D through G from the builder.
                xf.d_2.b_2 transportFactory = new xf.d_2.b_2(socketFactory, spec, transportBuilder.p, limited,
                        transportBuilder.D, transportBuilder.E, transportBuilder.F, transportBuilder.G, transportOptions);
                h0_2.a_2 policyProvider = new h0_2.a_2();
                k2_2.c_2 executorResource = q0_2.o;
                m2_2 executorPool = new m2_2<>(executorResource);
                oa.m_2 sharedSupplier = q0_2.q;
                ArrayList builderInterceptors = builder.b;
                // The copy lets interceptors be added without changing builder.b.
                ArrayList interceptors = new ArrayList<>(builderInterceptors);
                if (builder.q) {
                    Object firstConstant = wf.m_2.i;
                    wf.m_2 recorder = new wf.m_2(sharedSupplier, builder.r, builder.s);
                    // Inserting at index 0 puts this recorder ahead of the builder's own
                    // interceptors.
                    interceptors.add(0, recorder.new c_2());
                }
                if (builder.t) {
                    Object secondConstant = wf.o_2.d;
                    jg.n_2 component = s_2.b;
                    jg.q_2.a_2 format = component.b();
                    component.a();
                    // This insert runs after the recorder's, so with both flags and builder list
                    // [A] the result is [o_2 entry, recorder, A].
                    interceptors.add(0, new wf.o_2(format).c);
                }
                // The channel builder receives the copied list, so only it sees the added entries.
                g1_2 channelBuilder = new g1_2(builder, transportFactory, policyProvider, executorPool, sharedSupplier, interceptors);
                return new n1_2(channelBuilder);
            }
            default: {
                // Any id other than 0 builds the rate-limit store file.
                k1.q0_2 storageModule = (k1.q0_2) module;
                Application application = (Application) provider.get();

                storageModule.getClass();
                return new g0_2(application, "rate_limit_store_file");
            }
        }
    }
}
