/*
 * Factory that, on each get, combines a vf.c_2 channel with one vf.f_2 built from l0_2 metadata
 * and wraps the result in sc.f_2.a_2.
 */
package app.di;

import java.util.Arrays;

import vf.l0_2;

public final class InterceptorFactory implements tf.b_2 {
    public final FirebaseAppHolder holder;
    public final kh.a_2<l0_2> provider2;
    public final kh.a_2<vf.c_2> provider;

    /**
     * The first provider argument fills the field named provider and the second fills provider2.
     */
    public InterceptorFactory(FirebaseAppHolder firebaseAppHolder, ec.j_2 provider1, dc.e provider2) {
        this.holder = firebaseAppHolder;
        this.provider = provider1;
        this.provider2 = provider2;
    }

    @Override
    public final Object get() {
        vf.c_2 channel;
        l0_2 metadata;
        channel = provider.get();
        metadata = provider2.get();
        holder.getClass();
        // The vf.f_2 array holds exactly one cg.c_2 built from the metadata.
        return new sc.f_2.a_2(vf.g_2.a(channel, Arrays.asList(new vf.f_2[]{new cg.c_2(metadata)})));
    }
}
