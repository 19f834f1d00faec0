package app.sales;

/**
 * Values written for a new customer that did not come from a prospect.
 */
public final class ProspectConstants {
    /** The ProspectID of a customer added without a prospect. */
    public static final String blank = "";
}
