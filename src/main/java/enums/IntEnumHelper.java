package enums;

/**
 * An enum kept as its int codes, 1 being the first constant (the stock-take locations: shelf and
 * three stores).
 */
public final class IntEnumHelper {
    private IntEnumHelper() {
    }

    /** The position of the constant with the given code: code 1 is position 0. */
    public static int ordinal(int code) {
        return code - 1;
    }

    /** The codes of an enum of the given size in order: 1, 2, ... size. */
    public static int[] values(int size) {
        int[] codes = new int[size];
        for (int i = 0; i < size; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }
}
