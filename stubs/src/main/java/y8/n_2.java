package y8;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the measurement library's list of its flags, which the shrinker named y8.n_2.a_5:
 * the app's pieces read it only so that the flag classes are loaded first.
 */
public final class n_2 {
    public static final List<Object> a_5 = new ArrayList<>();
}
