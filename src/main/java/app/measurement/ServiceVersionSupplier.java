package app.measurement;

import java.util.List;

/**
 * Get() reads no instance state, so the single shared INSTANCE can serve every caller.
 */
public final class ServiceVersionSupplier implements Supplier {

    public static final ServiceVersionSupplier INSTANCE = new ServiceVersionSupplier();

    @Override
    public final Object get() {
        // Reading the flag list makes sure its class is initialized first.
        List flags = FeatureFlags.ALL;
        return ((com.google.android.gms.internal.measurement.u6_2) com.google.android.gms.internal.measurement.v6_2.l.a()).c();
    }
}
