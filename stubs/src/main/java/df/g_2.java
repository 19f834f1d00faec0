package df;

/**
 * Stand-in for the in-app-messaging library's log that the shrinker named df.g_2: H() is its
 * debug line, I() its info line. The shrinker dropped their messages with them, so the calls
 * write nothing.
 */
public final class g_2 {
    public static void H() {
    }

    public static void I() {
    }
}
