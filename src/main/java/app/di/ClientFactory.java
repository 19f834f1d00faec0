/*
 * Factory that, on each get, asks its provider for an ab.a_2 connector and wraps it in a new
 * dc.b_2.
 */
package app.di;

public final class ClientFactory implements tf.b_2 {
    public final a.b_2 module;
    public final kh.a_2<ab.a_2> provider;

    public ClientFactory(a.b_2 module, kh.a_2<ab.a_2> provider) {
        this.module = module;
        this.provider = provider;
    }

    @Override
    public final Object get() {
        ab.a_2 connector;
        connector = this.provider.get();
        // Calling getClass on the module only throws NullPointerException when the module is null;
        // the result is ignored.
        this.module.getClass();
        return new dc.b_2(connector);
    }
}
