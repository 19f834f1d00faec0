package quirks;

import java.util.ArrayList;
import java.util.List;

import y.e1_2;

/**
 * Stand-in for the camera library's registry of the quirks that this device has: get(type) gives
 * the registered quirk of that exact type, or null. The library fills it from the device's make
 * and model; this stand-in knows of no quirks until one is registered.
 */
public final class ServiceRegistry {
    public static final List<e1_2> QUIRKS = new ArrayList<>();

    public static e1_2 get(Class<?> type) {
        for (e1_2 quirk : QUIRKS) {
            if (quirk.getClass() == type) {
                return quirk;
            }
        }
        return null;
    }
}
