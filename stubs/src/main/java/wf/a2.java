package wf;

/**
 * Stand-in for the gRPC internal class that the shrinker named wf.a2: the default detector, made
 * when no override (o) is set.
 */
public final class a2 implements f1_2 {
    /** An override set by the host; none here. */
    public static Object o;
}
