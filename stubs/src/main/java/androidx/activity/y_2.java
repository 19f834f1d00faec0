package androidx.activity;

/**
 * Stand-in for the shrinker's merged helper class androidx.activity.y_2 (no served jar names it):
 * string joining and the names of the in-app-messaging trigger kinds, as its callers use them.
 */
public final class y_2 {
    private static final String[] TRIGGER_NAMES = {"UNKNOWN_TRIGGER", "APP_LAUNCH", "ON_FOREGROUND", "UNRECOGNIZED"};

    /** Joins a text and a number, e.g. f("negative size: ", -1) is "negative size: -1". */
    public static String f(String text, int value) {
        return text + value;
    }

    /** The name of trigger kind 1..4 (1 unknown, 2 app launch, 3 on foreground, 4 unrecognized). */
    public static String n(int kind) {
        if (kind < 1 || kind > TRIGGER_NAMES.length) {
            throw new IllegalArgumentException("trigger kind " + kind);
        }
        return TRIGGER_NAMES[kind - 1];
    }
}
