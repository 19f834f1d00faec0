/*
 * One class offers three unrelated callbacks through three interfaces, shared as three static
 * instances that carry no state.
 */
package app.di;

import cb.w_2;

import com.google.android.gms.internal.measurement.u6_2;
import com.google.android.gms.internal.measurement.v6_2;

import java.util.List;

import app.measurement.w2_2;

public final class SingletonSuppliers implements i7.e, cb.f_2, w2_2 {
    public static final SingletonSuppliers INSTANCE_C = new SingletonSuppliers();
    public static final SingletonSuppliers INSTANCE_A = new SingletonSuppliers();
    public static final SingletonSuppliers INSTANCE_B = new SingletonSuppliers();

    @Override
    public Object a() {
        List flags = y8.n_2.a_5;
        // Returns H from the u6_2 that v6_2.l.a yields; flags only reads y8.n_2.a_5.
        return ((u6_2) v6_2.l.a()).H();
    }

    @Override
    public final Object apply(Object obj) {
        // Any object that is not a byte array throws ClassCastException here.
        return (byte[]) obj;
    }

    @Override
    public final Object d(w_2 container) {
        // Builds sb.d_2 from the container's lookups for wa.d_2 and ab.a_2.
        return new sb.d_2(container.b(wa.d_2.class), container.b(ab.a_2.class));
    }
}
