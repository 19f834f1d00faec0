/*
 * Builds the public labels array from fixed byte values in the platform default charset, once when
 * the class loads.
 */
package app.strings;

public final class Labels {
    public static final String[] labels = new String[]{new String(new byte[]{83, 72}),
            new String(new byte[]{72, 56}),
            new String(new byte[]{67})};

    static {
        new String(new byte[]{27, 104});
        new String(new byte[]{27, 86});
        new String(new byte[]{12});
    }
}
