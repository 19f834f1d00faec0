/*
 * Factory covering three bindings selected by id, each pairing a module with one provider. Id 0
 * wraps an o0_2 client in q0_2, id 1 builds a stream fed by activity lifecycle callbacks, and any
 * other id creates the eligible-campaigns g0_2 store. The module is cast to the type each case
 * expects.
 */
package app.di;

import android.app.Application;

import app.messaging.g0_2;
import app.messaging.o0_2;
import app.messaging.p_2;
import app.messaging.q0_2;
import app.messaging.v_2;

import app.di.j_2;

import yg.r_2;
import yg.s_2;

public final class SwitchFactory2 implements tf.b_2 {
    public final int id;
    public final Object module;
    public final kh.a_2 provider;

    /**
     * The id comes last in the constructor although it is the first field.
     */
    public SwitchFactory2(Object module, kh.a_2 provider, int id) {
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
            case 0:
                ServiceHolder serviceHolder = (ServiceHolder) module;
                o0_2 client = (o0_2) provider.get();
                serviceHolder.getClass();
                return new q0_2(client);
            case 1:
                j_2 lifecycleModule = (j_2) module;
                Application application = (Application) provider.get();
                lifecycleModule.getClass();
                // The p_2 callbacks object supplies the jh.a_2 subject o, which feeds the stream.
                p_2 callbacks = new p_2();

                jh.a_2 subject = callbacks.o;
                subject.getClass();
                yg.n_2 source = new yg.n_2<>(subject);
                int bufferSize = ng.d_2.k;
                // bufferSize is passed with its name to ac.n_2.e0 before it is used.
                ac.n_2.e0("bufferSize", bufferSize);
                s_2 stream = new r_2<>(source, bufferSize).c();

                // f is called with a v_2 on the stream before the callbacks are registered, so
                // this happens before any lifecycle event can reach the subject.
                stream.f(new v_2());

                // Registration comes last, after the stream is fully built.
                application.registerActivityLifecycleCallbacks(callbacks);
                return stream;
            default:
                k1.q0_2 storageModule = (k1.q0_2) module;
                Application application2 = (Application) provider.get();

                storageModule.getClass();
                return new g0_2(application2, "fiam_eligible_campaigns_cache_file");
        }
    }
}
