package o;

/**
 * Stand-in for the shrinker's helper o.z_2 for enums it turned into ints (1 = the first
 * constant, 0 = null): a(x, y) tells whether x is constant y, b(x) gives x's ordinal; both throw
 * NullPointerException for 0, as a null enum would.
 */
public final class z_2 {
    public static boolean a(int value, int constant) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value == constant;
    }

    public static int b(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}
