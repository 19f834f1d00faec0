/*
 * Factory that builds a new dc.j_2 on each get from the ServiceHolder's firebaseApp and instanceId
 * plus values read from two providers.
 */
package app.di;

import app.messaging.o0_2;

public final class EventFactory implements tf.b_2 {
    public final ServiceHolder holder;
    public final kh.a_2<yb.d_2> clock;
    public final kh.a_2<o0_2> provider;

    /**
     * The ec.i_2 argument is stored in the field named clock and supplies the yb.d_2 event source.
     */
    public EventFactory(ServiceHolder serviceHolder, dc.e provider, ec.i_2 eventSource) {
        this.holder = serviceHolder;
        this.provider = provider;
        this.clock = eventSource;
    }

    @Override
    public final Object get() {
        o0_2 client = this.provider.get();
        yb.d_2 eventSource = this.clock.get();
        return new dc.j_2(holder.firebaseApp, client, holder.instanceId, eventSource);
    }
}
