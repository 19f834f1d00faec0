package app.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small shared helpers that the adapters, the receipts and the promotion code call: inflating a
 * row layout, joining two strings, percentage sums and the name of a QR error correction level.
 */
public final class ViewInflater {

    private ViewInflater() {
    }

    /** Inflates layout with the inflater of host's context, into root (attached or not). */
    public static View inflate(ViewGroup host, int layout, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(host.getContext()).inflate(layout, root, attachToRoot);
    }

    /** Appends first and then second to builder and returns the whole text. */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    /** Gives a * b / divisor + base: base plus a's percentage of b when divisor is 100. */
    public static double addPercentage(double a, double b, double divisor, double base) {
        return a * b / divisor + base;
    }

    /** The same sum as addPercentage: a * b / divisor + base. */
    public static double calculatePercentage(double a, double b, double divisor, double base) {
        return addPercentage(a, b, divisor, base);
    }

    /** The same sum as addPercentage: a * b / divisor + base. */
    public static double applyPercentage(double a, double b, double divisor, double base) {
        return addPercentage(a, b, divisor, base);
    }

    /** The same sum as addPercentage: a * b / divisor + base. */
    public static double computeRatio(double a, double b, double divisor, double base) {
        return addPercentage(a, b, divisor, base);
    }

    /** The same sum as addPercentage, for an integer rate: rate * b / divisor + base. */
    public static double applyRate(int rate, double b, double divisor, double base) {
        return addPercentage(rate, b, divisor, base);
    }

    /**
     * The name of an error correction level held as a number, 1 to 4 for L, M, Q and H (the
     * order of the levels; 0 stands for none and gives null).
     */
    public static String errorCorrectionLevelName(int level) {
        switch (level) {
            case 0:
                return null;
            case 1:
                return "L";
            case 2:
                return "M";
            case 3:
                return "Q";
            case 4:
                return "H";
            default:
                throw new IllegalArgumentException(String.valueOf(level));
        }
    }
}
