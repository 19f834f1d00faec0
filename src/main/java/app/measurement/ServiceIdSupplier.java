package app.measurement;

import com.google.android.gms.internal.measurement.e9;
import com.google.android.gms.internal.measurement.f9_2;

import java.util.List;

public final class ServiceIdSupplier implements Supplier {

    /**
     * Get() reads no instance state, so the single shared INSTANCE can serve every caller.
     */
    public static final ServiceIdSupplier INSTANCE = new ServiceIdSupplier();

    @Override
    public final Object get() {
        // Reading the flag list makes sure its class is initialized first.
        List flags = FeatureFlags.ALL;
        return ((e9) f9_2.l.a()).b();
    }
}
