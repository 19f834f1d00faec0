package fc;

/**
 * Stand-in for an in-app-messaging library holder (the shrinker named it fc.n_2) of one value, a.
 */
public class n_2 {
    public Object a;
}
