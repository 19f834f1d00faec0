/*
 * Provides the s_2 value held in field b of the dc.b_2 client taken from its provider.
 */
package app.di;

import yg.s_2;

public final class SettingsFactory implements tf.b_2 {
    public final a.b_2 module;
    public final kh.a_2<dc.b_2> provider;

    public SettingsFactory(a.b_2 module, kh.a_2<dc.b_2> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public final Object get() {
        dc.b_2 client;
        client = this.provider.get();
        this.module.getClass();
        s_2 obj = client.b;
        // The value is passed to df.g_2.i with the non-null message before being returned.
        df.g_2.i(obj, "Cannot return null from a non-@Nullable @Provides method");
        return obj;
    }
}
