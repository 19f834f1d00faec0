package r;

import y.e1_2;

/**
 * Stand-in for the camera library's device-quirk lookup that the shrinker named r.k_2: a(type)
 * gives this device's quirk of that type, or null; it looks in quirks.ServiceRegistry.
 */
public final class k_2 {
    public static e1_2 a(Class<?> type) {
        return quirks.ServiceRegistry.get(type);
    }
}
