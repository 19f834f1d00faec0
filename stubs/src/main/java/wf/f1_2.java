package wf;

/**
 * Stand-in for the gRPC internal type that the shrinker named wf.f1_2 (the detector of a proxy
 * for a connection); the app only hands instances around.
 */
public interface f1_2 {
}
