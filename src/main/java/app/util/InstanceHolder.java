package app.util;

/**
 * The one shared instance, created with the first class that asks for it.
 */
public final class InstanceHolder {
    private static final InstanceHolder INSTANCE = new InstanceHolder();

    private InstanceHolder() {
    }

    public static InstanceHolder getInstance() {
        return INSTANCE;
    }
}
