package y;

/**
 * Stand-in for the camera library's internal marker of a device quirk (the shrinker named it
 * y.e1_2); the app's quirk markers in quirks/ extend it.
 */
public interface e1_2 {
}
