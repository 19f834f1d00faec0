package app.services;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's services by type.
 */
public final class ServiceLocator {
    private static final Map<Class<?>, Object> SERVICES = new HashMap<>();

    /** The service registered for the type, or null when there is none. */
    public static synchronized Object get(Class<?> type) {
        return SERVICES.get(type);
    }
}
