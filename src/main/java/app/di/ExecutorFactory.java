/*
 * Returns the static scheduler ih.a_2.a on every get, after passing it to df.g_2.i with the
 * non-null message.
 */
package app.di;

import app.visit.q0_2;

public final class ExecutorFactory implements tf.b_2 {

    public final q0_2 module;

    public ExecutorFactory(q0_2 module) {
        this.module = module;
    }

    @Override
    public final Object get() {
        // Only forces a NullPointerException when the module is null.
        this.module.getClass();
        ng.o_2 scheduler = ih.a_2.a;
        df.g_2.i(scheduler, "Cannot return null from a non-@Nullable @Provides method");
        return scheduler;
    }
}
